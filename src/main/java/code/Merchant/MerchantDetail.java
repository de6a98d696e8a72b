/*
 * Lists merchants for the city, location and category saved in Preferences, loading them page by
 * page from the GetMerchants endpoint into a ListView. onCreate reads the ids, makes the first
 * request and installs a scroll listener that calls callNewPage whenever the list is scrolled to
 * its last row at a new row count. Hit_Merchant_List_Api posts the current page_index. parseJson
 * appends the returned rows to merchantDetail and replaces page_index with the server's pageIndex,
 * so the server drives the paging cursor. Tapping a row opens MerchantListDetail with that row's
 * fields, and the header buttons lead to Filter, MainActivity or MerchantListActivity.
 */
package code.Merchant;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import code.Filter.Filter;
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

public class MerchantDetail extends AppCompatActivity implements View.OnClickListener {
    ImageView ivSideMenu, ivWallet, ivLogoCircle, ivCity, ivFilter, ivLogoRectangle;
    TextView tvCity, tvNotFound;
    Typeface typeface;
    Preferences pref;
    ListView listView;
    public String city;
    String city_position;
    /**
     * These are static, so the ids outlive this instance; onCreate refills them from Preferences
     * and each request sends them.
     */
    public static String category_id, location_id;
    /**
     * One map per merchant, keyed by the names parseJson writes; rows are appended page after page
     * and never removed.
     */
    ArrayList<HashMap<String, String>> merchantDetail;
    MerchantListAdapter merchantListAdapter;

    /**
     * page_index starts at "0" and after each reply holds the pageIndex the server returned; it is
     * the paging value of the next request.
     */
    public String city_id, page_index = "0";
    int from = 1;
    /**
     * The lastItem value that last triggered a page load; it starts at 0.
     */
    int preLast;
    CustomLoader loader;
    /**
     * Static counter raised each time an instance creates its adapter, and set back to 0 by the
     * ivLogoCircle and ivSideMenu buttons before they leave.
     */
    public static int first = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_merchant_detail);
        getIntent();
        initialise();

        // pref is created in initialise, which is why initialise runs before these reads.
        city_id = pref.get("city_id");
        location_id = pref.get("location_id");
        category_id = pref.get("category_id");
        Log.v("123456", location_id + category_id + city_id);

        if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
            loader.show();
            // Not cancelable by Back or an outside touch; only parseJson (when "teldebex" is present)
            // or onError take it down.
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            Hit_Merchant_List_Api();
        } else
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();

        setOnClickListener();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                Log.e("hashList", "onScrollStateChanged");
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                Log.e("hashList", "onScroll");

                // lastItem is one past the last visible row: with rows 0 to 9 on screen, 0 + 10 =
                // 10, which equals a total of 10, so the bottom has been reached.
                int lastItem = firstVisibleItem + visibleItemCount;

                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) { //to avoid multiple calls for last item
                        Log.e("Last", "Last  XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX ");
                        // preLast changes only when the row count has grown. Example: a first page
                        // of 10 rows that fits on screen gives 10 against preLast 0 and loads a
                        // page; further callbacks at 10 are ignored until new rows raise the total
                        // to, say, 20. An empty list gives 0 + 0 = 0, equal to preLast 0, so it
                        // loads nothing. If a page adds no rows, no further request follows.
                        preLast = lastItem;
                        callNewPage();
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes merchantDetail directly, and each extra copies one field of
                // that row; category_id goes out under the key "category_type".
                Intent intent = new Intent(getApplicationContext(), MerchantListDetail.class);
                intent.putExtra("store_name", merchantDetail.get(position).get("store_name"));
                intent.putExtra("category_type", merchantDetail.get(position).get("category_id"));
                intent.putExtra("address", merchantDetail.get(position).get("address"));
                intent.putExtra("contact_number", merchantDetail.get(position).get("contact_number"));
                intent.putExtra("discount_percent", merchantDetail.get(position).get("discount_percent"));
                intent.putExtra("image", merchantDetail.get(position).get("image"));
                intent.putExtra("teldebex_no", merchantDetail.get(position).get("teldebex_no"));
                intent.putExtra("description", merchantDetail.get(position).get("description"));
                intent.putExtra("website", merchantDetail.get(position).get("website"));
                startActivity(intent);
            }
        });
    }

    /**
     * Must run first in onCreate: it creates the row list, pref and the loader that the rest of
     * the class uses, then sets up the header, with the back icon in place of the side menu.
     */
    public void initialise() {
        merchantDetail = new ArrayList<HashMap<String, String>>();
        merchantDetail.clear();
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvNotFound = (TextView) findViewById(R.id.tvNoData);
        pref = new Preferences(this);
        typeface = Typeface.createFromAsset(getAssets(), "Calibri.ttf");
        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        ivCity = (ImageView) findViewById(R.id.ivCity);
        ivWallet = (ImageView) findViewById(R.id.ivWallet);
        ivFilter = (ImageView) findViewById(R.id.ivFilter);
        ivLogoCircle = (ImageView) findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) findViewById(R.id.ivLogoRectangle);
        listView = (ListView) findViewById(R.id.listview);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);


        ivSideMenu.setImageResource(R.drawable.ic_back);
        // Shows the city name saved in Preferences; it is not refreshed while this screen stays
        // open.
        tvCity.setText(pref.get("city"));
        tvNotFound.setTypeface(typeface);
        tvCity.setTypeface(typeface);
        ivCity.setVisibility(View.VISIBLE);
        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);
    }

    public void setOnClickListener() {
        ivSideMenu.setOnClickListener(this);
        ivCity.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivFilter.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
    }

    /**
     * Same guarded call as the first load in onCreate; the request sends whatever page_index the
     * last reply left.
     */
    protected void callNewPage() {
        if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            Hit_Merchant_List_Api();
        } else
            Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivFilter:
                Intent filter = new Intent(this, Filter.class);
                startActivity(filter);
                break;

            case R.id.ivLogoCircle:
                // first is reset before leaving for MainActivity here and for MerchantListActivity
                // below.
                first = 0;
                Intent main = new Intent(this, MainActivity.class);
                startActivity(main);
                break;

            case R.id.ivSideMenu:
                first = 0;
                final Intent merchantlist = new Intent(this, MerchantListActivity.class);
                startActivity(merchantlist);
                break;

            case R.id.ivWallet:
                final Intent wallet = new Intent(this, MainActivity.class);
                startActivity(wallet);
                // The static MainActivity.status is set to 1 right after the start request;
                // ivLogoCircle opens the same activity without touching it.
                MainActivity.status = 1;
                break;
        }
    }

    /**
     * Body is {"teldebex": {location_id, category_id, cityid, paging, timestamp, search_txt}};
     * timestamp and search_txt are always empty.
     */
    public void Hit_Merchant_List_Api() {
        String url = Utils.getCompleteApiUrl(this, R.string.GetMerchants);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            if (location_id == "")
                jsonObject.put("location_id", "");
            else
                jsonObject.put("location_id", location_id);
            if (category_id == "")
                jsonObject.put("category_id", "");
            else
                jsonObject.put("category_id", category_id);
            // cityid is read from Preferences on every call, not from the city_id field set in
            // onCreate.
            jsonObject.put("cityid", pref.get("city_id"));
            // Sent as "0" on the first request, then as the pageIndex of the last reply that
            // carried "teldebex".
            jsonObject.put("paging", page_index);
            jsonObject.put("timestamp", "");
            jsonObject.put("search_txt", "");
            jsonmain.put("teldebex", jsonObject);
            Log.v("######", String.valueOf(jsonmain));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The "test" tag groups this request so AndroidNetworking can cancel it by tag.
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonmain)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Any exception escaping parseJson only closes the loader; no message
                            // is shown.
                            parseJson(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loader.cancel();
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just an error detail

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
     * Turns one reply into rows. Only a "teldebex" object with res_code "1" and an
     * "associates_master" array adds rows; any other reply leaves the list as it is.
     */
    private void parseJson(JSONObject response) {
        Log.v("response", response.toString());
        try {
            String res_code, res_msg;
            // Without "teldebex" nothing is read, page_index keeps its value, and no message is
            // shown.
            if (response.has("teldebex")) {
                JSONObject reply = response.getJSONObject("teldebex");
                res_code = reply.getString("res_code");
                res_msg = reply.getString("res_msg");
                // Read before res_code is checked, so any response carrying "teldebex" moves the page
                // cursor; a missing key throws into the catch.
                page_index = reply.getString("pageIndex");

                // Any res_code other than "1" adds nothing and shows nothing, although page_index
                // has already moved.
                if (res_code.equals("1")) {
                    if (reply.has("associates_master")) {
                        JSONArray data_array = reply.getJSONArray("associates_master");
                        // Example: a page of 10 on top of 20 earlier rows leaves 30 maps, in
                        // server order.
                        for (int i = 0; i < data_array.length(); i++) {
                            JSONObject block_object = data_array.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // get() throws when a key is missing, and rows added earlier from the
                            // same page remain. shop_image is kept as "image", the key that
                            // MerchantListAdapter reads, and contact_no becomes "contact_number".
                            map.put("id", block_object.get("id").toString());
                            map.put("store_name", block_object.get("store_name").toString());
                            map.put("image", block_object.get("shop_image").toString());
                            map.put("category_id", block_object.get("category_id").toString());
                            map.put("contact_number", block_object.get("contact_no").toString());
                            map.put("discount_percent", block_object.get("discount_percent").toString());
                            map.put("address", block_object.get("address").toString());
                            map.put("city_id", block_object.get("city_id").toString());
                            map.put("state_id", block_object.get("state_id").toString());
                            map.put("area_id", block_object.get("area_id").toString());
                            map.put("area_id", block_object.get("area_id").toString());
                            map.put("teldebex_no", block_object.get("teldebex_no").toString());
                            map.put("description", block_object.get("description").toString());
                            map.put("website", block_object.get("web_url").toString());
                            merchantDetail.add(map);
                        }
                        // The first parsed page of this screen sets the adapter; later pages notify
                        // it so the appended rows appear.
                        if (merchantListAdapter == null) {
                            first++;
                            // Built once per instance, the adapter receives merchantDetail, the
                            // same list that later pages append to.
                            merchantListAdapter = new MerchantListAdapter(this, merchantDetail, null);
                            listView.setAdapter(merchantListAdapter);

                        } else {
                            merchantListAdapter.notifyDataSetChanged();

                        }
                    } else
                        Toast.makeText(getApplicationContext(), "No Result Found ! ", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            // Only the trace is printed and the user sees no message; if the failure came from a
            // row, the adapter is neither set nor notified for this page.
            e.printStackTrace();
        }
        // Every reply closes the loader here, with or without "teldebex" or rows.
        loader.cancel();
    }
}
