/*
 * Builds a coupon filter screen with four spinners for state, city, location and category, then
 * stores the chosen IDs and opens the GiftVoucher list. State options are read from the local
 * database, category options come from a GET request, and city and location options come from POST
 * requests sent when a state or a city is picked. Each level keeps a label list and an ID list
 * side by side, and each spinner listener writes its pick into Preferences. The loader is shown
 * before each request and cancelled in that request's response and error paths. The Next button
 * and a submitted search both copy the picks into the coupon_ keys and replace the frame.
 */
package code.Filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import code.Coupons.GiftVoucher;
import code.Database.DatabaseController;
import code.common.CustomLoader;
import code.common.Preferences;
import code.common.Utils;
import code.main.Home;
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
 * Acts as its own click listener and search-query listener. All view fields are bound in
 * initialise, so onClick and onQueryTextSubmit depend on onCreateView having run first.
 */
public class Coupon_List_Fragment extends Fragment implements View.OnClickListener, SearchView.OnQueryTextListener {

    View rootView;
    ImageView ivSideMenu, ivWallet;
    Preferences pref;
    CustomLoader loader;
    Typeface typeface;
    ImageView ivLogoCircle, ivLogoRectangle;
    Spinner StateSpinner, CitySpinner, LocationSpinner, CategorySpinner;
    /**
     * Holds the raw rows for each level as maps. city, location and category are refilled from
     * responses, while state is replaced by the database result in GetState.
     */
    ArrayList<HashMap<String, String>> city, location, state, category;
    /**
     * Each label list is paired with the ID list of the same level. One index gives both the text
     * shown in the spinner and the ID sent or stored. Index 0 of both lists is always a
     * placeholder such as "Select State", so a spinner position reads the two lists directly.
     */
    ArrayList<String> Statelist, StatelistID, Citylist, CitylistID, Locationlist, LocationlistID, Categorylist, CategorylistID;
    /**
     * One adapter reference shared by the three parse methods. After any parse it points at
     * whichever adapter was attached last.
     */
    spinnerAdapter spinner;
    /**
     * Last picked IDs and labels. Each stays null until its spinner reports a selection, and Next
     * or a search submit copies the IDs into the coupon_ keys.
     */
    String StateId, CityId, LocationId, CategoryId, State, City, Location, Category, citylist, statelist;
    int pos = 0;
    Button btnNext;
    /**
     * Counters read by parseJsonLocation (set) and parseJsonCity (set1). Each is 0 until the first
     * successful response of its kind and 1 after that.
     */
    int set = 0, set1 = 0;
    SearchView editsearch;
    int State_position, City_position;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_merchant__list, container, false);
        // The root view takes focus so that its key listener receives the hardware back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int KeyCode, KeyEvent event) {
                boolean handled = false;
                // Only ACTION_DOWN is acted on, so the matching ACTION_UP does not replace the
                // fragment a second time. Returning true consumes the back press, so the activity
                // does not handle it as well.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (KeyCode == KeyEvent.KEYCODE_BACK) {

                        loadFragment(new Home());
                        handled = true;

                    }
                }
                return handled;
            }
        });

        editsearch = (SearchView) rootView.findViewById(R.id.search);
        // Submitting a query runs onQueryTextSubmit below; typing alone does nothing.
        editsearch.setOnQueryTextListener(this);

        // initialise must run before setOnClickListener, because initialise binds the views that
        // the click listeners are attached to.
        initialise();
        setOnClickListener();

        return rootView;
    }


    public void initialise() {
        pref = new Preferences(getContext());
        ivSideMenu = (ImageView) rootView.findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView) rootView.findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView) rootView.findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) rootView.findViewById(R.id.ivLogoRectangle);

        btnNext = (Button) rootView.findViewById(R.id.btnNext);

        typeface = Typeface.createFromAsset(getContext().getAssets(), "Calibri.ttf");
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // The city keys and keyword are blanked each time the view is created, so
        // pref.get("city_id") logged by the listeners reads empty until a city is picked in this
        // visit.
        pref.set("city_id", "");
        pref.set("city", "");
        pref.set("city_position", "");
        pref.set("keyword", "");
        pref.commit();

        Log.v("city", String.valueOf(city));
        Log.v("city", "123455");

        ivSideMenu.setImageResource(R.drawable.ic_back);

        StateSpinner = (Spinner) rootView.findViewById(R.id.StateSpinner);
        CitySpinner = (Spinner) rootView.findViewById(R.id.CitySpinner);
        LocationSpinner = (Spinner) rootView.findViewById(R.id.LocationSpinner);
        CategorySpinner = (Spinner) rootView.findViewById(R.id.CategorySpinner);

        // The lists are created here rather than at declaration. GetState below appends to
        // Statelist and StatelistID, so both must exist and hold only the placeholder first.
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

        // The placeholder goes into both state lists at index 0, so every later state row sits at
        // the same index in each list.
        StatelistID.add("Select State");
        Statelist.add("Select State");


        // On open, the category request is the only network call. The loader shown here is
        // cancelled by that request's response or error handler.
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            Hit_Category_List_Api();
        } else {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();

        }

        // States come synchronously from the local database, so no loader or connectivity check is
        // involved.
        GetState();

        StateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes both state lists. With two database rows, position
                // 2 gives the second row's city_id as StateId and its city_name as State.
                StateId = StatelistID.get(StateSpinner.getSelectedItemPosition());
                State = Statelist.get(StateSpinner.getSelectedItemPosition());
                pref.set("state_id", StateId);
                pref.set("state", State);
                pref.commit();
                statelist = pref.get("state");
                Log.v("position1234", pref.get("city_id"));
                // On every state change, the city options drop back to the placeholder before any
                // request, so a city from the previous state is not left on display.
                city.clear();
                Citylist.clear();
                CitylistID.clear();
                Citylist.add("Select City");
                CitylistID.add("Select City");
                CitySpinner.setAdapter(new spinnerAdapter(getContext(), R.layout.spinner_layout, Citylist));

                // A request is sent only for a real state. equals compares the shown label, so the
                // placeholder at position 0 sends nothing.
                if (!StateSpinner.getSelectedItem().equals("Select State")) {
                    if (Utils.isNetworkConnectedMainThred(getContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        loader.setCanceledOnTouchOutside(false);
                        Hit_City_Api();
                    } else {
                        Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();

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
                // CitylistID index 0 holds the placeholder text, so picking the placeholder stores
                // "Select City" as city_id.
                CityId = CitylistID.get(CitySpinner.getSelectedItemPosition());
                City = Citylist.get(CitySpinner.getSelectedItemPosition());
                pref.set("city_id", CityId);
                pref.set("city", City);
                pref.commit();
                // The location lists are reset to the placeholder before the request, under a fresh
                // adapter, so the location spinner follows the change.
                location.clear();
                Locationlist.clear();
                LocationlistID.clear();
                LocationlistID.add("Select Location");
                Locationlist.add("Select Location");
                LocationSpinner.setAdapter(new spinnerAdapter(getContext(), R.layout.spinner_layout, Locationlist));
                citylist = pref.get("city");
                Log.v("position1234", pref.get("city_id"));
                // Only a real city starts the location request. Hit_Location_Api reads the state
                // and city positions again itself rather than using CityId.
                if (!CitySpinner.getSelectedItem().equals("Select City")) {
                    if (Utils.isNetworkConnectedMainThred(getContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        loader.setCanceledOnTouchOutside(false);

                        Hit_Location_Api();

                    } else {
                        Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();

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
                // A location pick is only stored; no request depends on it.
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
                // The category spinner reports picks only once parseJson has attached an adapter,
                // so CategoryId stays null until a category response succeeds.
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
        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);


        btnNext.setTypeface(typeface);
    }

    public void setOnClickListener() {
        ivSideMenu.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
    }


    /**
     * Rebuilds the state options from the DatabaseController.getCityData rows, reading each row's
     * "city_id" and "city_name" keys into the ID and label lists after the placeholder. It appends
     * without clearing Statelist or StatelistID, so it relies on initialise having just created
     * them.
     */
    public void GetState() {
        state.clear();
        state = DatabaseController.getCityData();
        for (int i = 0; i < state.size(); i++) {
            StatelistID.add(state.get(i).get("city_id"));
            Statelist.add(state.get(i).get("city_name"));
        }

        StateSpinner.setAdapter(new spinnerAdapter(getContext(), R.layout.spinner_layout, Statelist));
        StateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                StateId = StatelistID.get(StateSpinner.getSelectedItemPosition());
                State = Statelist.get(StateSpinner.getSelectedItemPosition());
                // Records the raw spinner position in State_position.
                State_position = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                // Next proceeds only when a state is chosen. It copies the four last-picked IDs
                // into the coupon_ keys, blanks the keyword and opens GiftVoucher.
                if (StateSpinner.getSelectedItem() == "Select State") {
                    Toast.makeText(getActivity(), "Please Select Your State", Toast.LENGTH_SHORT).show();
                } else {
                    pref.set("coupon_state", StateId);
                    pref.set("coupon_city", CityId);
                    pref.set("coupon_location", LocationId);
                    pref.set("coupon_category", CategoryId);
                    pref.set("keyword", "");
                    pref.commit();

                    loadFragment(new GiftVoucher());
                }
                break;
            case R.id.ivSideMenu:
                loadFragment(new Home());
                break;
            case R.id.ivLogoCircle:
                // The logo opens MainActivity. The wallet icon does the same and then sets the
                // static MainActivity.status field to 1.
                Intent main = new Intent(getActivity(), MainActivity.class);
                startActivity(main);
                break;
            case R.id.ivWallet:
                Intent wallet = new Intent(getActivity(), MainActivity.class);
                startActivity(wallet);
                MainActivity.status = 1;
                break;
        }
    }

    /**
     * Replaces the frame contents without adding a back stack entry, so the system back key is not
     * used to return here. This fragment instead handles back by loading Home itself.
     */
    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Same checks and stores as the Next button, except that the submitted text becomes the
        // keyword. Returning false lets the SearchView also run its default submit handling.
        if (StateSpinner.getSelectedItem() == "Select State") {
            Toast.makeText(getContext(), "Please Select Your State", Toast.LENGTH_SHORT).show();
        } else {
            pref.set("coupon_state", StateId);
            pref.set("coupon_city", CityId);
            pref.set("coupon_location", LocationId);
            pref.set("coupon_category", CategoryId);
            pref.set("keyword", s);
            pref.commit();

            loadFragment(new GiftVoucher());
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returning false leaves text changes to the SearchView's default handling; no filtering
        // happens while typing.
        return false;
    }

    /*****************
     * API HITS
     *************/
    public void Hit_City_Api() {
        // The city and location requests both post to the GetLocations endpoint. The city request
        // sends an empty city_id, while the location request sends the chosen city.
        String url = Utils.getCompleteApiUrl(getContext(), R.string.GetLocations);
        Log.v("#####", url);

        // The body has the shape {"oxdisplus":{"state_id":..., "city_id":""}}. A JSONException
        // here is only logged, and the request is still sent with whatever was put.
        final JSONObject jsonObject = new JSONObject();
        final JSONObject jsonmain = new JSONObject();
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
                        try {
                            // Exceptions other than JSONException escape parseJsonCity and land
                            // here, where only the loader is cancelled and the lists keep whatever
                            // state they reached.
                            parseJsonCity(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // On failure the city spinner keeps the placeholder list set by the state
                        // listener. An error code of 0 means no server response was received, so
                        // only the error detail is logged.
                        loader.cancel();
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });
    }

    /**
     * Expects {"oxdisplus":{"resMessage":..., "response":..., "LocationsData":[{"id":...,
     * "city_name":...}, ...]}}, where resMessage "1" means success. Without an "oxdisplus" key,
     * nothing changes except that the loader is cancelled.
     */
    private void parseJsonCity(JSONObject response) {
        Log.v("response", response.toString());
        try {

            if (response.has("oxdisplus")) {

                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                // The value is discarded, but getString throws JSONException when the key is
                // absent. That jumps to the catch and skips the rebuild.
                reply.getString("response");

                // The lists are reset before filling, so each response replaces the city options
                // rather than adding to them.
                city.clear();
                Citylist.clear();
                CitylistID.clear();
                Citylist.add("Select City");
                CitylistID.add("Select City");

                if (res_code.equals("1")) {

                    JSONArray data_array = reply.getJSONArray("LocationsData");
                    // For two entries, Citylist becomes ["Select City", n0, n1] and CitylistID
                    // becomes ["Select City", id0, id1]. city was cleared first, so city.get(i) is
                    // the map just added and index i stays in step.
                    for (int i = 0; i < data_array.length(); i++) {

                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", block_object.get("id").toString());
                        map.put("location_name", block_object.get("city_name").toString());


                        city.add(map);
                        Citylist.add(city.get(i).get("location_name"));
                        CitylistID.add(city.get(i).get("id"));

                    }

                    // The first successful response creates the city adapter; later ones notify
                    // the shared adapter before re-attaching it.
                    if (set1 == 0) {
                        Log.v("spinner", String.valueOf(Locationlist));
                        spinner = new spinnerAdapter(getContext(), R.layout.spinner_layout, Citylist);
                        CitySpinner.setAdapter(spinner);
                        Log.v("spinner", String.valueOf(CitySpinner));
                        set1++;
                    } else {
                        Log.v("spinner1", String.valueOf(Locationlist));
                        spinner.notifyDataSetChanged();
                        CitySpinner.setAdapter(spinner);
                        Log.v("spinner", String.valueOf(CitySpinner));
                    }

                } else {
                    // A resMessage other than "1" resets both the city and the location lists to
                    // their placeholders.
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


                }
                // Whichever branch ran, fresh adapters are attached to both the city and the
                // location spinners, so the shared field ends on the location adapter.
                spinner = new spinnerAdapter(getContext(), R.layout.spinner_layout, Citylist);
                CitySpinner.setAdapter(spinner);

                spinner = new spinnerAdapter(getContext(), R.layout.spinner_layout, Locationlist);
                LocationSpinner.setAdapter(spinner);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(),
                    "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        // The loader is cancelled after every parse, including after a caught JSONException.
        loader.cancel();
    }


    public void Hit_Location_Api() {
        String url = Utils.getCompleteApiUrl(getContext(), R.string.GetLocations);
        Log.v("#####", url);

        final JSONObject jsonObject = new JSONObject();
        final JSONObject jsonmain = new JSONObject();
        try {
            jsonObject.put("state_id", StatelistID.get(StateSpinner.getSelectedItemPosition()));
            // The placeholder is sent as an empty city_id rather than as its text.
            if (CitylistID.get(CitySpinner.getSelectedItemPosition()).equals("Select City")) {
                jsonObject.put("city_id", "");
            } else {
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
                            // As with the city request, only the loader is cancelled when parsing
                            // throws anything other than JSONException.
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
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });
    }

    /**
     * Reads the same response shape as parseJsonCity, but each entry's "city_name" becomes a
     * location label, and only the location lists and spinner change.
     */
    private void parseJsonLocation(JSONObject response) {
        Log.v("response", response.toString());
        try {

            if (response.has("oxdisplus")) {

                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                reply.getString("response");

                // Resetting before filling keeps index 0 as the placeholder and prevents options
                // from an earlier city from piling up.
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

                    // The first successful response creates the location adapter; later ones
                    // notify the shared one before re-attaching it.
                    if (set == 0) {
                        Log.v("spinner", String.valueOf(Locationlist));
                        spinner = new spinnerAdapter(getContext(), R.layout.spinner_layout, Locationlist);
                        LocationSpinner.setAdapter(spinner);
                        set++;
                    } else {
                        Log.v("spinner1", String.valueOf(Locationlist));
                        spinner.notifyDataSetChanged();
                        LocationSpinner.setAdapter(spinner);
                    }

                } else {

                    location.clear();
                    Locationlist.clear();
                    LocationlistID.clear();
                    LocationlistID.add("Select Location");
                    Locationlist.add("Select Location");

                }
                // A fresh adapter over Locationlist is attached whatever resMessage was, so a
                // failed response shows only the placeholder.
                spinner = new spinnerAdapter(getContext(), R.layout.spinner_layout, Locationlist);
                LocationSpinner.setAdapter(spinner);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(),
                    "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        // Runs after success, after a caught JSONException and when "oxdisplus" is missing alike.
        loader.cancel();
    }


    /**
     * A plain GET with no body at HIGH priority. Its response fills the category spinner through
     * parseJson.
     */
    public void Hit_Category_List_Api() {
        String url = Utils.getCompleteApiUrl(getContext(), R.string.GetCategory);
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
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });
    }

    /**
     * Expects "categoryData" entries with id, category_name and add_date. Each category keeps its
     * ID and label at the same index after the "Select Category" placeholder.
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


                // An adapter is attached only when resMessage is "1". Otherwise the category
                // spinner keeps whatever adapter it had, so a failed first load leaves it empty.
                if (res_code.equals("1")) {

                    JSONArray data_array = reply.getJSONArray("categoryData");
                    for (int i = 0; i < data_array.length(); i++) {

                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", block_object.get("id").toString());
                        map.put("category_name", block_object.get("category_name").toString());
                        // add_date is kept in the row map, but only id and category_name reach the
                        // spinner lists.
                        map.put("add_date", block_object.get("add_date").toString());

                        category.add(map);
                        Categorylist.add(category.get(i).get("category_name"));
                        CategorylistID.add(category.get(i).get("id"));

                    }

                    Log.v("spinner", String.valueOf(Locationlist));
                    spinner = new spinnerAdapter(getContext(), R.layout.spinner_layout, Categorylist);
                    CategorySpinner.setAdapter(spinner);


                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(),
                    "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }

    /*******
     * ADAPTER
     *******/

    public class spinnerAdapter extends ArrayAdapter<String> {
        ArrayList<String> data;

        public spinnerAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
            // data is the same list object the caller passed in. Later edits to Citylist or
            // Locationlist therefore show up once the adapter is notified or re-attached.
            data = items;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView,
                                  ViewGroup parent) {
            // A new row is inflated on every call, ignoring convertView. The same layout serves
            // both the closed spinner and its dropdown.
            View row = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.spinner_layout, parent, false);
            final TextView label = (TextView) row.findViewById(R.id.tvName);
            label.setTypeface(typeface);
            // position indexes the label list directly, so label position 0 shows the placeholder.
            label.setText(data.get(position));

            return row;
        }
    }


}
