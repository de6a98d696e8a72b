/*
 * Shows a paged list of customers fetched from a JSON API inside a Fragment. onCreateView wires
 * the views, clears the stored search keyword and requests the first page. hit_customer_list_api
 * posts the account number, the current offset and the keyword. parseJsonCustomer then appends
 * each returned customer to customerList, stores the server's next offset and adds the reply's
 * count to a running total. Scrolling to the bottom requests the next page from the stored offset,
 * pull-to-refresh resets the paging state before requesting again, and tapping a row opens a
 * detail screen with that row's fields. The back key, search and a successful registration each
 * replace the fragment shown in R.id.frame.
 */
package code.Customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.Payment.SearchFragment;
import code.common.CustomLoader;
import code.common.Preferences;
import code.common.Utils;
import code.main.Home;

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

public class Customer_list extends Fragment implements View.OnClickListener {
    ListView listView;
    ImageView ivAdd;
    TextView tvNotFound, tvCustomer, tvCustomerTotal;
    Typeface typeface;
    View view;
    /**
     * Backing list for the adapter, with one map of string fields per customer; pages are appended
     * to it and it is cleared on refresh.
     */
    ArrayList<HashMap<String, String>> customerList;
    ArrayList<HashMap<String, String>> customer;
    CustomerListAdapter customerListAdapter;
    RelativeLayout rlSearch;
    /**
     * Paging cursor sent with each request and replaced by the "offset" value of each reply, so
     * the next request continues where the last one ended.
     */
    String offset = "0";
    /**
     * Running count shown in tvCustomerTotal; each reply's TotalCustomer is added to it, for
     * example "0" plus 12 gives "12", and the next reply adds to that.
     */
    String total = "0";
    Preferences pref;
    CustomLoader loader;
    /**
     * Stays 0 until the adapter is first created, then becomes nonzero so later pages only notify
     * the existing adapter.
     */
    int set = 0;
    /**
     * Gates callNewPage from the scroll listener; paging happens only while it is 1, and nothing
     * here changes it.
     */
    int from = 1;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * End position for which a page was last requested, so repeated onScroll calls at the same
     * bottom position fire only one request.
     */
    int preLast;
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.customer_list, container, false);
        // The root view must be focusable and focused to receive the key events that the listener
        // below handles.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press replaces the fragment with Home
                // once rather than again on key up; returning true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            loadFragment(new Home());
                            return true;
                    }
                }
                return false;
            }
        });
        listView = (ListView) rootView.findViewById(R.id.listview);
        ivAdd = (ImageView) rootView.findViewById(R.id.ivAdd);
        tvNotFound = (TextView) rootView.findViewById(R.id.tvNotFound);
        tvCustomer = (TextView) rootView.findViewById(R.id.tvCustomer);
        tvCustomerTotal = (TextView) rootView.findViewById(R.id.tvTotal);
        view = (View) rootView.findViewById(R.id.view);
        typeface = Typeface.createFromAsset(getContext().getAssets(), "Calibri.ttf");
        customerList = new ArrayList<>();
        customer = new ArrayList<>();
        rlSearch = (RelativeLayout) rootView.findViewById(R.id.rlSearch);

        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        pref = new Preferences(getActivity());

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.simpleSwipeRefreshLayout);

        // The request reads "keyword" from preferences, so resetting it here makes this screen
        // load the unfiltered list.
        pref.set("keyword", "");
        pref.commit();
        listView.setSmoothScrollbarEnabled(true);
        ivAdd.setOnClickListener(this);
        rlSearch.setOnClickListener(this);

        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            // The loader cannot be dismissed while the request runs; only the response handlers
            // cancel it.
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            customerList.clear();
            hit_customer_list_api();
        } else {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once, and the loader dialog shows progress
                // instead.
                swipeRefreshLayout.setRefreshing(false);
                if (Utils.isNetworkConnectedMainThred(getContext())) {
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);
                    // Clearing the list and zeroing offset, total and preLast restarts paging from
                    // the first page.
                    customerList.clear();
                    if (customerListAdapter != null) {
                        customerListAdapter.notifyDataSetChanged();
                    }
                    offset = "0";
                    total = "0";
                    preLast = 0;
                    hit_customer_list_api();
                } else {
                    Toast.makeText(getContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("hashList", "onScrollStateChanged");
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.e("hashList", "onScroll");
                // Load the next page once the end of the list is reached
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Example: with 20 rows and rows 15 to 19 visible, 15+5 equals 20, so preLast
                    // becomes 20 and later calls at that position skip. Once the next page grows
                    // the list to 40, the new end of 40 differs and paging can fire again.
                    if (preLast != firstVisibleItem + visibleItemCount) {
                        Log.e("Last", "Last  XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX ");
                        preLast = firstVisibleItem + visibleItemCount;
                        // A page is requested only when more than three rows are visible; with
                        // three or fewer on screen, reaching the end loads nothing.
                        if (visibleItemCount > 3) {

                            if (from == 1) {
                                Log.v("123456666", "1233232");
                                callNewPage();
                            }
                        }
                    }
                }
                // Refresh is enabled only while the first row is at the top, so a downward drag in
                // mid-list scrolls instead of refreshing.
                if (firstVisibleItem == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes customerList directly because the adapter is built on that
                // same list.
                Intent customerdetail = new Intent(getActivity(), CustomerDetail.class);
                customerdetail.putExtra("name", customerList.get(i).get("name"));
                customerdetail.putExtra("id", customerList.get(i).get("id"));
                customerdetail.putExtra("add_date", customerList.get(i).get("add_date"));
                customerdetail.putExtra("gaurdian_name", customerList.get(i).get("gaurdian_name"));
                customerdetail.putExtra("dob", customerList.get(i).get("dob"));
                customerdetail.putExtra("mobile", customerList.get(i).get("mobile"));
                customerdetail.putExtra("address", customerList.get(i).get("address"));
                customerdetail.putExtra("email", customerList.get(i).get("email"));
                customerdetail.putExtra("image", customerList.get(i).get("image"));
                // The map holds the same value under both "customer_oxdisno" and
                // "customer_teldebex_no". This extra is read from the first key.
                customerdetail.putExtra("customer_teldebex_no", customerList.get(i).get("customer_oxdisno"));
                customerdetail.putExtra("state_id", customerList.get(i).get("state_id"));
                customerdetail.putExtra("city_id", customerList.get(i).get("city_id"));
                customerdetail.putExtra("area_id", customerList.get(i).get("area_id"));
                startActivity(customerdetail);
            }
        });
        tvNotFound.setTypeface(typeface);
        tvCustomer.setTypeface(typeface);
        return rootView;
    }

    /**
     * Unlike refresh, this keeps customerList and the stored offset, so the reply is appended
     * after the rows already shown.
     */
    protected void callNewPage() {
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            hit_customer_list_api();
        } else {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivAdd:
                // Request code 1 lets onActivityResult reload this list after registration; the
                // "2" status is passed through unchanged.
                Intent customer = new Intent(getActivity(), CustomerRegistration.class);
                customer.putExtra("status", "2");
                startActivityForResult(customer, 1);
                break;
            case R.id.rlSearch:
                SearchFragment ldf = new SearchFragment();
                Bundle args = new Bundle();
                args.putString("status", "2");
                ldf.setArguments(args);
                // The search fragment replaces this one without a back stack entry.
                getFragmentManager().beginTransaction().replace(R.id.frame, ldf).commit();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK, whatever the request code, reloads through a fresh Customer_list, which
        // starts again at offset 0.
        if (resultCode == Activity.RESULT_OK) loadFragment(new Customer_list());
    }

    /**
     * Replaces whatever occupies R.id.frame; no back stack entry is added, so the back key does
     * not return to the replaced fragment.
     */
    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }

    /**
     * Posts {"oxdisplus": {"oxdisno", "offset", "keyword"}} and hands the reply to parseJsonCustomer.
     */
    public void hit_customer_list_api() {

        String url = Utils.getCompleteApiUrl(getActivity(), R.string.GetCustomer);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();


        JSONObject jsonmain = new JSONObject();
        try {
            // A non-empty merchant_id selects the merchant account number; otherwise the customer
            // login number is sent.
            if (!pref.get("merchant_id").equals("")) {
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
                        // Exceptions other than JSONException raised in parseJsonCustomer, such as
                        // a non-numeric TotalCustomer failing parseInt, end here and only cancel
                        // the loader.
                        try {
                            parseJsonCustomer(response);

                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // The loader is cancelled here because parseJsonCustomer is never reached on
                        // error.
                        loader.cancel();
                        // A nonzero code means the server answered, so the body and detail are
                        // both logged; otherwise only the detail is logged.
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
        JSONObject reply;
        try {
            // A reply without "oxdisplus" changes nothing here, and the loader is still cancelled
            // at the end.
            if (response.has("oxdisplus")) {
                reply = response.getJSONObject("oxdisplus");


                // resMessage carries the status, compared with "1" below, and response carries the
                // text shown in the toast.
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                // Offset and total are updated before the status check, so a reply with a status
                // other than "1" still moves them.
                offset = reply.getString("offset");

                total = String.valueOf(Integer.parseInt(total) + Integer.parseInt(reply.getString("TotalCustomer")));
                if (res_code.equals("1")) {
                    // total comes from String.valueOf and is never empty, so in practice only "0"
                    // hides the counter and its divider.
                    if (total.equals("") || total.equals("0") || total.isEmpty()) {
                        tvCustomerTotal.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);

                    } else {
                        tvCustomerTotal.setVisibility(View.VISIBLE);
                        view.setVisibility(View.VISIBLE);
                        tvCustomerTotal.setText("Total Customer: " + total);
                    }
                    JSONArray data_array = reply.getJSONArray("CustomerData");
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                    // Each entry is copied into a map of strings; a missing key throws
                    // JSONException, which skips the remaining entries and the adapter update
                    // below.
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
                        // The same customer_oxdisno value is stored under two keys; the item click
                        // reads it from the second.
                        map.put("customer_teldebex_no", block_object.get("customer_oxdisno").toString());
                        map.put("image", block_object.get("image").toString());
                        map.put("state_id", block_object.get("state_id").toString());
                        map.put("city_id", block_object.get("city_id").toString());
                        map.put("area_id", block_object.get("area_id").toString());
                        map.put("customer_oxdisno", block_object.get("customer_oxdisno").toString());
                        map.put("add_date", block_object.get("add_date").toString());
                        customerList.add(map);
                    }
                    // The first successful page creates the adapter on customerList. Later pages
                    // and refreshes reuse it and only notify it, which works because the list
                    // object never changes.
                    if (set == 0) {
                        customerListAdapter = new CustomerListAdapter(getActivity(), customerList);
                        listView.setAdapter(customerListAdapter);
                        set++;
                    } else {
                        customerListAdapter.notifyDataSetChanged();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after a successful parse or after a caught JSONException, so the loader is
        // cancelled in both cases.
        loader.cancel();
    }
}
