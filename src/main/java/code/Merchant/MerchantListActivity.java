/*
 * Lets the user pick a city from a spinner filled from the local database, then opens
 * MerchantDetail with that choice saved in Preferences. initialise first wipes the saved city and
 * location keys, then GetCity fills two parallel lists that each start with a "Select City"
 * placeholder. The spinner listener keeps the chosen id, name and position. btnNext saves them and
 * clears the category and location filters, while the other icons open MainActivity.
 */
package code.Merchant;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import code.Database.DatabaseController;
import code.common.CustomLoader;
import code.common.Preferences;
import code.main.MainActivity;

import com.teldebex.megainfomatix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MerchantListActivity extends AppCompatActivity implements View.OnClickListener {
    ArrayList<HashMap<String, String>> city;
    ArrayList<HashMap<String, String>> location;
    /**
     * citylist and citylistId run in parallel, so index i in both refers to the same city and
     * index 0 is the placeholder in both; the location lists hold only their placeholder in this
     * code.
     */
    ArrayList<String> citylistId, citylist, locationlist, locationlistId;
    Cursor cur = null;
    Preferences pref;
    ImageView ivSideMenu, ivWallet, ivLogoCircle, ivLogoRectangle;
    Spinner CitySpinner, LocationSpinner;
    Button btnNext;
    String City, Location, CityId, LocationId;
    Typeface typeface;
    CustomLoader loader;
    int Location_position, City_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant__list);
        initialise();
        setOnClickListener();
    }

    public void initialise() {
        pref = new Preferences(this);
        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView) findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView) findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) findViewById(R.id.ivLogoRectangle);
        CitySpinner = (Spinner) findViewById(R.id.CitySpinner);
        LocationSpinner = (Spinner) findViewById(R.id.LocationSpinner);
        btnNext = (Button) findViewById(R.id.btnNext);
        typeface = Typeface.createFromAsset(getAssets(), "Calibri.ttf");
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        city = new ArrayList<>();
        location = new ArrayList<>();
        citylist = new ArrayList<>();
        citylistId = new ArrayList<>();
        locationlist = new ArrayList<>();
        locationlistId = new ArrayList<>();

        // The placeholder sits at index 0, so the spinner opens on it and choosing it leaves
        // CityId as "Select City", which the merchant list treats as no city filter.
        citylist.add("Select City");
        citylistId.add("Select City");

        locationlist.add("Select Location");
        locationlistId.add("Select Location");

        // The saved selection is cleared each time this screen is created, so a city from an
        // earlier visit is not used before the user picks again.
        pref.set("city_id", "");
        pref.set("city", "");
        pref.set("city_position", "");
        pref.set("location_id", "");
        pref.set("location_id", "");
        pref.set("location_position", "");
        pref.commit();
        GetCity();
        Log.v("city", String.valueOf(city));
        Log.v("city", "123455");
        ivSideMenu.setImageResource(R.drawable.ic_back);

        btnNext.setTypeface(typeface);

        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);
    }

    public void setOnClickListener() {
        ivSideMenu.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
    }

    public void GetCity() {
        city.clear();
        // The database result replaces the list; example: one row with city_id "5" and city_name
        // "A" gives citylist ["Select City", "A"] and citylistId ["Select City", "5"].
        city = DatabaseController.getCityData();
        for (int i = 0; i < city.size(); i++) {
            citylistId.add(city.get(i).get("city_id"));
            citylist.add(city.get(i).get("city_name"));
        }
        CitySpinner.setAdapter(new spinnerAdapter(this, R.layout.spinner_layout, citylist));
        CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner also calls this for its initial selection, so CityId, City and
                // City_position hold the placeholder values before the user touches it.
                CityId = (citylistId.get(CitySpinner.getSelectedItemPosition()));
                City = (citylist.get(CitySpinner.getSelectedItemPosition()));
                City_position = position;
                Log.v("#########", pref.get("city_id"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                // The placeholder item is the same string literal added in initialise, so this
                // check matches when index 0 is selected and stops the user going on without a
                // city.
                if (CitySpinner.getSelectedItem() == "Select City") {
                    Toast.makeText(this, "Please Select City", Toast.LENGTH_SHORT).show();
                } else {
                    // Category and location are cleared so the next screen starts filtered by city
                    // only; commit writes the values before MerchantDetail starts.
                    pref.set("city_id", CityId);
                    pref.set("city", City);
                    pref.set("city_position", String.valueOf(City_position));
                    pref.set("category_id", "");
                    pref.set("location_id", "");
                    pref.commit();
                    Intent intent = new Intent(this, MerchantDetail.class);
                    Log.v("id1234", String.valueOf(City_position));
                    startActivity(intent);
                }
                break;
            case R.id.ivSideMenu:
                Intent sideMenu = new Intent(this, MainActivity.class);
                startActivity(sideMenu);
                break;
            case R.id.ivLogoCircle:
                Intent main = new Intent(this, MainActivity.class);
                startActivity(main);
                break;
            case R.id.ivWallet:
                Intent wallet = new Intent(this, MainActivity.class);
                startActivity(wallet);
                // The static MainActivity.status is set right after the start request.
                MainActivity.status = 1;
                break;
        }
    }


    /**
     * Spinner adapter that inflates a fresh spinner_layout row for both the closed view and each
     * dropdown entry and applies the activity's Calibri typeface to its text.
     */
    public class spinnerAdapter extends ArrayAdapter<String> {
        ArrayList<String> data;

        public spinnerAdapter(Context context, int textViewResourceId,
                              ArrayList<String> items) {
            super(context, textViewResourceId, items);
            // data is the same list given to super, so the rows show the text of citylist at each
            // position.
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

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View mySpinner = inflater.inflate(R.layout.spinner_layout, parent, false);
            TextView tvName = (TextView) mySpinner.findViewById(R.id.tvName);
            tvName.setTypeface(typeface);
            tvName.setText(data.get(position));
            return mySpinner;
        }
    }
}
