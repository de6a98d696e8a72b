/*
 * Shows a list of entries fetched from the server in pages, adding each new page as the user
 * scrolls to the bottom. onCreateView sets up the back key and the scroll listener, calls
 * initialise to build the loader, list view and backing list, then sends the first request through
 * Hit_Get_Coming_Soon_Api. Each response goes to parseJson, which stores the server's next page
 * index in pageindex and appends rows to alComingSoon, the same list the adapter reads. The scroll
 * listener calls callNewPage, which repeats the request with that stored index.
 */
package code.ComingSoon;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import code.common.CustomLoader;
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

public class ComingSoon extends Fragment {

    ListView listView;
    Context context;
    ComingSoonAdapter customAdapter;
    ArrayList<HashMap<String, String>> alComingSoon;
    CustomLoader loader;
    /**
     * Row total seen the last time the bottom was reached. It starts at 0, so the early onScroll
     * calls on an empty list (lastItem 0 of 0) do not trigger a request.
     */
    int preLast;
    public static int set=0;
    /**
     * Paging value sent with every request. It starts as "0" and is replaced by the server's
     * pageIndex after each parsed response.
     */
    String pageindex = "0";
    View rootView;
    int page_index = 1;

    public ComingSoon() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_coming_soon, container, false);

        // The root view must hold focus to receive key events, which the back-key listener below
        // depends on.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Back replaces this fragment with Home in the frame container and
                            // returns true, so the default back handling does not run.
                            loadFragment(new Home());
                            return true;

                    }
                }
                return false;
            }
        });

        initialise();


        alComingSoon.clear();

        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            // The loader is not cancelable, so it stays up until the response or error callback
            // closes it.
            loader.setCancelable(false);
            Hit_Get_Coming_Soon_Api();

        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("hashList", "onScrollStateChanged");
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.e("hashList", "onScroll");
                // Example: with 20 rows, first visible row 14 and 6 rows visible, lastItem is 20,
                // which equals the total, so the bottom has been reached.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) { //to avoid multiple calls for last item
                        Log.e("Last", "Last  XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX ");
                        // Storing the total means a new request fires only after a page has added
                        // rows. If a page adds none, the total stays at 20 and no further call is
                        // made. When every row fits on screen, the bottom counts as reached as
                        // soon as the rows are shown.
                        preLast = lastItem;
                        callNewPage();

                    }
                }
            }

        });
        return rootView;
    }
    public void initialise() {
        // Full-screen translucent theme for the loading dialog.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        listView = (ListView) rootView.findViewById(R.id.listview);
        alComingSoon = new ArrayList<>();
    }

    /**
     * Fetches the page named by the pageindex stored from the last response and shows the loader
     * until the request returns.
     */
    protected void callNewPage() {

        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            Hit_Get_Coming_Soon_Api();
        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }


    }

    private void loadFragment(Fragment frag) {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Replaces whatever fragment occupies R.id.frame, without adding a back-stack entry.
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();

    }

    private void Hit_Get_Coming_Soon_Api() {
        String url = Utils.getCompleteApiUrl(getContext(), R.string.GetAssociates);
        Log.v("Hit_Registration", url);

        // The request body is one outer object wrapping type, paging and timestamp. type is fixed
        // at 2 and timestamp is sent empty.
        JSONObject teldebex = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json.put("type", 2);
            json.put("paging", pageindex);
            json.put("timestamp", "");
            teldebex.put("teldebex", json);
            Log.v("request_registration", teldebex.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(url)
                .addJSONObjectBody(teldebex)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed before parsing, so it closes even when parsing
                        // fails or the outer key is missing.
                        loader.dismiss();
                        parseJson(response);
                        Log.v("res", response.toString());


                    }

                    @Override
                    public void onError(ANError error) {

                        // A non-zero code means the server answered with an HTTP error, which is
                        // only logged. Code 0 means no response arrived, and the library's error
                        // detail is shown as a toast.
                        if (error.getErrorCode() != 0) {
                            loader.cancel();
                            // received error from server
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            loader.cancel();
                            Toast.makeText(getContext(), error.getErrorDetail(), Toast.LENGTH_LONG).show();
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });
    }

    /**
     * Expects an "teldebex" object with res_code, res_msg and pageIndex. If any is missing, it throws
     * and nothing is added.
     */
    private void parseJson(JSONObject response) {
        Log.v("response", response.toString());
        JSONObject schooldriver = null;
        try {
            if (response.has("teldebex")) {

                schooldriver = response.getJSONObject("teldebex");
                String res = schooldriver.getString("res_code");
                String res_msg = schooldriver.getString("res_msg");
                // pageIndex is stored before res_code is checked, so a reply that is not a success
                // still changes the index used by the next request.
                pageindex = schooldriver.getString("pageIndex");
                Log.v("resMsg", res_msg.toString());
                Log.v("Arrayresponse", res.toString());
                // Only "1" appends rows. Any other code shows res_msg as a toast.
                if (res.equals("1")) {

                    JSONArray jsonArray = schooldriver.getJSONArray("associates_master");
                    // Each array element needs all five keys. A missing key throws and ends the
                    // loop, leaving the earlier elements of this page in alComingSoon without an
                    // adapter refresh.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        HashMap<String, String> user = new HashMap<>();
                        user.put("name", jsonObject.getString("name"));
                        user.put("id", jsonObject.getString("id"));
                        user.put("image", jsonObject.getString("image"));
                        user.put("status", jsonObject.getString("status"));
                        user.put("timestamp", jsonObject.getString("timestamp"));
                        alComingSoon.add(user);

                        Log.v("name", user.get("name"));
                    }
                      Log.v("alComingSoon", String.valueOf(alComingSoon));
                    // The adapter reads alComingSoon itself, so it shows every page loaded so far.
                    // It is set on the first page only; later pages keep the scroll position.
                    if (listView.getAdapter() == null) {
                        customAdapter = new ComingSoonAdapter(getContext(), alComingSoon);
                        listView.setAdapter(customAdapter);
                    } else {
                        customAdapter.notifyDataSetChanged();
                    }


                } else {
                    Toast.makeText(getContext(), res_msg, Toast.LENGTH_LONG).show();
                }

            }
        } catch (JSONException e) {
            // JSON errors are only printed. The loader was already closed in onResponse.
            e.printStackTrace();
        }
    }
}
