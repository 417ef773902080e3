/*
 * Prepares requests for the recharge server. createEndPoint checks a name against a fixed list and
 * builds the PHP URL from the base address. Except for login and register, it also stamps a
 * timestamp and an MD5 signature into shared auth state. getData merges the caller's key/value
 * params with client fields and those auth values into one map, which callers send as JSON or,
 * through getDataString, as a form-encoded string. Auth params must be set by a two-key
 * constructor before createEndPoint is called for any signed endpoint, and createEndPoint must run
 * before getData, getDataString or getEndpointURL. When a Context is held, isConnectedToInternet
 * gates the URL getter.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WorldRechargeAPI {

    /**
     * Base address read from the "api.url" system property, falling back to the default; every
     * endpoint URL, including the static ones below, is this prefix plus a script name.
     */
    private static final String APIUrl = System.getProperty("api.url", "http://service.example/android-app-api-v1/");

    /**
     * Built once at class load from the base address, so later changes to the system property do
     * not affect these.
     */
    public static String registerAPI = APIUrl + "register.php";
    public static String useravailabilityAPI = APIUrl + "validateUser.php";
    public static String currencyvalueAPI = APIUrl + "getCurrency.php";
    public static String forgotpasswordAPI = APIUrl + "doForgotPassword.php";
    public static String getProfileAPI = APIUrl + "getProfile.php";
    public static String getContactAPI = APIUrl + "getContact.php";

    /**
     * Name and full URL of the endpoint chosen by the last successful createEndPoint call; both
     * stay null until then.
     */
    private String endPoint;
    private String endPointURL;
    /**
     * Request parameters for the current endpoint; each successful createEndPoint replaces it with
     * a fresh map, and getData adds to it in place.
     */
    private Map<String, String> data;
    private String authSecretKey;

    /**
     * Holds authKey and, after createEndPoint, the per-request timeOfRequest and hashed
     * authSecretKey; stays null when built with the constructors that take no keys.
     */
    private Map<String, String> authParams;

    private Context context;

    /**
     * Allow-list checked by createEndPoint; some names repeat, which does not affect the contains
     * lookup.
     */
    private static final String[] endPoints = new String[]{
            "getCurrency",
            "me",
            "myWallet",
            "login",
            "getTransactions",
            "checkRechargeStatus",
            "getTransactionById",
            "getTransactionByBeneficiaryNumber",
            "getNotifications",
            "getNotificationById",
            "markNotificationAsRead",
            "getAllPrepaidPlans",
            "getCountry",
            "getCountryList",
            "getPrepaidOperator",
            "getPrepaidOperatorList",
            "getPrepaidPlans",
            "getUser",
            "isServiceOperational",
            "transferStock",
            "issueReceipt",
            "doPrepaidRecharge",
            "resetPassword",
            "getAllCommissionRates",
            "getCommissionRate",
            "getServicesList",
            "getOffers",
            "getOfferById",
            "postComplaint",
            "getComplaints",
            "getComplaintById",
            "updateDistributorProfile",
            "updateConsumerProfile",
            "consumerSignup",
            "getBSNLLandlineBillAmount",
            "payBSNLLandlineBill",
            "getDTHOperatorList",
            "getAllDTHPlans",
            "doDTHRecharge",
            "getPrepaidOperatorById",
            "getPrepaidPlans",
            "getPrepaidPlanById",
            "getPurchaseReport",
            "getTransactionReport",
            "getTransactionReportByBeneficiary",
            "getScratchCardServiceList",
            "getScratchCardPlans",
            "doScratchCardRecharge",
            "getAllFlexiPlans",
            "doFlexiRecharge",
            "updateDeviceId",
            "markNotificationAsRead",
            "getCriticalBalanceReport",
            "getWalletReport",
            "getSalesReport",
            "resendScratchCard",
            "getConsumer",
            "transferStockConsumer",
            "getElectricityOperatorList",
            "getElectricityBillAmount",
            "payElectricityBill",
            "updatePassword",
            "register",
            "getProfile"
    };


    public WorldRechargeAPI() {

    }

    public WorldRechargeAPI(Context context) {
        this.context = context;
    }

    /**
     * Stores only the keys; no signature is computed until createEndPoint.
     */
    public WorldRechargeAPI(String authKey, String authSecretKey) throws Exception {
        setAuthParams(authKey, authSecretKey);
    }

    public WorldRechargeAPI(String authKey, String authSecretKey, Context context) throws Exception {
        setAuthParams(authKey, authSecretKey);
        this.context = context;
    }


    /**
     * The raw secret stays in authSecretKey; the map gets authKey now and only the hashed secret
     * later.
     */
    protected void setAuthParams(String authKey, String authSecretKey) {
        this.authSecretKey = authSecretKey;
        this.authParams = new HashMap<String, String>();
        this.authParams.put("authKey", authKey);
    }

    /**
     * Returns false and leaves URL, name and data unchanged when the name is not in the list.
     * Params alternate key, value: ("operatorId","5","circleId","2") gives {operatorId=5,
     * circleId=2}, and a repeated key keeps its last value.
     */
    public Boolean createEndPoint(String endPointName, String... params) {
        Boolean success = true;
        if (!Arrays.asList(endPoints).contains(endPointName)) {
            Log.e("ERROR", "Endpoint - " + endPointName + " not defined");
            success = false;
        } else {
            // Example: "getCountry" becomes the base address followed by "getCountry.php".
            this.endPointURL = APIUrl + endPointName + ".php";
            this.endPoint = endPointName;
            // Login and register go unsigned; every other endpoint needs authParams from a two-key
            // constructor.
            if (!"login".equals(endPointName) && !"register".equals(endPointName)) {
                // Whole seconds since the epoch, so two calls in the same second get the same
                // timestamp and signature.
                Long tsLong = System.currentTimeMillis() / 1000;
                String ts = tsLong.toString();
                // The signature is the MD5 of secret, timestamp and a fixed suffix joined
                // together; timeOfRequest is sent alongside so the same string can be rebuilt from
                // it.
                String originalString = this.authSecretKey + ts + "WRPROV1";
                String hashString = WorldRechargeAPI.md5(originalString);
                Log.d("ts", ts);
                this.authParams.put("timeOfRequest", ts);
                this.authParams.put("authSecretKey", hashString);
            }
            // Reset even when params is null or empty, so data from an earlier endpoint never
            // carries into the next request.
            this.data = new HashMap<String, String>();
            if (params != null) {
                // params are key/value pairs
                for (int i = 0; i < params.length; i++) {
                    // The pre-increment moves i to the value slot, and the loop's own i++ then
                    // moves it to the next key, so i advances two per pair.
                    this.data.put(params[i], params[++i]);
                }
            }
        }
        return success;
    }


    /**
     * Returns the lowercase hex digest, or "" if the runtime has no MD5 provider.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // Under US-ASCII each char encodes to exactly one byte (unmappable ones become '?'),
            // so s.length() matches the byte count.
            digest.update(s.getBytes(Charset.forName("US-ASCII")), 0, s.length());
            byte[] magnitude = digest.digest();
            // Signum 1 reads the bytes as unsigned, so a digest whose first byte is 0x80 or higher
            // does not turn negative.
            BigInteger bi = new BigInteger(1, magnitude);
            // Width is twice the byte count, 32 for MD5, and zero padding keeps leading zero
            // nibbles: a digest starting with byte 0x0a prints "0a…" rather than "a…".
            return String.format("%0" + (magnitude.length << 1) + "x", bi);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getEndpointURL() {
        return this.getEndpointURL(true);
    }

    /**
     * Returns "" when checking is on, a Context is held and no network is connected;
     * isConnectedToInternet also shows a toast in that case. Without a Context no check is made.
     */
    public String getEndpointURL(Boolean networkConnectivityCheck) {
        if (networkConnectivityCheck && this.context != null && !this.isConnectedToInternet(this.context)) {
            return "";
        }
        return this.endPointURL;
    }

    public String getEndPoint() {
        return this.endPoint;
    }

    /**
     * Each call puts client fields and, for signed endpoints, the auth trio into the same map. It
     * returns that map itself, and any createEndPoint param under one of these keys is
     * overwritten.
     */
    public Map<String, String> getData() {
        Gson gson = new Gson();
        this.data.put("source", "android");
        Integer versionCode = 8;
        String versionName = "1.4.5";
        String serverAPK = "true";
        this.data.put("versionCode", versionCode.toString());
        this.data.put("versionName", versionName);
        this.data.put("serverAPK", serverAPK);
        if (!"login".equals(this.endPoint) && !"register".equals(this.endPoint)) {
            this.data.put("authKey", this.authParams.get("authKey"));
            this.data.put("authSecretKey", this.authParams.get("authSecretKey"));
            this.data.put("timeOfRequest", this.authParams.get("timeOfRequest"));
        }
        return data;
    }


    /**
     * Joins key=value pairs with '&', each part URL-encoded as UTF-8; order follows HashMap
     * iteration and is not fixed, so {a=1, b=x y} may yield "a=1&b=x+y" or "b=x+y&a=1".
     */
    public String getDataString() {
        String result = "";
        Boolean first = true;
        this.data = getData();

        try {
            for (Map.Entry<String, String> entry : this.data.entrySet()) {
                if (!first) {
                    result += "&";
                }
                result += URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
                first = false;
            }
        } catch (Exception e) {

        }
        return result;
    }

    public boolean isConnectedToInternet(final Context context) {
        return isConnectedToInternet(context, true, null);
    }

    /**
     * Returns true on the first network whose state is CONNECTED; otherwise returns false after an
     * optional toast whose text defaults to the app's connect-to-internet string.
     */
    public boolean isConnectedToInternet(final Context context, Boolean isToast, String message) {
        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // From Lollipop, networks are enumerated through Network handles; older releases use
        // getAllNetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network mNetwork : conMgr.getAllNetworks()) {
                NetworkInfo networkInfo = conMgr.getNetworkInfo(mNetwork);
                if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            if (conMgr != null) {
                final NetworkInfo[] netInfoAll = conMgr.getAllNetworkInfo();
                if (netInfoAll != null)
                    for (final NetworkInfo netInfo : netInfoAll) {
                        if (netInfo.getState() == NetworkInfo.State.CONNECTED)
                            return true;
                    }
            }
        }
        if (isToast) {
            if (message == null)
                message = context.getString(R.string.please_connect_to_internet);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
