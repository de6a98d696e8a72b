package code.MerchantLogin;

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
 * The payments sent to this merchant (GetPaymentRequest), with accept and reject
 * (PaymentRequestAction); the list is reloaded after each action.
 */
public class MerchantAcceptPayment extends Fragment {
    View rootView;
    ListView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    CustomLoader loader;
    Preferences pref;
    ArrayList<HashMap<String, String>> paymentList;
    AcceptPaymentAdapter acceptPaymentAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.merchant_accept_payment, container, false);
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
        paymentList = new ArrayList<>();
    }

    private void loadList() {
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            hit_payment_request_api();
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

    public void hit_payment_request_api() {
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.GetPaymentRequest);
        Log.v("GetPaymentRequest", url);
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
                        parseJsonPayments(response);
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                    }
                });
    }

    private void parseJsonPayments(JSONObject response) {
        Log.v("responseGetPaymentRequest", response.toString());
        paymentList.clear();
        try {
            JSONObject payment = response.getJSONObject("oxdisplus");
            String res_code = payment.getString("resMessage");
            String res_msg = payment.getString("response");
            if (res_code.equals("1")) {
                JSONArray data_array = payment.getJSONArray("PaymentRequest");
                for (int i = 0; i < data_array.length(); i++) {
                    JSONObject block_object = data_array.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", block_object.get("id").toString());
                    map.put("name", block_object.get("name").toString());
                    map.put("senderTeldebex", block_object.get("senderTeldebex").toString());
                    map.put("payable_value", block_object.get("payable_value").toString());
                    map.put("city_id", block_object.get("city_id").toString());
                    map.put("state_id", block_object.get("state_id").toString());
                    map.put("status", block_object.get("status").toString());
                    map.put("add_date", block_object.get("add_date").toString());
                    paymentList.add(map);
                }
            } else {
                Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        acceptPaymentAdapter = new AcceptPaymentAdapter(getActivity(), paymentList) {
            @Override
            protected void onAcceptClick(View view, String position) {
                action(paymentList.get(Integer.parseInt(position)).get("id"), "2");
            }

            @Override
            protected void onRejectClick(View view, String position) {
                action(paymentList.get(Integer.parseInt(position)).get("id"), "3");
            }
        };
        listView.setAdapter(acceptPaymentAdapter);
        loader.cancel();
    }

    private void action(String id, String status) {
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            hit_payment_action_api(id, status);
        } else {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts {"oxdisplus": {"id", "status"}}: "2" accepts and "3" rejects (refunds) the payment.
     */
    public void hit_payment_action_api(String id, String status) {
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.PaymentRequestAction);
        Log.v("PaymentRequestAction", url);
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
