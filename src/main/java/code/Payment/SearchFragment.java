/*
 * Shows one searchable, paged list chosen by the "status" argument: "1" transaction history (also
 * used when the fragment has no arguments), "2" customers, "3" merchants and "4" coupons.
 * Submitting a query stores it in preferences under "keyword", clears the matching list, resets
 * offset to "0" and calls that list's Hit_ method. That method posts a JSON body wrapped in
 * "oxdisplus" and hands the reply to a parse method, which appends rows and keeps the offset the
 * server returns. Scrolling to the bottom sends the same request with the current offset to fetch
 * the next page, and pull-to-refresh repeats the reset path with the stored keyword. The shared
 * loader dialog is shown before every request and cancelled by the parse method or the error
 * callback; tapping a row opens a detail screen filled from that row's map.
 */
package code.Payment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.Coupons.CouponDetail;
import code.Coupons.CouponsAdapter;
import code.Coupons.CouponsList;
import code.Customer.CustomerDetail;
import code.Customer.CustomerListAdapter;
import code.Customer.Customer_list;
import code.Merchant.MerchantDetailFragment;
import code.Merchant.MerchantListAdapter;
import code.Merchant.MerchantListDetail;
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
import org.json.JSONTokener;

/**
 * Acts as its own query listener for the SearchView and click listener for rlBack. All four lists
 * share lv, offset, preLast and set, and the status read in onCreateView decides which of them
 * each request, scroll and click works on.
 */
public class SearchFragment extends Fragment implements SearchView.OnQueryTextListener,View.OnClickListener {
    Typeface typeface;
    /**
     * One ListView serves every status; whichever adapter the first successful page creates is the
     * one attached to it.
     */
    ListView lv;
    /**
     * Holds the keyword and filter values; each Hit_ method reads them when it builds its request
     * body, so a value must be set and committed before the call.
     */
    Preferences pref;
    /**
     * Full-screen dialog shown before each request and cancelled when its reply or error is
     * handled; the request paths make it non-cancellable so the back key does not dismiss it while
     * a page loads.
     */
    CustomLoader loader;
    View rootView;
    SwipeRefreshLayout swipeRefreshLayout;
    PaymentHistoryAdapter paymentHistoryAdapter;
    CustomerListAdapter customerListAdapter;
    /**
     * Row lists for history and customers, each row a map of string fields. An adapter wraps the
     * same list object, so code clears or appends here and then calls notifyDataSetChanged rather
     * than building a new adapter.
     */
    ArrayList<HashMap<String, String>> history,customerList;
    RelativeLayout rlBack;
    /**
     * List selector taken from the arguments or defaulting to "1". It is compared with equals
     * throughout, so a value other than "1" to "4" reaches only the fallback branches.
     */
    String status;
    ArrayList<HashMap<String,String>> merchantDetail;
    MerchantListAdapter merchantListAdapter;
    /**
     * Passed to MerchantListAdapter together with merchantDetail.
     */
    ArrayList<String> imageDetail;
    CouponsAdapter adapter;
    ArrayList<HashMap<String, String>> coupons;
    /**
     * Fragment arguments; null when the fragment was created without any, which makes status "1"
     * and sends hardware back to PaymentHistory.
     */
    Bundle bundle;
    TextView tvNotFound;

    /**
     * Paging position sent as "offset" in every request body. It is "0" before the first page and
     * after a new search or refresh, and a reply the parse method accepts replaces it with the
     * server's own "offset" value (coupon replies replace it even when resMessage is not "1"), so
     * the next scroll-triggered request continues from there.
     */
    String offset="0";
    SearchView editsearch;

    /**
     * 0 until the first successful page creates an adapter and attaches it to lv, then 1. A new
     * search does not reset it, so later pages and searches reuse that adapter and only notify it.
     */
    int set=0;
    /**
     * preLast is the row count at which the last load-more request was made, so one arrival at the
     * bottom triggers one request; from must be 1 for scrolling to load more.
     */
    int preLast,from = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching, since the fragment manager adds the returned
        // view to container itself.
        rootView = inflater.inflate(R.layout.activity_searchpayment,container,false);
        bundle = this.getArguments();
        // The root view takes focus in touch mode so that key events, including back, can reach
        // the listener set below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event of the back key is acted on, so one press opens one screen;
                // other keys and the up event return false and keep their normal handling.
                if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK ) {
                    // When there are arguments, back returns to the list that matches the status,
                    // as the back button does. Without arguments it opens the payment history screen.
                    if(bundle!=null) {
                        onClick(rlBack);
                    } else {
                        Intent i=new Intent(getContext(),PaymentHistory.class);
                        startActivity(i);
                    }
                    return true;
                }
                return false;
            }
        } );
        // The SearchView reports submitted queries through onQueryTextSubmit; typing alone starts
        // no request.
        editsearch = rootView.findViewById(R.id.search);
        editsearch.setOnQueryTextListener(this);
        editsearch.setQueryHint("Search");
        // The SearchView's inner text field is found by the support design library id
        // search_src_text so that its text and hint can be coloured white.
        EditText searchEditText = editsearch.findViewById(android.support.design.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));
        // Every listener below branches on status. Without arguments the screen works as
        // transaction history, which matches the PaymentHistory target used by back.
        if(bundle!=null) {
            status = getArguments().getString("status");
        } else{
            status="1";
        }
        lv = rootView.findViewById(R.id.listview);
        tvNotFound = rootView.findViewById(R.id.tvNotFound);
        swipeRefreshLayout = rootView.findViewById(R.id.simpleSwipeRefreshLayout);
        pref = new Preferences(getContext());
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        history = new ArrayList<>();
        customerList = new ArrayList<>();
        merchantDetail=new ArrayList<>();
        imageDetail=new ArrayList<>();
        coupons = new ArrayList<>();
        merchantDetail.clear();
        imageDetail.clear();
        coupons.clear();
        rlBack = rootView.findViewById(R.id.rlBack);
        rlBack.setOnClickListener(this);
        // The keyword is emptied each time the view is created, so requests made before the first
        // search send an empty keyword and a search from an earlier visit is not reused by scroll
        // or refresh.
        pref.set("keyword","");
        pref.commit();
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("hashList", "onScrollStateChanged");
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                Log.e("hashList", "onScroll");
                // lastItem is one past the last visible position and equals totalItemCount only
                // when the final row is on screen. With firstVisibleItem 7, visibleItemCount 5 and
                // totalItemCount 12, lastItem is 12, so a page is requested if preLast is not 12;
                // once that page grows the list to 22 rows, reaching the bottom again gives 22 and
                // requests the next one.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    // An empty list gives lastItem 0 and totalItemCount 0, and with preLast still
                    // 0 no request is made.
                    if (preLast != lastItem) { // to avoid multiple calls for last item
                        Log.e("Last", "Last  XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX ");
                        // preLast is recorded before the size check, so a bottom reached with
                        // three or fewer rows visible is counted too and does not ask again until
                        // the row count changes.
                        preLast = lastItem;
                        // More than three rows must be visible, so a list showing three or fewer
                        // rows at its end requests no further page.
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
                        // The swipe spinner is stopped at once; the loader dialog shows progress
                        // instead.
                        swipeRefreshLayout.setRefreshing(false);
                        // Refresh runs the same reset as a submitted search but keeps the stored
                        // keyword, so the current search is fetched again from offset "0". The
                        // list is cleared before the request because the parse method only appends
                        // to it.
                        if(status.equals("1")) {
                            if (Utils.isNetworkConnectedMainThred(getContext())) {
                                loader.show();
                                loader.setCancelable(false);
                                history.clear();
                                emptied(paymentHistoryAdapter);
                                offset="0";
                                Hit_History_Api();
                            } else {
                                // Offline, only a toast is shown and the list stays as it was.
                                Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        } else if(status.equals("2")) {
                            if (Utils.isNetworkConnectedMainThred(getContext())) {
                                loader.show();
                                loader.setCancelable(false);
                                loader.setCanceledOnTouchOutside(false);
                                customerList.clear();
                                emptied(customerListAdapter);
                                offset="0";
                                hit_customer_list_api();
                            } else {
                                Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                            }
                        } else if(status.equals("3")){
                            if (Utils.isNetworkConnectedMainThred(getContext())) {
                                loader.show();
                                loader.setCancelable(false);
                                loader.setCanceledOnTouchOutside(false);
                                merchantDetail.clear();
                                emptied(merchantListAdapter);
                                offset="0";
                                Hit_Merchant_List_Api();
                            } else {
                                Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                            }
                        } else if(status.equals("4")) {
                            if (Utils.isNetworkConnectedMainThred(getContext())) {
                                loader.show();
                                loader.setCancelable(false);
                                loader.setCanceledOnTouchOutside(false);
                                coupons.clear();
                                emptied(adapter);
                                offset="0";
                                Hit_Coupon_Api();
                            } else {
                                Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        );

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // i indexes the list behind the current adapter, so it matches the row shown; rows
                // of any other status, including "1", open nothing.
                if(status.equals("2")) {
                    Intent customerdetail = new Intent(getContext(), CustomerDetail.class);
                    customerdetail.putExtra("name", customerList.get(i).get("name"));
                    customerdetail.putExtra("id", customerList.get(i).get("id"));
                    customerdetail.putExtra("add_date", customerList.get(i).get("add_date"));
                    customerdetail.putExtra("gaurdian_name", customerList.get(i).get("gaurdian_name"));
                    customerdetail.putExtra("dob", customerList.get(i).get("dob"));
                    customerdetail.putExtra("mobile", customerList.get(i).get("mobile"));
                    customerdetail.putExtra("address", customerList.get(i).get("address"));
                    customerdetail.putExtra("email", customerList.get(i).get("email"));
                    customerdetail.putExtra("image", customerList.get(i).get("image"));
                    // The detail screen gets the value stored under "customer_oxdisno", placed in
                    // the extra named "customer_teldebex_no".
                    customerdetail.putExtra("customer_teldebex_no", customerList.get(i).get("customer_oxdisno"));
                    customerdetail.putExtra("state_id", customerList.get(i).get("state_id"));
                    customerdetail.putExtra("city_id", customerList.get(i).get("city_id"));
                    customerdetail.putExtra("area_id", customerList.get(i).get("area_id"));
                    startActivity(customerdetail);
                } else if(status.equals("3")) {
                    Intent intent = new Intent(getContext(), MerchantListDetail.class);
                    intent.putExtra("store_name",merchantDetail.get(i).get("store_name"));
                    intent.putExtra("id",merchantDetail.get(i).get("id"));
                    intent.putExtra("category_type",merchantDetail.get(i).get("category_id"));
                    // The address extra joins the row's address with its area, city and state ids
                    // using commas: address "Main Road", area_id "5", city_id "3" and state_id "2"
                    // give "Main Road,5,3,2".
                    intent.putExtra("address",merchantDetail.get(i).get("address")+","+merchantDetail.get(i).get("area_id")+","+merchantDetail.get(i).get("city_id")+","+merchantDetail.get(i).get("state_id"));
                    intent.putExtra("contact_number",merchantDetail.get(i).get("contact_number"));
                    intent.putExtra("discount_percent",merchantDetail.get(i).get("discount_percent"));
                    intent.putExtra("teldebex_no",merchantDetail.get(i).get("teldebex_no"));
                    // The image extra carries imagelist, the JSON text built in parseJsonMerchant
                    // from the merchant's images, not the single first_image.
                    intent.putExtra("image",merchantDetail.get(i).get("imagelist"));
                    intent.putExtra("description",merchantDetail.get(i).get("description"));
                    intent.putExtra("website",merchantDetail.get(i).get("website"));
                    startActivity(intent);
                }
                 else if(status.equals("4")){
                    // Coupons open as a fragment that replaces R.id.frame in the current activity
                    // rather than as a new activity, and no back-stack entry is added.
                    Fragment fr =  new CouponDetail();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("name",coupons.get(i).get("name"));
                    args.putString("id",coupons.get(i).get("id"));
                    args.putString("discount",coupons.get(i).get("discount"));
                    args.putString("image",coupons.get(i).get("image"));
                    args.putString("description",coupons.get(i).get("description"));
                    args.putString("store_name",coupons.get(i).get("store_name"));
                    args.putString("category",coupons.get(i).get("category"));
                    args.putString("min_billing",coupons.get(i).get("min_billing"));
                    args.putString("mobile",coupons.get(i).get("mobile"));
                    args.putString("worth_value",coupons.get(i).get("worth_value"));
                    args.putString("address",coupons.get(i).get("address"));
                    // The coupon detail reads area, state and city under shorter keys than the row
                    // map's area_id, state_id and city_id.
                    args.putString("area",coupons.get(i).get("area_id"));
                    args.putString("state",coupons.get(i).get("state_id"));
                    args.putString("city",coupons.get(i).get("city_id"));
                    args.putString("teldebex_no",coupons.get(i).get("teldebex_no"));
                    args.putString("coupon_status",coupons.get(i).get("coupon_status"));
                    Log.e("ocdis",coupons.get(i).get("teldebex_no"));
                    fr.setArguments(args);
                    fragmentTransaction.replace(R.id.frame, fr);
                    fragmentTransaction.commit();
                }

            }
        });
        return rootView;
    }
    /**
     * The list was just cleared: its adapter, if there is one yet, shows no rows, and the bottom
     * may ask for the next page again.
     */
    private void emptied(BaseAdapter shown) {
        if (shown != null) {
            shown.notifyDataSetChanged();
        }
        preLast = 0;
    }

    /**
     * Replaces the content of R.id.frame with frag without adding a back-stack entry; back from
     * the search uses it to return to the list for statuses "2" to "4".
     */
    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();

    }
    /**
     * Asks for the next page of the current list with the current offset and stored keyword.
     * Unlike search and refresh it clears nothing, so the parse method appends the new rows after
     * those already shown. Offline it shows a toast and sends nothing.
     */
    protected void callNewPage() {
        if(status.equals("1")) {
            if (Utils.isNetworkConnectedMainThred(getContext())) {
                loader.show();
                loader.setCancelable(false);
                Hit_History_Api();
            } else {
                Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (Utils.isNetworkConnectedMainThred(getContext())) {
                loader.show();
                loader.setCancelable(false);
                loader.setCanceledOnTouchOutside(false);
                if (status.equals("3")) {
                    Hit_Merchant_List_Api();
                } else if (status.equals("4")) {
                    Hit_Coupon_Api();
                } else {
                    hit_customer_list_api();
                }
            } else {
                Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Builds {"oxdisplus": {"oxdisno", "offset", "keyword"}} and posts it; the reply goes to
     * parseJson on success and to onError otherwise.
     */
    public void Hit_History_Api() {
        String url= Utils.getCompleteApiUrl(getContext(),R.string.GetTransactionHistory);
        Log.v("######",url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // oxdisno comes from merchant_teldebex when a merchant_id is stored, else from
            // customer_teldebex_login when a customer_id is stored; with neither, the key is left
            // out of the body.
            if(!pref.get("merchant_id").equals("")) {
                jsonObject.put("oxdisno",pref.get("merchant_teldebex"));
            } else if(! pref.get("customer_id").equals("")) {
                jsonObject.put("oxdisno",pref.get("customer_teldebex_login"));
            }
            // Appending "" keeps the offset a string in the JSON body.
            jsonObject.put("offset",offset+"");
            // Both branches send the stored keyword, empty or not.
            if(pref.get("keyword").equals(""))
            {
                jsonObject.put("keyword","");
            }
            else
            {
                jsonObject.put("keyword",pref.get("keyword"));
            }
            jsonmain.put("oxdisplus", jsonObject);
            Log.v("######", String.valueOf(jsonmain));
        }  catch (JSONException e) {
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
                            // Any exception parseJson lets out still cancels the loader;
                            // JSONException is handled inside parseJson itself.
                            parseJson(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // The loader is cancelled before logging so the dialog does not stay up
                        // after a failed request. With error code 0 only the detail is logged;
                        // otherwise the code and body are logged as well. The list and offset stay
                        // as they were.
                        loader.cancel();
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
    /**
     * Appends one page of history rows. When there is no data the not-found text is shown, and the
     * list shows what it still holds: earlier pages, or nothing after a new search cleared it.
     */
    private void parseJson(JSONObject response) {
        Log.v("responseHistory", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                // Whether the page succeeds is decided only by resMessage being "1".
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                if(res_code.equals("1")) {
                    tvNotFound.setVisibility(View.GONE);
                    // The server's offset is kept before the rows are read, so the next
                    // scroll-triggered request continues after this page.
                    offset=reply.getString("offset");
                    JSONArray data_array = reply.getJSONArray("Transaction Details");
                    // Each key is read with get, so a row missing any of them throws
                    // JSONException; rows already added stay in history, and the handler below
                    // shows the message in a toast.
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // Server keys are renamed for the adapter: MyTeldebexNo becomes "id",
                        // ReceiverTeldebexNO "receiver_no", ReceiverName "receiver_name", and
                        // state_id, city_id and area_id become "state", "city" and "area".
                        map.put("id", object.get("MyTeldebexNo").toString());
                        map.put("payable_value", object.get("payable_value").toString());
                        map.put("receiver_no", object.get("ReceiverTeldebexNO").toString());
                        map.put("receiver_name", object.get("ReceiverName").toString());
                        map.put("remark", object.get("remark").toString());
                        map.put("add_date", object.get("add_date").toString());
                        map.put("state", object.get("state_id").toString());
                        map.put("city", object.get("city_id").toString());
                        map.put("area", object.get("area_id").toString());
                        map.put("type",object.get("type").toString());
                        // StoreName is optional in the reply; an empty string is stored so every
                        // row has the key.
                        if(object.has("StoreName")) {
                            map.put("StoreName", object.get("StoreName").toString());
                        } else {
                            map.put("StoreName", "");
                        }
                        history.add(map);
                    }
                    // The first page creates the adapter over history and attaches it; later pages
                    // only notify it, since it already wraps the same list.
                    if (set==0){
                        paymentHistoryAdapter = new PaymentHistoryAdapter(getContext(), history);
                        lv.setAdapter(paymentHistoryAdapter);
                        set++;
                    }
                    else {
                        paymentHistoryAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    tvNotFound.setVisibility(View.VISIBLE);
                    // paymentHistoryAdapter is null while set is 0, so it is notified only once a
                    // page has created it.
                    if (set != 0) {
                        paymentHistoryAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        // Runs after success, a non-"1" reply, a reply without "oxdisplus" and a handled
        // JSONException alike.
        loader.cancel();
    }

    /**
     * Posts the same body shape as Hit_History_Api to the customer endpoint, and the reply goes to
     * parseJsonCustomer.
     */
    public void hit_customer_list_api() {
        String url= Utils.getCompleteApiUrl(getContext(),R.string.GetCustomer);
        Log.v("#####",url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // Unlike the history request, oxdisno falls back to customer_teldebex_login whenever
            // no merchant_id is stored, without checking customer_id.
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("merchant_teldebex"));
            } else {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            }
            jsonObject.put("offset",offset+"");
            if(pref.get("keyword").equals(""))
            {
                jsonObject.put("keyword","");
            }
            else
            {
                jsonObject.put("keyword",pref.get("keyword"));
            }
            jsonmain.put("oxdisplus", jsonObject);
            Log.v("######", String.valueOf(jsonmain));
        }  catch (JSONException e) {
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
    /**
     * Appends one page of customers and updates offset. Any resMessage other than "0" counts as
     * success, and the "response" text is shown as a toast for each such page.
     */
    private void parseJsonCustomer(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                if(!res_code.equals("0")) {
                    offset=reply.getString("offset");
                    JSONArray data_array = reply.getJSONArray("CustomerData");
                    Toast.makeText(getContext(), res_msg, Toast.LENGTH_SHORT).show();
                    for (int i = 0; i < data_array.length(); i++) {
                        // As in parseJson, a missing key throws JSONException, which the handler
                        // below reports in a toast.
                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", block_object.get("id").toString());
                        map.put("name", block_object.get("name").toString());
                        map.put("gaurdian_name", block_object.get("gaurdian_name").toString());
                        map.put("dob", block_object.get("dob").toString());
                        map.put("mobile", block_object.get("mobile").toString());
                        map.put("address", block_object.get("address").toString());
                        map.put("email", block_object.get("email").toString());
                        map.put("add_date", block_object.get("add_date").toString());
                        // The customer number is stored under both "customer_teldebex_no" and
                        // "customer_oxdisno"; the item click reads the second.
                        map.put("customer_teldebex_no", block_object.get("customer_oxdisno").toString());
                        map.put("image", block_object.get("image").toString());
                        map.put("state_id", block_object.get("state_id").toString());
                        map.put("city_id", block_object.get("city_id").toString());
                        map.put("area_id", block_object.get("area_id").toString());
                        map.put("customer_oxdisno",block_object.get("customer_oxdisno").toString());
                        map.put("add_date",block_object.get("add_date").toString()
                        );
                        customerList.add(map);
                    }
                    // Only the page just appended is reversed. For example, page one [a,b] becomes
                    // [b,a]; page two [c,d] is appended and reversed to give [b,a,d,c].
                    Collections.reverse(customerList.subList(customerList.size() - data_array.length(), customerList.size()));
                    if (set==0){
                        customerListAdapter = new CustomerListAdapter(getContext(), customerList);
                        lv.setAdapter(customerListAdapter);
                        set++;
                    }
                    else {
                        customerListAdapter.notifyDataSetChanged();
                    }
                } else if (set != 0) {
                    customerListAdapter.notifyDataSetChanged();
                }
            } else {
                // A reply without "oxdisplus" gets only this toast; rows and offset are unchanged.
                Toast.makeText(getContext(), "No data found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }
    /**
     * Builds the merchant search body from the stored state, city, location and category filters
     * plus keyword and offset, then posts it; the reply goes to parseJsonMerchant. No oxdisno is
     * sent.
     */
    public void Hit_Merchant_List_Api() {
        String url= Utils.getCompleteApiUrl(getActivity(),R.string.GetMerchants);
        Log.v("#####",url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // A filter still holding its spinner placeholder, such as "Select State", is sent as
            // an empty string; any other stored value is sent as it is.
            if(pref.get("state_id").equals("Select State"))
            {
                jsonObject.put("state_id","");
            }
            else {
                jsonObject.put("state_id",pref.get("state_id"));
            }
            if(pref.get("city_id").equals("Select City"))
            {
                jsonObject.put("city_id","");
            }
            else {
                jsonObject.put("city_id",pref.get("city_id"));
            }
            if(pref.get("location_id").equals("Select Location"))
            {
                jsonObject.put("area_id","");
            }
            else {
                // The stored location_id is sent under the name area_id.
                jsonObject.put("area_id",pref.get("location_id"));
            }
            if(pref.get("category_id").equals("Select Category"))
            {
                jsonObject.put("category_id","");
            }
            else {
                jsonObject.put("category_id",pref.get("category_id"));
            }
            if(pref.get("keyword").equals(""))
            {
                jsonObject.put("keyword","");
            }
            else
            {
                jsonObject.put("keyword",pref.get("keyword"));
            }
            jsonObject.put("offset",offset+"");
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
                            parseJsonMerchant(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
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

    /**
     * Appends one page of merchants when resMessage is "1" and stores the returned offset; any
     * other code shows a toast and only refreshes an existing adapter.
     */
    private void parseJsonMerchant(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                if(res_code.equals("1")) {
                    offset=reply.getString("offset");
                    JSONArray data_array = reply.getJSONArray("MerchantData");
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // Keys are renamed for the adapter and detail screen: mobile becomes
                        // "contact_number", discount "discount_percent", web_url "website" and
                        // first_image "image".
                        map.put("id", block_object.get("id").toString());
                        map.put("store_name", block_object.get("store_name").toString());
                        map.put("category_id", block_object.get("category_id").toString());
                        map.put("contact_number", block_object.get("mobile").toString());
                        map.put("discount_percent", block_object.get("discount").toString());
                        map.put("address", block_object.get("address").toString());
                        map.put("city_id", block_object.get("city_id").toString());
                        map.put("area_id", block_object.get("area_id").toString());
                        map.put("state_id", block_object.get("state_id").toString());
                        map.put("email", block_object.get("email").toString());
                        map.put("zipcode", block_object.get("zipcode").toString());
                        map.put("teldebex_no", block_object.get("teldebex_no").toString());
                        map.put("name", block_object.get("name").toString());
                        map.put("description", block_object.get("description").toString());
                        map.put("add_date",block_object.get("add_date").toString());
                        map.put("website",block_object.get("web_url").toString());
                        map.put("image",block_object.get("first_image").toString());
                        // "image" may come as a single object or as an array
                        Object json = new JSONTokener(block_object.get("image").toString()).nextValue();
                        if (json instanceof JSONObject){
                            map.put("imagelist",block_object.get("image").toString());
                        } else if (json instanceof JSONArray){
                            map.put("imagelist",String.valueOf(block_object.getJSONArray("image")));
                        }

                        merchantDetail.add(map);
                    }
                    // The first page creates MerchantListAdapter over merchantDetail and
                    // imageDetail; later pages notify the same adapter.
                    if (set==0){
                        merchantListAdapter = new MerchantListAdapter(getActivity(), merchantDetail,imageDetail);
                        lv.setAdapter(merchantListAdapter);
                        set++;
                    }
                    else {
                        merchantListAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(getContext(), "No Result Found ! ", Toast.LENGTH_SHORT).show();
                    if (set != 0) {
                        merchantListAdapter.notifyDataSetChanged();
                    }
                }

            }
        } catch (JSONException e) {
            // Unlike the other parse methods, a JSONException here is only logged, with no toast.
            e.printStackTrace();
            Log.v("123456",e.getMessage());
        }
        loader.cancel();
    }
    /**
     * Builds the coupon search body and posts it; the reply goes to parseJsonCoupon.
     */
    public void Hit_Coupon_Api() {
        String url= Utils.getCompleteApiUrl(getContext(),R.string.GetCoupons);
        Log.v("######",url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // oxdisno follows the history request's choice of merchant or customer number, but is
            // sent as an empty string when neither id is stored.
            if(!pref.get("merchant_id").equals("")) {
                jsonObject.put("oxdisno",pref.get("merchant_teldebex"));
            } else if(! pref.get("customer_id").equals("")) {
                jsonObject.put("oxdisno",pref.get("customer_teldebex_login"));
            } else {
                jsonObject.put("oxdisno","");
            }
            // Coupon filters use their own preference keys; a spinner placeholder or an empty
            // value both send an empty string.
            if((pref.get("coupon_state").equals("Select State")) || pref.get("coupon_state").equals(""))
            {
                jsonObject.put("state_id","");

            }
            else
            {
                jsonObject.put("state_id",pref.get("coupon_state"));
            }
            if((pref.get("coupon_city").equals("Select City")) || pref.get("coupon_city").equals(""))
            {
                jsonObject.put("city_id","");

            }
            else
            {
                jsonObject.put("city_id",pref.get("coupon_city"));
            }
            if((pref.get("coupon_location").equals("Select Location")) || pref.get("coupon_location").equals(""))
            {
                jsonObject.put("area_id","");

            }
            else
            {
                jsonObject.put("area_id",pref.get("coupon_location"));
            }
            if((pref.get("coupon_category").equals("Select Category")) || pref.get("coupon_category").equals(""))
            {
                jsonObject.put("category_id","");
            }
            else
            {
                jsonObject.put("category_id",pref.get("coupon_category"));
            }
            jsonObject.put("offset",offset+"");
            if(pref.get("keyword").equals(""))
            {
                jsonObject.put("keyword","");
            }
            else
            {
                jsonObject.put("keyword",pref.get("keyword"));
            }
            jsonmain.put("oxdisplus", jsonObject);
            Log.v("######", String.valueOf(jsonmain));
        }  catch (JSONException e) {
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
                            parseJsonCoupon(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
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
    /**
     * Appends one page of coupons in server order. The offset is read before resMessage is
     * checked, so even a non-"1" reply replaces it, and a reply missing "offset" goes straight to
     * the error toast without touching the list.
     */
    private void parseJsonCoupon(JSONObject response) {
        Log.v("responseCoupons", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                offset=reply.getString("offset");
                if(res_code.equals("1")) {
                    JSONArray data_array = reply.getJSONArray("CouponsData");
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();

                        // coupon_name is stored as "name", the key the coupon detail reads; every
                        // other field keeps its server name.
                        map.put("id",object.get("id").toString());
                        map.put("description",object.get("description").toString());
                        map.put("add_date", object.get("add_date").toString());
                        map.put("image",object.get("image").toString());
                        map.put("logo",object.get("logo").toString());
                        map.put("category",object.get("category").toString());
                        map.put("store_name",object.get("store_name").toString());
                        map.put("name",object.get("coupon_name").toString());
                        map.put("min_billing",object.get("min_billing").toString());
                        map.put("address",object.get("address").toString());
                        map.put("mobile",object.get("mobile").toString());
                        map.put("worth_value",object.get("worth_value").toString());
                        map.put("state_id",object.get("state_id").toString());
                        map.put("city_id",object.get("city_id").toString());
                        map.put("area_id",object.get("area_id").toString());
                        map.put("teldebex_no",object.get("teldebex_no").toString());
                        map.put("coupon_status",object.get("coupon_status").toString());
                        Log.e("logo******",object.getString("logo"));
                        coupons.add(map);
                    }
                    // Same adapter rule as the other lists: created on the first page, then only
                    // notified.
                    if(set==0) {
                        adapter = new CouponsAdapter(getActivity(), coupons);
                        lv.setAdapter(adapter);
                        set++;
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (set != 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }
    /**
     * Stores the query as "keyword" and commits it before the request, because each Hit_ method
     * reads the keyword from preferences rather than from a parameter. The list for the status is
     * then cleared and offset reset so the results start from the first page.
     */
    @Override
    public boolean onQueryTextSubmit(String search) {
        pref.set("keyword",search);
        pref.commit();
        if(status.equals("1")) {
            if (Utils.isNetworkConnectedMainThred(getContext())) {
                loader.show();
                loader.setCancelable(false);
                offset="0";
                history.clear();
                emptied(paymentHistoryAdapter);
                Hit_History_Api();
            } else {
                Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } else if(status.equals("2")) {
            if (Utils.isNetworkConnectedMainThred(getContext())) {
                loader.show();
                loader.setCancelable(false);
                loader.setCanceledOnTouchOutside(false);
                offset="0";
                customerList.clear();
                emptied(customerListAdapter);
                hit_customer_list_api();
            } else {
                Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        } else if(status.equals("3")){
            if (Utils.isNetworkConnectedMainThred(getContext())) {
                loader.show();
                loader.setCancelable(false);
                loader.setCanceledOnTouchOutside(false);
                merchantDetail.clear();
                emptied(merchantListAdapter);
                offset="0";
                Hit_Merchant_List_Api();
            } else {
                Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        } else if(status.equals("4")) {
            if (Utils.isNetworkConnectedMainThred(getContext())) {
                loader.show();
                loader.setCancelable(false);
                loader.setCanceledOnTouchOutside(false);
                coupons.clear();
                emptied(adapter);
                offset="0";
                Hit_Coupon_Api();
            } else {
                Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }
        // Returning false lets the SearchView carry out its default submit handling as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case  R.id.rlBack:
                if(status.equals("2")) {
                    loadFragment(new Customer_list());
                } else if (status.equals("3")) {
                    loadFragment(new MerchantDetailFragment());
                } else if (status.equals("4")) {
                    loadFragment(new CouponsList());
                } else {
                    Intent i = new Intent(getContext(),PaymentHistory.class);
                    startActivity(i);
                }
                break;
        }
    }
}
