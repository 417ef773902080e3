/*
 * Runs the shared screen frame that the app's other activities extend: a header with the wallet
 * balance, a left drawer of recharge services, a right drawer of account and settings screens,
 * login and activation gates, and app update prompts. onCreateDrawer reads the stored session
 * values first, then sends a profile request whose reply rewrites the session, the country and the
 * wallet, and then wires the drawers. resetWallet shows the stored balance at once and refreshes
 * it with a separate request. onResume registers a local refresh receiver and onPause unregisters
 * it. Both onCreateDrawer and resetWallet rely on views and fields that only onCreateDrawer sets
 * up.
 */
package com.tortania.androidlab.flash;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.tortania.androidlab.flash.activities.BsnlLandlineActivity;
import com.tortania.androidlab.flash.activities.CustomerWalletActivity;
import com.tortania.androidlab.flash.activities.DthTvActivity;
import com.tortania.androidlab.flash.activities.GiftCardsActivity;
import com.tortania.androidlab.flash.activities.IndiaElectricityActivity;
import com.tortania.androidlab.flash.activities.IssueReceiptActivity;
import com.tortania.androidlab.flash.activities.LogOutActivity;
import com.tortania.androidlab.flash.activities.LoginActivity;
import com.tortania.androidlab.flash.activities.NotificationsActivity;
import com.tortania.androidlab.flash.activities.OffersActivity;
import com.tortania.androidlab.flash.activities.PostComplaintActivity;
import com.tortania.androidlab.flash.activities.PostpaidActivity;
import com.tortania.androidlab.flash.activities.PrepaidActivity;
import com.tortania.androidlab.flash.activities.ProfileActivity;
import com.tortania.androidlab.flash.activities.ReportsActivity;
import com.tortania.androidlab.flash.activities.ScratchCardActivity;
import com.tortania.androidlab.flash.activities.SearchTransactionActivity;
import com.tortania.androidlab.flash.activities.ServiceBlockedActivity;
import com.tortania.androidlab.flash.activities.SettingsActivity;
import com.tortania.androidlab.flash.activities.SignUpActivity;
import com.tortania.androidlab.flash.activities.StockTransferActivity;
import com.tortania.androidlab.flash.activities.VoucherActivity;
import com.tortania.androidlab.flash.activities.WalletActivity;
import com.tortania.androidlab.flash.appUtility.CurrencyConversionAsync;
import com.tortania.androidlab.flash.appUtility.PopUpHandler;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {
    /**
     * Titles and typed icon arrays loaded from resources in onCreateDrawer; each title is matched
     * with the icon at the same index.
     */
    public String[] navMenuTitles;
    public TypedArray navMenuIcons;
    public TypedArray icons;
    public String[] settingsMenuTitles;
    public TypedArray settingsMenuIcons;
    public TypedArray settingsIcons;
    public String[] reportsMenuTitles;
    public TypedArray reportsMenuIcons;
    /**
     * Items built from the title arrays, one per title in resource order, which fixes the
     * positions that the two click switches depend on.
     */
    private ArrayList<DrawerItem> navDrawerItems;
    private ArrayList<DrawerItem> settingsDrawerItems;
    /**
     * Created from the stored balance in onCreateDrawer, replaced as a whole by the profile reply,
     * and updated field by field by the wallet reply.
     */
    public Wallet myWallet;
    public Country operatingCountry;
    public DrawerLayout drawerLayout;
    public ListView drawerList;
    public ListView rightDrawerList;
    public SessionManager session;
    public WorldRechargeAPI wrproapi;
    protected ProgressDialog pDialog;
    /**
     * Reused by every navigation click; each click puts a fresh Bundle here before attaching it to
     * its Intent.
     */
    Bundle bundle;
    Dialog dialog;
    Dialog swipe_dialog;
    AlertDialog.Builder builder;
    AlertDialog alert;
    Integer i;
    private CustomDrawerAdapter adapter;
    private ImageView menuIcon;
    private ImageView settingsIcon;
    private TextView operatingCountryCurrency;
    public TextView walletAmount;
    private Country currentCountry;
    /**
     * Copied from the profile reply's update block and also written to the session, which is what
     * checkAppUpdate actually reads.
     */
    private Boolean isUpdated;
    private Boolean isCriticalUpdate;
    /**
     * A new receiver is created on each onResume, and the same instance is passed to
     * unregisterReceiver in onPause.
     */
    MyReceiver refreshReceiver;
    PopUpHandler popUpHandler;
    Connectivity connectivity;

    /**
     * Sets up the shared frame and must run after the content view holds the header, drawer and
     * list views looked up by id here, because their listeners are attached directly. The order
     * matters: session values are read before the network request, pDialog exists before anything
     * can show it, and wrproapi must be built before resetWallet uses it.
     */
    protected void onCreateDrawer() {
        // Clears the app's cache directory each time a screen built on this base is set up.
        deleteCache(this);

        // Starts crash reporting before the session is read, so logUserToCrashlytics below can tag
        // reports with the stored key and username.
        Fabric.with(this, new Crashlytics());

        popUpHandler = new PopUpHandler(this);


        connectivity = new Connectivity(this);

        session = new SessionManager(getApplicationContext());


        // Sends a logged-out user to LoginActivity and finishes this screen; onResume repeats the
        // same check whenever the screen comes back.
        if (!session.isLoggedIn()) {
            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

        logUserToCrashlytics();

        currency_conversion();

        // Wallet Balance
        this.walletAmount = findViewById(R.id.ipayheaderwalletAmount);
        this.operatingCountryCurrency = findViewById(R.id.ipayheaderoperatingCountryCurrency);

        // The header first shows the balance stored in the session, converted through
        // printWalletBalance, before any network reply arrives.
        this.myWallet = new Wallet();
        System.out.println("Balance --- ");
        System.out.println(session.getBalance());
        this.myWallet.setBalance(Float.parseFloat(session.getBalance()));
        this.printWalletBalance(Float.parseFloat(session.getBalance()));

        // The operating country is rebuilt from stored session strings so the screen has a country
        // before the profile reply. Numeric values are parsed with Integer.parseInt, so they have
        // to be stored as digit strings.
        Integer countryId = Integer.parseInt(session.getOperationalCountryId());
        String countryName = session.getOperationalCountryName();
        String flagName = session.getOperationalCountryFlagName();
        String abbreviation = session.getOperationalCountryAbbreviation();
        String currency = session.getCurrency();
        String currencyAbbreviation = session.getCurrencyAbbreviation();
        Integer extension = Integer.parseInt(session.getExtension());
        Integer numberLength = Integer.parseInt(session.getNumberLength());

        // Resolves the flag image by name: a flag named "abc" becomes "@drawable/abc", which
        // getIdentifier turns into a resource id. getIdentifier returns 0 when no drawable has
        // that name.
        String uri = "@drawable/default";
        if(!flagName.equals("") && flagName != null) {
            uri = "@drawable/" + flagName;
        }
        int imageResource = getResources().getIdentifier(uri, null, getPackageName());

        this.operatingCountry = new Country(countryId, countryName, imageResource, abbreviation, currency, currencyAbbreviation, extension, numberLength);

        // Non-cancelable, so the user cannot dismiss it with the back key; only hideDialog or the
        // timer set up in showDialog closes it.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);


        // Any exception while building the API object or the request ends the method at the return
        // below, which skips resetWallet, the wallet button and all drawer setup.
        try {
            wrproapi = new WorldRechargeAPI(session.getAuthKey(), session.getAuthSecretKey(), this);
            wrproapi.createEndPoint("getProfile");
            String url = wrproapi.getEndpointURL();

            Gson gson = new Gson();
            // The request body is wrproapi.getData() serialised by Gson and re-parsed as a
            // JSONObject, because Volley's JsonObjectRequest takes an org.json body.
            JSONObject data = new JSONObject(gson.toJson(wrproapi.getData()));

            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest
                    (Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String response_code = response.getString("response_code");

                                // Only response code "100" is handled. Any other code leaves the
                                // session, country and wallet untouched, and no error is shown.
                                if(response_code.equals("100")) {

                                    JSONObject user = response.getJSONObject("user");

                                    String distributorCode = user.getString("distributorCode");
                                    String name = user.getString("name");
                                    String userType = user.getString("userType");
                                    String emailId = user.getString("emailId");
                                    String nationality = user.getString("nationality");
                                    String emiratesId = user.getString("emiratesId");
                                    String printTitle = user.getString("printTitle");
                                    String shopName = user.getString("shopName");
                                    String shopAddress = user.getString("shopAddress");
                                    String phoneMobile = user.getString("phoneMobile");
                                    String phoneLandline = user.getString("phoneLandline");

                                    // Only the string "1" counts as activated. An account that is
                                    // not activated is sent to SignUpActivity and this screen
                                    // finishes, unless it is SignUpActivity itself.
                                    Boolean isActivated = user.getString("isActivated").equals("1");
                                    session.setIsActivated(isActivated);
                                    if(!session.isActivated() && !(BaseActivity.this instanceof SignUpActivity)) {
                                        session.setIsActivated(false);
                                        Intent intent = new Intent(BaseActivity.this, SignUpActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                    // Country
                                    JSONObject country = user.getJSONObject("country");

                                    // A JSONException from any missing key below is caught at the
                                    // end of this listener. It stops the remaining steps, but
                                    // session values written before that point stay written.
                                    Integer countryId = Integer.parseInt(country.getString("countryId"));
                                    String countryName = country.getString("name");
                                    String abbreviation = country.getString("abbreviation");
                                    String currency = country.getString("currency");
                                    String currencyAbbreviation = country.getString("currencyAbbreviation");
                                    Integer extension = Integer.parseInt(country.getString("extension"));
                                    Integer numberLength = Integer.parseInt(country.getString("numberLength"));
                                    String customerCareContact = country.getString("customerCareContact");
                                    String flagName = country.getString("flagName");

                                    String uri = "@drawable/default";
                                    if(!flagName.equals("") && flagName != null) {
                                        uri = "@drawable/" + flagName;
                                    }
                                    int imageResource = getResources().getIdentifier(uri, null, getPackageName());

                                    // Updates the existing Country in place when there is one, so
                                    // any code holding a reference to operatingCountry sees the
                                    // new values.
                                    if(operatingCountry == null) {
                                        operatingCountry = new Country(countryId, countryName, imageResource, abbreviation, currency, currencyAbbreviation, extension, numberLength);
                                    } else {
                                        operatingCountry.setId(countryId);
                                        operatingCountry.setName(countryName);
                                        operatingCountry.setFlag(imageResource);
                                        operatingCountry.setAbbreviation(abbreviation);
                                        operatingCountry.setCurrency(currency);
                                        operatingCountry.setCurrencyAbbreviation(currencyAbbreviation);
                                        operatingCountry.setExtension(extension);
                                        operatingCountry.setNumberLength(numberLength);
                                    }
                                    operatingCountry.setCustomerCareContact(customerCareContact);

                                    session.setCustomerCareContact(customerCareContact);


                                    // Wallet
                                    JSONObject wallet = user.getJSONObject("wallet");

                                    Float balance = Float.parseFloat(wallet.getString("balance"));
                                    Float outstandingBalance = Float.parseFloat(wallet.getString("outstandingCredit"));
                                    Float creditLimit = Float.parseFloat(wallet.getString("creditLimit"));

                                    // Replaces the wallet object with one built from the reply,
                                    // including outstanding credit and credit limit, which the
                                    // stored session balance alone does not provide.
                                    myWallet = new Wallet(balance, outstandingBalance, creditLimit);

                                    String parentContact = user.getString("parentContact");
                                    session.setParentContactNumber(parentContact);

                                    String username = user.getString("username");
                                    session.setUsername(username);

                                    // App Update Check
                                    JSONObject appJSON = user.getJSONObject("update");
                                    // Both flags go into the session because checkAppUpdate reads
                                    // them from there, both at the end of this reply and on each
                                    // onResume.
                                    isUpdated = appJSON.getBoolean("isUpdate");
                                    session.setAppIsUpdated(isUpdated);
                                    isCriticalUpdate = appJSON.getBoolean("isCritical");
                                    session.setAppIsCriticalUpdate(isCriticalUpdate);


                                    JSONObject notificationJSON = user.getJSONObject("notifications");
                                    String count = notificationJSON.getString("unreadCount");
                                    session.setUnreadNotificationCount(Integer.parseInt(count));

                                    // The alert button is only ever made visible here. A count of
                                    // zero does not hide it, so it stays as the layout or an
                                    // earlier broadcast left it.
                                    if(Integer.parseInt(count) > 0) {
                                        findViewById(R.id.ipaynotificationsAlertButton).setVisibility(View.VISIBLE);
                                    }



                                    //Get Services
                                    List<String> servicesList = new ArrayList<String>();
                                    // Only the service names are stored, in the order the reply
                                    // lists them; an empty serviceList stores an empty list.
                                    JSONArray services = user.getJSONArray("serviceList");
                                    for (Integer i = 0; i < services.length(); i++) {
                                        JSONObject ser = services.getJSONObject(i);
                                        Integer serId = Integer.parseInt(ser.getString("id"));
                                        String serviceName = ser.getString("name");

                                        servicesList.add(serviceName);

                                    }
                                    session.setOperationalService(servicesList);

                                    // UAE operator number series
                                    if(!response.isNull("uaeOperators")) {
                                        JSONObject uaeOperators = response.getJSONObject("uaeOperators");

                                        // Each operator series list and the recharge timeout are
                                        // optional. A missing or null key leaves the earlier
                                        // stored value in the session unchanged.
                                        if(!uaeOperators.isNull("Du")) {
                                            List<String> duList = new ArrayList<String>();
                                            JSONArray du = uaeOperators.getJSONArray("Du");
                                            for (Integer i = 0; i < du.length(); i++) {
                                                String seriesNumber = du.get(i).toString();
                                                duList.add(seriesNumber);
                                            }
                                            session.setDuSeries(duList);
                                        }

                                        if(!uaeOperators.isNull("Etisalat")) {
                                            List<String> etisalatList = new ArrayList<String>();
                                            JSONArray etisalat = uaeOperators.getJSONArray("Etisalat");
                                            for (Integer i = 0; i < etisalat.length(); i++) {
                                                String seriesNumber = etisalat.get(i).toString();
                                                etisalatList.add(seriesNumber);
                                            }
                                            session.setEtisalatSeries(etisalatList);
                                        }
                                    }

                                    if(!response.isNull("rechargeTimeout")) {
                                        Integer rechargeTimeout = Integer.parseInt(response.getString("rechargeTimeout"));
                                        session.setRechargeTimeout(rechargeTimeout);
                                    }

                                    // Fetches the wallet again now that the profile reply has been
                                    // applied, then runs the update check using the flags stored
                                    // above.
                                    resetWallet();

                                    checkAppUpdate();
                                }
                            } catch (JSONException ex) {
                                // Exceptions are only printed, so a malformed reply fails silently
                                // for the user.
                                System.out.println(ex.getMessage());
                            }

                        }
                    }, new Response.ErrorListener() {


                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("Error" + error.getMessage());
                        }
                    });
            // The request runs asynchronously, so everything after this line runs before the
            // profile reply is handled.
            queue.add(jsonRequest);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return;
        }


        // Shows the stored balance at once and starts a wallet request that runs independently of
        // the profile request.
        resetWallet();


        LinearLayout walletButton = findViewById(R.id.ipaywalletButton);
        walletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, WalletActivity.class);
                bundle = new Bundle();
                // Opens WalletActivity with "pos" 1, the same value the right drawer's wallet
                // entry at index 1 passes.
                bundle.putInt("pos", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Wallet End
        // navigation drawer
        navMenuTitles = getResources().getStringArray(R.array.menu_items);
        // The left drawer takes its images from R.array.icons and not from navMenuIcons, which is
        // loaded but not used when the items are built.
        navMenuIcons = getResources().obtainTypedArray(R.array.menu_icons);
        icons = getResources().obtainTypedArray(R.array.icons);

        // Settings Menu
        settingsMenuTitles = getResources().getStringArray(R.array.settings_menu_items);
        settingsMenuIcons = getResources().obtainTypedArray(R.array.settings_menu_icons);
        settingsIcons = getResources().obtainTypedArray(R.array.settings_icons);

        // Report Menu
        reportsMenuTitles = getResources().getStringArray(R.array.reports_sub_menu_items);
        reportsMenuIcons = getResources().obtainTypedArray(R.array.reports_sub_menu_icons);

        navDrawerItems = new ArrayList<DrawerItem>();
        settingsDrawerItems = new ArrayList<DrawerItem>();

        // getResourceId(i, -1) gives -1 when the icon array is shorter than the title array, so
        // the item gets an invalid icon id and no exception is thrown.
        for (i = 0; i < navMenuTitles.length; i++) {
            navDrawerItems.add(new DrawerItem(navMenuTitles[i], icons.getResourceId(i, -1)));
        }

        // Settings Menu
        for (i = 0; i < settingsMenuTitles.length; i++) {
            settingsDrawerItems.add(new DrawerItem(settingsMenuTitles[i], settingsIcons.getResourceId(i, -1)));
        }

        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.menuIcon = findViewById(R.id.ipayheadermenuIcon);
        this.settingsIcon = findViewById(R.id.ipayheadersettingsIcon);
        this.drawerList = findViewById(R.id.left_drawer);

        TextView currentDistributorName = findViewById(R.id.currentDistributorName);
        currentDistributorName.setText(session.getUsername());

        TextView currentDistributorCode = findViewById(R.id.currentDistributorCode);
        currentDistributorCode.setText(session.getDistributorCode());

        TextView salesContactNumber = findViewById(R.id.salesContactNumber);
        salesContactNumber.setText(session.getParentContact());

        // The header labels read username and parent contact from the session, so on first setup
        // they show the stored values and not those from the profile reply still pending.
        drawerList.setAdapter(new CustomDrawerAdapterForNavMenu(this, R.layout.drawer_list_item_left, navDrawerItems));

        /**
         * Pushes the activity when user clicks on any menu item from navigation drawer
         */
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                System.out.println(pos);
                // Cases follow the order of R.array.menu_items. The clicked index is passed on as
                // "pos".
                switch (pos) {
                    case 0:
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        Intent prepaidIntent = new Intent(BaseActivity.this,
                                PrepaidActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        prepaidIntent.putExtras(bundle);
                        startActivity(prepaidIntent);
                        break;
                    case 1:
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        Intent bsnlLandlineIntent = new Intent(BaseActivity.this, BsnlLandlineActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        bsnlLandlineIntent.putExtras(bundle);
                        startActivity(bsnlLandlineIntent);
                        break;
                    case 2:
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        Intent electricityIntent = new Intent(BaseActivity.this, IndiaElectricityActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        electricityIntent.putExtras(bundle);
                        startActivity(electricityIntent);
                        break;
                    case 3:
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        Intent dthTvIntent = new Intent(BaseActivity.this, DthTvActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        dthTvIntent.putExtras(bundle);
                        startActivity(dthTvIntent);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        // Positions 4 to 8 map onto this array by offset: pos 6 gives index 2,
                        // which is PostpaidActivity. The array order has to match
                        // R.array.menu_items for these five entries.
                        Class<?>[] services = {CustomerWalletActivity.class, ScratchCardActivity.class,
                                PostpaidActivity.class, GiftCardsActivity.class, VoucherActivity.class};
                        Intent serviceIntent = new Intent(BaseActivity.this, services[pos - 4]);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        serviceIntent.putExtras(bundle);
                        startActivity(serviceIntent);
                        break;
                    default:
                        break;
                }
            }
        });
        // navigation drawer end
        // Settings navigation drawer
        this.rightDrawerList = findViewById(R.id.right_drawer);
        System.out.println("SettingsDrawerItems");
        System.out.println(settingsDrawerItems);
        // Positions in this switch follow R.array.settings_menu_items. The receiver below resets
        // this adapter with the same item list.
        rightDrawerList.setAdapter(new CustomDrawerAdapterForSettingsMenu(this, R.layout.drawer_list_item, settingsDrawerItems));
        rightDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                System.out.println(pos);
                // Each case closes the right drawer, passes the clicked index as "pos" and starts
                // the target screen. Indexes with no case do nothing.
                switch (pos) {
                    case 0:
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        Intent profileIntent = new Intent(BaseActivity.this, ProfileActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        profileIntent.putExtras(bundle);
                        startActivity(profileIntent);
                        break;
                    case 1:
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        Intent walletIntent = new Intent(BaseActivity.this, WalletActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        walletIntent.putExtras(bundle);
                        startActivity(walletIntent);
                        break;
                    case 2:
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        Intent stockTransferIntent = new Intent(BaseActivity.this, StockTransferActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        stockTransferIntent.putExtras(bundle);
                        startActivity(stockTransferIntent);
                        break;
                    case 3:
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        Intent searchTransactionIntent = new Intent(BaseActivity.this, SearchTransactionActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        searchTransactionIntent.putExtras(bundle);
                        startActivity(searchTransactionIntent);
                        break;
                    case 4:
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        Intent reportsIntent = new Intent(BaseActivity.this, ReportsActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        reportsIntent.putExtras(bundle);
                        startActivity(reportsIntent);
                        break;
                    case 5:
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        Intent complaintIntent = new Intent(BaseActivity.this, PostComplaintActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        complaintIntent.putExtras(bundle);
                        startActivity(complaintIntent);
                        break;
                    case 6:
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        Intent notificationsIntent = new Intent(BaseActivity.this, NotificationsActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        notificationsIntent.putExtras(bundle);
                        startActivity(notificationsIntent);
                        break;
                    case 7:
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        Intent offersIntent = new Intent(BaseActivity.this, OffersActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        offersIntent.putExtras(bundle);
                        startActivity(offersIntent);
                        break;
                    case 8:
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        Intent settingIntent = new Intent(BaseActivity.this, SettingsActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        settingIntent.putExtras(bundle);
                        startActivity(settingIntent);
                        break;
                    case 9:
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        Intent signUpIntent = new Intent(BaseActivity.this, SignUpActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        signUpIntent.putExtras(bundle);
                        startActivity(signUpIntent);
                        break;
                    case 10:
                        // The logout entry is the only case that starts its screen without closing
                        // the right drawer first.
                        Intent logoutIntent = new Intent(BaseActivity.this, LogOutActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        logoutIntent.putExtras(bundle);
                        startActivity(logoutIntent);
                        break;
                    case 11:
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        Intent receiptIntent = new Intent(BaseActivity.this, IssueReceiptActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("pos", pos);
                        receiptIntent.putExtras(bundle);
                        startActivity(receiptIntent);
                        break;
                    default:
                        break;
                }
            }
        });
        // Settings navigation drawer end
        this.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // Settings Button Click
        this.settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
    }

    /**
     * Tags crash reports with the stored auth key and username, so it has to run after session is
     * created.
     */
    private void logUserToCrashlytics() {
        Crashlytics.setUserIdentifier(session.getAuthKey());
        Crashlytics.setUserName(session.getUsername());
    }

    protected void checkAppUpdate() {
        // A critical update always shows the blocking dialog, on every call. A non-critical update
        // shows its dialog only while Util.getIsUpdateNotified() is false. With no update flagged,
        // nothing is shown.
        if(session.isAappUpdated() && session.isCriticalUpdate()) {
            showCriticalUpdateDialog();
        } else if(session.isAappUpdated() && !session.isCriticalUpdate() && !Util.getIsUpdateNotified()) {
            showUpdateDialog();
        }
    }

    /**
     * Not cancelable, so the user must either open the store listing or quit.
     */
    private void showCriticalUpdateDialog() {
        builder = null;
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("A new update is available.");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=YOUR_APP_ID")));
                dialog.dismiss();
            }
        });

        // finishAffinity closes this activity and the ones below it in the same task that share
        // its affinity.
        builder.setNegativeButton("Quit App", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               finishAffinity();
            }
        });

        alert = builder.create();
        alert.show();
    }

    private void showUpdateDialog() {
        // The static flag is set before the dialog is shown, whatever button the user then
        // presses.
        Util.isUpdateNotified = true;
        builder = null;
        builder = new AlertDialog.Builder(this);
        builder.setTitle("A new update is available.");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=YOUR_APP_ID")));
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert = builder.create();
        alert.show();
    }

    /**
     * Has an empty body here, so a call on this class does nothing unless a subclass overrides it.
     */
    protected void checkBsnlLandlineBill() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Every balance shown in the header goes through the currency conversion below, so the raw
     * value is never displayed directly.
     */
    protected void printWalletBalance(Float walletBalance) {
        actionbar_currency_conversion(walletBalance);
    }

    protected void printOperatingCountryCurrrencyAbbrv(String operatingCountryCurrrencyAbbrv) {
        this.operatingCountryCurrency.setText(operatingCountryCurrrencyAbbrv);
    }

    /**
     * Refreshes the wallet and also updates the header when the reply arrives.
     */
    protected Float resetWallet() {
        return resetWallet(true);
    }

    /**
     * Returns the balance stored in the session at the time of the call and not the fetched value,
     * because the request is asynchronous. For example, a stored "12.5" returns 12.5 at once, and
     * the reply later writes the new balance to myWallet and the session. With setLayout false,
     * the reply updates the wallet and session but not the header.
     */
    protected Float resetWallet(final Boolean setLayout) {
        Float balance = new Float(0.00f);
        // An empty stored balance falls back to 0, so a fresh session shows zero instead of
        // failing to parse.
        if(!session.getBalance().isEmpty()) {
            balance = Float.valueOf(session.getBalance());
        }
        printWalletBalance(balance);

        // wrproapi is the object built in onCreateDrawer, so this method can only be called after
        // that assignment has succeeded.
        wrproapi.createEndPoint("myWallet");
        String url = wrproapi.getEndpointURL();

        try {
            Gson gson = new Gson();
            JSONObject data = new JSONObject(gson.toJson(wrproapi.getData()));

            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest
                    (Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String response_code = response.getString("response_code");

                                if(response_code.equals("100")) {

                                    Float balance = Float.parseFloat(response.getString("balance"));
                                    Float outstandingBalance = Float.parseFloat(response.getString("outstandingCredit"));
                                    Float creditLimit = Float.parseFloat(response.getString("creditLimit"));

                                    myWallet.setBalance(balance);
                                    myWallet.setOutstandingBalance(outstandingBalance);
                                    myWallet.setCreditLimit(creditLimit);

                                    // Reads the balance back from the wallet object, so both the
                                    // header and the session get the value as the wallet holds it.
                                    balance = myWallet.getBalance();
                                    if(setLayout) {
                                        printWalletBalance(balance);
                                    }

                                    // Storing the new balance here means the next resetWallet call
                                    // and the next onCreateDrawer start from it.
                                    session.setBalance(balance.toString());
                                }
                            } catch (JSONException ex) {
                                System.out.println(ex.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("Error" + error.getMessage());
                        }
                    });
            queue.add(jsonRequest);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        // This is the pre-request balance, captured before the request was built.
        return balance;
    }

    /**
     * Opens ServiceBlockedActivity with the position, service name and location, then finishes the
     * current screen, so pressing back does not return to the blocked service.
     */
    protected void directToBlockedActivity(String serviceName, Integer position, String location) {
        try {
            Intent blockedIntent = new Intent(BaseActivity.this, ServiceBlockedActivity.class);
            bundle = new Bundle();
            bundle.putInt("pos", position);
            bundle.putString("serviceName", serviceName);
            bundle.putString("location", location);
            blockedIntent.putExtras(bundle);
            startActivity(blockedIntent);
            finish();
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Only writes a log line; the broadcast receiver below does the actual header and drawer
     * update.
     */
    public void refresh() {
        Log.i("Refresh", "YES");
    }

    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume; refreshReceiver is the receiver created there.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    // Checks the login and registers the refresh receiver while the activity is in front
    public void onResume() {
        super.onResume();

        // The session is rebuilt on each resume, so a logout done from another screen is detected
        // when the user comes back here.
        session = new SessionManager(getApplicationContext());

        if (!session.isLoggedIn()) {
            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

        // Registered only while the activity is in the foreground. A "TAG_REFRESH" broadcast sent
        // while it is paused is not received by this screen.
        refreshReceiver = new MyReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("TAG_REFRESH"));

        // Runs on every resume, so a pending critical update shows its blocking dialog again each
        // time the screen returns to the foreground.
        checkAppUpdate();
    }


    /**
     * Shows the progress dialog with a default duration of 20000 passed to
     * Util.timerDelayRemoveDialog.
     */
    protected void showDialog() {
        showDialog(20000L);
    }

    /**
     * The isShowing guard keeps a second call from showing the dialog again or starting a second
     * removal timer. pDialog is created in onCreateDrawer, which must run first.
     */
    protected void showDialog(Long duration) {
        if (!pDialog.isShowing()) {
            pDialog.show();
            Util.timerDelayRemoveDialog(duration, pDialog, this);
        }
    }

    /**
     * Dismisses only when the dialog is showing, so calling this twice, or after the timer has
     * closed it, does nothing.
     */
    protected void hideDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    //New Broadcast Receiver to get updates from the other activities
    private class MyReceiver extends BroadcastReceiver {
        /**
         * Handles the local "TAG_REFRESH" broadcast by showing the notifications alert button and
         * setting a new settings drawer adapter over the same items, so the drawer's rows are
         * rebuilt.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            findViewById(R.id.ipaynotificationsAlertButton).setVisibility(View.VISIBLE);
            rightDrawerList.setAdapter(new CustomDrawerAdapterForSettingsMenu(BaseActivity.this, R.layout.drawer_list_item, settingsDrawerItems));
        }
    }


    // Shows the wallet balance converted with the stored currency rate

    private void actionbar_currency_conversion(Float walletBalance) {
        try {
            JSONObject currency_obj = session.getCurrencyConversion();
            Log.d("currency_obj", currency_obj.toString());
            // Multiplies the balance by the stored rate and shows four decimals: a balance of 10
            // at rate 0.25 gives 2.5, shown as "2.5000" next to the stored currency code. Any
            // exception, such as a missing stored conversion, is swallowed and leaves both header
            // texts as they were.
            Float mask_value = Float.parseFloat(currency_obj.getString("currency_value"));
            Float masked_balance = walletBalance * mask_value;
            operatingCountryCurrency.setText(currency_obj.getString("currency_code"));
            walletAmount.setText(String.format("%.4f", masked_balance));
        } catch (Exception e) {

        }
    }

    private void currency_conversion() {
        Log.d("hello", "currency_conversion");
        // Without a connection, the stored conversion data is not reset, and the user gets a long
        // toast asking them to connect.
        if (connectivity.connectivity_status()) {
            CurrencyConversionAsync currencyConversionAsync = new CurrencyConversionAsync(getApplicationContext());
            currencyConversionAsync.reset_CurrencyConversion();
        } else {
            Toast.makeText(this, getString(R.string.please_connect_to_internet), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Exceptions are ignored, so a cache that cannot be cleared does not stop screen setup.
     */
    private static void deleteCache(Context context) {

        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
            Log.d("deleteCache", "finish");
        }catch(Exception e) {

        }
    }

    /**
     * Deletes depth-first: the children are removed before the directory, because a non-empty
     * directory cannot be deleted. The first failed child ends the walk with false and leaves the
     * rest in place. A null path, or one that is neither a file nor a directory, returns false.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // For the top-level call, this deletes the cache directory itself as well as its
            // contents.
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

}
