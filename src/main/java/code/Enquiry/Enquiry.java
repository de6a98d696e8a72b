/*
 * Shows an enquiry form and sends it to the server. For a merchant or customer, name, contact and
 * address are prefilled from stored preferences and locked; for a guest they stay editable. On
 * submit, the fields are validated in order and connectivity is checked, then a blocking loader is
 * shown and the form is posted as JSON under an oxdisplus key. parseJson reads the reply. On
 * success code "1" it sends logged-in users to EnquiryList and guests to MainActivity. The back
 * key follows the same split, going to EnquiryList or Home.
 */
package code.Enquiry;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class Enquiry extends Fragment implements View.OnClickListener {

    View rootView;
    EditText etFullName, etContactNo, etAddress, etMessage;
    Typeface typeface;
    LinearLayout llBody;
    RelativeLayout rlSubmit;
    /**
     * Values are read by key. A non-empty merchant_id or customer_id marks the user type, and
     * merchant_id is always checked first, so it wins when both are set.
     */
    Preferences pref;
    /**
     * It is shown non-cancelable before the request and closed in both the response callback and
     * every error branch.
     */
    CustomLoader loader;
    TextView tvEnquiry, tvSubmit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_enquiry, container, false);
        // The root must hold focus so that the key listener below receives the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Only back-key downs are consumed; returning true keeps the activity from handling them
        // too. pref is read here only when a key arrives, and by then initialise below has
        // assigned it.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (!pref.get("merchant_id").equals("")) {
                            loadFragment(new EnquiryList());
                        } else if (!pref.get("customer_id").equals("")) {
                            loadFragment(new EnquiryList());
                        } else {
                            loadFragment(new Home());
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // initialise must run first, because setTypeface, setOnClickListener and the prefill below
        // all use the views and pref it assigns.
        initialise();
        setTypeface();
        setOnClickListener();
        // Logged-in users cannot edit their identity fields: the stored name, mobile and address
        // are shown and the three fields are disabled.
        if (!pref.get("merchant_id").equals("")) {
            etFullName.setText(pref.get("merchant_name"));
            etContactNo.setText(pref.get("merchant_mobile"));
            etAddress.setText(pref.get("merchant_address"));
            etFullName.setEnabled(false);
            etContactNo.setEnabled(false);
            etAddress.setEnabled(false);

        } else if (!pref.get("customer_id").equals("")) {
            etFullName.setText(pref.get("customer_name"));
            etContactNo.setText(pref.get("customer_number"));
            etAddress.setText(pref.get("customer_address"));
            etFullName.setEnabled(false);
            etContactNo.setEnabled(false);
            etAddress.setEnabled(false);
        }
        return rootView;
    }

    /**
     * Creates the loader and preferences, finds the form views and loads Calibri.ttf from the
     * assets; rootView must already be inflated.
     */
    public void initialise() {
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        pref = new Preferences(getActivity());
        etFullName = (EditText) rootView.findViewById(R.id.etFullName);
        etContactNo = (EditText) rootView.findViewById(R.id.etContactNo);
        etAddress = (EditText) rootView.findViewById(R.id.etAddress);
        etMessage = (EditText) rootView.findViewById(R.id.etMessage);
        tvEnquiry = (TextView) rootView.findViewById(R.id.tvEnquiry);
        tvSubmit = (TextView) rootView.findViewById(R.id.tvSubmit);
        rlSubmit = (RelativeLayout) rootView.findViewById(R.id.rlSubmit);
        typeface = Typeface.createFromAsset((getContext().getAssets()), "Calibri.ttf");
        llBody = (LinearLayout) rootView.findViewById(R.id.llBody);

    }

    public void setTypeface() {
        etAddress.setTypeface(typeface);
        etFullName.setTypeface(typeface);
        etContactNo.setTypeface(typeface);
        etMessage.setTypeface(typeface);
        tvEnquiry.setTypeface(typeface);
        tvSubmit.setTypeface(typeface);
    }

    public void setOnClickListener() {
        rlSubmit.setOnClickListener(this);
        llBody.setOnClickListener(this);
    }

    /**
     * Swaps the fragment shown in the R.id.frame container. The commit is queued for the host to
     * run rather than applied at once.
     */
    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        // The checks stop at the first failing field and show one toast. For example, a contact
        // number of 9 characters after trimming fails, while 10 or more passes.
        switch (view.getId()) {
            case R.id.rlSubmit:
                if (etFullName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), "Enter Your Name", Toast.LENGTH_SHORT).show();
                } else if (etContactNo.getText().toString().trim().length() < 10) {
                    Toast.makeText(getContext(), "Please Enter 10 digit Number ", Toast.LENGTH_SHORT).show();
                } else if (etAddress.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Enter Your Address", Toast.LENGTH_SHORT).show();
                } else if (etMessage.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), "Message box is empty", Toast.LENGTH_SHORT).show();
                } else {
                    // The loader is shown and made non-cancelable only when connected, so the user
                    // cannot dismiss it while the request runs.
                    if (Utils.isNetworkConnectedMainThred(getContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        Hit_Enquiry();
                    } else {
                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Posts the form to the Enquiry endpoint. The body wraps name, referal_no, mobile, address and
     * query in one object under the key oxdisplus. referal_no comes from the merchant or customer
     * preferences.
     */
    public void Hit_Enquiry() {
        String url = Utils.getCompleteApiUrl(getContext(), R.string.Enquiry);
        Log.v("Hit_Enquiry", url);
        JSONObject json = new JSONObject();
        JSONObject json_data = new JSONObject();

        try {

            // Field values are sent untrimmed, exactly as typed.
            json_data.put("name", etFullName.getText().toString());
            // A guest sends an empty referral number.
            if (!pref.get("merchant_id").equals("")) {
                json_data.put("referal_no", pref.get("merchant_teldebex"));
            } else if (!pref.get("customer_id").equals("")) {
                json_data.put("referal_no", pref.get("customer_teldebex_login"));
            } else {
                json_data.put("referal_no", "");
            }
            json_data.put("mobile", etContactNo.getText().toString());
            json_data.put("address", etAddress.getText().toString());
            json_data.put("query", etMessage.getText().toString());
            json.put("oxdisplus", json_data);

            Log.v("request_Enquiry", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent asynchronously with high priority, so the callbacks below run after
        // this method has returned.
        AndroidNetworking.post(url)
                .addJSONObjectBody(json)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.dismiss();
                        parseJson(response);

                        Log.v("res", response.toString());
                    }

                    @Override
                    public void onError(ANError error) {
                        // A zero code means no server status came back, as on a connection
                        // failure, and only then is the detail shown to the user. A nonzero code
                        // is only logged.
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            loader.cancel();
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());

                        } else {
                            loader.cancel();
                            Toast.makeText(getContext(), error.getErrorDetail(), Toast.LENGTH_LONG).show();
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });
    }

    /**
     * resMessage is read as the result code and response as the text to show. A missing key, or a
     * reply with no oxdisplus object, throws JSONException, which surfaces as an "Error:" toast.
     */
    private void parseJson(JSONObject response) {
        Log.v("responseEnquiry", response.toString());
        loader.cancel();
        try {
            JSONObject jsonObject = response.getJSONObject("oxdisplus");
            String res_code = jsonObject.getString("resMessage");
            String res_msg = jsonObject.getString("response");
            if (response.has("oxdisplus")) {
                // Code "1" means success: the message is shown, then logged-in users return to
                // EnquiryList and guests start MainActivity. Any other code only shows the
                // message.
                if (res_code.equals("1")) {
                    if (!pref.get("merchant_id").equals("")) {
                        Toast.makeText(getContext(), res_msg, Toast.LENGTH_SHORT).show();
                        loadFragment(new EnquiryList());
                    } else if (!pref.get("customer_id").equals("")) {
                        Toast.makeText(getContext(), res_msg, Toast.LENGTH_SHORT).show();
                        loadFragment(new EnquiryList());
                    } else {
                        Toast.makeText(getContext(), res_msg, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        startActivity(i);
                    }

                } else {
                    Toast.makeText(getContext(), res_msg, Toast.LENGTH_SHORT).show();
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
