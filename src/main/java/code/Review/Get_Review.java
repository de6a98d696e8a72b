/*
 * Loads one merchant's reviews from the server, shows them in a list and offers a button to write
 * a new one. onCreate reads the merchant number from the Intent; when a network is available it
 * shows a blocking loader and calls GetCommentApi, which posts {"oxdisplus":{"oxdisno":number}} to
 * the GetComment endpoint. parseJsonReview turns the reply into the comment list, hands that list
 * to a new Adapter_GetReview and sets a singular or plural heading. The loader is dismissed on
 * every response and error path. onClick either closes the screen or forwards the number, store
 * and address to Write_Review.
 */
package code.Review;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.common.CustomLoader;
import code.common.Preferences;
import code.common.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.teldebex.megainfomatix.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get_Review.java
 */
public class Get_Review extends AppCompatActivity implements View.OnClickListener {

    /**
     * Lists the reviews for the merchant number passed as the "teldebex_no" extra, and opens
     * Write_Review from the write button.
     */
    ImageView ivSideMenu,ivLogoCircle,ivLogoRectangle,ivWallet;
    TextView tvReview;
    /**
     * store and address are not displayed here; they are only passed on to Write_Review.
     */
    String teldebexNo,store,address;
    RelativeLayout rlWrite;
    ListView listView;
    Adapter_GetReview getReview;
    /**
     * Rows filled by parseJsonReview, one map of string fields per review, and shared with the
     * adapter that draws them.
     */
    ArrayList<HashMap<String, String>> comment ;
    Preferences pref;
    CustomLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_review);

        Intent i = getIntent();
        // The key "teldebex_no" must match what Write_Review sends after a successful post. That
        // Intent carries no store or address, so both can be null here.
        teldebexNo = i.getStringExtra("teldebex_no");
        store = i.getStringExtra("store");
        address = i.getStringExtra("address");


        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        ivLogoCircle = (ImageView) findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) findViewById(R.id.ivLogoRectangle);
        ivWallet = (ImageView) findViewById(R.id.ivWallet);
        pref = new Preferences(this);

        comment = new ArrayList<>();
        tvReview = (TextView)findViewById(R.id.tvReview);
        rlWrite = (RelativeLayout)findViewById(R.id.rlWrite);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        listView = (ListView)findViewById(R.id.listview);
        ivSideMenu.setOnClickListener(this);
        rlWrite.setOnClickListener(this);

        // With no connection, no request is made, the loader never appears and the list stays
        // empty.
        if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
            loader.show();
            // Not cancelable, so the user waits until a response or error callback cancels it.
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            GetCommentApi();
        } else {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
        // The side-menu button is reused as a back arrow; onClick finishes the activity when it is
        // tapped.
        ivSideMenu.setImageResource(R.drawable.ic_back);
        ivLogoRectangle.setVisibility(View.GONE);
        ivLogoCircle.setVisibility(View.VISIBLE);
        // The wallet icon is hidden only when neither a merchant id nor a customer login is
        // stored.
        if (pref.get("merchant_id").equals("")&&pref.get("customer_teldebex_login").equals("")){
            ivWallet.setVisibility(View.GONE);
        }
     }



    /**
     * GetCommentApi api for to get the comment of the merchant
     */
    public void GetCommentApi() {
        String url = Utils.getCompleteApiUrl(getApplicationContext(), R.string.GetComment);
        Log.v("#####", url);

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();

        try {
            // A null teldebexNo leaves this key out, because org.json's put removes the mapping
            // for a null value.
            jsonObject.put("oxdisno", teldebexNo);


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

                            // Exceptions other than JSONException thrown while parsing or binding
                            // land here, so the loader is still dismissed.
                            parseJsonReview(response);

                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Both branches below only log; the user sees nothing except the loader
                        // closing.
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
            // A reply without the oxdisplus wrapper is ignored, apart from closing the loader.
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");

                String  res_code = reply.getString("resMessage");
                // The value is unused, but getString throws JSONException when the key is absent,
                // which sends the reply to the error toast.
                reply.getString("response");
                // "1" is the only code that fills the list; any other code leaves the list empty
                // and the heading unchanged.
                if (res_code.equals("1")) {

                    JSONArray data_array = reply.getJSONArray("Coment_Detail");

                    for (int i = 0; i < data_array.length(); i++) {

                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // get(...).toString() turns numbers and JSON null into text ("null" for
                        // null, which the adapter checks for in the rating); a missing key throws
                        // and aborts the whole list.
                        map.put("sender_oxdisno", block_object.get("sender_oxdisno").toString());
                        map.put("rating", block_object.get("rating").toString());
                        map.put("coment", block_object.get("coment").toString());
                        map.put("add_date", block_object.get("add_date").toString());
                        map.put("SenderName", block_object.get("SenderName").toString());

                        comment.add(map);

                    }
            // Exactly one review gets the singular heading; zero or several get the plural.
            if (comment.size()== 1){
                tvReview.setText("Customer Review");
            }else {
                tvReview.setText("Customer Reviews");
            }
                    // A new adapter over the shared list is built on each successful reply, and
                    // setAdapter makes the list draw its rows.
                    getReview = new Adapter_GetReview(this, comment);
                    getReview.notifyDataSetChanged();
                    listView.setAdapter(getReview);


                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        // hiding the progress bar
        loader.cancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivSideMenu:
                finish();
            break;

            case R.id.rlWrite:

                Intent i = new Intent(Get_Review.this , Write_Review.class);
                // Write_Review reads this extra under the key "teldebexNo", not the "teldebex_no" key
                // this screen reads.
                i.putExtra("teldebexNo",teldebexNo);
                // Write_Review shows these two values in its header.
                i.putExtra("store",store);
                i.putExtra("address",address);
                startActivity(i);

                break;

        }
    }
}
