/*
 * Wraps one private SharedPreferences file so that screens read and write session state through
 * named getters and setters instead of raw keys. Every write goes through edit() and apply(),
 * which updates the in-memory values at once and saves to disk in the background, so a read right
 * after a write sees the new value. Several setters write a group of keys in one editor so they
 * change together. logOut wipes the whole file and restarts the app at LoginActivity.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tortania.androidlab.flash.activities.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Login session and user data, kept in SharedPreferences so every new instance (and every
 * process) sees the same values. Text values read as "" until set, except the ones BaseActivity
 * parses as numbers (balance, country id, extension, number length), which read as "0".
 */
public class SessionManager {

    /**
     * File name of the preferences. Changing it strands every stored value, so isLoggedIn would
     * read false for everyone.
     */
    private static final String PREF_NAME = "FlashSession";

    /**
     * These strings are the names the values are stored under. Renaming one loses the value saved
     * under the old name on existing installs.
     */
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_IS_ACTIVATED = "isActivated";
    private static final String KEY_AUTH_KEY = "authKey";
    private static final String KEY_AUTH_SECRET_KEY = "authSecretKey";
    private static final String KEY_NAME = "name";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_DISTRIBUTOR_CODE = "distributorCode";
    private static final String KEY_PARENT_CONTACT = "parentContact";
    private static final String KEY_CUSTOMER_CARE_CONTACT = "customerCareContact";
    private static final String KEY_COUNTRY_ID = "countryId";
    private static final String KEY_COUNTRY_NAME = "countryName";
    private static final String KEY_FLAG_NAME = "flagName";
    private static final String KEY_ABBREVIATION = "abbreviation";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_CURRENCY_ABBREVIATION = "currencyAbbreviation";
    private static final String KEY_EXTENSION = "extension";
    private static final String KEY_NUMBER_LENGTH = "numberLength";
    private static final String KEY_CURRENCY_CONVERSION = "currencyConversion";
    private static final String KEY_NOTIFICATION_COUNT = "unreadNotificationCount";
    private static final String KEY_BALANCE = "balance";
    private static final String KEY_OPERATIONAL_SERVICE = "operationalService";
    private static final String KEY_DU_SERIES = "duSeries";
    private static final String KEY_ETISALAT_SERIES = "etisalatSeries";
    private static final String KEY_RECHARGE_TIMEOUT = "rechargeTimeout";
    private static final String KEY_APP_UPDATED = "isAppUpdated";
    private static final String KEY_APP_CRITICAL_UPDATE = "isCriticalUpdate";

    /**
     * Recharge timeout in milliseconds used until the server sends one (the recharge dialogs
     * also wait two minutes).
     */
    private static final int DEFAULT_RECHARGE_TIMEOUT = 120000;

    private SharedPreferences pref;

    public SessionManager(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app. getSharedPreferences returns the
        // same cached object for the same name, so all instances share one state.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) {
        // apply() does not block the caller: memory is updated at once and disk later, so a
        // process killed right afterwards can lose the write.
        pref.edit().putString(key, value).apply();
    }

    /**
     * Lists are stored comma-joined without spaces, the form the callers split on ",".
     */
    private void putList(String key, List<String> list) {
        // A null list stores "", the same as an empty list; for example ["a","b"] is saved as
        // "a,b".
        putString(key, list == null ? "" : TextUtils.join(",", list));
    }

    // Writers

    public void setCredentials(String authKey, String authSecretKey) {
        // Both keys go through one editor, so a reader never sees a new key paired with an old
        // secret.
        pref.edit().putString(KEY_AUTH_KEY, authKey).putString(KEY_AUTH_SECRET_KEY, authSecretKey).apply();
    }

    public void setLogin(boolean isLoggedIn) {
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    public void setIsActivated(boolean isActivated) {
        pref.edit().putBoolean(KEY_IS_ACTIVATED, isActivated).apply();
    }

    /**
     * Also writes the country id, country name, currency abbreviation, extension and number length
     * that setCountry writes, so whichever of the two runs last decides those values. Flag name,
     * abbreviation and currency are left as they were.
     */
    public void setMe(String name, String userName, String distributorCode, String currencyAbbreviation, String extension, String numberLength, String countryName, String countryId, String parentContact) {
        pref.edit()
                .putString(KEY_NAME, name)
                .putString(KEY_USERNAME, userName)
                .putString(KEY_DISTRIBUTOR_CODE, distributorCode)
                .putString(KEY_CURRENCY_ABBREVIATION, currencyAbbreviation)
                .putString(KEY_EXTENSION, extension)
                .putString(KEY_NUMBER_LENGTH, numberLength)
                .putString(KEY_COUNTRY_NAME, countryName)
                .putString(KEY_COUNTRY_ID, countryId)
                .putString(KEY_PARENT_CONTACT, parentContact)
                .apply();
    }

    /**
     * All eight keys change together in one editor. The user fields and parentContact are
     * untouched.
     */
    public void setCountry(String countryId, String countryName, String flagName, String abbreviation, String currency, String currencyAbbreviation, String extension, String numberLength) {
        pref.edit()
                .putString(KEY_COUNTRY_ID, countryId)
                .putString(KEY_COUNTRY_NAME, countryName)
                .putString(KEY_FLAG_NAME, flagName)
                .putString(KEY_ABBREVIATION, abbreviation)
                .putString(KEY_CURRENCY, currency)
                .putString(KEY_CURRENCY_ABBREVIATION, currencyAbbreviation)
                .putString(KEY_EXTENSION, extension)
                .putString(KEY_NUMBER_LENGTH, numberLength)
                .apply();
    }

    /**
     * Stored as JSON text and parsed back by getCurrencyConversion. A null object throws
     * NullPointerException, which the callers catch.
     */
    public void setCurrencyConversion(JSONObject currencyConversion) {
        putString(KEY_CURRENCY_CONVERSION, currencyConversion.toString());
    }

    public void setUnreadNotificationCount(int count) {
        // Stored as an int, unlike the text values, and reads back 0 until set.
        pref.edit().putInt(KEY_NOTIFICATION_COUNT, count).apply();
    }

    public void setBalance(String balance) {
        putString(KEY_BALANCE, balance);
    }

    public void setOperationalService(List<String> services) {
        putList(KEY_OPERATIONAL_SERVICE, services);
    }

    public void setDuSeries(List<String> series) {
        putList(KEY_DU_SERIES, series);
    }

    public void setEtisalatSeries(List<String> series) {
        putList(KEY_ETISALAT_SERIES, series);
    }

    public void setRechargeTimeout(Integer rechargeTimeout) {
        // putInt unboxes the Integer, so passing null throws NullPointerException and stores
        // nothing.
        pref.edit().putInt(KEY_RECHARGE_TIMEOUT, rechargeTimeout).apply();
    }

    public void setAppIsUpdated(Boolean isUpdated) {
        // The Boolean is unboxed, so null throws NullPointerException. The same holds for
        // setAppIsCriticalUpdate.
        pref.edit().putBoolean(KEY_APP_UPDATED, isUpdated).apply();
    }

    public void setAppIsCriticalUpdate(Boolean isCritical) {
        pref.edit().putBoolean(KEY_APP_CRITICAL_UPDATE, isCritical).apply();
    }

    public void setCustomerCareContact(String contact) {
        putString(KEY_CUSTOMER_CARE_CONTACT, contact);
    }

    public void setParentContactNumber(String contact) {
        // Writes the same key as setMe's parentContact argument, so either call replaces the value
        // the other wrote.
        putString(KEY_PARENT_CONTACT, contact);
    }

    public void setUsername(String username) {
        putString(KEY_USERNAME, username);
    }

    /**
     * Forgets the login, the credentials and all user data, then opens LoginActivity as the only
     * screen of a new task, so Back cannot return to the drawer screens. The numeric values read
     * back as "0" afterwards, so a screen created meanwhile can still parse them.
     */
    public void logOut(Context context) {
        // clear() also removes the app-update flags and the recharge timeout, so every reader
        // falls back to its default: false, "", "0", 0 or 120000.
        pref.edit().clear().apply();

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed because context may be an application context rather than an
        // Activity. CLEAR_TASK takes effect only together with it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    // Readers

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public boolean isActivated() {
        return pref.getBoolean(KEY_IS_ACTIVATED, false);
    }

    public String getAuthKey() {
        return pref.getString(KEY_AUTH_KEY, "");
    }

    public String getAuthSecretKey() {
        return pref.getString(KEY_AUTH_SECRET_KEY, "");
    }

    public String getBalance() {
        return pref.getString(KEY_BALANCE, "0");
    }

    public String getOperationalCountryId() {
        return pref.getString(KEY_COUNTRY_ID, "0");
    }

    public String getOperationalCountryName() {
        return pref.getString(KEY_COUNTRY_NAME, "");
    }

    public String getOperationalCountryFlagName() {
        return pref.getString(KEY_FLAG_NAME, "");
    }

    public String getOperationalCountryAbbreviation() {
        return pref.getString(KEY_ABBREVIATION, "");
    }

    public String getCurrency() {
        return pref.getString(KEY_CURRENCY, "");
    }

    public String getCurrencyAbbreviation() {
        return pref.getString(KEY_CURRENCY_ABBREVIATION, "");
    }

    public String getExtension() {
        return pref.getString(KEY_EXTENSION, "0");
    }

    public String getNumberLength() {
        return pref.getString(KEY_NUMBER_LENGTH, "0");
    }

    public String getUsername() {
        return pref.getString(KEY_USERNAME, "");
    }

    public String getDistributorCode() {
        return pref.getString(KEY_DISTRIBUTOR_CODE, "");
    }

    public String getParentContact() {
        return pref.getString(KEY_PARENT_CONTACT, "");
    }

    public String getCustomerCareContactNumber() {
        return pref.getString(KEY_CUSTOMER_CARE_CONTACT, "");
    }

    public int getNotificationCount() {
        return pref.getInt(KEY_NOTIFICATION_COUNT, 0);
    }

    /**
     * Never null: an empty object when nothing (or nothing parseable) is stored, so a key lookup
     * throws JSONException rather than NullPointerException.
     */
    public JSONObject getCurrencyConversion() {
        try {
            return new JSONObject(pref.getString(KEY_CURRENCY_CONVERSION, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Service names comma-joined in server order, "" when none were stored.
     */
    public String getOperationalService() {
        return pref.getString(KEY_OPERATIONAL_SERVICE, "");
    }

    public String getDuSeries() {
        // Split on "," to get the items. Note that "".split(",") yields one empty item, not zero
        // items, so callers see one blank entry when nothing was stored.
        return pref.getString(KEY_DU_SERIES, "");
    }

    public String getEtisalatSeries() {
        return pref.getString(KEY_ETISALAT_SERIES, "");
    }

    public Integer getRechargeTimeout() {
        // Value is in milliseconds. It reads 120000 until setRechargeTimeout stores a value, and
        // again after logOut.
        return pref.getInt(KEY_RECHARGE_TIMEOUT, DEFAULT_RECHARGE_TIMEOUT);
    }

    public boolean isAappUpdated() {
        return pref.getBoolean(KEY_APP_UPDATED, false);
    }

    public boolean isCriticalUpdate() {
        return pref.getBoolean(KEY_APP_CRITICAL_UPDATE, false);
    }
}
