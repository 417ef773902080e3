/*
 * Converts text and times using the currency conversion object read from the session when the
 * object is built. currency_conversion_string rewrites AED amounts with the stored rate and code.
 * unix_convertion and get_TimeZone look up the stored currency_code in the utc.json asset and use
 * the first entry found there. Each method catches its own exceptions and logs them, then returns
 * its default: the text as it stands, 0 or null.
 */
package com.tortania.androidlab.flash.appUtility;

import android.content.Context;
import android.util.Log;

import com.tortania.androidlab.flash.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringOperation {
    private SessionManager session;
    JSONObject currency_converter_obj = null;
    JsonOperation jsonOperation = null;
    public StringOperation(Context context){
        session = new SessionManager(context);
        // Read once here; later changes to the session are not looked up again by this instance.
        currency_converter_obj = session.getCurrencyConversion();
        jsonOperation = new JsonOperation(context);
    }

    /**
     * Rewrites each AED amount as the stored currency. With currency_value 0.5 and code X, "Paid 10
     * AED now" becomes "Paid 5.0000 X now". On any failure, such as no AED marker or a non-numeric
     * amount, the rest of the text from there on is returned unchanged.
     */
    public String currency_conversion_string(String target_String){
        Log.d("target_String",target_String);
        try{
            Log.d("currency_obj",currency_converter_obj.toString());
            String spliter = "";
            String[] sub = null;
            // A missing or non-numeric currency_value throws and is caught, so the text comes back
            // unchanged.
            Float mask_value = Float.parseFloat(currency_converter_obj.getString("currency_value"));
            String mask_currency =  currency_converter_obj.getString("currency_code");
            // Text ending in " AED." is handled from its end; any other text is split at its first
            // " AED ".
            if(!target_String.endsWith(" AED.")){
                spliter = " AED ";
                // Split at the first marker only; the text after it is converted in turn.
                sub = target_String.split(spliter, 2);
                // The amount is the last space-separated word before the marker. With no space,
                // lastIndexOf gives -1 and the whole piece is used.
                String amount_temp = sub[0].substring(sub[0].lastIndexOf(" ") + 1, sub[0].length());
                String masked_amount = four_decimal_point(Float.parseFloat(amount_temp) * mask_value);
                target_String = sub[0].substring(0, sub[0].lastIndexOf(" ") + 1)+masked_amount+" "+mask_currency+" "+currency_conversion_string(sub[1]);
            }else{
                spliter = " AED.";
                // The final marker is cut off literally; the text before the amount is converted in turn.
                sub = new String[]{target_String.substring(0, target_String.length() - spliter.length())};

                String amount_temp = sub[0].substring(sub[0].lastIndexOf(" ") + 1, sub[0].length());
                String masked_amount = four_decimal_point(Float.parseFloat(amount_temp) * mask_value);
                // Example: "Paid 10 AED." with rate 0.5 and code X gives amount "5.0000"; the
                // prefix "Paid " has no marker and comes back unchanged, so the result is "Paid
                // 5.0000 X.".
                target_String = currency_conversion_string(sub[0].substring(0, sub[0].lastIndexOf(" ") + 1))+masked_amount+" "+mask_currency.trim()+".";
            }



        }catch (Exception e){
            Log.e("conversion_string ex",e.getMessage());
        }

        return target_String;
    }
    /**
     * Formats the value with four decimal places.*/
    public String four_decimal_point(float value){
        // String.format uses the default locale, so the decimal separator can be a comma.
        return String.format("%.4f", value);
    }

    public String date_conversion(String c_date){
        String converted_date = null;
        try{
            Log.d("c_date",c_date);

        }catch (Exception e){
            Log.e("@date_conversion()",e.getMessage());
        }
        return converted_date;
    }

    public long unix_convertion(long unix_timestamp){
        long converted_time = 0;
        try{
            JSONObject utc_json = new JSONObject(jsonOperation.read_json_fromAsset("utc.json"));
            Log.d("utc_json", utc_json.toString());
            // optJSONArray returns null for a code not in utc.json; the next line then throws, and
            // 0 is returned.
            JSONArray time_array = utc_json.optJSONArray(currency_converter_obj.getString("currency_code"));
            Log.d("time_array",time_array.toString());
            String operator = time_array.getJSONObject(0).getString("sign");
            String hour_value = time_array.getJSONObject(0).getString("hour");
            Log.d("unix_timestamp", ""+unix_timestamp);
            Log.d("operator",operator);
            Log.d("hour_value",hour_value);
            // The hour must be a whole number. For example, "4" gives 14400 seconds.
            long offset_seconds = Integer.valueOf(hour_value)*3600;
            Log.d("operent",""+offset_seconds);
            // Only "+" adds; any other sign subtracts. For example, 1000 with +4 gives 15400.
            if(operator.equals("+")){
                converted_time = unix_timestamp +offset_seconds ;
            }else {
                converted_time = unix_timestamp - offset_seconds;
            }
            Log.d("final",""+converted_time);
        }catch (Exception e){
            Log.e("@unix_convertion()",e.getMessage());
        }
        return converted_time;
    }

    public String get_TimeZone(){
        String time_zone = null;
        try{
            JSONObject utc_json = new JSONObject(jsonOperation.read_json_fromAsset("utc.json"));

            // Returns the gmt text of the first entry for the stored currency code, or null if any
            // lookup fails.
            time_zone = utc_json.optJSONArray(currency_converter_obj.getString("currency_code")).getJSONObject(0).getString("gmt");
            Log.d("time_zone",time_zone);
        }catch (Exception e){
            Log.e("@get_TimeZone()",e.getMessage());
        }
        return time_zone;
    }
}
