/*
 * Lets the user narrow a merchant search by state, city, location and category through four linked
 * spinners, then passes the choice on through saved preferences. States come from the local
 * database. Categories, cities and locations come from JSON requests whose replies are parsed into
 * paired name and ID lists, each headed by a placeholder. Picking a state fetches its cities,
 * picking a city fetches its locations, and each pick is written to preferences at once. The Next
 * button opens a detail fragment, and a submitted search starts the main activity with a status
 * flag; one shared non-cancelable loader covers the requests and every reply path closes it.
 */
package code.Merchant;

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
 * The fragment is its own click and query-text listener, so one onClick switch serves the four
 * clickable views and the SearchView calls back into this class.
 */
public class MerchantListFragment extends Fragment implements View.OnClickListener,SearchView.OnQueryTextListener{

    View rootView;
    Preferences pref;
    ImageView ivSideMenu,ivWallet,ivLogoCircle,ivLogoRectangle;
    Button btnNext;
    Typeface typeface;
    CustomLoader loader;
    Spinner StateSpinner,CitySpinner, LocationSpinner, CategorySpinner;

    /**
     * Each spinner has a name list and an ID list kept in step: index i of both describes the same
     * item, and index 0 of both holds the same placeholder text, so a spinner position can be used
     * directly on the ID list.
     */
    ArrayList<String> Statelist,StatelistID, Citylist,CitylistID, Locationlist, LocationlistID,Categorylist, CategorylistID;
    /**
     * set and set1 count successful location and city replies; a count of 0 makes the matching
     * parser create a new adapter instead of notifying the old one.
     */
    int pos = 0, set = 0, set1 = 0;
    /**
     * The Id and name fields hold the latest spinner picks; Next and search submission copy them
     * back into preferences, so they must be set by a selection first.
     */
    String StateId,CityId,LocationId,CategoryId,City,statelist,State,citylist,Category,Location;
    /**
     * Parsed rows from the replies, each a map of id and a display name; state is replaced
     * wholesale by the database rows in GetState.
     */
    ArrayList<HashMap<String, String>> city;
    ArrayList<HashMap<String, String>> location;
    ArrayList<HashMap<String, String>> state;
    ArrayList<HashMap<String, String>> category;
    /**
     * One adapter field is reused for the city, location and category spinners, so it refers to
     * whichever adapter a parser created last.
     */
    spinnerAdapter spinner;
    SearchView editsearch;
    int City_position,State_position;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_merchant__list, container, false);
        // The root view must be focusable and focused to receive key events, otherwise the
        // back-key listener below never fires.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only the key-down event is handled, so a single back press does not load Home
                // twice (once for down, once for up).
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    switch( keyCode ) {
                        case KeyEvent.KEYCODE_BACK:
                            loadFragment(new Home());
                            result = true;
                            break;
                    }
                }

                return result;
            }
        });

        editsearch = (SearchView) rootView.findViewById(R.id.search);
        editsearch.setOnQueryTextListener(MerchantListFragment.this);
        // initialise assigns the views that setOnClickListener registers, so it has to run first.
        initialise();
        setOnClickListener();
        return rootView;
    }



    public void initialise() {

        pref = new Preferences(getContext());
        ivSideMenu = (ImageView)rootView.findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView)rootView.findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView)rootView.findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView)rootView.findViewById(R.id.ivLogoRectangle);
        btnNext = (Button) rootView.findViewById(R.id.btnNext);
        // Loaded once here and read by every spinnerAdapter row, so no adapter may draw before
        // this line has run.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "Calibri.ttf");
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Clearing the saved city and keyword means a search left from an earlier visit does not
        // carry over into this screen.
        pref.set("city_id","");
        pref.set("city","");
        pref.set("city_position","");
        pref.set("keyword","");
        pref.commit();
        Log.v("city", String.valueOf(city));
        Log.v("city", "123455");

        ivSideMenu.setImageResource(R.drawable.ic_back);
        StateSpinner = (Spinner) rootView.findViewById(R.id.StateSpinner);
        CitySpinner = (Spinner) rootView.findViewById(R.id.CitySpinner);
        LocationSpinner = (Spinner) rootView.findViewById(R.id.LocationSpinner);
        CategorySpinner=(Spinner)rootView.findViewById(R.id.CategorySpinner);
        Citylist = new ArrayList<String>();
        CitylistID = new ArrayList<String>();
        Locationlist = new ArrayList<String>();
        LocationlistID = new ArrayList<String>();
        city = new ArrayList<HashMap<String, String>>();
        location = new ArrayList<HashMap<String, String>>();
        state = new ArrayList<HashMap<String, String>>();
        category = new ArrayList<HashMap<String, String>>();
        Statelist = new ArrayList<String>();
        StatelistID = new ArrayList<String>();
        Categorylist=new ArrayList<String>();
        CategorylistID=new ArrayList<String>();
        // The state placeholder goes in before GetState appends the database rows, so a database
        // row i lands at spinner position i + 1.
        StatelistID.add("Select State");
        Statelist.add("Select State");

        // Categories are only requested when a connection exists; otherwise the category spinner
        // is left without an adapter.
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            Hit_Category_List_Api();
        } else {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }

        // States come from the local database, so this step runs whether or not the device is
        // online.
        GetState();
        StateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                StateId = StatelistID.get(StateSpinner.getSelectedItemPosition());
                State = Statelist.get(StateSpinner.getSelectedItemPosition());
                // The pick is saved even when it is the placeholder, so choosing position 0 stores
                // "Select State" as both state_id and state.
                pref.set("state_id", StateId);
                pref.set("state", State);
                pref.commit();
                statelist = pref.get("state");
                Log.v("position1234", pref.get("city_id"));
                // The city lists go back to just the placeholder as soon as the state changes,
                // before any reply arrives.
                city.clear();
                Citylist.clear();
                CitylistID.clear();
                Citylist.add("Select City");
                CitylistID.add("Select City");
                CitySpinner.setAdapter(new spinnerAdapter(getContext(), R.layout.spinner_layout, Citylist));

                // Only a real state triggers the city request; the placeholder just leaves the
                // reset city list in place.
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
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Like the state handler, this resets the location list to its placeholder first,
                // so a location from another city can't stay selected.
                CityId = CitylistID.get(CitySpinner.getSelectedItemPosition());
                City = Citylist.get(CitySpinner.getSelectedItemPosition());
                pref.set("city_id", CityId);
                pref.set("city", City);
                pref.commit();
                location.clear();
                Locationlist.clear();
                LocationlistID.clear();
                LocationlistID.add("Select Location");
                Locationlist.add("Select Location");
                LocationSpinner.setAdapter(new spinnerAdapter(getContext(), R.layout.spinner_layout, Locationlist));
                citylist = pref.get("city");
                Log.v("position1234", pref.get("city_id"));
                // Choosing the city placeholder clears the locations without asking the server for
                // new ones.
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
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        LocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a location only saves it; nothing below the location level is fetched.
                LocationId = LocationlistID.get(LocationSpinner.getSelectedItemPosition());
                Location = Locationlist.get(LocationSpinner.getSelectedItemPosition());

                pref.set("location_id", LocationId);
                pref.set("location", Location);
                pref.commit();
                Log.v("position1234", pref.get("city_id"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        CategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Category picks are saved right away and fetch nothing further; with no category
                // reply this spinner has no adapter, and the handler does not run.
                CategoryId = CategorylistID.get(CategorySpinner.getSelectedItemPosition());
                Category = Categorylist.get(CategorySpinner.getSelectedItemPosition());

                pref.set("category_id", CategoryId);
                pref.set("category", Category);
                pref.commit();
                Log.v("position12345", pref.get("category_id"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);
    }

    public void setOnClickListener() {
        ivSideMenu.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
    }


    /**
     * Appends each database row's city_id and city_name to the state ID and name lists after the
     * placeholder, then gives the state spinner an adapter over the name list. Example: two rows
     * give a list of three entries, and position 2 maps to the second row's city_id.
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                StateId = StatelistID.get(StateSpinner.getSelectedItemPosition());
                State = Statelist.get(StateSpinner.getSelectedItemPosition());
                State_position=i;




            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // One handler for the back icon, Next, wallet and logo views, dispatched on the view id.
        switch (view.getId())
        {
            case R.id.ivSideMenu:
                loadFragment(new Home());
                break;
            case R.id.btnNext:

                // Next is refused until a real state is chosen; city, location and category may
                // still be unset.
                if(StateSpinner.getSelectedItem()=="Select State")
                {
                    Toast.makeText(getActivity(), "Please Select Your State", Toast.LENGTH_SHORT).show();
                }
                else{
                    // The keyword is saved empty here, which tells the next screen this is a
                    // browse by filters and not a text search.
                    pref.set("state_id", StateId);
                    pref.set("city_id", CityId);
                    pref.set("city", City);
                    pref.set("city_position",String.valueOf(City_position));
                    pref.set("category_id",CategoryId);
                    pref.set("location_id",LocationId);
                    pref.set("keyword", "");
                    pref.commit();
                    loadFragment(new MerchantDetailFragment());



                }
                break;
            case R.id.ivLogoCircle:

                // The logo starts MainActivity without setting a status, whereas the wallet icon
                // sets status 1 and search submission sets status 3.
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

    // Spinner Adapter Class
    public class spinnerAdapter extends ArrayAdapter<String> {
        ArrayList<String> data;

        /**
         * The same list object passed in is kept as data, so later edits to that list show up once
         * the adapter is told that its data changed.
         */
        public spinnerAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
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

        /**
         * A new row is inflated on every call, with the typeface taken from the enclosing
         * fragment; the closed spinner and its drop-down use the same layout.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // Inflating the layout for the custom Spinner
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View row = inflater.inflate(R.layout.spinner_layout, parent, false);

            // Declaring and Typecasting the textview in the inflated layout
            TextView label = (TextView) row.findViewById(R.id.tvName);
            label.setTypeface(typeface);

            // Setting the text using the array
            label.setText(data.get(position));
            return row;
        }
    }

    /**
     * Replaces whatever sits in the frame container with the given fragment; no back-stack entry
     * is added, so back navigation does not bring this screen back.
     */
    private void loadFragment(Fragment frag){
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame,frag);
        fragmentTransaction.commit();
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        // Search text is taken only once a state is chosen, the same rule the Next button keeps.
        if(StateSpinner.getSelectedItem()=="Select State")
        {
            Toast.makeText(getContext(), "Please Select Your State", Toast.LENGTH_SHORT).show();
        }
        else{

            pref.set("state_id", StateId);
            pref.set("city_id", CityId);
            pref.set("city", City);
            pref.set("city_position",String.valueOf(City_position));
            pref.set("category_id",CategoryId);
            pref.set("location_id",LocationId);
            // Unlike Next, the submitted text is saved as the keyword, and MainActivity is started
            // with status 3.
            pref.set("keyword", s);
            pref.commit();
            Intent i = new Intent(getActivity(), MainActivity.class);
            startActivity(i);
            MainActivity.status = 3;

        }
        // Returning false leaves the SearchView's own submit handling in place after this method.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing alone does nothing; only a submitted query is acted on.
        return false;
    }
    // For Hit City Url
    public void Hit_City_Api() {
        // Posts the selected state id with an empty city_id to the same GetLocations endpoint that
        // Hit_Location_Api uses; the two requests differ only in the city_id field.
        String url = Utils.getCompleteApiUrl(getContext(), R.string.GetLocations);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // Postparams
            jsonObject.put("state_id", StatelistID.get(StateSpinner.getSelectedItemPosition()));
            jsonObject.put("city_id", "");

            // The server expects the parameters wrapped in an object under the key oxdisplus, and
            // its replies are read from the same key.
            jsonmain.put("oxdisplus", jsonObject);
            Log.v("######", String.valueOf(jsonmain));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(url).addJSONObjectBody(jsonmain)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // parseJsonCity catches only JSONException, so this outer catch
                            // handles any other exception and still closes the loader.
                            parseJsonCity(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The loader is closed before logging so a failed request never leaves the
                        // screen blocked.
                        loader.cancel();
                        // A non-zero error code is logged with its body and detail; with a code of
                        // 0 only the detail is logged.
                        if (anError.getErrorCode() != 0) {
                            Log.d("onError errorCode ", "onError errorCode : " + anError.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + anError.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        }
                    }
                });
    }

    private void parseJsonCity(JSONObject response) {
        Log.v("response", response.toString());
        try {
            // A reply without the oxdisplus key changes no list and only closes the loader.
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                // The value is discarded, but getString throws when the key is absent, so a reply
                // with no response field is handled as a parse error.
                reply.getString("response");

                // The city lists are rebuilt from scratch on every reply, keeping the placeholder
                // at index 0 before any row is added.
                city.clear();
                Citylist.clear();
                CitylistID.clear();

                Citylist.add("Select City");
                CitylistID.add("Select City");

                // resMessage carries the result code; only "1" means the reply holds a
                // LocationsData array.
                if (res_code.equals("1")) {
                    // LocationsData obj
                    JSONArray data_array = reply.getJSONArray("LocationsData");
                    for (int i = 0; i < data_array.length(); i++) {
                        // Get the LocationsData obj at a time
                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", block_object.get("id").toString());
                        // Each item's city_name is stored under the key location_name; the loop
                        // then reads back row i, which is spinner position i + 1.
                        map.put("location_name", block_object.get("city_name").toString());

                        city.add(map);
                        Citylist.add(city.get(i).get("location_name"));
                        CitylistID.add(city.get(i).get("id"));

                    }
                    // The first successful city reply creates a fresh adapter; later ones notify
                    // the shared adapter field and set it on the city spinner.
                    if (set1==0)
                    {
                        Log.v("spinner", String.valueOf(Locationlist));
                        spinner = new spinnerAdapter(getContext(), R.layout.spinner_layout, Citylist);
                        CitySpinner.setAdapter(spinner);
                        Log.v("spinner", String.valueOf(CitySpinner));
                        set1++;
                    }
                    else
                    {
                        Log.v("spinner1", String.valueOf(Locationlist));
                        spinner.notifyDataSetChanged();
                        CitySpinner.setAdapter(spinner);
                        Log.v("spinner", String.valueOf(CitySpinner));

                    }

                } else {
                    // On any other result code both the city and location lists shrink to their
                    // placeholders, so no stale entries from an earlier state remain.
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
                // Whichever branch ran, both spinners then get new adapters over the rebuilt city
                // and location lists.
                spinner = new spinnerAdapter(getContext(), R.layout.spinner_layout, Citylist);
                CitySpinner.setAdapter(spinner);
                spinner = new spinnerAdapter(getContext(), R.layout.spinner_layout, Locationlist);
                LocationSpinner.setAdapter(spinner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Reached after success, a failed result code or a caught JSONException alike, so the
        // loader shown before the request is always closed here.
        loader.cancel();
    }


    public void Hit_Location_Api() {
        String url = Utils.getCompleteApiUrl(getContext(), R.string.GetLocations);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // Postparams
            jsonObject.put("state_id", StatelistID.get(StateSpinner.getSelectedItemPosition()));
            // When the city spinner shows its placeholder, an empty city_id is sent instead of the
            // placeholder text.
            if(CitylistID.get(CitySpinner.getSelectedItemPosition()).equals("Select City"))
            {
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
        AndroidNetworking.post(url).addJSONObjectBody(jsonmain)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // As with cities, exceptions other than JSONException are caught here,
                            // closing the loader.
                            parseJsonLocation(response);

                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        if (anError.getErrorCode() != 0) {
                            Log.d("onError errorCode ", "onError errorCode : " + anError.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + anError.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        }
                    }
                });
    }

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

                // A result code of "1" fills the locations from LocationsData, reading each item's
                // id and city_name just as the city parser does.
                if (res_code.equals("1")) {
                    // LocationsData obj
                    JSONArray data_array = reply.getJSONArray("LocationsData");
                    for (int i = 0; i < data_array.length(); i++) {
                        // Get the LocationsData obj at a time
                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", block_object.get("id").toString());
                        map.put("location_name", block_object.get("city_name").toString());

                        location.add(map);
                        Locationlist.add(location.get(i).get("location_name"));
                        LocationlistID.add(location.get(i).get("id"));

                    }
                    // The first successful location reply builds a new adapter; later ones notify
                    // the shared adapter and set it on the location spinner.
                    if (set==0){

                        Log.v("spinner", String.valueOf(Locationlist));
                        spinner = new spinnerAdapter(getContext(), R.layout.spinner_layout, Locationlist);
                        LocationSpinner.setAdapter(spinner);
                        set++;
                    }
                    else{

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
                // A new adapter is set on the location spinner for success and failure alike, so
                // it always shows the rebuilt list.
                spinner = new spinnerAdapter(getContext(), R.layout.spinner_layout, Locationlist);
                LocationSpinner.setAdapter(spinner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }


    public void Hit_Category_List_Api() {
        String url = Utils.getCompleteApiUrl(getContext(), R.string.GetCategory);

        // Categories are fetched with a GET and no body, unlike the POST requests for cities and
        // locations.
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
                    public void onError(ANError anError) {
                        loader.cancel();
                        if (anError.getErrorCode() != 0) {
                            Log.v("tyu", String.valueOf(anError.getMessage()));
                            Log.d("onError errorCode ", "onError errorCode : " + anError.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + anError.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + anError.getErrorDetail());
                        }
                    }
                });
    }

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

                // Only a result code of "1" gives the category spinner an adapter; otherwise the
                // lists are reduced to the placeholder but the spinner is left as it was.
                if (res_code.equals("1")) {
                    // categoryData obj
                    JSONArray data_array = reply.getJSONArray("categoryData");
                    for (int i = 0; i < data_array.length(); i++) {
                        // Get the categoryData obj at a time
                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", block_object.get("id").toString());
                        map.put("category_name", block_object.get("category_name").toString());
                        // add_date is kept in the row map, but only the name and id go into the
                        // spinner lists.
                        map.put("add_date", block_object.get("add_date").toString());

                        category.add(map);
                        Categorylist.add(category.get(i).get("category_name"));
                        CategorylistID.add(category.get(i).get("id"));
                    }

                    Log.v("spinner", String.valueOf(Locationlist));
                    // Row i of categoryData ends up at spinner position i + 1, after the
                    // placeholder.
                    spinner = new spinnerAdapter(getContext(), R.layout.spinner_layout, Categorylist);
                    CategorySpinner.setAdapter(spinner);

                }



            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The loader is shared, so whichever reply arrives first, category or city, closes it for
        // both requests.
        loader.cancel();
    }

}
