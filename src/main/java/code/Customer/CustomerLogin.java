/*
 * Shows a login form, checks the number and password fields locally, and posts them with the
 * device id and push token as JSON through AndroidNetworking. A success reply is copied field by
 * field into Preferences before MainActivity is started, while a reply code of "0" only shows the
 * server's message. The loader is shown before the request and cancelled on each path back: after
 * parsing, on a network error, and when parsing throws. The back key and the terms link replace
 * this fragment inside R.id.frame with another fragment.
 */
package code.Customer;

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
import code.common.CustomLoader;
import code.common.Preferences;
import code.common.Utils;
import code.main.Home;
import code.main.MainActivity;
import code.main.TermsAndCondition;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.teldebex.megainfomatix.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerLogin extends Fragment implements View.OnClickListener {
    EditText etTeldebexNo,etPassword;
    TextView tvForgotPassword,tvSignUp,tvLogin,tvCustomer,tvTerms;
    RelativeLayout rlLogin,rlSignUp,rlForgot;
    View rootView;
    CustomLoader loader;
    Preferences preferences;
    Typeface typeface;
    LinearLayout llBody;



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_customer_login, container, false);
        // The root must be focusable and hold focus to receive the key events handled below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back key-down is consumed, and it replaces this screen with Home; every
                // other key returns false so default handling runs.
                if( event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch( keyCode ) {
                        case KeyEvent.KEYCODE_BACK:
                            loadFragment(new Home());
                            return true;
                    }
                }
                return false;
            }
        });

        // initialise must run before setOnClickListener, because the latter uses the views it
        // finds.
        initialise();
        setOnClickListener();

        return rootView;
    }

    public void initialise() {

        etTeldebexNo = (EditText) rootView.findViewById(R.id.etTeldebexNo);
        etPassword = (EditText) rootView.findViewById(R.id.etPassword);
        tvForgotPassword = (TextView) rootView.findViewById(R.id.tvForgotPassword);
        tvSignUp = (TextView) rootView.findViewById(R.id.tvSignUp);
        tvLogin = (TextView) rootView.findViewById(R.id.tvLogin);
        tvCustomer = (TextView) rootView.findViewById(R.id.tvCustomer);
        tvTerms = (TextView) rootView.findViewById(R.id.tvTerms);

        rlLogin = (RelativeLayout) rootView.findViewById(R.id.rlLogin);
        rlSignUp = (RelativeLayout) rootView.findViewById(R.id.rlSignUp);
        rlForgot= (RelativeLayout)rootView.findViewById(R.id.rlForgot);
        llBody= (LinearLayout)rootView.findViewById(R.id.llBody);

        // One full-screen translucent loader is reused for every login attempt.
        loader = new  CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        preferences=new Preferences(getActivity());
        // The font is loaded from assets; tvTerms keeps its layout font.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "Calibri.ttf");
        etTeldebexNo.setTypeface(typeface);
        etPassword.setTypeface(typeface);
        tvForgotPassword.setTypeface(typeface);
        tvSignUp.setTypeface(typeface);
        tvLogin.setTypeface(typeface);
        tvCustomer.setTypeface(typeface);
    }

    public void setOnClickListener() {

        rlLogin.setOnClickListener(this);
        rlSignUp.setOnClickListener(this);
        rlForgot.setOnClickListener(this);
        llBody.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Checks run in order and stop at the first failure: the number is tested trimmed for
            // emptiness but untrimmed for length, and the password untrimmed for emptiness but
            // trimmed for length. For example, number "  12" passes the empty check but has length
            // 4 and gets the 7-digit message; password "   12" is not empty but trims to 2
            // characters and gets the minimum message.
            case R.id.rlLogin:
                if(etTeldebexNo.getText().toString().trim().isEmpty()){
                    Toast.makeText(getContext(), "Please enter your Teldebex No." , Toast.LENGTH_SHORT).show();

                } else  if(etTeldebexNo.getText().toString().length()<7)
                {
                    Toast.makeText(getContext(), "Please enter  your  7 digit Teldebex No." , Toast.LENGTH_SHORT).show();
                }else if(etPassword.getText().toString().isEmpty())
                {
                    Toast.makeText(getContext(), "Please enter your Password" , Toast.LENGTH_SHORT).show();
                }else if(etPassword.getText().toString().trim().length()<4){
                    Toast.makeText(getContext(), "Please enter minimum 4 digits for password " , Toast.LENGTH_SHORT).show();
                }else {
                    // The connection is checked before the loader appears; the loader cannot be
                    // dismissed by back or by touch, so it stays up until a request callback
                    // cancels it.
                    if (Utils.isNetworkConnectedMainThred(getContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        loader.setCanceledOnTouchOutside(false);
                        Hit_Login_Api();
                    } else {
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.rlSignUp:
                Intent signUp=new Intent(getContext(),CustomerRegistration.class);
                // Passes status "1" to the registration screen.
                signUp.putExtra("status","1");
                startActivity(signUp);
                break;
            case R.id.rlForgot:
                Intent forget=new Intent(getContext(),ForgotPassword.class);
                startActivity(forget);
                break;
            case R.id.tvTerms:
                loadFragment(new TermsAndCondition());
                break;
        }
    }
    private void loadFragment(Fragment frag) {
        // Uses replace without addToBackStack, so back does not return to this form.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }

    public void Hit_Login_Api(){
        // The endpoint comes from the CustomerLogin string resource via Utils.
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.CustomerLogin);
        Log.v("#####CustomerLogin", url);

        JSONObject jsonObject=new JSONObject();
        JSONObject jsonmain=new JSONObject();
        try {
            // The raw, untrimmed texts are sent, and MainActivity.regId supplies the push token.
            jsonObject.put("teldebex_no",etTeldebexNo.getText().toString());
            jsonObject.put("password",etPassword.getText().toString());
            jsonObject.put("device_id", Utils.getDeviceID(getContext()));
            jsonObject.put("fcm_id", MainActivity.regId);
            // The fields are nested under a wrapper key, which parseJsonLogin also expects in the
            // reply; a JSONException here is only printed and the request is still sent.
            jsonmain.put("oxdisplus",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The tag "test" lets the request be cancelled by tag.
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonmain)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // parseJsonLogin handles JSONException and cancels the loader itself; this
                        // catch covers any other exception so the loader still closes.
                        try {
                            // parsing json data
                            parseJsonLogin(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }

                    }
                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        // handle error
                        if (error.getErrorCode() != 0) {

                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());

                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                    }

                });

    }
    private void parseJsonLogin(JSONObject response) {
        Log.v("responseCustomerLogin", String.valueOf(response.names()));
        try {
            // A reply without the wrapper key does nothing except cancel the loader at the end.
            if(response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                // resMessage holds the status code and response holds the text shown; "0" means
                // failure, and only the text is toasted.
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                if (res_code.equals("0")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                    // Any missing field throws JSONException midway, skipping both commits and the
                    // start of MainActivity, and the error toast shows the message instead;
                    // customer_id and uuid both receive the uuid value.
                    preferences.set("customer_password",etPassword.getText().toString());
                    preferences.set("customer_id",reply.getString("uuid"));
                    preferences.set("uuid",reply.getString("uuid"));
                    preferences.set("customer_Login_id",reply.getString("LoginID"));
                    preferences.set("customer_teldebex_login",reply.getString("customer_oxdisno"));
                    preferences.set("merchant_teldebex_customer",reply.getString("referal_no"));
                    preferences.set("customer_state",reply.getString("state_id"));
                    preferences.set("customer_city",reply.getString("city_id"));
                    preferences.set("customer_area",reply.getString("area_id"));
                    preferences.set("customer_name",reply.getString("name"));
                    preferences.set("customer_father",reply.getString("gaurdian_name"));
                    preferences.set("customer_number",reply.getString("mobile"));
                    preferences.set("customer_image",reply.getString("image"));
                    preferences.set("customer_dob",reply.getString("dob"));
                    preferences.set("customer_email",reply.getString("email"));
                    preferences.set("customer_address",reply.getString("address"));
                    preferences.set("customer_add_date",reply.getString("add_date"));
                    preferences.set("payable_value",reply.getString("payable_value"));
                    preferences.set("benficiary_name",reply.getString("account_holdername"));
                    preferences.set("bank_name",reply.getString("bank_name"));
                    preferences.set("bank_account",reply.getString("account_no"));
                    preferences.set("bank_account_type",reply.getString("account_type"));
                    preferences.set("bank_ifsc",reply.getString("ifsc_code"));
                    preferences.set("pin",reply.getString("pinverify"));
                    preferences.commit();
                    // The login flag in preferences and the statics on MainActivity are set after
                    // startActivity is called.
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    startActivity(i);
                    MainActivity.status = 2;
                    MainActivity.login = 1;
                    preferences.set("status_login","1");
                    preferences.commit();

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        // Runs for every outcome of the try, including a reply without the wrapper key.
        loader.cancel();
    }

}
