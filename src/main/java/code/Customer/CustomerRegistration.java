/*
 * Collects a new customer's details and fills three chained spinners: a first list from the cached
 * city table, then cities and locations fetched from GetLocations. Everything is then posted to
 * CustomerRegistration. Each spinner is backed by a name list and a parallel id list with the same
 * indexes, so a selected position reads its id directly. Changing a higher spinner resets the
 * lower ones to their placeholder and, for a real choice, fetches the next level. A shared loader
 * blocks the screen during each request and is cancelled by the reply parser or by the error
 * callback.
 */
package code.Customer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import code.Database.DatabaseController;
import code.common.CustomLoader;
import code.common.Preferences;
import code.common.Utils;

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
 * Customer sign-up form: extra status "1" is a guest signing up, "2" the logged-in user adding a
 * customer referred by their own number. Index 0 of each spinner list is a "Select ..."
 * placeholder whose id is "".
 */
public class CustomerRegistration extends AppCompatActivity implements View.OnClickListener {

    ImageView ivSideMenu;
    EditText etName, etGuardianName, etDob, etContactNo, etEmail, etAddress, etPassword;
    RelativeLayout rlRegister;
    Spinner StateSpinner, CitySpinner, LocationSpinner;
    /**
     * Name and id lists are parallel: the city at index i of Citylist has the id at index i of
     * CitylistID, and each pair starts with the placeholder at index 0.
     */
    ArrayList<String> Statelist, StatelistID, Citylist, CitylistID, Locationlist, LocationlistID;
    /**
     * Extra passed by the caller; it is compared with "1" and "2" later, so it is expected to be
     * non-null.
     */
    String status;
    Preferences pref;
    CustomLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_registration);
        initialise();
        setOnClickListener();
    }

    public void initialise() {
        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        etName = (EditText) findViewById(R.id.etName);
        etGuardianName = (EditText) findViewById(R.id.etGuardianName);
        etDob = (EditText) findViewById(R.id.etDob);
        etContactNo = (EditText) findViewById(R.id.etContactNo);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etPassword = (EditText) findViewById(R.id.etPassword);
        rlRegister = (RelativeLayout) findViewById(R.id.rlRegister);
        StateSpinner = (Spinner) findViewById(R.id.StateSpinner);
        CitySpinner = (Spinner) findViewById(R.id.CitySpinner);
        LocationSpinner = (Spinner) findViewById(R.id.LocationSpinner);
        status = getIntent().getStringExtra("status");
        pref = new Preferences(this);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        Statelist = new ArrayList<>();
        StatelistID = new ArrayList<>();
        Citylist = new ArrayList<>();
        CitylistID = new ArrayList<>();
        Locationlist = new ArrayList<>();
        LocationlistID = new ArrayList<>();

        // The adapter is set on the placeholder-only list first and keeps a reference to it, so
        // the rows added by the loop after it still appear.
        setList(StateSpinner, Statelist, StatelistID, "Select State");
        // The first spinner is filled from getCityData, whose rows carry city_id and city_name;
        // each row's id becomes the state_id sent to GetLocations.
        for (HashMap<String, String> state : DatabaseController.getCityData()) {
            Statelist.add(state.get("city_name"));
            StatelistID.add(state.get("city_id"));
        }
        setList(CitySpinner, Citylist, CitylistID, "Select City");
        setList(LocationSpinner, Locationlist, LocationlistID, "Select Location");

        StateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Resetting both lower lists first keeps a city or location of the previous choice
                // from staying selectable.
                setList(CitySpinner, Citylist, CitylistID, "Select City");
                setList(LocationSpinner, Locationlist, LocationlistID, "Select Location");
                // The placeholder at 0 is selected whenever a list is reset, so only a real choice
                // fetches cities.
                if (i > 0) {
                    Hit_Location_Api(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new city invalidates only the locations; the chosen state stays.
                setList(LocationSpinner, Locationlist, LocationlistID, "Select Location");
                if (i > 0) {
                    Hit_Location_Api(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public void setOnClickListener() {
        ivSideMenu.setOnClickListener(this);
        rlRegister.setOnClickListener(this);
    }

    /**
     * Empties the lists down to their placeholder and gives the spinner a new adapter over them.
     */
    private void setList(Spinner spinner, ArrayList<String> names, ArrayList<String> ids, String select) {
        // Clearing in place keeps the same list objects, so parseJsonLocation and the id lookups
        // keep working on them.
        names.clear();
        ids.clear();
        names.add(select);
        ids.add("");
        // A fresh adapter each time also resets the spinner's selection to the placeholder.
        spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_layout, R.id.tvName, names));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSideMenu:
                finish();
                break;
            case R.id.rlRegister:
                // Checks run in order and stop at the first failure, so only one toast shows. The
                // mobile must be exactly ten characters after trimming, so "98765 43210" (11 with
                // the inner space) is rejected.
                if (etName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "Please enter your Name", Toast.LENGTH_SHORT).show();
                } else if (etContactNo.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "Please enter your mobile number", Toast.LENGTH_SHORT).show();
                } else if (etContactNo.getText().toString().trim().length() != 10) {
                    Toast.makeText(this, "Enter valid mobile number", Toast.LENGTH_SHORT).show();
                } else if (etPassword.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "Please enter your Password", Toast.LENGTH_SHORT).show();
                } else if (Utils.isNetworkConnectedMainThred(this)) {
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);
                    Hit_Registration_Api();
                } else {
                    Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * GetLocations with the chosen state and city_id "" gives its cities; with the chosen city too
     * it gives that city's locations.
     */
    public void Hit_Location_Api(final boolean cities) {
        // Without a connection no loader is shown, so there is nothing to cancel.
        if (!Utils.isNetworkConnectedMainThred(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        loader.show();
        loader.setCancelable(false);
        loader.setCanceledOnTouchOutside(false);
        String url = Utils.getCompleteApiUrl(this, R.string.GetLocations);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // Both ids come from the parallel id lists at the spinners' current positions; a
            // spinner on its placeholder gives "".
            jsonObject.put("state_id", StatelistID.get(StateSpinner.getSelectedItemPosition()));
            jsonObject.put("city_id", cities ? "" : CitylistID.get(CitySpinner.getSelectedItemPosition()));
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
                        // The cities flag travels to the parser so that it appends to the same
                        // level it asked for.
                        parseJsonLocation(response, cities);
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                    }
                });
    }

    private void parseJsonLocation(JSONObject response, boolean cities) {
        ArrayList<String> names = cities ? Citylist : Locationlist;
        ArrayList<String> ids = cities ? CitylistID : LocationlistID;
        try {
            JSONObject reply = response.getJSONObject("oxdisplus");
            // Rows are appended only for resMessage "1". They go after the placeholder already in
            // the list, so row j lands at index j+1 in both lists.
            if (reply.getString("resMessage").equals("1")) {
                JSONArray data_array = reply.getJSONArray("LocationsData");
                for (int i = 0; i < data_array.length(); i++) {
                    JSONObject block_object = data_array.getJSONObject(i);
                    names.add(block_object.get("city_name").toString());
                    ids.add(block_object.get("id").toString());
                }
                ((ArrayAdapter) (cities ? CitySpinner : LocationSpinner).getAdapter()).notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so the loader closes on a non-"1" reply and on malformed JSON alike.
        loader.cancel();
    }

    /**
     * Posts {"oxdisplus":{status, referal_no, name, gaurdian_name, dob, mobile, address, email,
     * state_id, city_id, area_id, password}}; referal_no is the user's own number for status "2".
     */
    public void Hit_Registration_Api() {
        String url = Utils.getCompleteApiUrl(this, R.string.CustomerRegistration);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            jsonObject.put("status", status);
            // Only status "2" sends a referrer: the merchant number when merchant_id is stored,
            // otherwise the customer's own login number; any other status sends "".
            if (!status.equals("2")) {
                jsonObject.put("referal_no", "");
            } else if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("referal_no", pref.get("merchant_teldebex"));
            } else {
                jsonObject.put("referal_no", pref.get("customer_teldebex_login"));
            }
            jsonObject.put("name", etName.getText().toString());
            jsonObject.put("gaurdian_name", etGuardianName.getText().toString());
            jsonObject.put("dob", etDob.getText().toString());
            // Mobile is sent trimmed, matching the length check in onClick; the other fields are
            // sent as typed.
            jsonObject.put("mobile", etContactNo.getText().toString().trim());
            jsonObject.put("address", etAddress.getText().toString());
            jsonObject.put("email", etEmail.getText().toString());
            // Unselected spinners send "" from their placeholder id, since none is required before
            // posting.
            jsonObject.put("state_id", StatelistID.get(StateSpinner.getSelectedItemPosition()));
            jsonObject.put("city_id", CitylistID.get(CitySpinner.getSelectedItemPosition()));
            jsonObject.put("area_id", LocationlistID.get(LocationSpinner.getSelectedItemPosition()));
            jsonObject.put("password", etPassword.getText().toString());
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
                        parseJsonRegistration(response);
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        if (error.getErrorCode() != 0) {
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                        }
                        Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                    }
                });
    }

    /**
     * On success shows the reply text (with the new customer number for a sign-up) and closes the
     * form; on "0" shows the text and keeps the form.
     */
    private void parseJsonRegistration(JSONObject response) {
        Log.v("response", response.toString());
        // Cancelled before parsing, so the loader closes even when the reply is malformed.
        loader.cancel();
        try {
            JSONObject reply = response.getJSONObject("oxdisplus");
            String res_code = reply.getString("resMessage");
            String res_msg = reply.getString("response");
            if (res_code.equals("0")) {
                Toast.makeText(this, res_msg, Toast.LENGTH_LONG).show();
            } else {
                // For a guest sign-up the reply must also carry customer_oxdisno; otherwise a
                // JSONException leads to the error toast and the form stays open.
                if (status.equals("1")) {
                    res_msg = res_msg + "\nYour Teldebex No. is " + reply.getString("customer_oxdisno");
                }
                Toast.makeText(this, res_msg, Toast.LENGTH_LONG).show();
                // RESULT_OK tells a caller that started this screen for a result that a customer
                // was created.
                setResult(RESULT_OK);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
