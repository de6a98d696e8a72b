/*
 * Sends a request to become a merchant: the screen gathers a name, contact number and location
 * from three text fields and posts them as JSON to the BecomeMerchant endpoint. onCreate calls
 * initialise and then setOnClickListener. The submit click checks connectivity, raises a
 * non-cancelable loader and calls Hit_BecomeMerchant, which posts the body asynchronously. A reply
 * goes through parseJson, which toasts the server's res_msg, and a failure goes through onError.
 * The loader field is the state they share, and each of them closes it.
 */
package code.Merchant;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import code.common.CustomLoader;
import code.common.Utils;
import code.view.CustomEditText;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.teldebex.megainfomatix.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BecomeMerchant extends AppCompatActivity implements View.OnClickListener {

    /**
     * Assigned in initialise; the click handlers and Hit_BecomeMerchant read them, so initialise
     * has to run before any click can arrive.
     */
    CustomEditText etName, etContactNo, etAddress;
    Typeface typeface;
    ImageView ivBack;
    RelativeLayout rlSubmit;
    CustomLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_merchant);
        // Order matters: setOnClickListener attaches to rlSubmit and ivBack, which stay null until
        // initialise has looked them up.
        initialise();
        setOnClickListener();
    }

    public void initialise() {
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        etName = (CustomEditText) findViewById(R.id.etName);
        etContactNo = (CustomEditText) findViewById(R.id.etContactNo);
        etAddress = (CustomEditText) findViewById(R.id.etAddress);
        typeface = Typeface.createFromAsset(getAssets(), "Calibri.ttf");
        rlSubmit = (RelativeLayout) findViewById(R.id.rlSubmit);
        ivBack = (ImageView) findViewById(R.id.ivBack);
    }

    public void setOnClickListener() {
        rlSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rlSubmit:
                // When offline, no request is made and the loader is never shown, so the toast is
                // the only feedback.
                if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                    loader.show();
                    // With cancel disabled, Back cannot close the loader while the request is in
                    // flight; only the response and error callbacks take it down.
                    loader.setCancelable(false);
                    // The fields' contents go as they are, with no trimming or emptiness check, so
                    // blank fields are still posted.
                    Hit_BecomeMerchant(etName.getText(), etContactNo.getText(), etAddress.getText());
                } else {
                    Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void Hit_BecomeMerchant(Editable name, Editable contact, Editable location) {
        String url = Utils.getCompleteApiUrl(this, R.string.BecomeMerchant);
        Log.v("Hit_BecomeMerchant", url);
        JSONObject json = new JSONObject();
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("name", name);
            json_data.put("contact", contact);
            json_data.put("location", location);
            // Request fields are nested under "teldebex", the same envelope parseJson reads the reply
            // from.
            json.put("teldebex", json_data);

            Log.v("request_become_merchant", json.toString());
        } catch (JSONException e) {
            // A failed put is only logged; the post below still runs with whatever body was built.
            e.printStackTrace();
        }

        AndroidNetworking.post(url)
                .addJSONObjectBody(json)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed before parseJson runs, so it is down even when
                        // parsing fails.
                        loader.dismiss();
                        parseJson(response);
                        Log.v("res", response.toString());
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error

                        if (error.getErrorCode() != 0) {
                            // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just an error detail
                            loader.cancel();
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            loader.cancel();
                            Toast.makeText(BecomeMerchant.this, error.getErrorDetail(), Toast.LENGTH_LONG).show();

                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });
    }

    private void parseJson(JSONObject response) {
        Log.v("response", response.toString());
        try {
            // Throws JSONException when "teldebex", "res_code" or "res_msg" is absent, which lands in
            // the catch below and shows the message in a toast.
            JSONObject jsonObject = response.getJSONObject("teldebex");
            String res_code = jsonObject.getString("res_code");
            String res_msg = jsonObject.getString("res_msg");

            // res_code chooses between two branches that both toast res_msg and cancel the loader,
            // so a success and a refusal look the same to the user.
            if (response.has("teldebex")) {
                if (res_code.equals("1")) {
                    Toast.makeText(getApplicationContext(), res_msg, Toast.LENGTH_SHORT).show();
                    loader.cancel();
                } else {
                    Toast.makeText(getApplicationContext(), res_msg, Toast.LENGTH_SHORT).show();
                    loader.cancel();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(BecomeMerchant.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            loader.cancel();
        }
        // Runs after both the try and the catch, so the loader is closed on every path through
        // parseJson.
        loader.cancel();
    }
}
