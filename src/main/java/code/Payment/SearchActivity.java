/*
 * Shows a searchable, paged list for the signed-in account. The list is the payment transaction
 * history when the launching intent's "status" extra is "1", and the customer list for any other
 * value. Each load posts a JSON body wrapped under "oxdisplus" that carries an oxdisno value, the
 * current offset and the keyword, all taken from Preferences or fields. The reply handler appends
 * rows to that mode's list, then installs the adapter on the first success or notifies it
 * afterwards. Scrolling to the bottom sends the server-returned offset back for the next page,
 * while a swipe refresh or a submitted query clears the list and starts again from offset "0". A
 * full-screen loader is shown before every request and is cancelled when the reply is parsed or
 * fails.
 */
package code.Payment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import code.Customer.CustomerDetail;
import code.Customer.CustomerListAdapter;
import code.common.CustomLoader;
import code.common.Preferences;
import code.common.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.teldebex.megainfomatix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    ListView lv;
    CustomLoader loader;
    Preferences pref;
    /**
     * Rows of the history mode, one map per transaction. They are appended across pages and
     * cleared on refresh or a new query.
     */
    ArrayList<HashMap<String, String>> history;
    /**
     * Rows of the customer mode. The click handler indexes this list by list-view position.
     */
    ArrayList<HashMap<String, String>> customerList;
    CustomerListAdapter customerListAdapter;
    /**
     * Paging cursor sent with each request. It starts at "0" and is replaced by the "offset" the
     * server returns with each successful page. It goes back to "0" on refresh or a new query.
     */
    String offset = "0";
    /**
     * Mode chosen by the launching intent and read only in onCreate, so one instance stays in one
     * mode. "1" selects history and anything else selects customers. "2" also lets a tap open the
     * customer's detail.
     */
    String status;
    /**
     * Row count at which the bottom of the list was last reached. A page is requested only when
     * the bottom is reached at a different count, so repeated scroll events at one position ask
     * only once.
     */
    int preLast;
    Typeface typeface;
    TextView tvNotFound;
    SearchView editsearch;
    SwipeRefreshLayout swipeRefreshLayout;
    PaymentHistoryAdapter paymentHistoryAdapter;
    /**
     * Stays 0 until the first successful page has created and attached an adapter, then becomes 1.
     * It decides between setAdapter and notifyDataSetChanged, and both modes share it.
     */
    int set = 0;
    /**
     * Gate for scroll paging: onScroll calls callNewPage only while this equals 1.
     */
    int from = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchpayment);

        editsearch = (SearchView) findViewById(R.id.search);
        editsearch.setOnQueryTextListener(this);

        status = getIntent().getStringExtra("status");
        lv = (ListView) findViewById(R.id.listview);
        tvNotFound = (TextView) findViewById(R.id.tvNotFound);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.simpleSwipeRefreshLayout);

        pref = new Preferences(SearchActivity.this);
        loader = new CustomLoader(SearchActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        history = new ArrayList<>();
        customerList = new ArrayList<>();
        // Clears any keyword left from an earlier search so the first load is unfiltered. Both
        // request builders read the keyword from Preferences, not from the SearchView.
        pref.set("keyword", "");
        pref.commit();

        if (status.equals("1")) {
            if (Utils.isNetworkConnectedMainThred(SearchActivity.this)) {
                // The first page loads here, and its reply creates the adapter. The loader is made
                // non-cancelable so back cannot dismiss it while the request runs; only the reply
                // or error handler closes it.
                loader.show();
                loader.setCancelable(false);
                Hit_History_Api();
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                loader.show();
                loader.setCancelable(false);
                loader.setCanceledOnTouchOutside(false);
                hit_customer_list_api();
            } else {
                Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                Log.e("hashList", "onScrollStateChanged");
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.e("hashList", "onScroll");
                // Example: with firstVisibleItem 12, visibleItemCount 8 and totalItemCount 20,
                // lastItem is 20, which equals the total. preLast becomes 20 and one page is
                // requested, and later events at the same position see preLast already 20. An
                // empty list gives lastItem 0, which matches the initial preLast of 0, so nothing
                // is requested.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) {
                        Log.e("Last", "Last  XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX ");
                        preLast = lastItem;
                        // Paging is skipped while three rows or fewer are visible.
                        if (visibleItemCount > 3) {
                            if (from == 1) {
                                callNewPage();
                            }
                        }
                    }
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner stops at once, and the full-screen loader stands in
                        // for it until the reply is handled.
                        swipeRefreshLayout.setRefreshing(false);
                        if (status.equals("1")) {
                            if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                                loader.show();
                                loader.setCancelable(false);
                                // The list is cleared and the adapter notified before the request
                                // so stale rows disappear. The offset must be "0" before
                                // Hit_History_Api builds its body, or the refresh would continue
                                // from the last page.
                                history.clear();
                                emptied(paymentHistoryAdapter);
                                offset = "0";
                                Hit_History_Api();
                            } else {
                                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                                loader.show();
                                loader.setCancelable(false);
                                loader.setCanceledOnTouchOutside(false);
                                // Same order as the history branch: clear, notify, reset the
                                // offset, then request the first customer page.
                                customerList.clear();
                                emptied(customerListAdapter);
                                offset = "0";
                                hit_customer_list_api();
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        // The click handler acts only when status is "2".
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Toast.makeText(SearchActivity.this, "hello", Toast.LENGTH_SHORT).show();
                if (status.equals("2")) {
                    Toast.makeText(getApplicationContext(), "hello", Toast.LENGTH_SHORT).show();
                    Intent customerdetail = new Intent(getApplicationContext(), CustomerDetail.class);
                    // position is used directly as an index into customerList. The rows shown must
                    // therefore follow that list's order, including the per-page reversal done in
                    // parseJsonCustomer.
                    customerdetail.putExtra("name", customerList.get(position).get("name"));
                    customerdetail.putExtra("id", customerList.get(position).get("id"));
                    customerdetail.putExtra("add_date", customerList.get(position).get("add_date"));
                    customerdetail.putExtra("gaurdian_name", customerList.get(position).get("gaurdian_name"));
                    customerdetail.putExtra("dob", customerList.get(position).get("dob"));
                    customerdetail.putExtra("mobile", customerList.get(position).get("mobile"));
                    customerdetail.putExtra("address", customerList.get(position).get("address"));
                    customerdetail.putExtra("email", customerList.get(position).get("email"));
                    customerdetail.putExtra("image", customerList.get(position).get("image"));
                    // Reads the "customer_oxdisno" key. parseJsonCustomer stores the
                    // same value under both "customer_oxdisno" and
                    // "customer_teldebex_no".
                    customerdetail.putExtra("customer_teldebex_no", customerList.get(position).get("customer_oxdisno"));
                    customerdetail.putExtra("state_id", customerList.get(position).get("state_id"));
                    customerdetail.putExtra("city_id", customerList.get(position).get("city_id"));
                    customerdetail.putExtra("area_id", customerList.get(position).get("area_id"));
                    startActivity(customerdetail);
                }
            }
        });
    }

    /**
     * The list was just cleared: its adapter, if there is one yet, shows no rows, and the bottom
     * may ask for the next page again.
     */
    private void emptied(BaseAdapter shown) {
        if (shown != null) {
            shown.notifyDataSetChanged();
        }
        // Example: the last page ended with 20 rows, so preLast is 20. If a refreshed first page
        // also holds 20 rows, reaching its bottom would match preLast and fetch nothing. Resetting
        // to 0 lets that bottom request the next page.
        preLast = 0;
    }

    /**
     * Requests the next page with the current offset. Unlike refresh, it neither clears the list
     * nor resets the offset, so the reply's rows are appended after the existing ones.
     */
    protected void callNewPage() {
        if (status.equals("1")) {
            if (Utils.isNetworkConnectedMainThred(SearchActivity.this)) {
                loader.show();
                loader.setCancelable(false);
                Hit_History_Api();
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                loader.show();
                loader.setCancelable(false);
                loader.setCanceledOnTouchOutside(false);
                hit_customer_list_api();
            } else {
                Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void Hit_History_Api() {
        // The endpoint comes from the GetTransactionHistory string resource, resolved through
        // Utils.
        String url = Utils.getCompleteApiUrl(SearchActivity.this, R.string.GetTransactionHistory);
        Log.v("######", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // oxdisno is the merchant number when merchant_id is non-empty, otherwise the customer
            // login number when customer_id is non-empty. With neither set, the field is left out
            // of the body.
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("merchant_teldebex"));
            } else if (!pref.get("customer_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            }
            jsonObject.put("offset", offset);
            // Both branches send the stored keyword unchanged, so an empty string means no filter.
            if (pref.get("keyword").equals("")) {
                jsonObject.put("keyword", "");
            } else {
                jsonObject.put("keyword", pref.get("keyword"));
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
                            // parseJson handles its own JSONException and cancels the loader
                            // itself. Any other exception that escapes it would skip that cancel,
                            // so the loader is cancelled here instead.
                            parseJson(response);

                        } catch (Exception e) {
                            loader.cancel();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loader.cancel();
                        // A non-zero code, the HTTP status the library reports for a server reply,
                        // logs the code, body and detail. Otherwise only the detail is logged.
                        if (error.getErrorCode() != 0) {
                            Log.v("tyu", String.valueOf(error.getMessage()));
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());

                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });
    }

    private void parseJson(JSONObject response) {
        Log.v("responseHistory", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");

                // The status flag is read from "resMessage" and the text from "response". In this
                // mode only "1" means rows follow.
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");

                if (res_code.equals("1")) {
                    // The offset is stored before the rows are read, so a later JSONException in
                    // the loop still leaves the next page cursor advanced.
                    offset = reply.getString("offset");
                    JSONArray data_array = reply.getJSONArray("Transaction Details");
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject object = data_array.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<String, String>();

                        // Server fields are stored under local keys, for example
                        // "ReceiverTeldebexNO" becomes "receiver_no" and "state_id" becomes
                        // "state".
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
                        // StoreName is optional and becomes "" when absent. Every other field is
                        // required: a missing one throws JSONException, which ends the loop with
                        // the earlier rows of the page already in history but the adapter not yet
                        // set or notified.
                        if (object.has("StoreName")) {
                            map.put("StoreName", object.get("StoreName").toString());
                        } else {
                            map.put("StoreName", "");
                        }
                        history.add(map);
                    }
                    // The first success creates and attaches the adapter over history. Later pages
                    // only notify it.
                    if (set == 0) {
                        paymentHistoryAdapter = new PaymentHistoryAdapter(SearchActivity.this, history);
                        lv.setAdapter(paymentHistoryAdapter);
                        set++;

                    } else {
                        paymentHistoryAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Any other flag shows the not-found label and keeps the existing rows. The
                    // adapter is notified when one exists, for example after a refresh has emptied
                    // history.
                    tvNotFound.setVisibility(View.VISIBLE);
                    if (set != 0) {
                        paymentHistoryAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(SearchActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Reached on every path through parseJson, including a reply with no "oxdisplus" key.
        loader.cancel();
    }

    public void hit_customer_list_api() {
        String url = Utils.getCompleteApiUrl(getApplicationContext(), R.string.GetCustomer);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            if (!pref.get("merchant_id").equals("")) {
                // Unlike the history request, any account without merchant_id sends the customer
                // login number, even if customer_id is also empty.
                jsonObject.put("oxdisno", pref.get("merchant_teldebex"));
            } else {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            }
            jsonObject.put("offset", offset);
            if (pref.get("keyword").equals("")) {
                jsonObject.put("keyword", "");
            } else {
                jsonObject.put("keyword", pref.get("keyword"));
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
                            parseJsonCustomer(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loader.cancel();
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

    private void parseJsonCustomer(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");

                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");

                // In this mode the flag works the other way: only "0" means no rows, and every
                // other value is parsed as a page of customers.
                if (res_code.equals("0")) {
                    if (set != 0) {
                        customerListAdapter.notifyDataSetChanged();
                    }
                } else {
                    offset = reply.getString("offset");
                    // Example: with 10 rows already loaded and a page of 5, the new rows go to
                    // positions 10–14. Only that range is then reversed, and positions 0–9 keep
                    // their order.
                    JSONArray data_array = reply.getJSONArray("CustomerData");
                    // The server's response text is shown on every successful page, including
                    // pages loaded by scrolling.
                    Toast.makeText(getApplicationContext(), res_msg, Toast.LENGTH_SHORT).show();
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("id", block_object.get("id").toString());
                        map.put("name", block_object.get("name").toString());
                        map.put("gaurdian_name", block_object.get("gaurdian_name").toString());
                        map.put("dob", block_object.get("dob").toString());
                        map.put("mobile", block_object.get("mobile").toString());
                        map.put("address", block_object.get("address").toString());
                        map.put("email", block_object.get("email").toString());
                        map.put("add_date", block_object.get("add_date").toString());
                        // The customer number is stored under both "customer_teldebex_no" and
                        // "customer_oxdisno". The click handler reads the latter.
                        map.put("customer_teldebex_no", block_object.get("customer_oxdisno").toString());
                        map.put("image", block_object.get("image").toString());
                        map.put("state_id", block_object.get("state_id").toString());
                        map.put("city_id", block_object.get("city_id").toString());
                        map.put("area_id", block_object.get("area_id").toString());

                        map.put("customer_oxdisno", block_object.get("customer_oxdisno").toString());
                        map.put("add_date", block_object.get("add_date").toString());
                        customerList.add(map);
                    }
                    // Reverses this page's rows, after the rows of earlier pages, before the
                    // adapter is notified.
                    Collections.reverse(customerList.subList(customerList.size() - data_array.length(), customerList.size()));
                    if (set == 0) {
                        customerListAdapter = new CustomerListAdapter(SearchActivity.this, customerList);
                        lv.setAdapter(customerListAdapter);
                        set++;

                    } else {
                        customerListAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Only the customer path tells the user when the reply lacks the "oxdisplus"
                // wrapper.
                Toast.makeText(getApplicationContext(), "No data found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The loader closes here whether rows were added, none were found, or parsing failed with
        // a JSONException.
        loader.cancel();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The keyword is stored before the request because both builders read it from Preferences.
        // It stays in effect for scroll paging and refresh until the next submit or a new
        // onCreate.
        pref.set("keyword", query);
        pref.commit();
        if (status.equals("1")) {
            if (Utils.isNetworkConnectedMainThred(SearchActivity.this)) {
                loader.show();
                loader.setCancelable(false);
                // The offset is reset and the list cleared before the request so results for the
                // new keyword start at the first page on an empty list.
                offset = "0";
                history.clear();
                emptied(paymentHistoryAdapter);
                Hit_History_Api();
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                loader.show();
                loader.setCancelable(false);
                loader.setCanceledOnTouchOutside(false);
                offset = "0";
                customerList.clear();
                emptied(customerListAdapter);
                hit_customer_list_api();
            } else {
                Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }
        // Returning false leaves the SearchView to do its default handling after the search has
        // started.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone loads nothing; only a submitted query changes the keyword and reloads.
        return false;
    }
}
