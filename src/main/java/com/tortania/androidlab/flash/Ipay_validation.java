/*
 * Groups boolean checks on form strings: non-empty, phone and email through Android's Patterns,
 * and regular expressions for usernames and passwords.
 */
package com.tortania.androidlab.flash;

import android.util.Patterns;

import java.util.regex.Pattern;

/*
*Validates Email, Username,Password, and Phone and null fields
*/

public class Ipay_validation {
    public boolean null_validation(String target){
        return  (target.length()!=0);
    }
    public boolean mobile_validation(String target){
        return Patterns.PHONE.matcher(target).matches();
    }
    public boolean email_validation(String target){
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    public boolean username_validation(String target){
        // A username is a letter followed by 4 to 18 letters or digits, 5 to 19 characters in all;
        // e.g. "a1234" passes and "1abcd" fails.
        String expression ="^([A-Za-z]{1}[A-Za-z0-9]{4,18})$";
        return Pattern.matches(expression, target);
    }
    public boolean password_validation(String target) {
        // A password is 5 to 20 lowercase letters, digits or underscores; e.g. "abc_12" passes and
        // "Abc12" fails on the capital.
        String expression = "^(^[a-z\\d_]{5,20}$)$";
        return Pattern.matches(expression, target);
    }
}
