/*
 * Drives a postpaid mobile number entry screen in three steps: pick a country from a flag grid,
 * type a number, then see an operator label and logo. onCreate loads an operator list asset into a
 * JSON object keyed by country name, and a grid click copies that country's array into
 * operatior_Array. The number watcher and the result of the operator picker both build
 * currentOperator and circle, then call set_operator_Logo, which finds the logo in that array. So
 * the grid click must happen before either path runs, because both read currentCountry and
 * operatior_Array.
 */
package com.tortania.androidlab.flash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.Country;
import com.tortania.androidlab.flash.GridViewCustomAdapter;
import com.tortania.androidlab.flash.PrepaidCircle;
import com.tortania.androidlab.flash.PrepaidOperator;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.appUtility.JsonOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostpaidActivity extends BaseActivity {

    LinearLayout country_flag_grid;
    TextView txt_change_country, txt_countryName, txt_numberextension, postpaidlistOperatorsBtn;
    ImageView selected_flag, postpaidoperatorlogo;
    EditText postpaidmobileNumber, postpaidoperator;
    GridView floag_grid;
    RelativeLayout selected_country_pane;
    ScrollView inputfiledpan;
    GridViewCustomAdapter gridViewCustomAdapter;
    LinearLayout postpaidoperatorlogolayout;

    /**
     * operatior_Object holds the whole asset for the life of the screen; operatior_Array holds
     * only the chosen country's entries and is replaced by get_country_operator on each grid
     * click.
     */
    JSONObject operatior_Object;
    JSONArray operatior_Array;
    JsonOperation jsono;


    /**
     * The grid adapter and the click handler both use this array, so a grid position is also an
     * index into it, and its order is the on-screen order of the flags.
     */
    private Country featuredCountries[] = {
            new Country(2, "India", R.drawable.flag_india, "IN", "Indian Rupee", "INR", 91, 10),
            new Country(3, "Bangladesh", R.drawable.flag_bangladesh, "BD", "Bangladeshi Taka", "BDT", 880, 10),
            new Country(8, "Pakistan", R.drawable.flag_pakistan, "PK", "Pakistani Rupee", "PKR", 92, 10),
            new Country(5, "Nepal", R.drawable.flag_nepal, "NP", "Nepalese Rupee", "NPR", 977, 10),
            new Country(6, "Sri Lanka", R.drawable.flag_sri_lanka, "LK", "Sri Lankan Rupee", "LKR", 94, 9),
            new Country(9, "Philippines", R.drawable.flag_philippines, "PH", "Philippine Peso", "PHP", 63, 10)
    };

    /**
     * currentCountry is null until a flag is tapped and again after the selected-country pane is
     * tapped; the number watcher and the list button both read it.
     */
    private Country currentCountry;
    private PrepaidOperator currentOperator;
    private ArrayList<Country> countryList;
    private PrepaidCircle circle;

    ImageView activityIcon;
    TextView activityName;
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postpaid);
        super.onCreateDrawer();

        activityIcon = findViewById(R.id.ipayheaderactivityIcon);
        activityName = findViewById(R.id.ipayheaderactivityName);
        bundle = getIntent().getExtras();
        // The header falls back to index 1 when no extras were passed; if extras exist but carry
        // no "pos", Bundle.getInt returns 0 instead.
        Integer pos = 1;
        if (bundle != null) {
            pos = bundle.getInt("pos");
        }
        activityName.setText(navMenuTitles[pos]);
        activityIcon.setImageResource(icons.getResourceId(pos, -1));

        selected_country_pane = findViewById(R.id.postpaidselectedcountrypane);
        country_flag_grid = findViewById(R.id.llidpostpaidrechargecontainer);
        floag_grid = findViewById(R.id.postpaidgridviewcountryflag);
        inputfiledpan = findViewById(R.id.svpostpaidinputfield);
        selected_flag = findViewById(R.id.postpaidselectedCountryFlag);
        txt_countryName = findViewById(R.id.postpaidselectedCountryName);
        txt_change_country = findViewById(R.id.postpaidchangeSelectedCountry);

        /*page entry points*/

        txt_numberextension = findViewById(R.id.postpaidmobileNumberExtension);
        postpaidmobileNumber = findViewById(R.id.postpaidmobileNumber);

        postpaidoperatorlogolayout = findViewById(R.id.postpaidoperatorlogolayout);
        postpaidoperator = findViewById(R.id.postpaidoperator);
        postpaidlistOperatorsBtn = findViewById(R.id.postpaidlistOperatorsBtn);
        postpaidoperatorlogo = findViewById(R.id.postpaidoperatorlogo);

        // Only the flag grid is visible at start; the country pane and the input area appear after
        // a flag is chosen, and the logo row after a full-length number.
        selected_country_pane.setVisibility(View.GONE);
        inputfiledpan.setVisibility(View.GONE);
        postpaidoperatorlogolayout.setVisibility(View.GONE);

        // If anything in this block throws, for example the asset cannot be read or parsed, the
        // message is logged and any listener not yet attached stays unattached.
        try {
            /* initializing assets */
            jsono = new JsonOperation(this);
            operatior_Object = new JSONObject(jsono.read_json_fromAsset("mobileoperatorjson.json"));
            gridViewCustomAdapter = new GridViewCustomAdapter(this, featuredCountries);
            floag_grid.setAdapter(gridViewCustomAdapter);
            floag_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // country selection
                    Log.d("Country ID", "" + featuredCountries[position].getId());
                    Log.d("Country NAME", featuredCountries[position].getName());
                    set_Current_Country(featuredCountries[position]);
                    get_country_operator();
                    Log.d("operatior_Array", operatior_Array.toString());


                    country_flag_grid.setVisibility(View.GONE);
                    selected_country_pane.setVisibility(View.VISIBLE);
                    inputfiledpan.setVisibility(View.VISIBLE);


                    selected_flag.setImageResource(currentCountry.getFlag());
                    txt_countryName.setText(currentCountry.getName());
                    txt_numberextension.setText("+" + currentCountry.getExtension());

                    // The left padding leaves room for the "+code" prefix drawn over the field.
                    // For example, code 91 has 2 digits and takes padding_two_digit, while 880 has
                    // 3 and takes padding_three_digit. Any other length keeps the padding from the
                    // last choice.
                    if (featuredCountries[position].getExtension().toString().length() == 2) {

                        int textPaddingLeft = getResources().getDimensionPixelOffset(R.dimen.padding_two_digit);
                        int textPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.input_element_padding_bottom);
                        postpaidmobileNumber.setPadding(textPaddingLeft, 0, 0, textPaddingBottom);

                    } else if (featuredCountries[position].getExtension().toString().length() == 3) {

                        int textPaddingLeft = getResources().getDimensionPixelOffset(R.dimen.padding_three_digit);
                        int textPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.input_element_padding_bottom);
                        postpaidmobileNumber.setPadding(textPaddingLeft, 0, 0, textPaddingBottom);
                    }

                    // Clearing fires afterTextChanged with length 0, which never equals a positive
                    // number length, so no operator is built here.
                    postpaidmobileNumber.getText().clear();

                    // The old operator and circle belong to the previous country, so they are
                    // dropped along with their logo row.
                    currentOperator = null;
                    circle = null;


                    postpaidoperatorlogolayout.setVisibility(View.GONE);

                }
            });
            selected_country_pane.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the pane returns to the flag grid. The number text and logo row are
                    // left as they were until the next flag click resets them.
                    set_Current_Country(null);
                    country_flag_grid.setVisibility(View.VISIBLE);
                    selected_country_pane.setVisibility(View.GONE);
                    inputfiledpan.setVisibility(View.GONE);
                }
            });
            postpaidmobileNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // This branch runs only when the length is exactly equal. For example, with a
                    // number length of 10, the tenth digit fills the label, typing an eleventh
                    // does nothing, and deleting back to ten builds it again.
                    if (editable.toString().length() == currentCountry.getNumberLength()) {

                        postpaidoperatorlogolayout.setVisibility(View.VISIBLE);

                    /* Hardcoded default operator and circle */

                        String operatorName = "BSNL";
                        Integer operatorId = 0;
                        currentOperator = new PrepaidOperator(operatorId, operatorName, currentCountry);
                        circle = new PrepaidCircle(0, "Kerala", currentOperator);
                        currentOperator.setCurrentCircle(circle);

                        // The circle was set just above, so the label always takes the "name |
                        // circle" form here.
                        String operatorLabel = operatorName +
                                ((currentOperator.getCurrentCircle() != null) ? " | " + currentOperator.getCurrentCircle().getName() : "");
                        postpaidoperator.setText(operatorLabel);
                        set_operator_Logo();

                    }
                }
            });
            postpaidlistOperatorsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PostpaidActivity.this, ListOperatorsActivity.class);
                    // The picker gets the country id so it can offer that country's operators.
                    // Request code 1 is what onActivityResult checks for.
                    intent.putExtra("currentCountryId", currentCountry.getId());
                    startActivityForResult(intent, 1);
                }
            });
        } catch (Exception ex) {
            Log.e("oncreate", ex.getMessage());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from request code 1 with data replaces the operator; a
        // cancelled picker leaves the current label and logo unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The ids arrive as string extras and go through Integer.parseInt, so they
                    // must hold decimal digits; a NumberFormatException would leave the operator
                    // unchanged.
                    currentOperator = new PrepaidOperator(Integer.parseInt(data.getStringExtra("operatorId")), data.getStringExtra("operatorName"), currentCountry);
                    circle = new PrepaidCircle(Integer.parseInt(data.getStringExtra("circleId")), data.getStringExtra("circleName"), currentOperator);
                    currentOperator.setCurrentCircle(circle);
                    String operatorLabel = currentOperator.getName() + " | " + currentOperator.getCurrentCircle().getName();
                    postpaidoperator.setText(operatorLabel);
                    set_operator_Logo();
                }
            }
        }
    }

    protected void get_country_operator() {
        try {
            // If the asset has no key equal to the country's name, the exception is swallowed and
            // operatior_Array keeps its previous value.
            operatior_Array = operatior_Object.getJSONArray(currentCountry.getName());
        } catch (Exception ex) {
        }
    }

    protected void set_Current_Country(Country country) {
        currentCountry = country;
    }

    protected void set_operator_Logo() {
        try {

            postpaidoperatorlogo.setImageDrawable(null);
            String logo_res = null;
            // Entries are compared against the operator name in lower case, so the asset's
            // "operator" values must be lower case. For example, name "Abc" matches
            // {"operator":"abc","logo":"logo_abc"}, and logo_abc is then looked up as a drawable.
            for (int i = 0; i < operatior_Array.length(); i++) {
                JSONObject jsonObject = operatior_Array.getJSONObject(i);
                if (jsonObject.getString("operator").equals(currentOperator.getName().toLowerCase())) {
                    logo_res = jsonObject.getString("logo");
                    break;
                } else {
                    // Set on every non-matching entry, so "noimage" is the result only when the
                    // loop ends without a match; a match breaks out before it can be overwritten.
                    logo_res = "noimage";
                }
            }
            // getIdentifier returns 0 when no drawable has that name, and the image then stays
            // cleared from the start of the method.
            int resources_id = getResources().getIdentifier(logo_res, "drawable", getPackageName());
            postpaidoperatorlogo.setImageResource(resources_id);

        } catch (Exception ex) {
            Log.e("@set_operator_Logo", ex.getMessage());
        }
    }
}
