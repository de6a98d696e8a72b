/*
 * Hosts the app's single-frame navigation: header icons and drawer rows route through onClick, and
 * each choice swaps a fragment into R.id.frame via loadFragment. onCreate picks the first fragment
 * from the static status code and shows or hides drawer rows depending on whether a merchant or
 * customer id is stored in Preferences. onCreate also opens the local database and posts a
 * locations request whose reply rewrites the city table. The logout row leads through a confirm
 * dialog to a logout request; a successful reply clears the stored session and starts a fresh
 * instance of this activity. A notification counter in tv_notify is read from shared preferences
 * on resume and restart, and again whenever a "dashboard" broadcast from updateMyActivity arrives.
 */
package code.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import code.ComingSoon.ComingSoon;
import code.Coupons.CouponsList;
import code.Coupons.MyCoupons;
import code.Customer.CustomerLogin;
import code.Customer.Customer_list;
import code.Database.DatabaseController;
import code.Database.TableCity;
import code.Enquiry.Enquiry;
import code.Filter.Coupon_List_Fragment;
import code.Merchant.MerchantDetailFragment;
import code.Merchant.MerchantListFragment;
import code.MerchantLogin.MerchantAcceptPayment;
import code.MerchantLogin.MerchantLogin;
import code.MerchantLogin.MerchantProfile;
import code.MerchantLogin.Profile;
import code.Payment.ConfirmPin;
import code.Payment.SearchFragment;
import code.Payment.WalletFragment;
import code.common.CustomLoader;
import code.common.Preferences;
import code.common.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.teldebex.megainfomatix.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {


    private static final String TAG = "Login";
    /**
     * Created in onCreate and registered through LocalBroadcastManager between onResume and
     * onPause, with a filter that names only the "registrationComplete" action.
     */
    public BroadcastReceiver mRegistrationBroadcastReceiver;


    ImageView ivSideMenu, ivLogoCircle, ivLogoRectangle, ivWallet;
    DrawerLayout drawerLayout;
    RelativeLayout rlCustomerLogin, rlAbout, rlEnquiry, rlMerchantList, rrMerchantLogin, rlCoupons, rlHome, rlManageCustomer, rlLogout, rlContact, rlComingSoon,
            rlMerchantProfile, rlCustomerProfile, rlNotification;
    ScrollView scrollView;
    Handler mHandler;
    /**
     * Session store; whether the merchant_id or customer_id key is non-empty decides which drawer
     * rows show and which credentials the logout request sends.
     */
    Preferences preferences;

    /**
     * Progress dialog created in initialise, shown during the locations and logout requests and
     * cancelled by their response and error handlers.
     */
    CustomLoader loader;

    private ArrayList<Integer> ImagesArray = new ArrayList<Integer>();

    public static String regId;
    /**
     * 0 once a non-empty reg id is found in the "ah_firebase" preferences, 1 while none is stored;
     * only displayFirebaseRegId sets it.
     */
    public int regStatus = 1;

    /**
     * Re-fetched from "MyUniquePreferenceFile" before each read of "count"; this activity only
     * reads that key and never writes it.
     */
    private SharedPreferences mSettings;
    private SharedPreferences.Editor editor;

    /**
     * Static so the counter can be set from onRestart, onResume and mMessageReceiver; it stays
     * null until initialise assigns it in onCreate.
     */
    public static TextView tv_notify;

    // Broadcast receiver
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the current "count" value in tv_notify. The message extra is not read here.
            mSettings = getSharedPreferences("MyUniquePreferenceFile", Context.MODE_PRIVATE);
            // The empty-string prefix turns the int into text; passing the int alone would call
            // the setText overload that treats its argument as a string resource id.
            tv_notify.setText("" + mSettings.getInt("count", 0));

        }
    };

    /**
     * Shows "count" from MyUniquePreferenceFile, which defaults to 0; onResume, which follows,
     * registers the "dashboard" receiver.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mSettings = getSharedPreferences("MyUniquePreferenceFile", Context.MODE_PRIVATE);
        int cc = mSettings.getInt("count", 0);
        tv_notify.setText("" + cc);
    }

    /**
     * Counts back presses inside the five-second window opened by the first press; being static,
     * it keeps its value across instances of this activity in the same process.
     */
    public static int backPressed = 0;


    // Login Status
    public static int status = 0;
    /**
     * onCreate reads status to choose the first fragment. parseJsonLogout sets status to 0 and
     * login to 1 after a successful logout.
     */
    public static int login = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Networking and the database are set up before Hit_Location_Api runs, because the
        // locations reply is parsed and written through DatabaseController.
        AndroidNetworking.initialize(getApplicationContext());
        DatabaseController.openDataBase(getApplicationContext());

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {        // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) { // registration completed successfully
                    FirebaseMessaging.getInstance().subscribeToTopic("global");   // subscribe to topic
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) { // notification has arrived
                    String message = intent.getStringExtra("message");

                }
            }
        };

        // Called once directly, so regId and regStatus reflect whatever was already stored before
        // any "registrationComplete" broadcast arrives.
        displayFirebaseRegId();

        // Must run before the loader calls below and before setOnClickListener, since it creates
        // loader and assigns every view those calls use.
        initialise();
        if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
            // The loader cannot be dismissed by back or by touch, so it stays until
            // parseJsonLocation or the request's onError cancels it.
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            Hit_Location_Api();
        } else {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }

        setOnClickListener();
        // The net effect of these three calls is a closed drawer: it is opened, closed at once,
        // and closed again when the runnable that closeDrawer posted runs 100 ms later.
        closeDrawer();
        openDrawer();
        drawerLayout.closeDrawer(scrollView);


        // Maps status to the first fragment. For example, status 7 loads Coupon_List_Fragment, and
        // 0 or 2 load Home. Status 5, or any value outside 0..12, loads nothing and leaves the
        // frame as the layout defines it.
        if (status == 0 || status == 2) {
            Fragment frag = new Home();
            loadFragment(frag);
        } else if (status == 1) {
            Fragment frag = new WalletFragment();
            loadFragment(frag);
        } else if (status == 3) {

            Fragment frag = new MerchantDetailFragment();
            loadFragment(frag);
        } else if (status == 4) {
            Fragment frag = new MerchantProfile();
            loadFragment(frag);
        } else if (status == 5) {

        } else if (status == 6) {
            Fragment frag = new MerchantAcceptPayment();
            loadFragment(frag);
        } else if (status == 7) {
            Fragment frag = new Coupon_List_Fragment();
            loadFragment(frag);
        } else if (status == 8) {
            Fragment frag = new MerchantListFragment();
            loadFragment(frag);
        } else if (status == 9) {
            Fragment frag = new MyCoupons();
            loadFragment(frag);
        } else if (status == 10) {
            Fragment frag = new ConfirmPin();
            loadFragment(frag);

        } else if (status == 11) {

            Fragment frag = new SearchFragment();
            loadFragment(frag);

        } else if (status == 12) {
            Fragment frag = new CouponsList();
            loadFragment(frag);
        }

        // A stored merchant id takes precedence over a stored customer id. The wallet icon,
        // notification row and logout row are hidden only when neither id is stored; in both
        // signed-in branches they keep the layout's visibility.
        if (!(preferences.get("merchant_id").equals(""))) {
            rlManageCustomer.setVisibility(View.VISIBLE);

            rlCustomerLogin.setVisibility(View.GONE);
            rrMerchantLogin.setVisibility(View.GONE);
            rlMerchantProfile.setVisibility(View.VISIBLE);
        } else if (!(preferences.get("customer_id").equals(""))) {
            rlManageCustomer.setVisibility(View.VISIBLE);
            rlCustomerLogin.setVisibility(View.GONE);
            rrMerchantLogin.setVisibility(View.GONE);
            rlCustomerProfile.setVisibility(View.VISIBLE);
        } else {
            rlManageCustomer.setVisibility(View.GONE);
            ivWallet.setVisibility(View.GONE);
            rlNotification.setVisibility(View.GONE);
            rlLogout.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the view fields from activity_main and creates the main-thread handler, Preferences
     * and a full-screen translucent CustomLoader. ivLogoRectangle, the drawer and the scroll view
     * are looked up here but get no click listener.
     */
    public void initialise() {
        tv_notify = (TextView) findViewById(R.id.tv_notify);
        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView) findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView) findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) findViewById(R.id.ivLogoRectangle);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        mHandler = new Handler();
        scrollView = (ScrollView) findViewById(R.id.scroll_side_menu);
        preferences = new Preferences(this);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        rlCustomerLogin = (RelativeLayout) findViewById(R.id.rlCustomerLogin);
        rlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
        rlEnquiry = (RelativeLayout) findViewById(R.id.rlEnquiry);
        rlMerchantList = (RelativeLayout) findViewById(R.id.rrMerchantList);
        rrMerchantLogin = (RelativeLayout) findViewById(R.id.rrMerchantLogin);
        rlCoupons = (RelativeLayout) findViewById(R.id.rrCoupons);
        rlComingSoon = (RelativeLayout) findViewById(R.id.rrComingSoon);
        rlManageCustomer = (RelativeLayout) findViewById(R.id.rlmanageCustomer);
        rlHome = (RelativeLayout) findViewById(R.id.rlHome);
        rlLogout = (RelativeLayout) findViewById(R.id.rlLogout);
        rlContact = (RelativeLayout) findViewById(R.id.rrContact);
        rlMerchantProfile = (RelativeLayout) findViewById(R.id.rlMerchantProfile);
        rlCustomerProfile = (RelativeLayout) findViewById(R.id.rlCustomerProfile);
        rlNotification = (RelativeLayout) findViewById(R.id.rlNotification);
    }

    /**
     * Sends clicks on the header icons and drawer rows listed here to this activity's onClick,
     * which dispatches on the view id; ivLogoRectangle is not registered, so clicks on it are
     * ignored.
     */
    public void setOnClickListener() {
        ivSideMenu.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
        rlCustomerLogin.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        rlEnquiry.setOnClickListener(this);
        rlMerchantList.setOnClickListener(this);
        rrMerchantLogin.setOnClickListener(this);
        rlCoupons.setOnClickListener(this);
        rlComingSoon.setOnClickListener(this);
        rlContact.setOnClickListener(this);
        rlManageCustomer.setOnClickListener(this);
        rlHome.setOnClickListener(this);
        rlLogout.setOnClickListener(this);
        rlMerchantProfile.setOnClickListener(this);
        rlCustomerProfile.setOnClickListener(this);
        rlNotification.setOnClickListener(this);


    }

    /**
     * Posts the close to mHandler with a 100 ms delay, so it runs after the calling click handler
     * returns. drawerLayout, scrollView and mHandler must already be set by initialise.
     */
    public void closeDrawer() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                drawerLayout.closeDrawer(scrollView);
            }
        }, 100);

    }

    public void openDrawer() {
        drawerLayout.openDrawer(scrollView);
    }

    /**
     * Reads the stored reg id and sets regStatus. It is called from onCreate and again when
     * "registrationComplete" arrives.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // A missing key yields null, which TextUtils.isEmpty treats like an empty string, so
        // either case gives regStatus 1 and the toast.
        regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);

        if (!TextUtils.isEmpty(regId)) {

            regStatus = 0;

        } else {
            regStatus = 1;
            Toast.makeText(this, "Firebase Reg Id is not received yet!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The two receivers use different mechanisms: registration events come through the
        // app-local LocalBroadcastManager, while "dashboard" is sent with Context.sendBroadcast by
        // updateMyActivity, so mMessageReceiver needs a context registration to hear it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        registerReceiver(mMessageReceiver, new IntentFilter("dashboard"));
        // The count is read again on each resume, so a value changed while the activity was paused
        // shows without waiting for a broadcast.
        mSettings = getSharedPreferences("MyUniquePreferenceFile", Context.MODE_PRIVATE);
        int cc = mSettings.getInt("count", 0);
        tv_notify.setText("" + cc);
    }

    /**
     * Ends both registrations made in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Sends a system-wide broadcast with action "dashboard". mMessageReceiver gets it only while
     * registered, from onResume until onPause.
     */
    public static void updateMyActivity(Context context, String message) {

        // The action string must match the IntentFilter that onResume gives mMessageReceiver; with
        // any other action the counter would not refresh.
        Intent intent = new Intent("dashboard");

        intent.putExtra("message", message);

        //send broadcast
        context.sendBroadcast(intent);
    }

    /**
     * Replaces whatever fragment is in R.id.frame and does not add the transaction to the back
     * stack, so the previous screen is dropped; back presses go to onBackPressed's exit count
     * instead.
     */
    private void loadFragment(Fragment frag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();

    }

    @Override
    public void onClick(View view) {

        // Most branches reset the menu icon and swap the circle logo for the rectangle before
        // loading their fragment. The side menu, merchant list, manage customer, home and logout
        // branches leave the header as it is. Every branch except the side menu and default ends
        // with the delayed closeDrawer.
        switch (view.getId()) {

            // Loads Home like the rlHome row, but also restores the menu icon and shows the
            // rectangle logo in place of the circle.
            case R.id.ivLogoCircle:

                ivSideMenu.setImageResource(R.drawable.ic_menu);
                ivLogoCircle.setVisibility(View.GONE);
                ivLogoRectangle.setVisibility(View.VISIBLE);
                Fragment frag1 = new Home();
                loadFragment(frag1);
                closeDrawer();

                break;


            case R.id.ivSideMenu:
                openDrawer();
                break;

            case R.id.ivWallet:
                ivSideMenu.setImageResource(R.drawable.ic_menu);
                ivLogoCircle.setVisibility(View.GONE);
                ivLogoRectangle.setVisibility(View.VISIBLE);
                Fragment frag = new WalletFragment();
                loadFragment(frag);
                closeDrawer();
                break;

            case R.id.rlAbout:
                ivSideMenu.setImageResource(R.drawable.ic_menu);
                ivLogoCircle.setVisibility(View.GONE);
                ivLogoRectangle.setVisibility(View.VISIBLE);
                Fragment frag2 = new AboutUs();
                loadFragment(frag2);
                closeDrawer();
                break;

            case R.id.rlCustomerLogin:
                ivSideMenu.setImageResource(R.drawable.ic_menu);
                ivLogoCircle.setVisibility(View.GONE);
                ivLogoRectangle.setVisibility(View.VISIBLE);
                Fragment frag3 = new CustomerLogin();
                loadFragment(frag3);
                closeDrawer();
                break;


            case R.id.rlEnquiry:
                ivSideMenu.setImageResource(R.drawable.ic_menu);
                ivLogoCircle.setVisibility(View.GONE);
                ivLogoRectangle.setVisibility(View.VISIBLE);
                Fragment frag5 = new Enquiry();
                loadFragment(frag5);
                closeDrawer();
                break;


            case R.id.rrMerchantList:
                Fragment frag6 = new MerchantListFragment();
                loadFragment(frag6);
                closeDrawer();
                break;

            case R.id.rrMerchantLogin:
                ivSideMenu.setImageResource(R.drawable.ic_menu);
                ivLogoCircle.setVisibility(View.GONE);
                ivLogoRectangle.setVisibility(View.VISIBLE);
                Fragment frag7 = new MerchantLogin();
                loadFragment(frag7);
                closeDrawer();
                break;

            case R.id.rrCoupons:
                ivSideMenu.setImageResource(R.drawable.ic_menu);
                ivLogoCircle.setVisibility(View.GONE);
                ivLogoRectangle.setVisibility(View.VISIBLE);
                Fragment frag8 = new Coupon_List_Fragment();
                loadFragment(frag8);
                closeDrawer();
                break;

            case R.id.rrComingSoon:
                ivSideMenu.setImageResource(R.drawable.ic_menu);
                ivLogoCircle.setVisibility(View.GONE);
                ivLogoRectangle.setVisibility(View.VISIBLE);
                Fragment frag9 = new ComingSoon();
                loadFragment(frag9);
                closeDrawer();
                break;

            case R.id.rlmanageCustomer:
                Fragment frag10 = new Customer_list();
                loadFragment(frag10);
                closeDrawer();
                break;

            case R.id.rlHome:
                Fragment frag11 = new Home();
                loadFragment(frag11);
                closeDrawer();
                break;

            case R.id.rrContact:
                ivSideMenu.setImageResource(R.drawable.ic_menu);
                ivLogoCircle.setVisibility(View.GONE);
                ivLogoRectangle.setVisibility(View.VISIBLE);
                Fragment frag12 = new ContactUs();
                loadFragment(frag12);
                closeDrawer();
                break;

            // The session is not cleared here. The confirmation dialog leads to Hit_Logout_Api,
            // and parseJsonLogout clears it only on a non-"0" reply.
            case R.id.rlLogout:
                // exitLogout only shows the dialog and returns at once, so the drawer closes while
                // the dialog is still up.
                exitLogout();
                closeDrawer();
                break;

            // Both the merchant and customer profile rows open the same Profile fragment; nothing
            // passed here tells it which account type to show.
            case R.id.rlMerchantProfile:
                ivSideMenu.setImageResource(R.drawable.ic_menu);
                ivLogoCircle.setVisibility(View.GONE);
                ivLogoRectangle.setVisibility(View.VISIBLE);
                Fragment frag13 = new Profile();
                loadFragment(frag13);
                closeDrawer();
                break;

            case R.id.rlCustomerProfile:
                ivSideMenu.setImageResource(R.drawable.ic_menu);
                ivLogoCircle.setVisibility(View.GONE);
                ivLogoRectangle.setVisibility(View.VISIBLE);
                Fragment frag14 = new Profile();
                loadFragment(frag14);
                closeDrawer();
                break;
            case R.id.rlNotification:
                ivSideMenu.setImageResource(R.drawable.ic_menu);
                ivLogoCircle.setVisibility(View.GONE);
                ivLogoRectangle.setVisibility(View.VISIBLE);
                Fragment frag15 = new Notification();
                loadFragment(frag15);
                closeDrawer();
                break;

            default:
                break;
        }

    }


    /**
     * super.onBackPressed is never called, so a single press never closes the activity or pops
     * fragments. Example: a press at 0 s sets the count to 1 and starts the 5 s timer; a second
     * press at 3 s reaches 2, resets it, and exits. If the second press comes at 6 s instead, the
     * timer has already zeroed the count, so that press is treated as a first press again.
     */
    public void onBackPressed() {

        backPressed = backPressed + 1;

        if (backPressed == 1) {
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();

            // Only the first press starts a timer. onTick does nothing; onFinish zeroes the count
            // five seconds later.
            new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    backPressed = 0;
                }
            }.start();
        }
        if (backPressed == 2) {
            backPressed = 0;
            // finishAffinity closes this task's activities, and killProcess then ends the process,
            // so static fields such as status, login and backPressed start from their initial
            // values on the next launch.
            finishAffinity();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Shows a full-screen translucent confirm dialog built from R.layout.alert. Yes dismisses it
     * and, if the network check passes, shows the loader and sends the logout request; No only
     * dismisses it.
     */
    private void exitLogout() {
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears the blur-behind bit from the window flags while keeping the others, so the screen
        // behind the translucent dialog is not blurred.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();


        TextView tvAlertMsg = (TextView) dialog.findViewById(R.id.tvAlertMsg);
        TextView tvYes = (TextView) dialog.findViewById(R.id.tvYes);
        TextView tvNo = (TextView) dialog.findViewById(R.id.tvNo);

        tvAlertMsg.setText("Are you Sure to Logout ?");
        tvYes.setText("Yes");
        tvNo.setText("No");

        dialog.show();

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(true);
                    Hit_Logout_Api();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Logout request for whichever account is stored. The response is handled in parseJsonLogout.
     */
    public void Hit_Logout_Api() {
        String url = Utils.getCompleteApiUrl(this, R.string.Logout);
        Log.v("#####", url);

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {

            // Same precedence as onCreate: a stored merchant id selects the merchant number and
            // login id keys; otherwise the customer keys are read, whatever they hold.
            if (!(preferences.get("merchant_id").equals(""))) {
                jsonObject.put("teldebex_no", preferences.get("merchant_teldebex"));
                jsonObject.put("login_id", preferences.get("merchant_Login_id"));
            } else {
                jsonObject.put("teldebex_no", preferences.get("customer_teldebex_login"));
                jsonObject.put("login_id", preferences.get("customer_Login_id"));
            }

            // The fields are nested under an "oxdisplus" object, the same wrapper that
            // parseJsonLogout looks for in the reply.
            jsonObject.put("deviceid", Utils.getDeviceID(getApplicationContext()));
            jsonmain.put("oxdisplus", jsonObject);
            Log.v("######", String.valueOf(jsonmain));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonmain)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // parseJsonLogout catches its own JSONException; this catch takes any
                        // other exception it throws and cancels the loader so it is not left on
                        // screen.
                        try {
                            parseJsonLogout(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // The loader is cancelled before logging, so a failed request does not
                        // leave the non-dismissable loader showing.
                        loader.cancel();
                        // handle error
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just a ANError detail
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());

                        }
                    }
                });
    }


    /**
     * Reads the status code from "resMessage" and the display text from "response". A code of "0"
     * shows the text and keeps the session. Any other code shows the text, clears the stored ids,
     * passwords, location keys, payable value and uuid, and starts a new MainActivity. A reply
     * without "oxdisplus" changes nothing, but the loader is still cancelled.
     */
    private void parseJsonLogout(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                if (res_code.equals("0")) {
                    Toast.makeText(this, res_msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, res_msg, Toast.LENGTH_SHORT).show();
                    preferences.set("merchant_id", "");
                    preferences.set("merchant_teldebex", "");
                    preferences.set("status_login", "0");
                    preferences.set("city_id", "");
                    preferences.set("state_id", "");
                    preferences.set("location_id", "");
                    preferences.set("customer_id", "");
                    preferences.set("customer_teldebex_login", "");
                    preferences.set("merchant_password", "");
                    preferences.set("customer_password", "");
                    preferences.set("payable_value", "");
                    preferences.set("uuid", "");
                    preferences.commit();

                    // status is set after startActivity, but the new instance's onCreate runs only
                    // after this handler returns, so it reads 0 and opens Home. With both ids now
                    // empty, it takes the branch that hides the wallet, notification and logout
                    // rows.
                    Intent i = new Intent(this, MainActivity.class);
                    startActivity(i);
                    status = 0;
                    login = 1;

                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // Errors such as a missing "resMessage" or "response" key are shown to the user in a
            // long toast, and the session is left untouched.
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs after the success path and after a caught JSONException, so the loader shown by
        // exitLogout closes whatever the reply said; any other exception reaches the caller's
        // catch, which cancels it instead.
        loader.cancel();
    }

    /**
     * Requests locations with empty state_id and city_id inside the "oxdisplus" wrapper. The reply
     * goes to parseJsonLocation, and the loader shown in onCreate is cancelled on success, on a
     * parse failure and on a network error.
     */
    public void Hit_Location_Api() {
        String url = Utils.getCompleteApiUrl(this, R.string.GetLocations);
        Log.v("#####", url);

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            jsonObject.put("state_id", "");
            jsonObject.put("city_id", "");

            jsonmain.put("oxdisplus", jsonObject);
            Log.v("######", String.valueOf(jsonmain));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonmain)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            parseJsonLocation(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }


                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        // handle error
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just a ANError detail
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());

                        }
                    }
                });
    }

    /**
     * Only a "resMessage" of "1" touches the database. Any other code, or a reply without
     * "oxdisplus", leaves the existing city rows as they were.
     */
    private void parseJsonLocation(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                final String res_msg = reply.getString("response");

                if (res_code.equals("1")) {
                    JSONArray data_array = reply.getJSONArray("LocationsData");
                    // The city table is emptied before any row is read. A JSONException at element
                    // i leaves only rows 0..i-1, and an empty LocationsData leaves the table
                    // empty.
                    DatabaseController.removeTable("city");
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject block_object = data_array.getJSONObject(i);

                        ContentValues contentValues = new ContentValues();
                        // Both values go through get().toString(), so a numeric id such as 12 is
                        // stored as the text "12" under the city_id column.
                        contentValues.put(TableCity.cityCatColumn.city_id.toString(), block_object.get("id").toString());
                        contentValues.put(TableCity.cityCatColumn.city_name.toString(), block_object.get("city_name").toString());
                        DatabaseController.insertData(contentValues, "city");

                    }


                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Reached after a success, after a code other than "1" and after a caught JSONException,
        // closing the loader opened in onCreate.
        loader.cancel();
    }
}
