/*
 * Lets the user pick a state, city, location and category plus an optional search keyword, saves
 * each choice in Preferences and opens MainActivity with them. States come from the local
 * database, categories from a GET request, and cities and locations from POSTs to the same
 * GetLocations endpoint. Each list is kept as a display-name list and a parallel id list whose
 * index 0 is a placeholder. Selections chain: restoring the saved state fires its listener, which
 * fetches cities, and restoring the saved city fires the city listener, which fetches locations.
 * One shared loader is shown before each request and cancelled as each reply or error is handled,
 * so whichever finishes first hides it.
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
 * Spinner selections are read by position into the parallel list fields, so each name list and its
 * id list must stay the same length as the adapter that shows them.
 */
public class Filter extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener {
    ImageView ivSideMenu, ivWallet, ivLogoCircle, ivLogoRectangle;
    Button btnApply, btnCancel;
    TextView tvFilter;
    Spinner LocationSpinner, CitySpinner, CategorySpinner, StateSpinner;
    SearchView editsearch;
    Preferences pref;
    CustomLoader loader;
    /**
     * Holds the adapter most recently built by a parse method; it is reassigned for each spinner,
     * so it refers only to the last one created.
     */
    spinnerAdapter spinner;
    Typeface typeface;
    /**
     * Last city id and name reported by the City spinner's listener; they stay null until that
     * listener first runs, and Apply and search submit write them to Preferences.
     */
    String CityId, City;
    String LocationId;
    /**
     * Display names for the Location spinner; LocationlistID holds the ids at matching indexes,
     * and both start with the "Select Location" placeholder whenever they are rebuilt.
     */
    ArrayList<String> Locationlist;
    ArrayList<String> LocationlistID;
    ArrayList<String> Citylist;
    ArrayList<String> CitylistID;
    /**
     * Raw entries of the last city and location replies, one map per entry with "id" and
     * "location_name" keys, indexed in step with the name and id lists.
     */
    ArrayList<HashMap<String, String>> city;
    ArrayList<HashMap<String, String>> location;
    String citylist, Location, Category;

    int pos = 0;
    int set = 0, set1 = 0, City_position;

    String StateId, State;
    /**
     * State names and ids from the local database, placed after the "Select State" placeholder
     * that initialise adds to both lists.
     */
    ArrayList<String> Statelist;
    ArrayList<String> StatelistID;
    ArrayList<HashMap<String, String>> state;
    int State_position;
    String statelist;

    /**
     * Category names and ids filled by parseJson after a "Select Category" placeholder at index 0.
     */
    ArrayList<String> Categorylist;
    ArrayList<String> CategorylistID;
    ArrayList<HashMap<String, String>> category;
    String CategoryId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // The search view must be found before initialise runs, because initialise writes the
        // saved keyword into it at its end.
        editsearch = (SearchView) findViewById(R.id.search);
        editsearch.setOnQueryTextListener(this);
        Log.v("id1234", String.valueOf(CityId));
        initialise();
        Log.v("city", pref.get("city"));
        // Click listeners are attached only after initialise has found the views they go on.
        setOnClickListener();
    }

    /**
     * Finds the views, creates the empty lists, starts the category request when online, fills the
     * State spinner from the database and attaches the listeners that drive the city and location
     * requests. It expects to run once, since the state lists are seeded with their placeholder
     * here and GetState only appends to them.
     */
    public void initialise() {
        pref = new Preferences(this);
        typeface = Typeface.createFromAsset(getAssets(), "Calibri.ttf");
        tvFilter = (TextView) findViewById(R.id.tvFilter);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        btnApply = (Button) findViewById(R.id.btnApply);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView) findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView) findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) findViewById(R.id.ivLogoRectangle);
        StateSpinner = (Spinner) findViewById(R.id.StateSpinner);
        CitySpinner = (Spinner) findViewById(R.id.CitySpinner);
        LocationSpinner = (Spinner) findViewById(R.id.LocationSpinner);
        CategorySpinner = (Spinner) findViewById(R.id.CategorySpinner);
        typeface = Typeface.createFromAsset(getAssets(), "Calibri.ttf");
        tvFilter.setTypeface(typeface);
        btnApply.setTypeface(typeface);
        btnCancel.setTypeface(typeface);

        Citylist = new ArrayList<String>();
        CitylistID = new ArrayList<String>();
        Locationlist = new ArrayList<String>();
        LocationlistID = new ArrayList<String>();
        city = new ArrayList<>();
        location = new ArrayList<>();

        state = new ArrayList<>();
        category = new ArrayList<>();
        Statelist = new ArrayList<>();
        StatelistID = new ArrayList<>();
        Categorylist = new ArrayList<>();
        CategorylistID = new ArrayList<>();
        // Both state lists get the placeholder first, so database rows start at index 1 and index
        // 0 means no state chosen.
        StatelistID.add("Select State");
        Statelist.add("Select State");
        ivSideMenu.setImageResource(R.drawable.ic_back);
        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);
        // Only the category request needs a connection; the State spinner is still filled from the
        // database below without one.
        if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
            loader.show();
            // The loader cannot be dismissed by back or by a touch outside, so it stays until a
            // reply, error or parse failure cancels it.
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            Hit_Category_List_Api();
        } else {
            Toast.makeText(getApplicationContext(), R.string.no_internet,
                    Toast.LENGTH_SHORT).show();
        }
        // GetState sets the adapter and restored position before the listener below is attached; a
        // spinner reports its selection only after layout, so the restored state still reaches
        // that listener and starts the city request.
        GetState();
        // Being set after GetState returns, this listener replaces the one GetState installed,
        // since a spinner keeps a single item-selected listener.
        StateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id is read by the spinner's position from the parallel id list; position 0
                // stores the "Select State" placeholder text itself as state_id.
                StateId=StatelistID.get(StateSpinner.getSelectedItemPosition());
                State=Statelist.get(StateSpinner.getSelectedItemPosition());
                pref.set("state_id",StateId);
                pref.set("state",State);
                pref.commit();
                statelist=pref.get("state");
                Log.v("position1234", pref.get("city_id"));
                // The city lists are emptied down to the placeholder and the attached adapter, if
                // any, is told, so the City spinner shows only the placeholder until parseJsonCity
                // fills them. A fresh adapter would report its placeholder as selected at the next
                // layout and overwrite the stored city_id before the reply comes.
                city.clear();
                Citylist.clear();
                CitylistID.clear();
                Citylist.add("Select City");
                CitylistID.add("Select City");
                if (CitySpinner.getAdapter() != null) {
                    ((spinnerAdapter) CitySpinner.getAdapter()).notifyDataSetChanged();
                }
                // Only a real state sends the city request; with the placeholder the city list
                // stays reduced to its placeholder.
                if (!StateSpinner.getSelectedItem().equals("Select State")) {
                    if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        loader.setCanceledOnTouchOutside(false);
                        Hit_City_Api();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.no_internet,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder stores the text "Select City" as both city_id and city,
                // because index 0 of both lists holds it.
                CityId = CitylistID.get(CitySpinner.getSelectedItemPosition());
                City = Citylist.get(CitySpinner.getSelectedItemPosition());
                pref.set("city_id", CityId);
                pref.set("city", City);
                pref.commit();

                // Changing the city invalidates the old locations, so the location lists are reset
                // to just the placeholder, in the attached adapter if any, before the new request.
                location.clear();
                Locationlist.clear();
                LocationlistID.clear();
                LocationlistID.add("Select Location");
                Locationlist.add("Select Location");
                if (LocationSpinner.getAdapter() != null) {
                    ((spinnerAdapter) LocationSpinner.getAdapter()).notifyDataSetChanged();
                }

                citylist = pref.get("city");
                Log.v("position1234", pref.get("city_id"));
                // A placeholder selection, including the one a freshly set adapter reports, leaves
                // the locations at their placeholder and sends no request.
                if (!CitySpinner.getSelectedItem().equals("Select City")) {
                    if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        loader.setCanceledOnTouchOutside(false);
                        Hit_Location_Api();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.no_internet,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        LocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The location is stored as soon as it is picked; Apply later writes location_id
                // again from LocationId.
                LocationId = LocationlistID.get(LocationSpinner.getSelectedItemPosition());
                Location = Locationlist.get(LocationSpinner.getSelectedItemPosition());
                pref.set("location_id", LocationId);
                pref.set("location", Location);
                pref.commit();
                Log.v("position1234", pref.get("city_id"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        CategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both the id and the name are stored here, while Apply and search submit rewrite
                // only category_id.
                CategoryId = CategorylistID.get(CategorySpinner.getSelectedItemPosition());
                Category = Categorylist.get(CategorySpinner.getSelectedItemPosition());
                pref.set("category_id", CategoryId);
                pref.set("category", Category);
                pref.commit();
                Log.v("position12345", pref.get("category_id"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The saved keyword is put back without submitting, so onQueryTextSubmit does not run and
        // no screen is opened on start.
        if (!pref.get("keyword").isEmpty()) {
            editsearch.setQuery(pref.get("keyword"), false);
        }
    }

    /**
     * Appends the database rows to the state lists that initialise seeded, sets the adapter and
     * selects the saved state_id. Calling it again without clearing Statelist and StatelistID
     * would append the same rows a second time.
     */
    public void GetState() {
        state.clear();
        state = DatabaseController.getCityData();
        // Rows are read by their "city_id" and "city_name" keys and land at index i + 1, after the
        // placeholder.
        for (int i = 0; i < state.size(); i++) {
            StatelistID.add(state.get(i).get("city_id"));
            Statelist.add(state.get(i).get("city_name"));
        }
        int pos = 0;
        // Finds the saved state_id among the ids; with no match pos stays 0 and the placeholder is
        // shown. Example: ids ["Select State", "4", "9"] and a saved "9" give pos 2.
        for (int k = 0; k < StatelistID.size(); k++) {
            if (pref.get("state_id").equals(StatelistID.get(k))) {
                pos = k;
                Log.v("890", String.valueOf(pos));
                break;
            }
        }
        StateSpinner.setAdapter(new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout, Statelist));
        StateSpinner.setSelection(pos);
        StateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                StateId = StatelistID.get(StateSpinner.getSelectedItemPosition());
                State = Statelist.get(StateSpinner.getSelectedItemPosition());
                State_position = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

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
            // Cancel and the back arrow share one case: both reset MerchantDetail.first and close
            // this screen without saving any selection.
            case R.id.btnCancel:
            case R.id.ivSideMenu:
                MerchantDetail.first = 0;
                this.finish();
                break;

            case R.id.ivWallet:
                Intent wallet = new Intent(this, MainActivity.class);
                startActivity(wallet);
                MainActivity.status = 1;
                break;
            // Goes back to MainActivity without writing any filter values and without changing
            // MainActivity.status.
            case R.id.ivLogoCircle:
                MerchantDetail.first = 0;
                set = 0;
                Intent main = new Intent(this, MainActivity.class);
                startActivity(main);
                break;
            case R.id.btnApply:
                // The == test matches because the item at index 0 is the same "Select State"
                // literal that initialise added, and Java interns equal string literals.
                if (StateSpinner.getSelectedItem() == "Select State") {
                    Toast.makeText(this, "Please Select Your State", Toast.LENGTH_SHORT).show();
                } else {
                    // The current selections overwrite the saved ones and the keyword is cleared,
                    // so a keyword saved by an earlier search is not kept with this filter.
                    pref.set("state_id", StateId);
                    pref.set("city_id", CityId);
                    pref.set("city", City);
                    pref.set("city_position", String.valueOf(City_position));
                    pref.set("category_id", CategoryId);
                    pref.set("location_id", LocationId);
                    pref.set("keyword","");
                    pref.commit();
                    Intent i = new Intent(this, MainActivity.class);
                    startActivity(i);
                    MainActivity.status = 3;

                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the selected state's id with an empty city_id to the GetLocations endpoint and hands
     * the reply to parseJsonCity, which fills the City spinner.
     */
    public void Hit_City_Api() {
        String url = Utils.getCompleteApiUrl(getApplicationContext(), R.string.GetLocations);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();

        try {
            jsonObject.put("state_id", StatelistID.get(StateSpinner.getSelectedItemPosition()));
            jsonObject.put("city_id", "");
            // The fields are sent nested under an "oxdisplus" key, the same key the parse methods
            // read replies from.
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
                        // The catch covers exceptions that parseJsonCity does not handle itself,
                        // such as an index or null error, so the loader is not left on screen.
                        try {
                            parseJsonCity(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loader.cancel();
                        // A non-zero code is the HTTP status of an error reply, whose body is
                        // logged too; a zero code marks a failure with no server reply, such as a
                        // connection error.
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

    /**
     * Rebuilds the city lists from a reply and sets a new City adapter on the saved city_id, so
     * the city listener then fetches that city's locations. Entries are read only when
     * "resMessage" is "1"; any other value empties both the city and the location lists to their
     * placeholders.
     */
    private void parseJsonCity(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                // The value is not kept, but a missing "response" key throws here and jumps to the
                // catch before the lists are cleared, leaving them untouched.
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
                        // Each entry's "city_name" is stored under the "location_name" key, which
                        // is the key read back two lines below.
                        map.put("id", block_object.get("id").toString());
                        map.put("location_name", block_object.get("city_name").toString());
                        city.add(map);
                        // city was cleared above, so city.get(i) is the map just added; names and
                        // ids sit one index past i because of the placeholder.
                        Citylist.add(city.get(i).get("location_name"));
                        CitylistID.add(city.get(i).get("id"));
                    }
                    int j = 0;
                    // Example: two cities with ids "12" and "15" give CitylistID ["Select City",
                    // "12", "15"]; a saved city_id of "15" gives j = 2, and an id not in the list
                    // leaves j = 0.
                    for (int k = 0; k < CitylistID.size(); k++) {
                        if (pref.get("city_id").equals(CitylistID.get(k))) {
                            j = k;
                            Log.v("8900", String.valueOf(j));
                            break;
                        }
                    }

                    spinner = new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout, Citylist);
                    spinner.notifyDataSetChanged();
                    CitySpinner.setAdapter(spinner);
                    // The city is reported to the listener once, after layout, so a second report
                    // does not reset the locations that its first one requested.
                    CitySpinner.setSelection(j, false);
                } else {
                    // A reply other than "1" leaves no cities, so the previous city's locations
                    // are dropped too and both spinners get fresh adapters that hold only their
                    // placeholders.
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
            Toast.makeText(getApplicationContext(),
                    "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The loader is cancelled after every outcome handled in this method, including a reply
        // without "oxdisplus" and a caught JSONException.
        loader.cancel();
    }

    /**
     * Posts the selected state's id and the selected city's id to the same GetLocations endpoint
     * and hands the reply to parseJsonLocation.
     */
    public void Hit_Location_Api() {
        String url = Utils.getCompleteApiUrl(getApplicationContext(), R.string.GetLocations);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();

        try {
            jsonObject.put("state_id", StatelistID.get(StateSpinner.getSelectedItemPosition()));

            // A placeholder city is sent as an empty city_id, the same value Hit_City_Api sends.
            if(CitylistID.get(CitySpinner.getSelectedItemPosition()).equals("Select City")){
                jsonObject.put("city_id", "");

            }else {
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
                        // As in Hit_City_Api, any exception other than the JSONException caught
                        // inside parseJsonLocation only cancels the loader here.
                        try {
                            parseJsonLocation(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loader.cancel();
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

    /**
     * Rebuilds the location lists from a reply and selects the saved location_id, or the
     * placeholder when no id matches. A "resMessage" other than "1" leaves only the placeholder in
     * a fresh adapter.
     */
    private void parseJsonLocation(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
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
                        // Location entries carry their names under "city_name", the same key the
                        // city reply uses.
                        map.put("location_name", block_object.get("city_name").toString());
                        location.add(map);
                        Locationlist.add(location.get(i).get("location_name"));
                        LocationlistID.add(location.get(i).get("id"));
                    }
                    int j = 0;
                    for (int k = 0; k < LocationlistID.size(); k++) {
                        if (pref.get("location_id").equals(LocationlistID.get(k))) {
                            j = k;
                            Log.v("8900", String.valueOf(j));
                            break;
                        }
                    }

                    spinner = new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout, Locationlist);
                    spinner.notifyDataSetChanged();
                    LocationSpinner.setAdapter(spinner);
                    // The new adapter and position make the location listener store this choice as
                    // location_id and location once the spinner reports it.
                    LocationSpinner.setSelection(j);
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
            Toast.makeText(getApplicationContext(),
                    "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }

    /**
     * Fetches categories with a GET that has no body, at high priority, and hands the reply to
     * parseJson; initialise shows the loader before calling it.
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
                        // handle error
                        loader.cancel();
                        if (error.getErrorCode() != 0) {
                            Log.v("tyu", String.valueOf(error.getMessage()));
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
     * Rebuilds the category lists from "categoryData" and sets a new Category adapter on the saved
     * category_id. With a "resMessage" other than "1" the lists hold only the placeholder and no
     * adapter is set here.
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
                if (res_code.equals("1")) {
                    JSONArray data_array = reply.getJSONArray("categoryData");
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", block_object.get("id").toString());
                        map.put("category_name", block_object.get("category_name").toString());
                        // add_date is kept in each map, but only names and ids reach the spinner.
                        map.put("add_date", block_object.get("add_date").toString());
                        category.add(map);
                        Categorylist.add(category.get(i).get("category_name"));
                        CategorylistID.add(category.get(i).get("id"));
                    }
                    // Same lookup as for cities: j becomes the index of the saved category_id, or
                    // stays 0 for the placeholder.
                    int j = 0;
                    for (int k = 0; k < CategorylistID.size(); k++) {
                        if (pref.get("category_id").equals(CategorylistID.get(k))) {
                            j = k;
                            Log.v("8902", String.valueOf(j));
                            break;
                        }
                    }
                    Log.v("spinner", String.valueOf(Locationlist));
                    spinner = new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout, Categorylist);
                    CategorySpinner.setAdapter(spinner);
                    CategorySpinner.setSelection(j);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Same reference test as in onClick, against the placeholder literal held at index 0.
        if (StateSpinner.getSelectedItem() == "Select State") {
            Toast.makeText(this, "Please Select Your State", Toast.LENGTH_SHORT).show();
        } else {
            pref.set("state_id", StateId);
            pref.set("city_id", CityId);
            pref.set("city", City);
            pref.set("city_position", String.valueOf(City_position));
            pref.set("category_id", CategoryId);
            pref.set("location_id", LocationId);
            pref.set("keyword",s);
            pref.commit();
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            MainActivity.status = 3;

        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    /**
     * Inner, non-static adapter so its rows can use the activity's typeface. It keeps the caller's
     * list, so clearing that list and calling notifyDataSetChanged, as the State and City
     * listeners do, changes what the spinner shows.
     */
    public class spinnerAdapter extends ArrayAdapter<String> {
        ArrayList<String> data;

        public spinnerAdapter(Context context, int textViewResourceId,
                              ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.data = items;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // The closed spinner and its drop-down use the same row layout and font.
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView,
                                  ViewGroup parent) {
            // convertView is not reused; a new row is inflated on every call, and its typeface and
            // text are set below.
            View row = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.spinner_layout, parent, false);

            TextView label = (TextView) row.findViewById(R.id.tvName);
            label.setTypeface(typeface);
            // Text comes from data, the same list ArrayAdapter counts, so each position shown
            // matches an entry in the list.
            label.setText(data.get(position));

            return row;
        }

    }
}
