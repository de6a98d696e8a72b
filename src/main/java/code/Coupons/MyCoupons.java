package code.Coupons;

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
import android.widget.ListView;
import android.widget.Toast;

import code.Payment.WalletFragment;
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
 * The coupon requests that customers sent to this merchant (GetCouponRequest), with accept and
 * reject (CouponRequestAction); the list is reloaded after each action.
 */
public class MyCoupons extends Fragment {
    View rootView;
    ListView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    CustomLoader loader;
    Preferences pref;
    ArrayList<HashMap<String, String>> couponList;
    MyCouponAdapter myCouponAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_coupons, container, false);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    loadFragment(new WalletFragment());
                    return true;
                }
                return false;
            }
        });
        initialise();
        loadList();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                loadList();
            }
        });
        return rootView;
    }

    public void initialise() {
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        pref = new Preferences(getActivity());
        listView = (ListView) rootView.findViewById(R.id.listview);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.simpleSwipeRefreshLayout);
        couponList = new ArrayList<>();
    }

    private void loadList() {
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            hit_coupon_request_api();
        } else {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }

    public void hit_coupon_request_api() {
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.GetCouponRequest);
        Log.v("GetCouponRequest", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("merchant_teldebex"));
            } else {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            }
            jsonmain.put("oxdisplus", jsonObject);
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
                        parseJsonCoupons(response);
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                    }
                });
    }

    private void parseJsonCoupons(JSONObject response) {
        Log.v("responseCouponRequest", response.toString());
        couponList.clear();
        try {
            JSONObject coupon = response.getJSONObject("oxdisplus");
            String res_code = coupon.getString("resMessage");
            String res_msg = coupon.getString("response");
            if (res_code.equals("1")) {
                JSONArray data_array = coupon.getJSONArray("CouponRequest");
                for (int i = 0; i < data_array.length(); i++) {
                    JSONObject block_object = data_array.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", block_object.get("id").toString());
                    map.put("customer_name", block_object.get("customer_name").toString());
                    map.put("customer_oxdisno", block_object.get("customer_oxdisno").toString());
                    map.put("mobile", block_object.get("mobile").toString());
                    map.put("description", block_object.get("description").toString());
                    map.put("worth_value", block_object.get("worth_value").toString());
                    map.put("city_id", block_object.get("city_id").toString());
                    map.put("state_id", block_object.get("state_id").toString());
                    map.put("status", block_object.get("status").toString());
                    map.put("image", block_object.get("image").toString());
                    map.put("add_date", block_object.get("add_date").toString());
                    couponList.add(map);
                }
            } else {
                Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        myCouponAdapter = new MyCouponAdapter(getActivity(), couponList) {
            @Override
            protected void onAcceptClick(View view, String id) {
                action(id, "2");
            }

            @Override
            protected void onRejectClick(View view, String id) {
                action(id, "3");
            }
        };
        listView.setAdapter(myCouponAdapter);
        loader.cancel();
    }

    private void action(String id, String status) {
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            hit_coupon_action_api(id, status);
        } else {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts {"oxdisplus": {"id", "status"}}: "2" accepts and "3" rejects the request.
     */
    public void hit_coupon_action_api(String id, String status) {
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.CouponRequestAction);
        Log.v("CouponRequestAction", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("status", status);
            jsonmain.put("oxdisplus", jsonObject);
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
                        loader.cancel();
                        try {
                            JSONObject action = response.getJSONObject("oxdisplus");
                            Toast.makeText(getActivity(), action.getString("response"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loadList();
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                    }
                });
    }
}
