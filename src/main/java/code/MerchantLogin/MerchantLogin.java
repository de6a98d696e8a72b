/*
 * Shows the merchant sign-in screen as a fragment, checks the entered number and password locally,
 * then posts them with device and push ids to the merchant login endpoint. onCreateView inflates
 * the layout, initialise binds the views and shared helpers, and setOnClickListener sends taps to
 * onClick. A successful reply is unpacked by parseJsonLogin into Preferences, after which
 * MainActivity is started and its static login flags are set. The loader shown before the request
 * is the shared busy state, and every completion path of the request cancels it. Back goes to Home
 * rather than popping a back stack.
 */
package code.MerchantLogin;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.Registration.ForgotPassword;
import code.Registration.Merchant_Registration;
import code.common.CustomLoader;
import code.common.Preferences;
import code.common.Utils;
import code.main.Home;
import code.main.MainActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.teldebex.megainfomatix.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantLogin extends Fragment implements View.OnClickListener {

    RelativeLayout rlSignUp, rlLogin,rlForgot;
    TextView tvLogin, tvMerchant, tvNotRegistered,tvForgotPassword,tvSignUp;
    EditText etTeldebexNo, etPassword;
    CustomLoader loader;
    Preferences preferences;
    Typeface typeface;
    View rootView;
    ArrayList<String> imagelist;
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE

    };
    LinearLayout llBody;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_merchant_login, container, false);
        // Making the root focusable in touch mode and requesting focus lets it receive key events,
        // so the back-key listener below can fire; it only runs while the root view holds focus.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean handled = false;


                // Only the down event is acted on, and the matching up event returns false, so
                // Home is loaded once per press rather than twice.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {


                            loadFragment(new Home());



                        // Returning true consumes the back press, so the activity's default back
                        // handling does not also run.
                        handled = true;

                    }

                }

                return handled;
            }
        });
        initialise();
        setOnClickListener();



        return rootView;
    }
    /**
     * Swaps the fragment shown in R.id.frame; with no addToBackStack call, the replaced screen
     * leaves no back-stack entry to return to.
     */
    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();

    }

    /**
     * Must run after rootView is inflated, since every lookup goes through it; it also builds the
     * loader and Preferences that onClick and parseJsonLogin rely on.
     */
    public void initialise() {
        etTeldebexNo = (EditText) rootView.findViewById(R.id.etTeldebexNo);
        etPassword = (EditText) rootView.findViewById(R.id.etPassword);
        tvForgotPassword = (TextView) rootView.findViewById(R.id.tvForgotPassword);
        tvSignUp = (TextView) rootView.findViewById(R.id.tvSignUp);
        tvLogin = (TextView) rootView.findViewById(R.id.tvLogin);
        tvMerchant = (TextView) rootView.findViewById(R.id.tvMerchant);
        tvNotRegistered=(TextView) rootView.findViewById(R.id.tvNotRegistered);
        rlLogin = (RelativeLayout) rootView.findViewById(R.id.rlLogin);
        rlSignUp = (RelativeLayout) rootView.findViewById(R.id.rlSignUp);
        rlForgot = (RelativeLayout) rootView.findViewById(R.id.rlForgot);
        llBody = (LinearLayout) rootView.findViewById(R.id.llBody);
        imagelist = new ArrayList<String>();
        // The font is read from the app assets each time the view is created and applied to every
        // label and input below.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "Calibri.ttf");
        // The full-screen translucent theme makes the loader cover the whole screen while it is
        // shown.
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        preferences = new Preferences(getActivity());

        tvNotRegistered.setTypeface(typeface);
        tvForgotPassword.setTypeface(typeface);
        tvSignUp.setTypeface(typeface);
        tvLogin.setTypeface(typeface);
        tvMerchant.setTypeface(typeface);
        etTeldebexNo.setTypeface(typeface);
        etPassword.setTypeface(typeface);

    }


    public void setOnClickListener() {
        rlLogin.setOnClickListener(this);
        rlSignUp.setOnClickListener(this);
        // llBody's id has no case in onClick, so its taps fall to default and do nothing.
        llBody.setOnClickListener(this);
        rlForgot.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlForgot:
                Intent forget = new Intent(getContext(), ForgotPassword.class);
                startActivity(forget);
                break;
            case R.id.rlLogin:
                // Checks run in order and only the first failing one shows a toast, so the request
                // is sent only when all four pass.
                if (etTeldebexNo.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Teldebex No.", Toast.LENGTH_SHORT).show();

                } else if (etTeldebexNo.getText().toString().length() < 7) {
                    Toast.makeText(getContext(), "Please enter your 7 digit Teldebex Number", Toast.LENGTH_SHORT).show();

                } else if (etPassword.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Password", Toast.LENGTH_SHORT).show();
                } else if (etPassword.getText().toString().trim().length() < 3) {
                    Toast.makeText(getContext(), "Please enter minimum 3 digits", Toast.LENGTH_SHORT).show();
                } else {
                    // With no connection only a toast is shown and the loader never appears.
                    if (Utils.isNetworkConnectedMainThred(getContext())) {
                        loader.show();
                        // A non-cancelable loader cannot be dismissed by the user, so it closes
                        // only when a response or error path calls cancel.
                        loader.setCancelable(false);
                        loader.setCanceledOnTouchOutside(false);

                        Hit_Login_Api();
                    } else {
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.rlSignUp:
                Intent signup=new Intent(getContext(), Merchant_Registration.class);
                startActivity(signup);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the fields at send time and posts a body shaped {"oxdisplus": {teldebex_no, password,
     * device_id, fcm_id}}; the call is asynchronous, so this method returns at once and the
     * listener handles the reply.
     */
    public void Hit_Login_Api() {
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.MerchantLogin);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();

        try {
            jsonObject.put("teldebex_no", etTeldebexNo.getText().toString());
            jsonObject.put("password", etPassword.getText().toString());
            jsonObject.put("device_id", Utils.getDeviceID(getContext()));
            // MainActivity.regId is a static field read here, so whatever value MainActivity holds
            // at send time is sent.
            jsonObject.put("fcm_id", MainActivity.regId);
            jsonmain.put("oxdisplus", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        AndroidNetworking.post(url)

                .addJSONObjectBody(jsonmain) // posting json
                .setTag("test")

                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Exceptions that parseJsonLogin does not catch itself (anything other
                        // than JSONException) land here; only the loader is closed and the user
                        // sees no message.
                        try {
                            parseJsonLogin(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loader.cancel();
                        // Both branches only log; the loader is closed above and no toast tells
                        // the user the login failed.
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just an error detail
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
     * Expects the reply under the same oxdisplus key as the request; a resMessage of "0" means
     * failure, so the response text is toasted and nothing is stored, while any other value is
     * treated as success.
     */
    private void parseJsonLogin(JSONObject response) {
        try {
            // Without the wrapper key, nothing happens apart from the loader closing at the end.
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");

                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");

                if (res_code.equals("0")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                } else {
                    String name = reply.getString("name");
                    String loginID = reply.getString("LoginID");


                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                    // Each getString throws JSONException when its key is missing, which stops the
                    // remaining writes before commit and shows the "Error:" toast; only dob uses
                    // optString, so a missing dob stores an empty string instead. The uuid is
                    // stored under both merchant_id and uuid, and Profile tests merchant_id to
                    // pick the merchant profile.
                    preferences.set("merchant_password", etPassword.getText().toString());
                    preferences.set("merchant_id",reply.getString("uuid"));
                    preferences.set("uuid", reply.getString("uuid"));
                    preferences.set("merchant_Login_id", reply.getString("LoginID"));
                    preferences.set("merchant_teldebex", reply.getString("teldebex_no"));
                    preferences.set("merchant_name", reply.getString("name"));
                    preferences.set("merchant_state", reply.getString("state_id"));
                    preferences.set("merchant_city", reply.getString("city_id"));
                    preferences.set("merchant_area", reply.getString("area_id"));
                    preferences.set("merchant_category", reply.getString("category_id"));
                    preferences.set("merchant_email", reply.getString("email"));
                    preferences.set("merchant_dob", reply.optString("dob"));
                    preferences.set("merchant_store", reply.getString("store_name"));
                    preferences.set("merchant_mobile", reply.getString("mobile"));
                    preferences.set("merchant_discount", reply.getString("discount"));
                    preferences.set("merchant_address", reply.getString("address"));
                    preferences.set("merchant_zipcode", reply.getString("zipcode"));
                    preferences.set("add_date", reply.getString("add_date"));
                    preferences.set("payable_value", reply.getString("payable_value"));
                    preferences.set("benficiary_name", reply.getString("account_holdername"));
                    preferences.set("bank_name", reply.getString("bank_name"));
                    preferences.set("bank_account", reply.getString("account_no"));
                    preferences.set("bank_account_type", reply.getString("account_type"));
                    preferences.set("bank_ifsc", reply.getString("ifsc_code"));
                    preferences.set("pin", reply.getString("pinverify"));


                    // This first commit persists the profile fields before navigation starts.
                    preferences.commit();
                    Log.e("payble",reply.getString("payable_value"));
                    Log.v("images789", preferences.get("merchant_images"));

                    // MainActivity is started, its static status and login fields are set to 0 and
                    // 1, and status_login "1" is saved with a second commit.
                    Intent i = new Intent(getActivity(),MainActivity.class);
                    startActivity(i);
                    MainActivity.status=0;
                    MainActivity.login=1;
                    preferences.set("status_login", "1");
                    preferences.commit();



                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        // Runs after the success branch, the failure branch and the JSONException handler alike,
        // so the loader closes on every parsing outcome.
        loader.cancel();
    }
}
