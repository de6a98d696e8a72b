/*
 * Lists coupons fetched from the server in pages, filtered by the location, category and keyword
 * saved in preferences. onCreateView sets up the back key, pull-to-refresh, scroll-to-bottom
 * paging and row clicks, then Hit_Coupon_Api sends the first request with offset "0". parseJson
 * appends each page to coupons, stores the server's offset for the next request, and creates the
 * CouponsAdapter on the first page only, notifying it after that. Refresh clears coupons and
 * resets offset, and a row click passes that coupon's fields to CouponDetail.
 */
package code.Coupons;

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

import code.Filter.Coupon_Filter;
import code.Payment.SearchFragment;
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

public class CouponsList extends Fragment implements View.OnClickListener {
    ListView lv;
    RelativeLayout rlSearch;
    TextView tvCoupon, tvDataNotFOund;
    Typeface typeface;
    ImageView ivFilter;
    CouponsAdapter adapter;
    View rootView;
    ArrayList<HashMap<String, String>> coupons;
    /**
     * Row total at the last time the bottom was reached, so each total triggers at most one page
     * request.
     */
    int preLast;
    CouponsList context;
    String city, category, state, location;
    Preferences pref;
    CustomLoader loader;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Offset sent with each request. "0" asks for the first page, and parseJson replaces it with
     * the server's value.
     */
    String offset = "0";
    /**
     * Paging gate checked by the scroll listener. This class never changes it from 1, so paging
     * stays allowed.
     */
    int from = 1;
    /**
     * Stays 0 until the first page creates the adapter, then becomes 1. Later pages only notify
     * the existing adapter.
     */
    int set=0;


    public CouponsList() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_coupons_list, container, false);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Back replaces this screen with GiftVoucher in the frame and returns
                            // true to consume the event.
                            loadFragment(new GiftVoucher());
                            return true;

                    }
                }
                return false;
            }
        });
        initialise();
        lv.setSmoothScrollbarEnabled(true);
        context = this;
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            // The loader is not cancelable, so it stays until parseJson or onError cancels it.
            loader.setCancelable(false);
            coupons.clear();
            Hit_Coupon_Api();

        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner stops at once, and the full-screen loader shows
                        // progress instead.
                        swipeRefreshLayout.setRefreshing(false);

                        if (Utils.isNetworkConnectedMainThred(getActivity())) {
                            loader.show();
                            loader.setCancelable(false);
                            loader.setCanceledOnTouchOutside(false);
                            // Rows are cleared and the adapter notified before the request so the
                            // old rows disappear. Resetting offset to "0" makes the request fetch
                            // the first page again.
                            coupons.clear();
                            // adapter is still null when no page has loaded yet.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            offset = "0";
                            // set is already 1 after the first load, so the refreshed page reaches
                            // the screen through notifyDataSetChanged on the same adapter.
                            Hit_Coupon_Api();
                        } else {

                            Toast.makeText(getActivity(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("hashList", "onScrollStateChanged");
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.e("hashList", "onScroll");
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) { //to avoid multiple calls for last item
                        Log.e("Last", "Last  XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX ");
                        preLast = lastItem;
                        // Paging needs more than 3 visible rows, so a list of 3 or fewer rows
                        // never asks for more. Example: with 10 rows, 6 of them visible and first
                        // visible row 4, lastItem is 10, which equals the total, so a page is
                        // requested.
                        if (visibleItemCount > 3) {
                            if (from == 1) {
                                callNewPage();
                            }
                        }

                    }
                }
            }

        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's map is copied into the bundle for CouponDetail. area, state and
                // city come from the *_id entries. "discount" is never filled by parseJson, so it
                // is passed as null.
                CouponDetail fh = new CouponDetail();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("name", coupons.get(position).get("name"));
                bundle.putString("id", coupons.get(position).get("id"));
                bundle.putString("discount", coupons.get(position).get("discount"));
                bundle.putString("image", coupons.get(position).get("image"));
                bundle.putString("description", coupons.get(position).get("description"));
                bundle.putString("store_name", coupons.get(position).get("store_name"));
                bundle.putString("category", coupons.get(position).get("category"));
                bundle.putString("min_billing", coupons.get(position).get("min_billing"));
                bundle.putString("mobile", coupons.get(position).get("mobile"));
                bundle.putString("worth_value", coupons.get(position).get("worth_value"));
                bundle.putString("address", coupons.get(position).get("address"));
                bundle.putString("area", coupons.get(position).get("area_id"));
                bundle.putString("state", coupons.get(position).get("state_id"));
                bundle.putString("city", coupons.get(position).get("city_id"));
                bundle.putString("teldebex_no",coupons.get(position).get("teldebex_no"));
                bundle.putString("coupon_status",coupons.get(position).get("coupon_status"));
                Log.e("ocdis",coupons.get(position).get("teldebex_no"));
                fh.setArguments(bundle);
                fragmentTransaction.replace(R.id.frame, fh);
                // The detail screen replaces this list in the frame, with no back-stack entry.
                fragmentTransaction.commit();


            }
        });


        return rootView;

    }

    /**
     * Requests the next page using the offset stored from the last response.
     */
    protected void callNewPage() {
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            Hit_Coupon_Api();
        } else {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    public void initialise() {
        rlSearch = (RelativeLayout) rootView.findViewById(R.id.rlSearch);
        lv = (ListView) rootView.findViewById(R.id.listview);
        // Preferences hold the filter values and login entries that Hit_Coupon_Api reads.
        pref = new Preferences(getActivity());
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        coupons = new ArrayList<>();
        ivFilter = (ImageView) rootView.findViewById(R.id.ivFilter);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.simpleSwipeRefreshLayout);
        tvCoupon = (TextView) rootView.findViewById(R.id.tvCoupons);
        tvDataNotFOund = (TextView) rootView.findViewById(R.id.tvNotFound);
        typeface = Typeface.createFromAsset(getContext().getAssets(),
                "Calibri.ttf");
        tvDataNotFOund.setTypeface(typeface);
        tvCoupon.setTypeface(typeface);
        // Both clicks are routed through onClick by view id.
        ivFilter.setOnClickListener(this);
        rlSearch.setOnClickListener(this);

    }

    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }


    public void Hit_Coupon_Api() {
        String url = Utils.getCompleteApiUrl(getContext(), R.string.GetCoupons);
        Log.v("######", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // The account field comes from the merchant entry when merchant_id is set, otherwise
            // from the customer login entry when customer_id is set, otherwise it is empty. A
            // merchant login therefore takes precedence.
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("merchant_teldebex"));
            } else if (!pref.get("customer_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            } else {
                jsonObject.put("oxdisno", "");
            }
            // Each filter sends "" when its preference is empty or still holds its placeholder
            // text. For example, coupon_state "Select State" sends state_id "", while a chosen
            // value is sent as stored.
            if (pref.get("coupon_state").equals("Select State") || pref.get("coupon_state").equals("")) {
                jsonObject.put("state_id", "");
            }else{
                jsonObject.put("state_id", pref.get("coupon_state"));
            }
            if (pref.get("coupon_city").equals("Select City") || pref.get("coupon_city").equals("")) {
                jsonObject.put("city_id", "");
            }
            else{
                jsonObject.put("city_id", pref.get("coupon_city"));

            }
            if (pref.get("coupon_location").equals("Select Location") || pref.get("coupon_location").equals("")) {
                jsonObject.put("area_id", "");
            }
            else{
                jsonObject.put("area_id", pref.get("coupon_location"));
            }

            if (pref.get("coupon_category").equals("Select Category") || pref.get("coupon_category").equals("")) {
                jsonObject.put("category_id", "");
            }
            else{
                jsonObject.put("category_id",pref.get("coupon_category"));
            }




            // offset is "0" on the first load and after a refresh, otherwise the value from the
            // last response.
            jsonObject.put("offset", offset);
            // The keyword is sent as stored, and is empty when no search term was saved.
            if(pref.get("keyword").equals("")){
                jsonObject.put("keyword", "");
            }
            else{
                jsonObject.put("keyword", pref.get("keyword"));
            }

            // The fields are wrapped under the same outer key that parseJson expects in the reply.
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
                        // Exceptions other than JSONException from parsing end here with the
                        // loader closed, so the callback never throws.
                        try{
                            parseJson(response);
                        }catch (Exception e){
                            loader.cancel();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        if (error.getErrorCode() != 0) {
                            loader.cancel();
                            Log.v("tyu", String.valueOf(error.getMessage()));
                            // received error from server
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            loader.cancel();
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });
    }

    private void parseJson(JSONObject response) {

        JSONObject reply = null;
        Log.v("responseCoupons", response.toString());
        try {
            if (response.has("oxdisplus")) {
                reply = response.getJSONObject("oxdisplus");
                // The success flag is read from resMessage and must equal "1". Any other value
                // adds no rows.
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                // offset is stored before the check, so the next page request uses it even when no
                // rows came back.
                offset = reply.getString("offset");
                if (res_code.equals("1")) {
                    JSONArray data_array = reply.getJSONArray("CouponsData");
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // get throws when a key is missing, which ends the loop with the earlier
                        // rows of this page added but the adapter not refreshed. A JSON null
                        // becomes the string "null".
                        map.put("id", object.get("id").toString());
                        map.put("description", object.get("description").toString());
                        map.put("add_date", object.get("add_date").toString());
                        map.put("image", object.get("image").toString());
                        map.put("logo", object.get("logo").toString());
                        map.put("category", object.get("category").toString());
                        map.put("store_name", object.get("store_name").toString());
                        // coupon_name is stored as name, the key that CouponsAdapter and the click
                        // handler read.
                        map.put("name", object.get("coupon_name").toString());
                        map.put("min_billing", object.get("min_billing").toString());
                        map.put("address", object.get("address").toString());
                        map.put("mobile", object.get("mobile").toString());
                        map.put("worth_value", object.get("worth_value").toString());
                        map.put("state_id", object.get("state_id").toString());
                        map.put("city_id", object.get("city_id").toString());
                        map.put("area_id", object.get("area_id").toString());
                        map.put("teldebex_no", object.get("teldebex_no").toString());
                        map.put("coupon_status", object.get("coupon_status").toString());

                        Log.e("logo******", object.getString("logo"));

                        coupons.add(map);

                    }

                    // The first successful page attaches the adapter to the list. Every later
                    // page, including one after a refresh, only notifies it.
                    if(set==0) {
                        adapter = new CouponsAdapter(getActivity(), coupons);
                        lv.setAdapter(adapter);
                        set++;
                    }
                else{
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON errors are shown to the user as a toast with the exception message.
            Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs after success, after a reply without the outer key, and after a JSONException.
        // Other exceptions skip it and reach the catch in onResponse, which also cancels the
        // loader.
        loader.cancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivFilter:
                // Opens Coupon_Filter as a separate activity. This fragment sends no request here,
                // so changed filter preferences take effect only on its next request.
                Intent i = new Intent(getContext(), Coupon_Filter.class);
                startActivity(i);
                break;
            case R.id.rlSearch:
                SearchFragment ldf = new SearchFragment();
                Bundle args = new Bundle();
                // SearchFragment receives status "4" as a string argument, and the frame is
                // replaced without a back-stack entry.
                args.putString("status", "4");
                ldf.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.frame, ldf).commit();
                break;
            default:
                break;


        }
    }


}
