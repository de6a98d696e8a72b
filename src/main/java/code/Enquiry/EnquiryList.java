/*
 * Shows the user's enquiries as a list fetched from GetEnquiry and reloads it on swipe-to-refresh.
 * It moves between screens by replacing the fragment in the frame container: Back goes to Home, a
 * row goes to EnquiryDetail with its fields as arguments, and ivAdd opens the Enquiry form.
 * initialise must run before loadList, since it creates the loader, preferences and list that the
 * request and parser use. Each reply rebuilds the list and gives the ListView a new adapter.
 */
package code.Enquiry;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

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

/**
 * The user's enquiries (GetEnquiry by referal_no); a row opens EnquiryDetail and ivAdd opens the
 * Enquiry form.
 */
public class EnquiryList extends Fragment implements View.OnClickListener {
    View rootView;
    ListView listView;
    ImageView ivAdd;
    SwipeRefreshLayout swipeRefreshLayout;
    CustomLoader loader;
    Preferences pref;
    /**
     * Rows keyed id, query, answers and add_date, filled by parseJsonEnquiry and read by position
     * in the row click handler.
     */
    ArrayList<HashMap<String, String>> enquiryList;
    EnquiryAdapter enquiryAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.enquiry_list, container, false);
        // The root view takes focus so that its key listener receives the Back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only on key down, replacing this screen with Home; other keys
                // fall through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    loadFragment(new Home());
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
                // The swipe indicator is dismissed at once, and the full-screen loader shown by
                // loadList covers the wait instead.
                swipeRefreshLayout.setRefreshing(false);
                loadList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes enquiryList directly, which matches the adapter
                // because both are built from the same list in parseJsonEnquiry.
                EnquiryDetail detail = new EnquiryDetail();
                Bundle args = new Bundle();
                args.putString("query", enquiryList.get(i).get("query"));
                args.putString("answers", enquiryList.get(i).get("answers"));
                args.putString("add_date", enquiryList.get(i).get("add_date"));
                detail.setArguments(args);
                loadFragment(detail);
            }
        });
        return rootView;
    }

    public void initialise() {
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        pref = new Preferences(getActivity());
        listView = (ListView) rootView.findViewById(R.id.listview);
        ivAdd = (ImageView) rootView.findViewById(R.id.ivAdd);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.simpleSwipeRefreshLayout);
        // Created once here; parseJsonEnquiry clears and refills this same list on every load.
        enquiryList = new ArrayList<>();
        ivAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivAdd:
                loadFragment(new Enquiry());
                break;
        }
    }

    private void loadList() {
        // Without a connection only a toast shows, and the current list stays as it was.
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            hit_enquiry_list_api();
        } else {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses replace without addToBackStack, so going back is handled by the key listeners rather
     * than the fragment back stack.
     */
    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }

    /**
     * Posts {"oxdisplus": {"referal_no"}} with the number that the Enquiry form sends.
     */
    public void hit_enquiry_list_api() {
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.GetEnquiry);
        Log.v("GetEnquiry", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // When merchant_id is non-empty, merchant_teldebex is sent; otherwise
            // customer_teldebex_login is sent.
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("referal_no", pref.get("merchant_teldebex"));
            } else {
                jsonObject.put("referal_no", pref.get("customer_teldebex_login"));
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
                        parseJsonEnquiry(response);
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                    }
                });
    }

    private void parseJsonEnquiry(JSONObject response) {
        Log.v("responseGetEnquiry", response.toString());
        // Cleared before parsing, so a non-"1" reply or malformed JSON leaves an empty list on
        // screen.
        enquiryList.clear();
        try {
            JSONObject enquiry = response.getJSONObject("oxdisplus");
            String res_code = enquiry.getString("resMessage");
            String res_msg = enquiry.getString("response");
            if (res_code.equals("1")) {
                JSONArray data_array = enquiry.getJSONArray("EnquiryData");
                for (int i = 0; i < data_array.length(); i++) {
                    JSONObject block_object = data_array.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", block_object.get("id").toString());
                    map.put("query", block_object.get("query").toString());
                    map.put("answers", block_object.get("answers").toString());
                    // Values are copied with toString, so a JSON null arrives as the text "null".
                    map.put("add_date", block_object.get("add_date").toString());
                    enquiryList.add(map);
                }
            } else {
                Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new adapter is built on every reply, even a failed one, so the list always reflects
        // this last response.
        enquiryAdapter = new EnquiryAdapter(getActivity(), enquiryList);
        listView.setAdapter(enquiryAdapter);
        // Runs after the try, so the loader closes whatever the reply held; only a network error
        // cancels it in the error callback instead.
        loader.cancel();
    }
}
