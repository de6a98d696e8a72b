/*
 * Shared base for request list screens. A subclass fixes the layout, list endpoint, JSON array
 * key, per-row field names and action endpoint, and supplies the row adapter. Creating the view
 * fetches the list, and each reply refills requestList and sets a new adapter. action() posts an
 * id and status, and its reply triggers a new fetch, so the screen shows the server's list after
 * each accept or reject. The first load and swipe refresh both go through loadList, which shows
 * the blocking loader and sends a request only when the device is online.
 */
package code.common;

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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import code.Payment.WalletFragment;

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
 * A merchant's incoming requests, listed from one endpoint with accept ("2") and reject ("3")
 * sent to another; the list is reloaded after each action. Back returns to the wallet.
 */
public abstract class RequestListFragment extends Fragment {
    View rootView;
    public ListView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    CustomLoader loader;
    Preferences pref;
    /**
     * Each row maps every name in keys to its value as a String. The list object is created once
     * in initialise and is then cleared and refilled, so adapters that hold it keep seeing current
     * rows.
     */
    protected ArrayList<HashMap<String, String>> requestList;
    /**
     * The layout must contain R.id.listview and R.id.simpleSwipeRefreshLayout, because initialise
     * looks both up.
     */
    private final int layout, listEndpoint, actionEndpoint;
    private final String arrayKey;
    private final String[] keys;

    /**
     * The reply of listEndpoint holds arrayKey[{keys...}]; actionEndpoint takes {"id", "status"}.
     */
    protected RequestListFragment(int layout, int listEndpoint, String arrayKey, String[] keys, int actionEndpoint) {
        this.layout = layout;
        this.listEndpoint = listEndpoint;
        this.arrayKey = arrayKey;
        this.keys = keys;
        this.actionEndpoint = actionEndpoint;
    }

    /** The row adapter over requestList, whose accept and reject call action. */
    protected abstract BaseAdapter adapter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(layout, container, false);
        // Focus in touch mode lets the root view receive the Back key handled below.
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
        // Must run before loadList, which uses the loader, while the request uses pref and
        // requestList.
        initialise();
        loadList();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once; the loader dialog shows the progress instead.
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
        requestList = new ArrayList<>();
    }

    private void loadList() {
        // When offline, only a toast appears and the list keeps its earlier rows.
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            hit_request_api();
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

    public void hit_request_api() {
        String url = Utils.getCompleteApiUrl(getActivity(), listEndpoint);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // The merchant's number is used when a merchant_id is stored; otherwise the customer
            // login number is used.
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
                        // The loader is cancelled inside parseJsonRequests, after the adapter is
                        // set.
                        parseJsonRequests(response);
                    }

                    @Override
                    public void onError(ANError error) {
                        // On an error the list and adapter stay as they were.
                        loader.cancel();
                        Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                    }
                });
    }

    private void parseJsonRequests(JSONObject response) {
        Log.v("response", response.toString());
        // Clearing first means a reply whose resMessage is not "1" leaves an empty list, while a
        // JSONException partway through keeps the rows read before it.
        requestList.clear();
        try {
            JSONObject request = response.getJSONObject("oxdisplus");
            String res_code = request.getString("resMessage");
            String res_msg = request.getString("response");
            if (res_code.equals("1")) {
                JSONArray data_array = request.getJSONArray(arrayKey);
                for (int i = 0; i < data_array.length(); i++) {
                    JSONObject block_object = data_array.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    for (String key : keys) {
                        // get throws JSONException when an element lacks a key, which ends the
                        // loop for the remaining elements; toString turns a number 250 into "250".
                        map.put(key, block_object.get(key).toString());
                    }
                    requestList.add(map);
                }
            } else {
                Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new adapter is set after every reply, including failures, so the ListView matches the
        // cleared or refilled list.
        listView.setAdapter(adapter());
        loader.cancel();
    }

    /**
     * Called by subclass adapters with a row's id. When offline nothing is sent and the row stays
     * as it is.
     */
    protected void action(String id, String status) {
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            hit_action_api(id, status);
        } else {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts {"oxdisplus": {"id", "status"}}: "2" accepts and "3" rejects the request.
     */
    public void hit_action_api(String id, String status) {
        String url = Utils.getCompleteApiUrl(getActivity(), actionEndpoint);
        Log.v("#####", url);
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
                        // The loader closes here, and loadList opens it again for the fetch that
                        // follows.
                        loader.cancel();
                        try {
                            JSONObject action = response.getJSONObject("oxdisplus");
                            Toast.makeText(getActivity(), action.getString("response"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The reload runs even when the reply cannot be parsed, so the list again
                        // shows what the server holds after the action.
                        loadList();
                    }

                    @Override
                    public void onError(ANError error) {
                        // On an error no reload happens, and the row stays listed.
                        loader.cancel();
                        Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                    }
                });
    }
}
