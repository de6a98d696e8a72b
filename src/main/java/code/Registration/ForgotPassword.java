/*
 * Collects an etTeldebex number and a mobile number, checks them on the device, and posts them as
 * JSON to the ForgotPassword endpoint that Utils.getCompleteApiUrl builds. onClick validates the
 * input and the network state, shows the loader, then calls Hit_forgot_Api, whose listener hands
 * the reply to parseJsonForgot. The loader is the shared state: it is shown before the request,
 * and the error callback, the onResponse catch and the end of parseJsonForgot each cancel it. The
 * back icon closes the screen and the round logo opens MainActivity.
 */
package code.Registration;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import code.Merchant.MerchantDetail;
import code.common.CustomLoader;
import code.common.Preferences;
import code.common.Utils;
import code.main.MainActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.teldebex.megainfomatix.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity implements View.OnClickListener {
    ImageView ivLogoCircle, ivSideMenu, ivWallet, ivLogoRectangle;
    RelativeLayout rlSendOtp;
    Typeface typeface;
    Preferences pref;
    EditText etTeldebex, etMobile;
    CustomLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // initialise must run before setOnClickListener, because the listeners are attached to the
        // views it looks up; in the other order those fields are still null.
        initialise();
        setOnClickListener();
    }

    public void initialise() {
        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView) findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView) findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) findViewById(R.id.ivLogoRectangle);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etTeldebex = (EditText) findViewById(R.id.etTeldebexNo);
        rlSendOtp = (RelativeLayout) findViewById(R.id.rlSendOtp);
        pref = new Preferences(this);

        typeface = Typeface.createFromAsset(getAssets(), "Calibri.ttf");
        // The translucent full-screen theme makes the loader dialog cover the whole screen while a
        // request runs.
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // The side-menu icon is reused as a back arrow; onClick handles its tap with finish().
        ivSideMenu.setImageResource(R.drawable.ic_back);

        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);
    }

    public void setOnClickListener() {
        ivSideMenu.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
        rlSendOtp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLogoCircle:
                // Resets the static MerchantDetail.first to 0 before MainActivity starts; this
                // screen is not finished, so it stays on the back stack.
                MerchantDetail.first = 0;
                Intent main1 = new Intent(this, MainActivity.class);
                startActivity(main1);
                break;
            case R.id.ivSideMenu:
                finish();
                break;
            case R.id.rlSendOtp:
                // Checks run in order and stop at the first failure: empty teldebex, empty mobile,
                // then a mobile shorter than 10 characters. The length check counts the untrimmed
                // text, so "12345" gets the third message while ten spaces get the second.
                if (etTeldebex.getText().toString().trim().isEmpty())
                    Toast.makeText(this, "Enter your teldebex number", Toast.LENGTH_SHORT).show();
                else if (etMobile.getText().toString().trim().isEmpty())
                    Toast.makeText(getApplicationContext(), "Enter Your Mobile Number", Toast.LENGTH_SHORT).show();
                else if (etMobile.getText().toString().length() < 10)
                    Toast.makeText(getApplicationContext(), "Enter Your  Valid Mobile Number", Toast.LENGTH_SHORT).show();
                else {
                    // Without a connection only the no-internet toast appears; the loader is not
                    // shown.
                    if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                        loader.show();
                        // The loader cannot be dismissed by the user, so only the request
                        // callbacks close it.
                        loader.setCancelable(false);
                        loader.setCanceledOnTouchOutside(false);
                        Hit_forgot_Api();
                    } else
                        Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void Hit_forgot_Api() {
        String url = Utils.getCompleteApiUrl(this, R.string.ForgotPassword);
        Log.v("#####", url);
        // Builds a body of the form {"oxdisplus":{"teldebex":...,"mobile":...}} from the raw,
        // untrimmed field text.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            jsonObject.put("teldebex", etTeldebex.getText().toString());
            jsonObject.put("mobile", etMobile.getText().toString());
            jsonmain.put("oxdisplus", jsonObject);
            Log.v("######", String.valueOf(jsonmain));
        } catch (JSONException e) {
            // A failed put is only printed; the request is still posted with whatever was added.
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
                            // parseJsonForgot cancels the loader itself; the catch covers any
                            // other exception it throws.
                            parseJsonForgot(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        // A nonzero code logs the body and detail as well, and a zero code logs
                        // only the detail; neither case shows the user a message.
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

    private void parseJsonForgot(JSONObject response) {
        Log.v("response", response.toString());
        try {
            // Without an "oxdisplus" key nothing is shown, and the loader is still cancelled at
            // the end.
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                // A "resMessage" of "0" shows the "response" text and stays on this screen. Any
                // other value, such as "1", shows the text, opens MainActivity and sets
                // MainActivity.status to 0.
                if (res_code.equals("0")) {
                    Toast.makeText(this, res_msg, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, res_msg, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    MainActivity.status = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing "resMessage" or "response" key throws JSONException, and its message is
            // shown in a long toast.
            Toast.makeText(this,
                    "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        // Runs after either branch or the catch, so the loader closes for every reply that reaches
        // this method.
        loader.cancel();
    }
}
