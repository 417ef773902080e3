/*
 * Shows a purchase report for a date range the user picks, fetched from a server and drawn as
 * table rows with two totals. onCreate wires the views, sets the range to yesterday through today,
 * and fetches at once; the search icon fetches again. The date listeners keep two Calendars and
 * the from/to strings in step, and getTransactions reads those strings. A successful answer fills
 * transactionList and the stockReceived/stockTransferred totals, then showTransactions rebuilds
 * the rows and calls the two total setters. Every shown amount is multiplied by the session's
 * currency_value and labelled with its currency_code.
 */
package com.tortania.androidlab.flash.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.Transaction;
import com.tortania.androidlab.flash.appUtility.StringOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each fetch posts the current range. Only a "100" answer refills the table and the totals.
 */
public class PurchaseReportActivity extends BaseActivity {

	ImageView activityIcon;
	TextView activityName;
	LinearLayout purchaseTransactionStartDateContainer;
	LinearLayout purchaseTransactionEndDateContainer;
	TextView purchaseTransactionSearchStartDate;
	TextView purchaseTransactionSearchEndDate;

	TextView purchaseReportStockTransferedCurrency;
	TextView purchaseReportStockTransfered;
	TextView purchaseReportAmountReceivedCurrency;
	TextView purchaseReportAmountReceived;

	/**
	 * Holds the picked start day. It is written by the startDate listener and read when the picker
	 * reopens, so the dialog starts on the last choice.
	 */
	Calendar startDateCalendar;
	/**
	 * Holds the picked end day, paired with the endDate listener the same way.
	 */
	Calendar endDateCalender;

	LinearLayout reportsTableRowsContainer;

	ScrollView resultsContainer;
	LayoutInflater inflater;
	View inflatedView;
	/**
	 * Stays null if the session lookup throws. Every conversion block then fails inside its own
	 * try, and that amount text is left unchanged.
	 */
	JSONObject currency_converter_obj = null;
	StringOperation stringOperation = null;
	private String currency;
	/**
	 * Debit total from the last successful answer. It is null until then and is only read after a
	 * success.
	 */
	private Float stockTransferred;
	/**
	 * Credit total from the last successful answer.
	 */
	private Float stockReceived;
	Bundle bundle;

	/**
	 * Replaced, not appended to, on each successful answer, so old rows never carry over.
	 */
	private ArrayList<Transaction> transactionList;
	CharSequence text;
	int duration;
	Toast toast;

	DatePickerDialog.OnDateSetListener startDate;
	DatePickerDialog.OnDateSetListener endDate;

	RelativeLayout searchIconContainer;
	ProgressBar resultsLoadingProgressBar;

	/**
	 * Start day as "dd/MM/yyyy". This is the only form getTransactions parses.
	 */
	private String from;

	/**
	 * End day as "dd/MM/yyyy", kept in step with endDateCalender by updateSearchEndDateLabel.
	 */
	private String to;
	Context context;
	Integer currentDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_report);

		super.onCreateDrawer();

		activityIcon = findViewById(R.id.ipayheaderactivityIcon);
		activityName = findViewById(R.id.ipayheaderactivityName);

		purchaseTransactionStartDateContainer = findViewById(R.id.purchaseTransactionStartDateContainer);
		purchaseTransactionEndDateContainer = findViewById(R.id.purchaseTransactionEndDateContainer);
		purchaseTransactionSearchStartDate = findViewById(R.id.purchaseTransactionSearchStartDate);
		purchaseTransactionSearchEndDate = findViewById(R.id.purchaseTransactionSearchEndDate);

		purchaseReportStockTransferedCurrency = findViewById(R.id.purchaseReportStockTransferedCurrency);
		purchaseReportStockTransfered = findViewById(R.id.purchaseReportStockTransfered);
		purchaseReportAmountReceivedCurrency = findViewById(R.id.purchaseReportAmountReceivedCurrency);
		purchaseReportAmountReceived = findViewById(R.id.purchaseReportAmountReceived);
		reportsTableRowsContainer = findViewById(R.id.reportsTableRowsContainer);

		searchIconContainer = findViewById(R.id.searchIconContainer);
		resultsLoadingProgressBar = findViewById(R.id.resultsLoadingProgressBar);
		resultsContainer = findViewById(R.id.resultsContainer);
		context = this;
		duration = Toast.LENGTH_SHORT;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A failure here is swallowed. The screen still loads, and the converted amounts stay
		// unset.
		try {
			currency_converter_obj = session.getCurrencyConversion();
			stringOperation = new StringOperation(PurchaseReportActivity.this);
		} catch (Exception ex) {

		}

		startDateCalendar = Calendar.getInstance();
		endDateCalender = Calendar.getInstance();

		// Start one day back, so the first search covers yesterday through today. The label calls
		// must follow, since they set from and to, which the first getTransactions call parses.
		startDateCalendar.add(Calendar.DATE, -1);
		updateSearchStartDateLabel();
		updateSearchEndDateLabel();

		startDate = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				// Only year, month and day change. The time of day from getInstance remains, but
				// only the day reaches the from string.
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

				endDateCalender.set(Calendar.YEAR, year);
				endDateCalender.set(Calendar.MONTH, monthOfYear);
				endDateCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				updateSearchEndDateLabel();
			}
		};

		purchaseTransactionStartDateContainer
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new DatePickerDialog(PurchaseReportActivity.this,
								startDate, startDateCalendar
										.get(Calendar.YEAR), startDateCalendar
										.get(Calendar.MONTH), startDateCalendar
										.get(Calendar.DAY_OF_MONTH)).show();
					}
				});

		purchaseTransactionEndDateContainer
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						new DatePickerDialog(PurchaseReportActivity.this,
								endDate, endDateCalender.get(Calendar.YEAR),
								endDateCalender.get(Calendar.MONTH),
								endDateCalender.get(Calendar.DAY_OF_MONTH))
								.show();
					}
				});

		bundle = getIntent().getExtras();

		// Bundle.getInt returns 0 when the key is absent. So the default 1 only applies when there
		// are no extras at all.
		Integer pos = 1;

		if (bundle != null) {
			pos = bundle.getInt("pos");
		}

		activityName.setText(reportsMenuTitles[pos]);
		activityIcon.setImageResource(reportsMenuIcons.getResourceId(pos, -1));

		// The first fetch runs at once with the default range, so the screen is not empty before
		// the user searches.
		getTransactions();

		searchIconContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The old results stay hidden until showTransactions makes them visible again.
				// That happens only on a "100" answer.
				hideResultsContainer();
				getTransactions();
			}
		});
	}

	protected void getTransactions() {
		try {
			pDialog.setMessage("Loading Purchase Reports ...");
			showDialog();

			// Both days are parsed at midnight in this one fixed zone. Their difference is
			// therefore a whole number of days, whatever the device zone is.
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			formatter.setTimeZone(TimeZone.getTimeZone("Asia/Dubai"));
			Date fromDate = formatter.parse(from);
			Date toDate = formatter.parse(to);
			// The server takes the bounds in Unix seconds, so the milliseconds are divided by
			// 1000.
			long unixDateFrom = fromDate.getTime() / 1000;
			long unixDateTo = toDate.getTime() / 1000;
			// Integer division gives whole days. With the launch defaults (yesterday to today)
			// diff is 1. Days 31 apart pass, and days 32 apart are refused below.
			long diff = (toDate.getTime() - fromDate.getTime())
					/ (24 * 60 * 60 * 1000);

			if (diff > 31) {
				hideDialog();
				text = "Please enter a date range where the difference between Start Date and End Date is a month.(Max- 31 Days)";
				toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
				toast.show();
			} else if (diff < 0) {
				hideDialog();
				text = "Please enter a valid date range . Start Date must be before the End Date";
				toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
				toast.show();
			} else {
				// The array alternates each name with its value: start bound, then end bound.
				String[] params = { "startDate", Long.toString(unixDateFrom),
						"endDate", Long.toString(unixDateTo) };
				wrproapi.createEndPoint("getPurchaseReport", params);
				final String url = wrproapi.getEndpointURL();
				// The request body is whatever wrproapi holds after createEndPoint, turned into
				// JSON through Gson.
				JSONObject data = new JSONObject(new Gson().toJson(wrproapi
						.getData()));

				Log.d("url", url);
				Log.d("data", data.toString());
				// A new Volley queue is built for every fetch, and this request is its only entry.
				RequestQueue queue = Volley.newRequestQueue(this);

				JsonObjectRequest jsonRequest = new JsonObjectRequest(
						Request.Method.POST, url, data,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {

								try {
									Log.d("get purchase resp",
											response.toString());
									String response_code = response
											.getString("response_code");
									System.out.println("Response Code:"
											+ response_code);

									// 100 means success. 401 ends the session. 407 and 410 are
									// both treated as an empty search. Any other code shows the
									// answer's error_message.
									if (response_code.equals("100")) {

										// A fresh list is built. If any row below is missing a
										// key, the JSONException skips showTransactions, and the
										// old table and totals stay on screen.
										transactionList = new ArrayList<Transaction>();
										JSONObject totalJSON = response
												.getJSONObject("totalAmount");
										// "credit" feeds the amount-received total and "debit"
										// feeds the stock-transferred total, as setAmountReceived
										// and setStockTransferred read them.
										stockReceived = Float.valueOf(totalJSON
												.getString("credit"));
										stockTransferred = Float
												.valueOf(totalJSON
														.getString("debit"));
										currency = response
												.getString("currencyAbbreviation");
										JSONArray transactionListJSON = response
												.getJSONArray("data");

										for (Integer i = 0; i < transactionListJSON
												.length(); i++) {
											Transaction singleTransaction = new Transaction();
											JSONObject singleTransactionJSON = transactionListJSON
													.getJSONObject(i);
											singleTransaction
													.setId(singleTransactionJSON
															.getString("transactionId"));
											// The narration text goes through StringOperation
											// before it is stored, and the row shows that result.
											String narration = stringOperation
													.currency_conversion_string(singleTransactionJSON
															.getString("narration"));
											singleTransaction
													.setNarration(narration);
											singleTransaction
													.setMode(singleTransactionJSON
															.getString("transactionMode"));
											singleTransaction
													.setType(singleTransactionJSON
															.getString("trasactionType"));

											// createdTime is passed through unix_convertion. The
											// result is treated as seconds and scaled to
											// milliseconds for Date.
											long unixSeconds = singleTransactionJSON
													.getLong("createdTime");
											Date date = new Date(stringOperation
													.unix_convertion(unixSeconds) * 1000L);
											// The pattern is built without a Locale, so month
											// names follow the device default, unlike the date
											// labels, which use Locale.US.
											SimpleDateFormat sdf = new SimpleDateFormat(
													"dd MMMM y HH:mm");
											String formattedDate = sdf
													.format(date);
											singleTransaction
													.setDate(formattedDate);
											singleTransaction.setCurrency(currency);
											singleTransaction
													.setAmount(Float.valueOf(singleTransactionJSON
															.getString("amount")));

											transactionList
													.add(singleTransaction);
										}

										showTransactions();

									} else if (response_code.equals("401")) {
										session.logOut(getApplicationContext());
									} else if (response_code.equals("407")) {
										hideDialog();
										text = "No results for search.";

										toast = Toast.makeText(context, text,
												duration);
										toast.show();
									} else if (response_code.equals("410")) {

										hideDialog();

										text = "No results for search.";

										toast = Toast.makeText(context, text,
												duration);
										toast.show();
									} else {

										hideDialog();

										text = response.getString("error_message");

										toast = Toast.makeText(context, text,
												duration);
										toast.show();
									}

								} catch (JSONException ex) {

									// Any missing or mistyped key lands here and is reported with
									// the same message as a network failure.
									System.out.println(ex.getMessage());
									hideDialog();
									text = "Call failed due to bad connection.";
									toast = Toast.makeText(context, text, duration);
									toast.show();
								}

							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								System.out.println("Error" + error.getMessage());
								hideDialog();
								text = "Call failed due to bad connection.";
								toast = Toast.makeText(context, text, duration);
								toast.show();

							}
						});

				// Add the request to the RequestQueue.
				queue.add(jsonRequest);
			}
		} catch (Exception ex) {
			// Errors while parsing the dates or building the request are only printed here. No
			// toast is shown.
			System.out.println(ex.getMessage());
		}
	}

	protected void showTransactions() {

		// The dialog is hidden before the view rebuild so it does not stay over the results.
		// refreshView removes the rows of the previous search.
		hideDialog();
		refreshView();

		showResultsContainer();

		if (transactionList.size() == 0) {
			text = "No reports to show in the selected range";
			toast = Toast.makeText(context, text, duration);
			toast.show();
		} else {
			// Counting starts at 1, so the first row gets bg_color1, the second bg_color2, and so
			// on.
			Integer i = 1;
			System.out.println("Transaction Size:" + transactionList.size());
			for (Transaction trans : transactionList) {

				// Each transaction gets its own inflated row. Only one of its amount fields,
				// credit or debit, is filled.
				inflatedView = inflater.inflate(
						R.layout.purchase_reports_table_layout, null);

				LinearLayout tableRowContainer = inflatedView
						.findViewById(R.id.tableRowContainer);

				if (i % 2 == 0) {
					tableRowContainer
							.setBackgroundResource(R.color.reports_table_bg_color2);
				} else {
					tableRowContainer
							.setBackgroundResource(R.color.reports_table_bg_color1);
				}

				i++;
				TextView narration = inflatedView
						.findViewById(R.id.narration);
				narration.setText(trans.getNarration());

				TextView dateTime = inflatedView
						.findViewById(R.id.dateTime);
				dateTime.setText(trans.getDate());

				TextView transactionId = inflatedView
						.findViewById(R.id.transactionId);
				transactionId.setText("ID: " + trans.getId());

				// Only the exact type "Credit" goes to the credit column. Every other value,
				// including null-safe variants of it, is shown as a debit.
				if (trans.getType().equals("Credit")) {
					TextView creditAmount = inflatedView
							.findViewById(R.id.creditAmount);

					try {

						Log.d("currency_converter_obj",
								currency_converter_obj.toString());
						Log.d("currency_value", currency_converter_obj
								.getString("currency_value"));
						Log.d("currency_code", currency_converter_obj
								.getString("currency_code"));

						// The amount is scaled by currency_value. For example, 12.5 at a value of
						// 2 shows as "<code> 25.0000". Any failure leaves the cell empty, but the
						// row is still added.
						Float mask_value = Float.parseFloat(currency_converter_obj
								.getString("currency_value"));
						Float masked_trans = trans.getAmount() * mask_value;

						creditAmount.setText(currency_converter_obj
								.getString("currency_code")
								+ " "
								+ String.format("%.4f", masked_trans));

					} catch (Exception e) {
					}


				} else {
					TextView debitAmount = inflatedView
							.findViewById(R.id.debitAmount);

					try {

						Log.d("currency_converter_obj",
								currency_converter_obj.toString());
						Log.d("currency_value", currency_converter_obj
								.getString("currency_value"));
						Log.d("currency_code", currency_converter_obj
								.getString("currency_code"));

						// The same conversion as the credit branch, written into the debit field.
						Float mask_value = Float.parseFloat(currency_converter_obj
								.getString("currency_value"));
						Float masked_trans = trans.getAmount() * mask_value;

						debitAmount.setText(currency_converter_obj
								.getString("currency_code")
								+ " "
								+ String.format("%.4f", masked_trans));

					} catch (Exception e) {
					}


				}

				reportsTableRowsContainer.addView(inflatedView);
			}
		}

		// The totals are refreshed even when the list is empty, using the totals from this same
		// answer.
		setStockTransferred();
		setAmountReceived();
	}

	protected void updateSearchStartDateLabel() {

		// The label uses a short English month. The from string keeps a numeric form that the
		// dd/MM/yyyy parser in getTransactions accepts.
		String myFormat = "dd MMM yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

		purchaseTransactionSearchStartDate.setText(sdf
				.format(startDateCalendar.getTime()));

		String startDateFormat = "dd/MM/yyyy";
		SimpleDateFormat sdfFrom = new SimpleDateFormat(startDateFormat,
				Locale.US);
		from = sdfFrom.format(startDateCalendar.getTime());

		System.out.println(from);

	}

	protected void updateSearchEndDateLabel() {

		String myFormat = "dd MMM yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

		purchaseTransactionSearchEndDate.setText(sdf.format(endDateCalender
				.getTime()));

		String endDateFormat = "dd/MM/yyyy";
		SimpleDateFormat sdfTo = new SimpleDateFormat(endDateFormat, Locale.US);
		to = sdfTo.format(endDateCalender.getTime());
		System.out.println(to);
	}

	/**
	 * Shows the debit total converted by currency_value to four decimals. The code goes in its own
	 * view, and the number is prefixed with a space.
	 */
	protected void setStockTransferred() {

		try {

			Log.d("currency_converter_obj",
					currency_converter_obj.toString());
			Log.d("currency_value", currency_converter_obj
					.getString("currency_value"));
			Log.d("currency_code", currency_converter_obj
					.getString("currency_code"));

			Float mask_value = Float.parseFloat(currency_converter_obj
					.getString("currency_value"));
			Float masked_stockTransferred = stockTransferred * mask_value;

			purchaseReportStockTransferedCurrency
					.setText(currency_converter_obj
							.getString("currency_code"));
			purchaseReportStockTransfered.setText(" "
					+ String.format("%.4f", masked_stockTransferred));



		} catch (Exception e) {
		}

	}

	/**
	 * Shows the credit total converted in the same way as setStockTransferred.
	 */
	protected void setAmountReceived() {




		try {

			Log.d("currency_converter_obj",
					currency_converter_obj.toString());
			Log.d("currency_value", currency_converter_obj
					.getString("currency_value"));
			Log.d("currency_code", currency_converter_obj
					.getString("currency_code"));

			Float mask_value = Float.parseFloat(currency_converter_obj
					.getString("currency_value"));
			Float masked_stockReceived = stockReceived * mask_value;

			purchaseReportAmountReceivedCurrency.setText(currency_converter_obj
					.getString("currency_code"));
			purchaseReportAmountReceived.setText(" "
					+ String.format("%.4f", masked_stockReceived));


		} catch (Exception e) {
		}


	}

	protected void hideResultLoadingProgressBar() {
		resultsLoadingProgressBar.setVisibility(View.GONE);
	}

	protected void showResultLoadingProgressBar() {
		resultsLoadingProgressBar.setVisibility(View.VISIBLE);
	}

	protected void hideResultsContainer() {
		resultsContainer.setVisibility(View.GONE);
	}

	protected void showResultsContainer() {
		resultsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the rows from the last search so that the new rows are not added after them.
	 */
	protected void refreshView() {
		if (reportsTableRowsContainer.getChildCount() > 0) {
			reportsTableRowsContainer.removeAllViews();
		}
	}
}
