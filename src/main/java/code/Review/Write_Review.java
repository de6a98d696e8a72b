/*
 * Lets the user rate and comment on one merchant and posts the review to the server. onCreate
 * reads the merchant number, store and address from the Intent and shows the last two. It also
 * installs a touch handler that turns a tap on the rating bar into a whole-star rating kept in the
 * rating field. The submit button checks for text and a stored uuid; with a network it then shows
 * a blocking loader and calls Hit_Write_Review_Api. parseJsonReview shows the server's message
 * and, on success, opens Get_Review for the same merchant.
 */
package code.Review;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Write_Review.java
 */
public class Write_Review extends AppCompatActivity implements View.OnClickListener {

    /**
     * Posts a rating and comment for the merchant passed as the "teldebexNo" extra. Without a stored
     * uuid, a login prompt is shown instead.
     */
    EditText etReview;
    Button btnSubmit;
    RelativeLayout rlBack;
    RatingBar ratingBar;
    /**
     * Star count as text, e.g. "3.0"; only the rating bar's touch handler sets it, so it stays
     * null until the user taps a star.
     */
    String rating;
    /**
     * Only teldebexNo is sent to the server; store and address are just shown in the header.
     */
    String teldebexNo,store,address;
    TextView tvStore,tvAddress;
    Preferences pref;
    CustomLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_xml);

        Intent i = getIntent();
        teldebexNo = i.getStringExtra("teldebexNo");
        store = i.getStringExtra("store");
        address = i.getStringExtra("address");

        ratingBar = (RatingBar) findViewById(R.id.Rating);
        etReview = (EditText)findViewById(R.id.etReview);
        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        tvStore = (TextView)findViewById(R.id.tvStoreName);
        tvAddress = (TextView)findViewById(R.id.tvAddress);
        pref = new Preferences(this);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        ratingBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release, the star count comes from where the finger lifted: with a 500 px
                // wide bar, x = 220 gives 220/500*5 = 2.2, which is cast down to 2, plus one gives
                // 3 stars. Dragging changes nothing until the finger lifts.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float touchPositionX = event.getX();
                    float width = ratingBar.getWidth();
                    float starsf = (touchPositionX / width) * 5.0f;
                    int stars = (int) starsf + 1;
                    ratingBar.setRating(stars);
                    rating = String.valueOf(ratingBar.getRating());
                    v.setPressed(false);
                }
                // Down and cancel only toggle the pressed look, for visual feedback.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }


                // Consuming every event keeps the RatingBar's own touch logic from running, so the
                // rating changes only through the code above.
                return true;
            }
        });
        tvStore.setText(store);
        tvAddress.setText(address);
        rlBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnSubmit:
                // Checks run in order: empty text first, then a missing uuid, then the network.
                // The loader is shown and the request sent only when all three pass.
                if (etReview.getText().toString().isEmpty()){
                    Toast.makeText(this, "Please enter your review", Toast.LENGTH_SHORT).show();
                }
                else if (pref.get("uuid").equals("")){
                    loginCheck();
                }else {
                    if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                        loader.show();
                        // Blocking loader; each response or error path cancels it.
                        loader.setCancelable(false);
                        loader.setCanceledOnTouchOutside(false);
                        Hit_Write_Review_Api();
                    } else {
                        Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.rlBack:
                finish();
                break;
        }
    }

    /**
     * Hit_Write_Review_Api api for to put the comment of the merchant
     */
    public void Hit_Write_Review_Api() {
        String url = Utils.getCompleteApiUrl(this, R.string.AddComment);
        Log.v("#####", url);

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();

        try {
            // The sender is the merchant's number when a merchant id is stored, otherwise the
            // customer login number; if neither is stored, the key is omitted. The uuid checked in
            // onClick is not itself sent.
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("senderOxdisno", pref.get("merchant_teldebex"));
            } else if (!pref.get("customer_teldebex_login").equals("")){
                jsonObject.put("senderOxdisno", pref.get("customer_teldebex_login"));
            }
            jsonObject.put("receiverOxdisno", teldebexNo);
            // With no star tapped, rating is null and org.json's put drops the key instead of
            // sending a value.
            jsonObject.put("rating", rating);
            // Sent as typed; onClick has already ruled out an empty string.
            jsonObject.put("coment", etReview.getText().toString());

            jsonmain.put("oxdisplus", jsonObject);
            Log.v("######", String.valueOf(jsonmain));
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
                        try {

                            // Catches runtime failures from parsing or from starting Get_Review,
                            // so the loader is still dismissed.
                            parseJsonReview(response);

                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Failures are only logged; the form stays filled, so the user can submit
                        // again.
                        loader.cancel();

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
     * @param response getting the value from the api response
     */
    private void parseJsonReview(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");

                String  res_code = reply.getString("resMessage");
                // Both keys are required; if either is missing, a JSONException is thrown and the
                // error toast is shown instead.
                String res_msg = reply.getString("response");

                // "0" means the review was rejected: the server's message is shown and the user
                // stays on the form. Any other code counts as success.
                if (res_code.equals("0")){
                    Toast.makeText(this,  res_msg, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(this,  res_msg, Toast.LENGTH_SHORT).show();
                    // Get_Review is opened under the "teldebex_no" key it reads, without store or
                    // address. This activity is not finished, so Back returns to the filled form.
                    Intent i = new Intent(Write_Review.this , Get_Review.class);
                    i.putExtra("teldebex_no",teldebexNo);
                    startActivity(i);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this,
                    "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        // hiding the progress bar
        loader.cancel();
    }

    private void loginCheck() {
        // A translucent, full-screen dialog whose content is centred, with the blur-behind flag
        // cleared.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_login);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();

        final TextView tvAlertMsg = (TextView)dialog.findViewById(R.id.tvAlertMsg);
        final TextView tvOkay = (TextView)dialog.findViewById(R.id.tvOkay);

        tvAlertMsg.setText("Please Login first in order to send this merchant.");

        dialog.show();

        RelativeLayout rr_cancel = (RelativeLayout) dialog.findViewById(R.id.rr_cancel);

        // Cancel only closes the prompt and leaves the review text in place.
        rr_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        // Okay closes the prompt, opens MainActivity so the user can log in, and then sets the
        // static MainActivity.status to 0.
        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please Login ", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                MainActivity.status=0;
            }
        });
    }
}
