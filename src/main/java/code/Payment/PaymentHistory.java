/*
 * Shows a paged, searchable list of payment transactions for the signed-in merchant or customer,
 * with a payable value read from preferences. Control runs from onCreate through initialise, which
 * builds the views and fetches the payable value, to Hit_History_Api, which posts the account
 * number, the current offset and the stored keyword. parseJson appends rows to the shared history
 * list and takes the next offset from the reply. Scrolling to the bottom asks for the next page,
 * while pull-to-refresh and search submission clear the list, reset offset to "0" and call emptied
 * before asking again. The loader dialog is shown before each request and is cancelled by the
 * parse methods or the error callbacks.
 */
package code.Payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHistory extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener {

    /*########## Generic Variables ########*/

    ImageView ivSideMenu, ivWallet;
    Typeface typeface;

    /*######## Session Object #######*/
    Preferences pref;
    /**
     * The same list object is handed to PaymentHistoryAdapter in parseJson, so appending to it and
     * calling notifyDataSetChanged updates the rows, and clearing it empties the view.
     */
    ArrayList<HashMap<String, String>> history;
    ListView lv;
    TextView tvNotFound, tvWallet, tvLevel;
    LinearLayout llWallet;

    /*########## API Generic Variables ########*/

    CustomLoader loader;
    PaymentHistoryAdapter paymentHistoryAdapter;
    ImageView ivLogoRectangle;
    ImageView ivLogoCircle;
    RelativeLayout rlNotification, rlSearch;
    Context context;

    /**
     * preLast holds the lastItem value that already triggered a page request, so repeated onScroll
     * callbacks at the same bottom do not request the same page again. from is only assigned here,
     * so it stays 1 and that part of the onScroll check always passes.
     */
    int preLast, from = 1;
    /**
     * Sent as a string. parseJson replaces it with the reply's "offset" after each successful
     * page, and refresh and search set it back to "0".
     */
    String offset = "0";

    /**
     * Set to 0 while no adapter exists; parseJson creates and attaches one on the first successful
     * page and then only notifies it.
     */
    int set = 0;
    SwipeRefreshLayout swipeRefreshLayout;
    SearchView editsearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);

        // Must run before the lines below, because it creates pref, loader and history and also
        // starts the payable-value request.
        initialise();
        editsearch = (SearchView) findViewById(R.id.search);
        editsearch.setOnQueryTextListener(this);
        // The keyword is reset so the first history request is unfiltered. Hit_History_Api reads
        // the keyword from preferences, not from the search view.
        pref.set("keyword", "");
        pref.commit();

        setOnClickListener();
        context = this;

        /* Api call to load history. */
        if (Utils.isNetworkConnectedMainThred(PaymentHistory.this)) {
            // The loader blocks the screen until parseJson or an error cancels it.
            loader.show();
            loader.setCancelable(false);
            Hit_History_Api();
        } else {
            Toast.makeText(this,
                    "No Internet Connection",
                    Toast.LENGTH_SHORT
            ).show();
        }

        lv.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                Log.e("hashList","onScrollStateChanged");
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {
                Log.e("hashList","onScroll");
                // For example, firstVisibleItem 8 with visibleItemCount 5 and totalItemCount 13
                // gives lastItem 13, which means the last row is on screen.
                final int lastItem = firstVisibleItem + visibleItemCount;
                // onScroll fires many times while the list rests at the bottom. Comparing with
                // preLast lets only the first of those calls through until the list grows or
                // emptied resets it.
                if (lastItem == totalItemCount && preLast != lastItem)
                {
                    Log.e("Last", "Last  XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX ");
                    preLast = lastItem;
                    // With 3 or fewer rows visible no page is requested, so a short list that fits
                    // on screen does not keep paging.
                    if (visibleItemCount > 3 && from == 1) {
                        callNewPage();
                    }
                }
            }

        });
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner is stopped at once; the blocking loader shows progress
                        // instead.
                        swipeRefreshLayout.setRefreshing(false);
                        if (Utils.isNetworkConnectedMainThred(getApplicationContext()))
                        {
                            loader.show();
                            loader.setCancelable(false);
                            loader.setCanceledOnTouchOutside(false);
                            // Clearing the list and resetting the offset and preLast makes the
                            // reload start from the first page instead of appending.
                            history.clear();
                            emptied(paymentHistoryAdapter);
                            offset = "0";
                            Hit_History_Api();
                            // This request runs asynchronously. The label below therefore shows
                            // the payable_value already stored in preferences, not the one this
                            // call fetches.
                            hit_payable_value_api();
                            // merchant_id is checked before customer_id, the same order
                            // Hit_History_Api uses to choose the account number.
                            if (!pref.get("merchant_id").equals(""))
                            {
                                tvWallet.setText("PC: " + pref.get("payable_value"));
                            } else if (!pref.get("customer_id").equals(""))
                            {
                                tvWallet.setText("PC: "+pref.get("payable_value"));
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        );
    }
    /**
     * Requests the next page with the current offset without clearing history, so parseJson
     * appends the new rows under the existing ones.
     */
    protected void callNewPage() {
        if (Utils.isNetworkConnectedMainThred(getApplicationContext()))
        {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            Hit_History_Api();
        } else {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Finds the views, creates pref, loader and the empty history list, and starts the
     * payable-value request. onCreate and setOnClickListener depend on these fields being set
     * first.
     */
    public void initialise() {
        rlNotification = (RelativeLayout) findViewById(R.id.rlNotification);
        rlSearch = (RelativeLayout) findViewById(R.id.rlSearch);
        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView) findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView) findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) findViewById(R.id.ivLogoRectangle);
        ivWallet.setVisibility(View.GONE);
        rlNotification.setVisibility(View.GONE);
        llWallet = (LinearLayout) findViewById(R.id.rrPayble);
        ivSideMenu.setImageResource(R.drawable.ic_back);
        tvWallet = (TextView) findViewById(R.id.tvPayable);
        tvNotFound = (TextView) findViewById(R.id.tvNotFound);
        tvLevel = (TextView) findViewById(R.id.tvLevel);
        lv = (ListView) findViewById(R.id.listview);
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.simpleSwipeRefreshLayout);
        typeface = Typeface.createFromAsset(getAssets(), "Calibri.ttf");
        pref = new Preferences(PaymentHistory.this);
        // A full-screen translucent dialog that covers the activity while a request is running.
        loader = new CustomLoader(PaymentHistory.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        history = new ArrayList<HashMap<String, String>>();
        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);
        if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            hit_payable_value_api();
        }
        else {
            Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }

        // When neither a merchant_id nor a customer_id is stored, the payable row is hidden.
        if (!pref.get("merchant_id").equals(""))
        {
            tvWallet.setText("PC: " + pref.get("payable_value"));
        } else if (!pref.get("customer_id").equals(""))
        {
            tvWallet.setText("PC: "+pref.get("payable_value"));
        }
        else {
            llWallet.setVisibility(View.GONE);
        }
    }

    public void setOnClickListener() {
        ivSideMenu.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
        rlSearch.setOnClickListener(this);
    }

    /**
     * Every handled view opens MainActivity. ivLogoCircle resets MerchantDetail.first to 0, while
     * the other three set MainActivity.status to 1, or 11 for rlSearch, right after startActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLogoCircle: {
                MerchantDetail.first = 0;
                Intent main1 = new Intent(PaymentHistory.this, MainActivity.class);
                startActivity(main1);
                break;
            }
            case R.id.ivSideMenu: {
                Intent i = new Intent(PaymentHistory.this, MainActivity.class);
                startActivity(i);
                MainActivity.status = 1;
                break;
            }
            case R.id.ivWallet: {
                Intent wallet = new Intent(PaymentHistory.this, MainActivity.class);
                startActivity(wallet);
                MainActivity.status = 1;
                break;
            }
            case R.id.rlSearch:
            {
                Intent search = new Intent(PaymentHistory.this, MainActivity.class);
                startActivity(search);
                MainActivity.status = 11;
                break;
            }
        }
    }

    /**
     * Posts a body shaped as {"oxdisplus":{"oxdisno", "offset", "keyword"}}. When neither id is
     * stored, "oxdisno" is left out. The response goes to parseJson on success, and the loader is
     * cancelled on error.
     */
    public void Hit_History_Api() {
        String url = Utils.getCompleteApiUrl(this, R.string.GetTransactionHistory);
        Log.v("######", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            if (!pref.get("merchant_id").equals(""))
            {
                jsonObject.put("oxdisno", pref.get("merchant_teldebex"));
            }
            else if (!pref.get("customer_id").equals(""))
            {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            }
            jsonObject.put("offset", offset);

            if (pref.get("keyword").equals("")) {
                jsonObject.put("keyword", "");
            }
            else {
                jsonObject.put("keyword", pref.get("keyword"));
            }
            jsonmain.put("oxdisplus", jsonObject);
            Log.v("######", String.valueOf(jsonmain));

        } catch (JSONException e) {
            // The request below is still sent after a JSONException, with whatever fields were put
            // before it.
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
                            // parseJson catches JSONException itself, so this only catches other
                            // runtime exceptions, and it only cancels the loader.
                            parseJson(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        if (error.getErrorCode() != 0) {
                            Log.v("tyu", String.valueOf(error.getMessage()));
                            // received ANError from server
                            // error.getErrorCode() - the ANError code from server
                            // error.getErrorBody() - the ANError body from server
                            // error.getErrorDetail() - just a ANError detail
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() - just a ANError detail, network connection ANError
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());


                        }
                    }
                });
    }

    /**
     * A reply counts as a success only when its "resMessage" value equals "1". Each element of
     * "Transaction Details" becomes a map whose keys the adapter reads. A missing required field
     * throws JSONException, which shows a toast; rows added before that point stay in the list.
     * The loader is cancelled at the end in every path that returns normally.
     */
    private void parseJson(JSONObject response) {
        Log.v("responseHistory", response.toString());
        try {
            if (response.has("oxdisplus")) {

                JSONObject reply = response.getJSONObject("oxdisplus");

                String res_code, res_msg;

                res_code = reply.getString("resMessage");
                res_msg = reply.getString("response");

                if(res_code.equals("1")) {
                    // The offset is updated before the rows are read, so even if a row fails to
                    // parse, the next page request starts after this page.
                    offset = reply.getString("offset");
                    JSONArray data_array = reply.getJSONArray("Transaction Details");

                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject object = data_array.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("id", object.get("MyTeldebexNo").toString());
                        map.put("payable_value", object.get("payable_value").toString());
                        map.put("receiver_no", object.get("ReceiverTeldebexNO").toString());
                        map.put("receiver_name", object.get("ReceiverName").toString());
                        map.put("remark", object.get("remark").toString());
                        map.put("add_date", object.get("add_date").toString());
                        map.put("state", object.get("state_id").toString());
                        map.put("city", object.get("city_id").toString());
                        map.put("area", object.get("area_id").toString());
                        map.put("type", object.get("type").toString());

                        // StoreName is optional. It is stored as "" when absent so the adapter can
                        // trim it without a null check.
                        if (object.has("StoreName")) {
                            map.put("StoreName", object.get("StoreName").toString());
                        } else {
                            map.put("StoreName", "");
                        }
                        history.add(map);
                    }

                    // The adapter is created once and bound to the same history list; later pages
                    // only need a notify.
                    if (set == 0) {
                        paymentHistoryAdapter = new PaymentHistoryAdapter(this, history);
                        lv.setAdapter(paymentHistoryAdapter);
                        set++;
                    } else {
                        paymentHistoryAdapter.notifyDataSetChanged();
                    }
                } else if (set != 0) {
                    paymentHistoryAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(PaymentHistory.this,
                    "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

        loader.cancel();
    }

    /**
     * Fetches the payable value and stores it under "payable_value". The number is chosen by
     * whether merchant_teldebex is set, not merchant_id.
     */
    public void hit_payable_value_api() {
        String url = Utils.getCompleteApiUrl(this, R.string.GetPersonDetail);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {

            // Unlike Hit_History_Api, this chooses by merchant_teldebex. If that is empty, the
            // customer login number is sent even when it is empty too.
            if (!pref.get("merchant_teldebex").equals(""))
            {
                jsonObject.put("oxdisno", pref.get("merchant_teldebex"));
            }
            else {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            }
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
                            parseJsonPay(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // As in the history request, the loader is cancelled for both kinds of error.
                        loader.cancel();
                        if (error.getErrorCode() != 0) {

                            // received ANError from server
                            // error.getErrorCode() - the ANError code from server
                            // error.getErrorBody() - the ANError body from server
                            // error.getErrorDetail() - just a ANError detail
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());

                        } else {
                            // error.getErrorDetail() - just a ANError detail, network connection ANError
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());


                        }
                    }
                });
    }

    /**
     * A "resMessage" of "0" shows the reply's "response" text as a toast. Any other value reads
     * "Details", and each element overwrites "payable_value" in preferences, so the last element's
     * value is the one kept. tvWallet is not updated here; it shows the stored value on the next
     * initialise or pull-to-refresh.
     */
    private void parseJsonPay(JSONObject response) {
        // Cancelled both here and at the end; the extra cancel has no further effect.
        loader.cancel();
        Log.v("responseCoupons", response.toString());
        try {
            if (response.has("oxdisplus")) {

                JSONObject reply = response.getJSONObject("oxdisplus");

                String res_code, res_msg;

                res_code = reply.getString("resMessage");
                res_msg = reply.getString("response");

                if (res_code.equals("0")) {
                    Toast.makeText(PaymentHistory.this, res_msg, Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray data_array = reply.getJSONArray("Details");


                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject block_object = data_array.getJSONObject(i);

                        pref.set("payable_value", block_object.get("payable_value").toString());
                        pref.commit();
                    }
                }
            } else {
                Toast.makeText(PaymentHistory.this, "No data found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(PaymentHistory.this,
                    "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }

    /**
     * The list was just cleared: its adapter, if there is one yet, shows no rows, and the bottom
     * may ask for the next page again.
     */
    private void emptied(BaseAdapter shown) {
        // The adapter only exists after the first successful page, so a refresh or search before
        // that passes null.
        if (shown != null) {
            shown.notifyDataSetChanged();
        }
        // Resetting preLast lets onScroll request a page again when the reloaded list reaches the
        // same lastItem count as before.
        preLast = 0;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        pref.set("keyword",query);
        pref.commit();
        if (Utils.isNetworkConnectedMainThred(getApplicationContext()))
        {
            offset = "0";
            history.clear();
            emptied(paymentHistoryAdapter);
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            Hit_History_Api();
        } else {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does nothing; only a submitted query reloads the list.
        return false;
    }
}
