/*
 * Lets the user narrow coupons by state, city, location, category and a search keyword, then
 * passes that choice to MainActivity. States come from the local database, categories from one GET
 * request, and cities and locations from POSTs to the same locations endpoint, each keyed by the
 * level above. Each spinner pairs a label list with an ID list whose index 0 is a placeholder, and
 * each selection is written to Preferences as soon as it is made. The parse methods reselect the
 * entry saved under the matching coupon_ key, and choosing a state or city clears the level below
 * and fetches it again, so a saved filter refills step by step. Apply and search submit copy the
 * current IDs into the coupon_ keys and start MainActivity with status 12.
 */
package code.Filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import code.Database.DatabaseController;
import code.Merchant.MerchantDetail;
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

/**
 * Acts as its own click handler for the header icons and buttons, and as the SearchView's query
 * listener.
 */
public class Coupon_Filter extends AppCompatActivity implements View.OnClickListener,SearchView.OnQueryTextListener{
    ImageView ivSideMenu, ivWallet, ivLogoCircle, ivLogoRectangle;
    CustomLoader loader;
    Button btnApply, btnCancel;
    TextView tvFilter;
    Typeface typeface;
    Spinner StateSpinner,CitySpinner,LocationSpinner,CategorySpinner;
    Preferences pref;
    /**
     * Each name list and its ID list run in parallel. Index 0 holds the placeholder in both, and
     * index i+1 holds row i of the matching map list, so a spinner position indexes both lists
     * directly.
     */
    ArrayList<HashMap<String, String>> city;
    ArrayList<HashMap<String, String>> location;
    ArrayList<HashMap<String, String>> state;
    ArrayList<HashMap<String, String>> category;
    ArrayList<String> Citylist;
    ArrayList<String> CitylistID;
    ArrayList<String> Locationlist;
    ArrayList<String> LocationlistID;
    ArrayList<String> Statelist;
    ArrayList<String> StatelistID;
    ArrayList<String> Categorylist;
    ArrayList<String> CategorylistID;
    /**
     * Holds the adapter most recently built by a parse method. Each refill replaces it with a new
     * adapter rather than changing the old one.
     */
    spinnerAdapter spinner;
    int pos = 0;
    /**
     * These hold the ID-list entry at each spinner's selected position. For an unselected level
     * that is the placeholder text, for example "Select City".
     */
    String CityId, LocationId,StateId,CategoryId;
    String State,City,Location,Category;
    int State_position,City_position;
    int set = 0,set1=0;
    String statelist,citylist;
    SearchView editsearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Log.v("id1234", String.valueOf(CityId));
        initialise();
        Log.v("city",pref.get("city"));
        setOnClickListener();
    }

    /**
     * Binds the views, builds placeholder-only lists, starts the category request, loads the
     * states and wires each spinner. The spinner listeners then drive the cascade from state to
     * city to location.
     */
    public void initialise() {

        editsearch = (SearchView) findViewById(R.id.search);
        editsearch.setOnQueryTextListener(this);
        pref=new Preferences(this);
        // The spinner adapters read this typeface when they draw, so it must be loaded before any
        // adapter is set.
        typeface = Typeface.createFromAsset(getAssets(), "Calibri.ttf");
        tvFilter= (TextView) findViewById(R.id.tvFilter);
        loader = new CustomLoader(Coupon_Filter.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        btnApply= (Button) findViewById(R.id.btnApply);
        btnCancel= (Button) findViewById(R.id.btnCancel);
        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView) findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView) findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) findViewById(R.id.ivLogoRectangle);
        StateSpinner= (Spinner) findViewById(R.id.StateSpinner);
        CitySpinner= (Spinner) findViewById(R.id.CitySpinner);
        LocationSpinner= (Spinner) findViewById(R.id.LocationSpinner);
        CategorySpinner= (Spinner) findViewById(R.id.CategorySpinner);
        Citylist = new ArrayList<>();
        CitylistID = new ArrayList<>();
        Locationlist = new ArrayList<>();
        LocationlistID = new ArrayList<>();
        city = new ArrayList<>();
        location = new ArrayList<>();
        state = new ArrayList<>();
        category = new ArrayList<>();
        Statelist = new ArrayList<>();
        StatelistID = new ArrayList<>();
        Categorylist = new ArrayList<>();
        CategorylistID = new ArrayList<>();
        // The placeholder ID equals its label, so the code can recognise a placeholder by its text
        // in either list.
        StatelistID.add("Select State");
        Statelist.add("Select State");
        ivSideMenu.setImageResource(R.drawable.ic_back);
        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);
        // Categories come from the network and are skipped offline, while GetState reads the local
        // database and runs either way. The loader cannot be dismissed by the user. It is closed
        // only by the request's parse method or its onError.
        if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            Hit_Category_List_Api();
        } else {
            Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
        GetState();

        // Saves the chosen state under state_id and state, resets the city list, and requests
        // cities only for a real state.
        StateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                StateId = StatelistID.get(StateSpinner.getSelectedItemPosition());
                State= Statelist.get(StateSpinner.getSelectedItemPosition());
                pref.set("state_id",StateId);
                pref.set("state",State);
                pref.commit();
                statelist = pref.get("state");
                Log.v("position1234",pref.get("city_id"));
                // Drops the previous state's cities and shows only the city placeholder until a
                // reply is parsed.
                city.clear();
                Citylist.clear();
                CitylistID.clear();
                Citylist.add("Select City");
                CitylistID.add("Select City");
                CitySpinner.setAdapter(new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout, Citylist));
                // On the placeholder, the city spinner is left holding only "Select City" and no
                // request is made.
                if(!StateSpinner.getSelectedItem().equals("Select State")) {
                    if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        loader.setCanceledOnTouchOutside(false);
                        Hit_City_Api();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {


            }

        });

        // One level down from the state listener, this saves the city under city_id and city,
        // resets the locations, and requests locations only for a real city.
        CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                CityId = CitylistID.get(CitySpinner.getSelectedItemPosition());
                City= Citylist.get(CitySpinner.getSelectedItemPosition());
                pref.set("city_id",CityId);
                pref.set("city",City);
                pref.commit();

                // The reset runs before the placeholder check, so choosing "Select City" leaves
                // the location spinner holding only "Select Location".
                location.clear();
                Locationlist.clear();
                LocationlistID.clear();
                LocationlistID.add("Select Location");
                Locationlist.add("Select Location");
                LocationSpinner.setAdapter(new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout, Locationlist));

                citylist = pref.get("city");
                Log.v("position1234",pref.get("city_id"));

                if(!CitySpinner.getSelectedItem().equals("Select City")) {
                    if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        loader.setCanceledOnTouchOutside(false);
                        Hit_Location_Api();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        // Location is the last geographic level, so a selection here is only saved and triggers no
        // request.
        LocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                LocationId = LocationlistID.get(LocationSpinner.getSelectedItemPosition());
                Location= Locationlist.get(LocationSpinner.getSelectedItemPosition());
                pref.set("location_id",LocationId);
                pref.set("location",Location);
                pref.commit();
                Log.v("position1234",pref.get("city_id"));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        // Category does not depend on the geographic spinners and is only saved.
        CategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                CategoryId = CategorylistID.get(CategorySpinner.getSelectedItemPosition());
                Category= Categorylist.get(CategorySpinner.getSelectedItemPosition());
                pref.set("category_id",CategoryId);
                pref.set("category",Category);
                pref.commit();
                Log.v("position12345",pref.get("category_id"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        Log.v("keyword",pref.get("keyword"));
        // Restores a keyword left over from an earlier search. Passing false fills the box without
        // submitting, so onQueryTextSubmit does not run.
        if(!pref.get("keyword").isEmpty()){
            editsearch.setQuery(pref.get("keyword"),false);
        }


        tvFilter.setTypeface(typeface);
        btnApply.setTypeface(typeface);
        btnCancel.setTypeface(typeface);
    }

    /**
     * Appends one entry per database row after the placeholder, using each row's city_id and
     * city_name as the state's ID and label. It then shows the state saved under coupon_state.
     */
    public void GetState(){
        state.clear();
        state= DatabaseController.getCityData();
        for (int i=0;i<state.size();i++){
            StatelistID.add(state.get(i).get("city_id"));
            Statelist.add(state.get(i).get("city_name"));

        }

        // Finds the saved state's index. For example, if coupon_state is "7" and the rows have IDs
        // "3" and "7", StatelistID is ["Select State","3","7"] and pos becomes 2. With no match,
        // pos stays 0, which is the placeholder.
        int pos = 0;
        for (int k = 0; k < StatelistID.size(); k++) {
            if (pref.get("coupon_state").equals(StatelistID.get(k))) {
                pos = k;
                Log.v("890", String.valueOf(pos));
                break;
            }
        }

        StateSpinner.setAdapter(new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout,Statelist));
        StateSpinner.setSelection(pos);
        StateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                StateId = StatelistID.get(StateSpinner.getSelectedItemPosition());
                State= Statelist.get(StateSpinner.getSelectedItemPosition());
                State_position=position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {


            }

        });
    }

    /**
     * Routes the five header and button views to onClick, which dispatches on the view ID.
     */
    public void setOnClickListener() {
        ivSideMenu.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel and the back arrow behave the same way: both reset MerchantDetail.first and
            // close this screen without saving the filter.
            case R.id.btnCancel:
            case R.id.ivSideMenu:
                MerchantDetail.first=0;
               finish();
                break;
            case R.id.ivLogoCircle:
                MerchantDetail.first=0;
                set=0;
                Intent main = new Intent(Coupon_Filter.this, MainActivity.class);
                startActivity(main);
                break;
            case R.id.ivWallet:
                Intent wallet = new Intent(Coupon_Filter.this, MainActivity.class);
                startActivity(wallet);
                // startActivity only queues the launch, so this static is already set when
                // MainActivity starts up on the main thread.
                MainActivity.status = 1;
                break;
            case R.id.btnApply:
                // The placeholder in Statelist is the literal added in initialise, so this
                // reference comparison matches it when the placeholder is selected.
                if(StateSpinner.getSelectedItem()!="Select State") {

                    // These keys are what GetState and the three parse methods read to reselect
                    // entries the next time this screen opens. A stored placeholder such as
                    // "Select City" maps back to index 0.
                    pref.set("coupon_state", StateId);
                    pref.set("coupon_city", CityId);
                    pref.set("coupon_location", LocationId);
                    pref.set("coupon_category", CategoryId);
                    // Clearing the keyword keeps a later visit from refilling the search box with
                    // an old query.
                    pref.set("keyword", "");
                    pref.commit();
                    // The IDs go both into Preferences and into the intent extras.
                    Intent i = new Intent(this, MainActivity.class);
                    i.putExtra("state", StateId);
                    i.putExtra("city", CityId);
                    i.putExtra("location", LocationId);
                    i.putExtra("category", CategoryId);
                    startActivity(i);
                    MainActivity.status = 12;
                }else{
                    Toast.makeText(this, "Please Select Your State", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends {"oxdisplus":{"state_id":selected state ID,"city_id":""}} to the locations endpoint,
     * and parseJsonCity turns the reply into the city list. The loader is expected to be showing
     * already.
     */
    public void Hit_City_Api() {
        String url = Utils.getCompleteApiUrl(getApplicationContext(), R.string.GetLocations);
        Log.v("#####", url);

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            jsonObject.put("state_id", StatelistID.get(StateSpinner.getSelectedItemPosition()));
            jsonObject.put("city_id", "");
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
                        // parseJsonCity handles JSONException itself. This catch closes the loader
                        // for any other exception.
                        try {
                            parseJsonCity(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        // The loader is closed first on any failure. The city spinner keeps the
                        // placeholder-only list the state listener set.
                        loader.cancel();

                        // A nonzero code carries the server's status and body, which are logged.
                        // Otherwise only the error detail is logged.
                        if (error.getErrorCode() != 0) {
                            // received error from server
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
     * Reads oxdisplus.resMessage and, on "1", fills the city lists from LocationsData. Any other
     * code empties the city and location lists down to their placeholders. A reply without
     * oxdisplus changes nothing, and the loader is closed in every case that reaches the end.
     */
    private void parseJsonCity(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                // The value is discarded, but getString throws when the key is missing. Such a
                // reply therefore goes to the toast before any list is touched.
                reply.getString("response");
                city.clear();
                Citylist.clear();
                CitylistID.clear();
                Citylist.add("Select City");
                CitylistID.add("Select City");
                if (res_code.equals("1")) {
                    JSONArray data_array = reply.getJSONArray("LocationsData");

                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", block_object.get("id").toString());
                        // The city name is stored under location_name, and the line below reads it
                        // back by that key.
                        map.put("location_name", block_object.get("city_name").toString());
                        city.add(map);
                        // Row i lands at spinner index i+1 because of the placeholder. Two cities
                        // A and B give ["Select City","A","B"].
                        Citylist.add(city.get(i).get("location_name"));
                        CitylistID.add(city.get(i).get("id"));
                    }

                    // Reselects the city saved under coupon_city, or the placeholder when it is
                    // absent. A stored "Select City" matches index 0.
                    int pos = 0;
                    for (int k = 0; k < CitylistID.size(); k++) {
                        if (pref.get("coupon_city").equals(CitylistID.get(k))) {
                            pos = k;
                            Log.v("8900", String.valueOf(pos));
                            break;
                        }
                    }

                    spinner = new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout, Citylist);
                    spinner.notifyDataSetChanged();
                    CitySpinner.setAdapter(spinner);
                    // A new adapter resets the spinner, so this selection reaches the city
                    // listener. That listener saves the city and, for a real one, requests its
                    // locations, which refills the next level.
                    CitySpinner.setSelection(pos);

                } else {
                    city.clear();
                    Citylist.clear();
                    CitylistID.clear();
                    Citylist.add("Select City");
                    CitylistID.add("Select City");

                    location.clear();
                    Locationlist.clear();
                    LocationlistID.clear();
                    LocationlistID.add("Select Location");
                    Locationlist.add("Select Location");

                    spinner = new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout, Citylist);
                    CitySpinner.setAdapter(spinner);

                    spinner = new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout, Locationlist);
                    LocationSpinner.setAdapter(spinner);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Runs after a successful parse and after a handled JSONException alike.
        loader.cancel();
    }

    /**
     * Same endpoint as Hit_City_Api but with the selected city ID, and the reply fills the
     * location spinner instead. A city placeholder selection is sent as an empty city_id.
     */
    public void Hit_Location_Api() {
        String url = Utils.getCompleteApiUrl(getApplicationContext(), R.string.GetLocations);
        Log.v("#####", url);

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            jsonObject.put("state_id", StatelistID.get(StateSpinner.getSelectedItemPosition()));
           if(CitylistID.get(CitySpinner.getSelectedItemPosition()).equals("Select City")){
               jsonObject.put("city_id", "");
           }else{
               jsonObject.put("city_id", CitylistID.get(CitySpinner.getSelectedItemPosition()));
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
                        try {
                            parseJsonLocation(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        loader.cancel();

                        if (error.getErrorCode() != 0) {
                            // received error from server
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
     * Mirrors parseJsonCity one level down. Location names are also read from each entry's
     * city_name, and a failure code resets only the location list.
     */
    private void parseJsonLocation(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                // As in parseJsonCity, a reply missing this key throws and leaves the lists as
                // they were.
                reply.getString("response");
                location.clear();
                Locationlist.clear();
                LocationlistID.clear();
                LocationlistID.add("Select Location");
                Locationlist.add("Select Location");
                if (res_code.equals("1")) {
                    JSONArray data_array = reply.getJSONArray("LocationsData");
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", block_object.get("id").toString());
                        map.put("location_name", block_object.get("city_name").toString());
                        location.add(map);
                        Locationlist.add(location.get(i).get("location_name"));
                        LocationlistID.add(location.get(i).get("id"));
                    }

                    // Reselects the location saved under coupon_location, falling back to index 0,
                    // the placeholder.
                    int pos = 0;
                    for (int k = 0; k < LocationlistID.size(); k++) {
                        if (pref.get("coupon_location").equals(LocationlistID.get(k))) {
                            pos = k;
                            Log.v("8900", String.valueOf(pos));
                            break;
                        }
                    }

                    spinner = new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout, Locationlist);
                    spinner.notifyDataSetChanged();
                    LocationSpinner.setAdapter(spinner);
                    LocationSpinner.setSelection(pos);

                } else {
                    location.clear();
                    Locationlist.clear();
                    LocationlistID.clear();
                    LocationlistID.add("Select Location");
                    Locationlist.add("Select Location");
                    spinner = new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout, Locationlist);
                    LocationSpinner.setAdapter(spinner);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        loader.cancel();
    }

    /**
     * A plain GET with no body and high priority. parseJson fills the category spinner, and the
     * loader shown in initialise is closed by parseJson or by onError.
     */
    public void Hit_Category_List_Api() {
        String url = Utils.getCompleteApiUrl(getApplicationContext(), R.string.GetCategory);
        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseJson(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        loader.cancel();

                        if (error.getErrorCode() != 0) {
                            Log.v("tyu", String.valueOf(error.getMessage()));
                            // received error from server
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
     * Reads categoryData entries that have id, category_name and add_date. Only category_name and
     * id reach the spinner lists.
     */
    private void parseJson(JSONObject response) {
        Log.v("response12", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                reply.getString("response");
                category.clear();
                Categorylist.clear();
                CategorylistID.clear();
                CategorylistID.add("Select Category");
                Categorylist.add("Select Category");
                // Only on "1" is an adapter set. With any other code the lists hold just the
                // placeholder, but the spinner keeps whatever adapter it had.
                if (res_code.equals("1")) {
                    JSONArray data_array = reply.getJSONArray("categoryData");
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", block_object.get("id").toString());
                        map.put("category_name", block_object.get("category_name").toString());
                        map.put("add_date", block_object.get("add_date").toString());
                        category.add(map);
                        Categorylist.add(category.get(i).get("category_name"));
                        CategorylistID.add(category.get(i).get("id"));
                    }

                    // Reselects the category saved under coupon_category, or index 0 when none
                    // matches.
                    int pos = 0;
                    for (int k = 0; k < CategorylistID.size(); k++) {
                        if (pref.get("coupon_category").equals(CategorylistID.get(k))) {
                            pos = k;
                            Log.v("8902", String.valueOf(pos));
                            break;
                        }
                    }
                    Log.v("spinner", String.valueOf(Locationlist));
                    spinner = new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout, Categorylist);
                    CategorySpinner.setAdapter(spinner);
                    CategorySpinner.setSelection(pos);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }

    /**
     * Non-static inner class, so it can use the activity's typeface when drawing each row.
     */
    public class spinnerAdapter extends ArrayAdapter<String> {
        ArrayList<String> data;

        // Constructor
        public spinnerAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
            // Keeps the same list passed to super, so the labels it draws come from the list the
            // adapter counts.
            this.data = items;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);

        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);

        }


        /**
         * Inflates a new spinner_layout row on every call, ignoring the recycled view. It serves
         * both the closed spinner and its dropdown, with the Calibri typeface and the label at
         * pos.
         */
        public View getCustomView(int pos, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = LayoutInflater.from(prnt.getContext());
            View mySpinner = inflater.inflate(R.layout.spinner_layout, prnt, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.tvName);
            main_text.setTypeface(typeface);
            main_text.setText(data.get(pos));
            return mySpinner;
        }
    }


    /**
     * Saves the same coupon_ keys as Apply, plus the submitted text as keyword, but puts no extras
     * on the intent. MainActivity therefore gets these values only through Preferences.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        // Same placeholder check as Apply. Without a state, nothing is saved and a toast asks for
        // one.
        if(StateSpinner.getSelectedItem()!="Select State") {
            pref.set("coupon_state", StateId);
            pref.set("coupon_city", CityId);
            pref.set("coupon_location", LocationId);
            pref.set("coupon_category", CategoryId);
            pref.set("keyword", s);
            pref.commit();
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            MainActivity.status = 12;
        }else{
            Toast.makeText(getApplicationContext(), "Please Select Your State", Toast.LENGTH_SHORT).show();
        }
        // Returning false leaves the submit for the SearchView to handle with its default
        // behaviour as well.
        return false;
    }

    /**
     * Typing alone does nothing. The filter acts only when a query is submitted.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }
}
