/*
 * Shows a per-service sales report for a date range the user picks. The two date pickers write
 * into the start and end calendars, and each change reformats the matching label and the
 * `from`/`to` strings. getSalesReport parses those strings, rejects spans that are too long or
 * reversed, and sends a "getSalesReport" request through DoAsyncTask with this activity as its
 * delegate. The reply arrives in processFinish, which builds salesList from the JSON and hands it
 * to showReport to draw the table rows; transport failures arrive in processFinishError instead. A
 * report is fetched once at creation for yesterday to today, and again on every tap of the search
 * icon.
 */
package com.tortania.androidlab.flash.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortania.androidlab.flash.AsyncResponse;
import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.DoAsyncTask;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.Sales;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesReportActivity extends BaseActivity implements AsyncResponse{
	Bundle bundle;
	ImageView activityIcon;
	TextView activityName;
	RelativeLayout searchIconContainer;
	/**
	 * Both hold dd/MM/yyyy strings and are set only by the two update*Label methods;
	 * getSalesReport parses them, so a label update must run before any request.
	 */
	private String from;
	private String to;
	TextView mrpLabel,commissionLabel;
	
	/**
	 * Each picker callback copies the chosen day into its calendar and then refreshes the label
	 * and the request string, so the calendar and the string always agree.
	 */
	DatePickerDialog.OnDateSetListener startDate;
	DatePickerDialog.OnDateSetListener endDate;
	
	Calendar startDateCalendar;
	Calendar endDateCalendar;
	
	LinearLayout salesReportStartDateContainer;
	LinearLayout salesReportEndDateContainer;
	LinearLayout reportsTableRowsContainer;
	
	TextView salesReportSearchStartDate;
	TextView salesReportSearchEndDate;
	ScrollView resultsContainer;
	
	
	Context context;
	CharSequence text;
	int duration;
	
	public DoAsyncTask asyncRequest;
	
	/**
	 * Rebuilt from scratch on each successful reply and read by showReport.
	 */
	List<Sales> salesList;
	
	LayoutInflater inflater;
	View inflatedView;
	
	Toast toast;
	
	String operatingCurrency;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_report);
		
		super.onCreateDrawer();
		
		activityIcon = findViewById(R.id.activityIcon);
		activityName = findViewById(R.id.activityName);
		
		bundle = getIntent().getExtras();
		
		// Bundle.getInt returns 0 when the "pos" key is absent, so extras without it select entry
		// 0; no extras at all selects entry 3.
		Integer  pos;
		if(bundle != null){
			 pos = bundle.getInt("pos");
		} else {
			pos = 3;
		}
		
		activityName.setText(reportsMenuTitles[pos]);
		activityIcon.setImageResource(reportsMenuIcons.getResourceId(pos, -1));
		
		resultsContainer = findViewById(R.id.resultsContainer);
		
		salesReportStartDateContainer = findViewById(R.id.salesReportStartDateContainer);
		salesReportEndDateContainer = findViewById(R.id.salesReportEndDateContainer);
		
		salesReportSearchStartDate = findViewById(R.id.salesReportSearchStartDate);
		salesReportSearchEndDate = findViewById(R.id.salesReportSearchEndDate);
		
        reportsTableRowsContainer = findViewById(R.id.reportsTableRowsContainer);
		
		searchIconContainer = findViewById(R.id.searchIconContainer);
		
		startDateCalendar = Calendar.getInstance();
		endDateCalendar = Calendar.getInstance();
		
		// The default range ends today and starts one day earlier, so the first request covers a
		// one-day span.
		startDateCalendar.add(Calendar.DAY_OF_MONTH, -1);

		
		context = this;
		duration = Toast.LENGTH_SHORT;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		startDate = new DatePickerDialog.OnDateSetListener() {

		    @Override
		    public void onDateSet(DatePicker view, int year, int monthOfYear,
		                          int dayOfMonth) {
		    	startDateCalendar.set(Calendar.YEAR, year);
		    	startDateCalendar.set(Calendar.MONTH, monthOfYear);
		    	startDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		        updateSearchStartDateLabel();
		    }

		};
		
		endDate = new DatePickerDialog.OnDateSetListener() {

		    @Override
		    public void onDateSet(DatePicker view, int year, int monthOfYear,
		                          int dayOfMonth) {
		    	endDateCalendar.set(Calendar.YEAR, year);
		    	endDateCalendar.set(Calendar.MONTH, monthOfYear);
		    	endDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		        updateSearchEndDateLabel();
		    }

		};
		
		
		
		salesReportStartDateContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // The dialog opens on the calendar's current day, so reopening a picker starts
			    // from the last choice.
			    new DatePickerDialog(SalesReportActivity.this, startDate, startDateCalendar
		                .get(Calendar.YEAR), startDateCalendar.get(Calendar.MONTH),
		                startDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		
		salesReportEndDateContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DatePickerDialog(SalesReportActivity.this, endDate, endDateCalendar
		                .get(Calendar.YEAR), endDateCalendar.get(Calendar.MONTH),
		                endDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		// These calls must come before getSalesReport below: until they run, from and to are null
		// and the parse there fails into its catch.
		updateSearchStartDateLabel();
		updateSearchEndDateLabel();
		
		System.out.println("\n In Report");
		
		getSalesReport();
		
		mrpLabel = findViewById(R.id.mrpLabel);
		commissionLabel = findViewById(R.id.commissionLabel);
		
		searchIconContainer.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// The old results are hidden before the new request; only showReport makes them
				// visible again, so after a rejected range or a failed call they stay hidden.
				hideResultsContainer();
				
				getSalesReport();
				
			}

		});
		
		// The currency abbreviation is appended on a second line under each money column heading.
		mrpLabel.append("\n(" + operatingCountry.getCurrencyAbbreviation() + ")");
		
		commissionLabel.append("\n(" + operatingCountry.getCurrencyAbbreviation() + ")");
		
		
	}
	protected void getSalesReport(){
		
		try {
			System.out.println("From " + from);
			System.out.println("To " + to);
			pDialog.setMessage("Loading Sales Reports ...");
			showDialog();
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			// Both day strings are read as midnight in the Asia/Dubai zone, so the seconds sent to
			// the server are Dubai midnights whatever the device zone is.
			formatter.setTimeZone(TimeZone.getTimeZone ("Asia/Dubai"));
			Date fromDate = formatter.parse(from);
			Date toDate = formatter.parse(to);
			// Milliseconds are divided down to whole Unix seconds for the request.
			long unixDateFrom = fromDate.getTime() / 1000L;
			long unixDateTo = toDate.getTime() / 1000L;
			
			// Whole days between the two midnights, truncated by integer division; for example, 1
			// to 31 of one month gives 30 and is accepted, while a 32-day gap is refused by the
			// first check.
			long diff = (toDate.getTime() - fromDate.getTime())/(1000 * 60 * 60 * 24);
			if(diff > 31){
				hideDialog();
				text = "Please enter a date range where the difference between Start Date and End Date is a month.(Max- 31 Days)";
				toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
				toast.show();
			} else if(diff < 0){
				hideDialog();
				text = "Please enter a valid date range . Start Date must be before the End Date";
				toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
				toast.show();
			} else {
				System.out.println("I reached here.");
				// Parameter names and values alternate in one flat array.
				String[] params = { "startDate", Long.toString(unixDateFrom), "endDate", Long.toString(unixDateTo) };
				wrproapi.createEndPoint("getSalesReport", params);
				String urlString = wrproapi.getEndpointURL();
				String data = wrproapi.getDataString();
				// The async task takes exactly two strings, the URL and the request body, read
				// back from wrproapi after the endpoint is built.
				String[] paramsToPass = { urlString, data }; 
				asyncRequest = new DoAsyncTask();
				// The delegate is set before execute so that the result is delivered to
				// processFinish or processFinishError on this activity.
				asyncRequest.delegate = this;
				asyncRequest.execute(paramsToPass);
			}
		} catch(Exception ex){
			System.out.println(ex);
		}
	}
	
	//Async Tasks
	
	@Override
	public void processFinish(String output) {
		try {
			
			JSONObject response = new JSONObject(output);
			// getString throws a JSONException when the code is missing, which sends the reply to
			// the "bad connection" toast below.
			String response_code = response.getString("response_code");
			System.out.println("Response Code:" + response_code);
			// This is read before the code is checked, so it is optional: an error answer without
			// operatingCurrency still reaches its branch below.
			operatingCurrency = response.optString("operatingCurrency");
			if (response_code.equals("100")) {
				salesList = new ArrayList<Sales>();
				// Every numeric field arrives as a string and is parsed: "12" becomes a count of
				// 12, and "250.5" becomes an MRP of 250.5.
				final JSONArray serviceJSON = response.getJSONArray("data");
				for(Integer i = 0 ; i < serviceJSON.length() ; i++){
					final JSONObject serviceObj = serviceJSON.getJSONObject(i);
					Sales singleSales = new Sales();
					singleSales.setService(serviceObj.getString("serviceName"));
					singleSales.setCount(Integer.parseInt(serviceObj.getString("totalCount")));
					singleSales.setMrp(Float.valueOf(serviceObj.getString("totalMRP")));
					singleSales.setCommission(Float.valueOf(serviceObj.getString("totalCommission")));
					
					//populate the list
					salesList.add(singleSales);
				}
				System.out.println(salesList);
				showReport();

			} else if (response_code.equals("401")) {
				// An unauthorised reply ends the session instead of showing a message.
				session.logOut(getApplicationContext());
			} else {
				// "407", "410" or any other code: the reply's own message is shown.
				hideDialog();
				text = response.getString("error_message");
				toast = Toast.makeText(context, text, duration);
				toast.show();
			}

		} catch (JSONException ex) {
			
			System.out.println(ex.getMessage());
			hideDialog();
			text = "Call failed due to bad connection.";
			toast = Toast.makeText(context, text, duration);
			toast.show();
		}
	}
	
	@Override
	public void processFinishError(String output) {
		// A timeout is only logged separately; the user sees the same toast as for any other
		// transport error.
		if(output.equals("timeout")){
			System.out.println("timeout");
		}
		hideDialog();
		text = "Call failed due to bad connection.";
		toast = Toast.makeText(context, text, duration);
		toast.show();
	}
	
	/**
	 * Removes the rows of the previous report, shows the results area, and then either toasts that
	 * the list is empty or adds one row per entry.
	 */
	protected void showReport(){
		hideDialog();
		refreshView();
		showResultsContainer();
		// Row numbering starts at 1, so the first row takes colour 1 and the rows then alternate:
		// 1, 2, 1, 2, and so on.
		Integer i = 1;
		if(salesList.size() == 0){
			text = "No reports to show in the selected range";
			toast = Toast.makeText(context, text, duration);
			toast.show();
		} else {
			for (Sales service : salesList) {
				// Each row is inflated without a parent and attached to the table only by addView
				// at the end of the loop.
				inflatedView = inflater.inflate(R.layout.sales_report_table_layout, null);
				LinearLayout tableRowContainer = inflatedView.findViewById(R.id.tableRowContainer);
				
				if(i % 2 == 0){
					tableRowContainer.setBackgroundResource(R.color.reports_table_bg_color2);
				} else {
					tableRowContainer.setBackgroundResource(R.color.reports_table_bg_color1);
				}
				
				TextView serviceName = inflatedView.findViewById(R.id.serviceName);
				TextView count = inflatedView.findViewById(R.id.count);
				TextView totalMrp = inflatedView.findViewById(R.id.totalMrp);
				TextView totalCommission = inflatedView.findViewById(R.id.totalCommission);
				
				serviceName.setText(service.getService());
				count.setText(service.getCount().toString());
				// Money values are shown with two decimals, so 250.5 appears as "250.50".
				totalMrp.setText(String.format("%.2f", service.getMrp()));
				totalCommission.setText(String.format("%.2f", service.getCommission()));
				
				i++;
				
				reportsTableRowsContainer.addView(inflatedView);
				System.out.println("\n Service:" + service.getService());
				System.out.println("\n " + service.getCount());
				System.out.println("\n " + service.getMrp());
			}
		}
	}
	
	protected void hideResultsContainer(){
		resultsContainer.setVisibility(View.GONE);
	}
	protected void showResultsContainer(){
		resultsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Formats the same calendar twice: "dd MMM yyyy" for the visible label, and "dd/MM/yyyy" for
	 * from, which is the format getSalesReport parses.
	 */
	protected void updateSearchStartDateLabel(){
		String myFormat = "dd MMM yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

		salesReportSearchStartDate.setText(sdf.format(startDateCalendar.getTime()));
		
		String startDateFormat = "dd/MM/yyyy";
		SimpleDateFormat sdfFrom = new SimpleDateFormat(startDateFormat, Locale.US);
		
		from = sdfFrom.format(startDateCalendar.getTime());
		System.out.println(from);
	}
	
	/**
	 * Mirrors updateSearchStartDateLabel for the end date, writing to.
	 */
	protected void updateSearchEndDateLabel(){
		String myFormat = "dd MMM yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

		salesReportSearchEndDate.setText(sdf.format(endDateCalendar.getTime()));
		
		String endDateFormat = "dd/MM/yyyy";
		SimpleDateFormat sdfTo = new SimpleDateFormat(endDateFormat, Locale.US);
		
		to = sdfTo.format(endDateCalendar.getTime());
		System.out.println(to);
	}
	
	protected void refreshView(){
		// Clearing the rows first keeps a new report from being appended below the rows of the
		// previous one.
		if(reportsTableRowsContainer.getChildCount() > 0){
			reportsTableRowsContainer.removeAllViews();
		}
	}
	
}
