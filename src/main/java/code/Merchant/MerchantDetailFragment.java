/*
 * Shows a paged list of merchants from a server API, filtered by the state, city, area, category
 * and keyword saved in Preferences. Every load goes through Hit_Merchant_List_Api. It posts a JSON
 * body that carries the current offset. Its listener hands the reply to parseJson, which appends
 * rows to merchantDetail, stores the next offset the server returns, and builds the adapter on the
 * first successful page and notifies it after that. Pull-to-refresh resets offset and clears the
 * rows, and reaching the bottom of the list requests the next page. Tapping a row opens
 * MerchantListDetail, and the Back key swaps in MerchantListFragment.
 */
package code.Merchant;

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

import code.Filter.Filter;
import code.Payment.SearchFragment;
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
import org.json.JSONTokener;

public class MerchantDetailFragment extends Fragment implements View.OnClickListener {
    public static String keyword;
    public static String category_id;
    public static String state_id;
    public static String location_id;
    /**
     * The static fields are shared by every instance; this fragment only ever writes 0 to first,
     * on the back-arrow and logo taps, and assigns location_id and category_id from Preferences in
     * onCreateView.
     */
    public static int first = 0;
    View rootView;
    Preferences pref;
    TextView tvNoData;
    /**
     * One map per merchant, in server order, appended page by page; the adapter reads this same
     * list, so clearing it and notifying empties the screen.
     */
    ArrayList<HashMap<String, String>> merchantDetail;
    ArrayList<String> imageDetail;
    ListView listView;
    String imagelist;
    ImageView ivSideMenu, ivCity, ivWallet, ivFilter, ivLogoCircle, ivLogoRectangle;
    TextView tvCity;
    public String city;
    public String city_id;
    public String page_index = "0";
    CustomLoader loader;
    /**
     * preLast holds the last bottom position the scroll listener acted on, so one arrival at the
     * bottom triggers at most one request; set is 0 until the adapter has been created; from gates
     * paging and is 1 here.
     */
    int preLast, set = 0, from = 1;
    Typeface typeface;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout rlSearch;
    String city_position;

    String images;
    MerchantListAdapter merchantListAdapter;
    /**
     * Paging cursor sent with each request: it starts at "0", goes back to "0" on refresh, and
     * after each successful page it takes the value the server returns.
     */
    String offset = "0";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_merchant_detail, container, false);
        // The root view must be focusable and hold focus, or its key listener never receives the
        // Back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean Back = false;
                // Only ACTION_DOWN is handled, so one press does not act twice on down and up;
                // returning true consumes Back so the host does not also handle it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Fragment fragment = new MerchantListFragment();
                        loadFragment(fragment);
                        Back = true;
                    }
                }
                return Back;
            }
        });
        initialise();

        // These preference values are only logged here; Hit_Merchant_List_Api reads the filters
        // from pref again for each request.
        city_id = pref.get("city_id");
        location_id = pref.get("location_id");
        category_id = pref.get("category_id");

        Log.v("123456", location_id + category_id + city_id);
        // First page on creation; without a network only a toast appears and the list stays empty
        // until a refresh.
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            Hit_Merchant_List_Api();
        } else {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; the full-screen loader shows progress
                // instead until parseJson or onError dismisses it.
                swipeRefreshLayout.setRefreshing(false);
                // Resetting offset before clearing makes the next request start from the first
                // page instead of appending after rows that were just removed.
                offset = "0";

                if (Utils.isNetworkConnectedMainThred(getActivity())) {
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);
                    merchantDetail.clear();
                    imageDetail.clear();
                    // The adapter is null until the first successful page has been parsed.
                    if (merchantListAdapter != null) {
                        merchantListAdapter.notifyDataSetChanged();
                    }

                    callNewPage();
                } else {
                    Toast.makeText(getActivity(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });


        setOnClickListener();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("hashList", "onScrollStateChanged");
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.e("hashList", "onScroll");

                // Example: firstVisibleItem 10 and visibleItemCount 5 give lastItem 15; with
                // totalItemCount 15 the bottom row is on screen.
                int lastItem = firstVisibleItem + visibleItemCount;

                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) { //to avoid multiple calls for last item
                        Log.e("Last", "Last  XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX ");
                        // preLast is set before the request, so more onScroll calls at the same
                        // bottom are skipped; once a new page grows totalItemCount, the next
                        // bottom position differs and paging resumes.
                        preLast = lastItem;
                        // A page is only requested when more than three rows are visible, so a
                        // first result of, say, two rows, where lastItem equals totalItemCount at
                        // once, does not trigger another request.
                        if (visibleItemCount > 3 && from == 1) {
                            callNewPage();
                        }
                    }
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.v("imageDetail", String.valueOf(imageDetail));

                Intent intent = new Intent(getContext(), MerchantListDetail.class);

                // position indexes merchantDetail directly because the adapter is built on that
                // same list in the same order.
                intent.putExtra("store_name", merchantDetail.get(position).get("store_name"));
                intent.putExtra("id", merchantDetail.get(position).get("id"));
                intent.putExtra("category_type", merchantDetail.get(position).get("category_id"));
                // The ids are joined as they are stored, not as names: address "12 Main St",
                // area_id "4", city_id "7" and state_id "2" give "12 Main St,4,7,2".
                intent.putExtra("address", merchantDetail.get(position).get("address") + "," + merchantDetail.get(position).get("area_id") + "," + merchantDetail.get(position).get("city_id") + "," + merchantDetail.get(position).get("state_id"));
                intent.putExtra("contact_number", merchantDetail.get(position).get("contact_number"));
                intent.putExtra("discount_percent", merchantDetail.get(position).get("discount_percent"));
                intent.putExtra("teldebex_no", merchantDetail.get(position).get("teldebex_no"));
                // The imagelist key is only set when the merchant's image field parsed as an
                // object or an array; otherwise this extra is null.
                intent.putExtra("image", merchantDetail.get(position).get("imagelist"));
                intent.putExtra("description", merchantDetail.get(position).get("description"));
                intent.putExtra("website", merchantDetail.get(position).get("website"));
                startActivity(intent);

            }
        });


        return rootView;
    }

    public void initialise() {

        rlSearch = (RelativeLayout) rootView.findViewById(R.id.rlSearch);
        merchantDetail = new ArrayList<>();
        imageDetail = new ArrayList<>();
        merchantDetail.clear();
        imageDetail.clear();

        //initialize
        tvCity = (TextView) rootView.findViewById(R.id.tvCity);
        tvNoData = (TextView) rootView.findViewById(R.id.tvNoData);
        typeface = Typeface.createFromAsset(getContext().getAssets(), "Calibri.ttf");
        pref = new Preferences(getContext());

        ivSideMenu = (ImageView) rootView.findViewById(R.id.ivSideMenu);
        ivCity = (ImageView) rootView.findViewById(R.id.ivCity);
        ivWallet = (ImageView) rootView.findViewById(R.id.ivWallet);
        ivFilter = (ImageView) rootView.findViewById(R.id.ivFilter);
        ivLogoCircle = (ImageView) rootView.findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) rootView.findViewById(R.id.ivLogoRectangle);
        listView = (ListView) rootView.findViewById(R.id.listview);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.simpleSwipeRefreshLayout);
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);


        // set_data
        ivSideMenu.setImageResource(R.drawable.ic_back);
        // When no city was chosen the header shows only the state; otherwise it shows
        // "city,state".
        if (pref.get("city").equals("Select City")) {

            tvCity.setText(pref.get("state"));
        } else {
            tvCity.setText(pref.get("city") + "," + pref.get("state"));
        }
        tvNoData.setTypeface(typeface);
        tvCity.setTypeface(typeface);
        ivCity.setVisibility(View.VISIBLE);
        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);

    }

    /**
     * All these views route to onClick, which dispatches by view id.
     */
    public void setOnClickListener() {
        ivSideMenu.setOnClickListener(this);
        ivCity.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivFilter.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
        rlSearch.setOnClickListener(this);
    }

    /**
     * Shared by pull-to-refresh and scroll paging; the loader cannot be dismissed by the user and
     * is closed only by parseJson or onError.
     */
    protected void callNewPage() {
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            Hit_Merchant_List_Api();
        } else {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFilter:
                Intent filter = new Intent(getActivity(), Filter.class);
                startActivity(filter);
                break;
            case R.id.ivSideMenu:
                first = 0;
                Intent mListAct = new Intent(getActivity(), MerchantListActivity.class);
                startActivity(mListAct);
                break;
            case R.id.ivLogoCircle:
                first = 0;
                Intent main = new Intent(getActivity(), MainActivity.class);
                startActivity(main);
                break;
            case R.id.ivWallet:
                Intent wallet = new Intent(getActivity(), MainActivity.class);
                startActivity(wallet);
                // The static MainActivity.status is set right after the start request.
                MainActivity.status = 1;
                break;
            case R.id.rlSearch:
                SearchFragment ldf = new SearchFragment();
                Bundle args = new Bundle();
                args.putString("status", "3");
                ldf.setArguments(args);
                // Replaces the content of R.id.frame with a SearchFragment whose "status" argument
                // is "3".
                getFragmentManager().beginTransaction().replace(R.id.frame, ldf).commit();
                break;
        }
    }

    /**
     * The transaction is committed without a back-stack entry, so Back does not return to the
     * replaced fragment.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }

    public void Hit_Merchant_List_Api() {
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.GetMerchants);

        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // Each "Select ..." placeholder saved by a picker is sent as an empty string, so the
            // server applies no filter for that field; for example "Select State" becomes "". Each
            // other value is sent as stored.
            if (pref.get("state_id").equals("Select State")) {
                jsonObject.put("state_id", "");
            } else {
                jsonObject.put("state_id", pref.get("state_id"));
            }

            if (pref.get("city_id").equals("Select City")) {
                jsonObject.put("city_id", "");
            } else {
                jsonObject.put("city_id", pref.get("city_id"));
            }

            if (pref.get("location_id").equals("Select Location")) {
                jsonObject.put("area_id", "");
            } else {
                jsonObject.put("area_id", pref.get("location_id"));
            }

            if (pref.get("category_id").equals("Select Category")) {
                jsonObject.put("category_id", "");
            } else {
                jsonObject.put("category_id", pref.get("category_id"));
            }
            if (pref.get("keyword").equals("")) {
                jsonObject.put("keyword", "");
            } else {
                jsonObject.put("keyword", pref.get("keyword"));
            }
            // The stored offset makes the server return the page that follows the rows already
            // shown.
            jsonObject.put("offset", offset);
            // The body is wrapped under the key "oxdisplus"; parseJson looks for the reply under
            // the same key.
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
                            // parseJson handles JSONException itself and dismisses the loader at
                            // its end.
                            parseJson(response);
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Dismisses the loader on failure so the screen is not left blocked; rows
                        // already shown stay, and offset is unchanged, so the same page is asked
                        // for again next time.
                        loader.cancel();
                        // In AndroidNetworking a non-zero code means the server answered with an
                        // error status, so its body is logged too; code 0 means no server
                        // response, so only the detail is logged.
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

    private void parseJson(JSONObject response) {
        Log.v("response", response.toString());
        try {
            // If the reply lacks "oxdisplus", nothing is added and only the loader is dismissed.
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                // resMessage "1" marks success; only then are offset and rows updated, and any
                // other value only shows a toast.
                if (reply.getString("resMessage").equals("1")) {
                    offset = reply.getString("offset");
                    JSONArray data_array = reply.getJSONArray("MerchantData");
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject block_object = data_array.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<>();

                        // JSONObject.get throws JSONException on a missing key, and the catch lies
                        // outside the loop, so the rows before it stay in the list but the adapter
                        // is neither created nor notified for this page.
                        map.put("id", block_object.get("id").toString());
                        map.put("store_name", block_object.get("store_name").toString());
                        map.put("category_id", block_object.get("category_id").toString());
                        // Several server keys are renamed on the way in: mobile to contact_number,
                        // discount to discount_percent, web_url to website and first_image to
                        // image; the row click reads these new names.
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
                        map.put("add_date", block_object.get("add_date").toString());
                        map.put("website", block_object.get("web_url").toString());
                        map.put("image", block_object.get("first_image").toString());

                        // "image" may arrive as a JSON object or an array. Either way it is stored
                        // as text under imagelist. Any other value, or an empty one, leaves
                        // imagelist unset.
                        Object json = block_object.get("image").toString().isEmpty() ? null
                                : new JSONTokener(block_object.get("image").toString()).nextValue();
                        if (json instanceof JSONObject) {
                            map.put("imagelist", block_object.get("image").toString());
                        } else if (json instanceof JSONArray) {
                            // Read again as a JSONArray so the stored text is that array's
                            // serialized form.
                            map.put("imagelist", String.valueOf(block_object.getJSONArray("image")));

                        }

                        merchantDetail.add(map);
                    }
                    // The first successful page creates the adapter over merchantDetail; later
                    // pages, including those after a refresh, only notify it, because set is never
                    // reset.
                    if (set == 0) {
                        merchantListAdapter = new MerchantListAdapter(getActivity(), merchantDetail, imageDetail);
                        listView.setAdapter(merchantListAdapter);
                        set++;
                    } else {
                        merchantListAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getContext(), "No Result Found ! ", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.v("123456", ex.getMessage());
        }
        // Runs on every path through parseJson, including JSON errors and a missing "oxdisplus".
        loader.cancel();
    }

}
