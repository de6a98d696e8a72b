/*
 * Collects a merchant's name, mobile number, address and a state, city and location choice, then
 * posts them as a merchant request. States come from DatabaseController.getCityData. Picking a
 * state posts to the locations endpoint for that state's cities, and picking a city posts again
 * for its locations; each reply rebuilds the next spinner's lists. Each spinner has a name list
 * and an ID list kept in step, with a placeholder at index 0, and requests read IDs by the
 * spinners' selected positions. The CustomLoader is shown before each request and cancelled once
 * the reply is parsed or fails, and state and city picks are also written to Preferences.
 */
package code.Registration;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import code.Database.DatabaseController;
import code.Merchant.MerchantDetail;
import code.common.CustomLoader;
import code.common.Preferences;
import code.common.Utils;
import code.main.MainActivity;
import code.view.CustomEditText;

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
 * Acts as its own View.OnClickListener, so a single onClick switch on view id handles the header
 * icons and the register button; llBody is registered as well but has no case, so taps on it do
 * nothing.
 */
public class Merchant_Registration extends AppCompatActivity implements View.OnClickListener {

    ImageView ivSideMenu, ivWallet, ivLogoCircle, ivLogoRectangle;
    Typeface typeface;
    RelativeLayout rlRegister;
    LinearLayout llBody;
    EditText etName, etContactNo, etAddress, etLocation;
    /**
     * Shared adapter reference that both parsers reassign; after any reply carrying "oxdisplus" it
     * holds the location spinner's adapter, because both parsers finish by building one over
     * Locationlist.
     */
    spinnerAdapter spinner;
    /**
     * set1 and set start at 0 and become 1 after the first successful city and location reply,
     * choosing between building a new adapter and notifying the shared one.
     */
    int pos = 0, set = 0, set1 = 0, City_position, State_position;
    /**
     * Each name list runs in step with its ID list: index 0 holds the placeholder text in both, so
     * one spinner position indexes both. For example, position 2 of the state spinner gives
     * Statelist.get(2) and StatelistID.get(2) for the same row.
     */
    ArrayList<String> CitylistID, Citylist, LocationlistID, Locationlist, StatelistID, Statelist;
    /**
     * Parsed rows: state rows come from the database keyed "city_id"/"city_name", while city and
     * location rows from the API are stored under "id"/"location_name".
     */
    ArrayList<HashMap<String, String>> state, city, location;

    /**
     * Last picked state and city names and ids; statelist and citylist hold the names read back
     * from Preferences after each commit.
     */
    String State, City, statelist, citylist, StateId, CityId;


    Spinner CitySpinner, StateSpinner, LocationSpinner;

    /**
     * Mirrors selections under the keys state_id, state, city_id and city; location_id is only
     * reset to empty here.
     */
    Preferences pref;
    /**
     * Shown non-cancellable before each request and dismissed only by the parse methods or the
     * onError callbacks, so every network path must end in loader.cancel().
     */
    CustomLoader loader;

    /**
     * initialise must run before setOnClickListener, because the listeners are attached to views
     * that initialise looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        initialise();
        setOnClickListener();
    }

    public void initialise() {
        ivSideMenu = findViewById(R.id.ivSideMenu);
        ivWallet = findViewById(R.id.ivWallet);
        ivLogoCircle = findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = findViewById(R.id.ivLogoRectangle);
        StateSpinner = findViewById(R.id.StateSpinner);
        CitySpinner = findViewById(R.id.CitySpinner);
        LocationSpinner = findViewById(R.id.LocationSpinner);
        etName = (CustomEditText) findViewById(R.id.etName);
        etContactNo = (CustomEditText) findViewById(R.id.etContactNo);
        etAddress = (CustomEditText) findViewById(R.id.etAddress);
        rlRegister = findViewById(R.id.rlRegister);
        llBody = findViewById(R.id.llBody);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The typeface is created before GetState builds the first spinnerAdapter, whose
        // getCustomView applies it to every row.
        typeface = Typeface.createFromAsset(getAssets(), "Calibri.ttf");
        pref = new Preferences(this);

        // Each visit starts with empty state, city and location ids in preferences, before any
        // spinner handler writes new ones.
        pref.set("city_id", "");
        pref.set("state_id", "");
        pref.set("location_id","");
        pref.commit();

        Citylist = new ArrayList<String>();
        CitylistID = new ArrayList<>();
        Locationlist = new ArrayList<String>();
        LocationlistID = new ArrayList<>();

        city = new ArrayList<HashMap<String, String>>();
        location = new ArrayList<HashMap<String, String>>();
        state = new ArrayList<HashMap<String, String>>();

        Statelist = new ArrayList<String>();
        StatelistID = new ArrayList<>();

        ivSideMenu.setImageResource(R.drawable.ic_back);
        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);

        // The placeholder goes in before GetState appends database rows, so database row i lands
        // at spinner position i + 1.
        StatelistID.add("Select State");
        Statelist.add("Select State");


        GetState();



        // Registered after GetState, so this is the handler the state spinner keeps, since a
        // Spinner holds a single item-selected listener.
        StateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // At position 0 both lists yield "Select State", so the placeholder text itself is
                // stored in preferences as state_id.
                StateId = StatelistID.get(StateSpinner.getSelectedItemPosition());
                State = Statelist.get(StateSpinner.getSelectedItemPosition());
                pref.set("state_id",StateId);
                pref.set("state",State);
                pref.commit();
                statelist = pref.get("state");
                Log.v("position1234", pref.get("city_id"));

                    // Cities from an earlier state are dropped and the city spinner falls back to
                    // the lone placeholder while the new request is in flight.
                    city.clear();
                    Citylist.clear();
                    CitylistID.clear();
                Citylist.add("Select City");
                CitylistID.add("Select City");
                CitySpinner.setAdapter(new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout, Citylist));



                // Only a real state triggers the city request; choosing the placeholder just
                // leaves the reset city list.
                if (!StateSpinner.getSelectedItem().equals("Select State")) {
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
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Mirrors the state handler one level down: it stores the city pick, clears the locations
        // and fetches new ones for a real city.
        CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                CityId = CitylistID.get(CitySpinner.getSelectedItemPosition());
                City = Citylist.get(CitySpinner.getSelectedItemPosition());
                pref.set("city_id",CityId);
                pref.set("city",City);
                pref.commit();
                    // Stale locations are cleared so the location spinner shows only its
                    // placeholder until Hit_Location_Api replies.
                    location.clear();
                    Locationlist.clear();
                    LocationlistID.clear();
                LocationlistID.add("Select Location");
                Locationlist.add("Select Location");
                LocationSpinner.setAdapter(new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout, Locationlist));
                citylist = pref.get("city");
                Log.v("position1234", pref.get("city_id"));

                // The placeholder check compares by equals, so a selection of "Select City" never
                // calls the location API.
                if (!CitySpinner.getSelectedItem().equals("Select City")) {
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
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    public void setOnClickListener() {
        ivSideMenu.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
        rlRegister.setOnClickListener(this);
        llBody.setOnClickListener(this);
    }
    /**
     * Fills the state spinner from DatabaseController.getCityData, appending after the
     * placeholder. With two rows, Statelist becomes ["Select State", row0 name, row1 name].
     */
    public void GetState() {
        state.clear();
        // clear() empties the old list object; the returned list then replaces the field.
        state = DatabaseController.getCityData();
        for (int i = 0; i < state.size(); i++){

            // Database rows use "city_id" and "city_name" keys, and those values become the state
            // spinner's ids and names.
            StatelistID.add(state.get(i).get("city_id"));
            Statelist.add(state.get(i).get("city_name"));

        }
        StateSpinner.setAdapter(new spinnerAdapter(getApplicationContext(), R.layout.spinner_layout, Statelist));
        StateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                StateId = StatelistID.get(StateSpinner.getSelectedItemPosition());
                State = Statelist.get(StateSpinner.getSelectedItemPosition());
                State_position = i;

            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSideMenu:
                finish();
                break;
            case R.id.ivLogoCircle:
                // MerchantDetail.first and MainActivity.status are static fields on other classes,
                // set here before the launch.
                MerchantDetail.first = 0;
                final Intent main1 = new Intent(this, MainActivity.class);
                startActivity(main1);
                break;
            case R.id.ivWallet:
                MainActivity.status=1;
               final Intent  wallet = new Intent(this, MainActivity.class);
                startActivity(wallet);
                break;
            case R.id.rlRegister:
                // Checks run in order and stop at the first failure, so only one toast is shown
                // per tap.
                if (etName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter your Name", Toast.LENGTH_SHORT).show();
                } else if (etContactNo.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "Please enter your mobile number", Toast.LENGTH_SHORT).show();
                } else if (etContactNo.getText().toString().trim().length() < 10) {
                    Toast.makeText(getApplicationContext(), "Enter valid mobile number", Toast.LENGTH_SHORT).show();
                } else if (etAddress.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter Your Address", Toast.LENGTH_SHORT).show();
                }
                  else if (CitySpinner.getSelectedItem() == null || CitySpinner.getSelectedItem() == "Select City") {
                    Toast.makeText(getApplicationContext(), "Please Select City", Toast.LENGTH_SHORT).show();
                }else if (LocationSpinner.getSelectedItem() == null || LocationSpinner.getSelectedItem() == "Select Location") {
                    Toast.makeText(this, "Please Select Location", Toast.LENGTH_SHORT).show();
                } else {
                    // Form values are read by Hit_Merchant_Request_Api when it builds the body,
                    // after this check.
                    if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        loader.setCanceledOnTouchOutside(false);
                        Hit_Merchant_Request_Api();
                    }else {
                        Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }


                }
                break;
        }
    }
    /**
     * Requests the selected state's cities from the GetLocations endpoint; the reply goes to
     * parseJsonCity.
     */
    public void Hit_City_Api() {
        String url = Utils.getCompleteApiUrl(this, (R.string.GetLocations));
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            jsonObject.put("state_id", StatelistID.get(StateSpinner.getSelectedItemPosition()));
            // An empty city_id marks this as the city-level request; Hit_Location_Api uses the
            // same endpoint with a real city_id.
            jsonObject.put("city_id","");

            jsonmain.put("oxdisplus", jsonObject);
            Log.v("######", String.valueOf(jsonmain));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException above is only printed, so the post still goes out with whatever fields
        // were already put.
        AndroidNetworking.post(url).
                addJSONObjectBody(jsonmain)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseJsonCity(response);
                        } catch (Exception e) {
                            // Any exception thrown while parsing, not just JSONException, ends
                            // here and dismisses the loader.
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // The loader is dismissed first, so the screen unblocks whatever the error
                        // type.
                        loader.cancel();
                        if (error.getErrorCode() != 0) { // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just an error detail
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
     * Rebuilds the city lists from a reply and gives both the city and the location spinner fresh
     * adapters.
     */
    private void parseJsonCity(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                // The status code is read from "resMessage" and the text from "response"; only a
                // code of "1" fills the list.
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                // Lists are reseeded with the placeholder before the branch, so a reply with zero
                // rows leaves just "Select City".
                city.clear();
                Citylist.clear();
                CitylistID.clear();
                Citylist.add("Select City");
                CitylistID.add("Select City");
                if (res_code.equals("1")) {
                    JSONArray data_array = reply.getJSONArray("LocationsData");
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // toString turns a numeric id such as 7 into "7", so the ID lists always
                        // hold strings.
                        map.put("id", block_object.get("id").toString());
                        map.put("location_name", block_object.get("city_name").toString());
                        city.add(map);
                        // city was cleared above, so city.get(i) is the map just added. Example:
                        // rows [{id 7, city_name "A"}] give Citylist ["Select City", "A"] and
                        // CitylistID ["Select City", "7"].
                        Citylist.add(city.get(i).get("location_name"));
                        CitylistID.add(city.get(i).get("id"));

                    }

                    if(set1==0) {
                        Log.v("spinner", String.valueOf(Locationlist));
                        spinner = new spinnerAdapter(this, R.layout.spinner_layout, Citylist);
                        CitySpinner.setAdapter(spinner);
                        Log.v("spinner", String.valueOf(CitySpinner));
                        set1++;
                    }else {
                        Log.v("spinner1", String.valueOf(Locationlist));
                        spinner.notifyDataSetChanged();
                        CitySpinner.setAdapter(spinner);
                        Log.v("spinner", String.valueOf(CitySpinner));
                    }

                } else {
                    // On a non-"1" code, the city and location lists are both cut back to their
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
                }
                // Whatever the branch did, both spinners get new adapters over the current lists
                // here; a new adapter also resets each spinner's selection.
                spinner = new spinnerAdapter(this, R.layout.spinner_layout, Citylist);
                CitySpinner.setAdapter(spinner);
                spinner = new spinnerAdapter(this, R.layout.spinner_layout, Locationlist);

                LocationSpinner.setAdapter(spinner);


            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Reached on every path that does not throw a non-JSON exception, including a reply
        // without "oxdisplus".
        loader.cancel();
    }

    /**
     * Requests the selected city's locations from the same GetLocations endpoint; the reply goes
     * to parseJsonLocation.
     */
    public void Hit_Location_Api() {
        String url = Utils.getCompleteApiUrl(this, (R.string.GetLocations));
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            jsonObject.put("state_id", StatelistID.get(StateSpinner.getSelectedItemPosition()));
            // Sends an empty city_id when the city spinner is on its placeholder, matching the
            // city-level request.
            if (CitylistID.get(CitySpinner.getSelectedItemPosition()).equals("Select City")){
                jsonObject.put("city_id","");
            }
            else
            {
                jsonObject.put("city_id", CitylistID.get(CitySpinner.getSelectedItemPosition()));
            }


            jsonmain.put("oxdisplus", jsonObject);
            Log.v("######", String.valueOf(jsonmain));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(url).
                addJSONObjectBody(jsonmain)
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
                        if (error.getErrorCode() != 0) { // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just an error detail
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
     * Same parsing as parseJsonCity, but it fills only the location lists, also taking names from
     * each row's "city_name" field.
     */
    private void parseJsonLocation(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                location.clear();
                Locationlist.clear();
                LocationlistID.clear();
                LocationlistID.add("Select Location");
                Locationlist.add("Select Location");
                // A non-"1" code leaves just the "Select Location" placeholder, so registration is
                // refused until a location exists.
                if (res_code.equals("1")) {
                    JSONArray data_array = reply.getJSONArray("LocationsData");
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", block_object.get("id").toString());
                        map.put("location_name", block_object.get("city_name").toString());
                        location.add(map);
                        Locationlist.add(location.get(i).get("location_name"));
                        LocationlistID.add(location.get(i).get("id"));
                    }

                    if(set==0) {
                        Log.v("spinner", String.valueOf(Locationlist));
                        spinner = new spinnerAdapter(this, R.layout.spinner_layout, Locationlist);
                        LocationSpinner.setAdapter(spinner);

                        set++;
                    }else {
                        Log.v("spinner1", String.valueOf(Locationlist));
                        spinner.notifyDataSetChanged();
                        LocationSpinner.setAdapter(spinner);}

                } else {
                    location.clear();
                    Locationlist.clear();
                    LocationlistID.clear();
                    LocationlistID.add("Select Location");
                    Locationlist.add("Select Location");
                }
                // The location spinner always ends with a fresh adapter over Locationlist,
                // overriding the branch's choice.
                spinner = new spinnerAdapter(this, R.layout.spinner_layout, Locationlist);
                LocationSpinner.setAdapter(spinner);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }

    /**
     * Posts the form to the MerchantRequest endpoint, wrapped in the same "oxdisplus" object as
     * the location requests.
     */
    public void Hit_Merchant_Request_Api() {
        String url = Utils.getCompleteApiUrl(this, (R.string.MerchantRequest));
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // Name, mobile and address are sent as typed, untrimmed, even though the checks
            // trimmed them.
            jsonObject.put("name", etName.getText().toString());
            jsonObject.put("mobile", etContactNo.getText().toString());
            jsonObject.put("address", etAddress.getText().toString());
            jsonObject.put("state_id",StatelistID.get(StateSpinner.getSelectedItemPosition()));
            jsonObject.put("city_id", CitylistID.get(CitySpinner.getSelectedItemPosition()));
            // area_id is the selected location's id; index 0 would send the placeholder text,
            // which onClick's checks keep from happening.
            jsonObject.put("area_id", LocationlistID.get(LocationSpinner.getSelectedItemPosition()));

            jsonmain.put("oxdisplus", jsonObject);

            Log.v("######", String.valueOf(jsonmain));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(url).
                addJSONObjectBody(jsonmain)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseJsonMerchant(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        if (error.getErrorCode() != 0) { // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just an error detail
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
     * Any response carrying "oxdisplus" shows its "response" text. Unless resMessage is "0" (a
     * failure, which keeps the form), it then opens MainActivity with status 0.
     */
    private void parseJsonMerchant(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                Toast.makeText(this,res_msg, Toast.LENGTH_LONG).show();
                if (!res_code.equals("0")) {
                    final Intent register = new Intent(this, MainActivity.class);
                    // The static flag is set before startActivity, so it is in place before
                    // MainActivity is created.
                    MainActivity.status=0;
                    startActivity(register);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Dismisses the loader whether or not the reply carried "oxdisplus" or parsed cleanly.
        loader.cancel();
    }

    /**
     * Inner class, so each row can use the activity's Calibri typeface; getView and
     * getDropDownView share one builder.
     */
    public class spinnerAdapter extends ArrayAdapter<String> {
        ArrayList<String> data;

        public spinnerAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
            // Keeps the same list that the activity mutates, so changes to Citylist or
            // Locationlist show once the adapter is notified or replaced.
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
         * Inflates a new row every time, never reusing convertView, and shows data.get(position)
         * in tvName with the shared typeface.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View mySpinner = inflater.inflate(R.layout.spinner_layout, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.tvName);
            main_text.setTypeface(typeface);
            main_text.setText(data.get(position));
            return mySpinner;
        }
    }

}
