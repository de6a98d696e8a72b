/*
 * Lets the signed-in user edit bank payout details that are saved on the device and sent to the
 * server. initialise fills the five fields from Preferences. onClick validates them and shows a
 * blocking loader before Hit_Update_profile posts the whole profile with the new bank fields.
 * parseJsonProfile reads the reply; on success it saves the fields back to Preferences and swaps
 * in Profile. The key listener also returns to Profile when the back key is pressed.
 */
package code.Redeem;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.MerchantLogin.Profile;
import code.common.CustomLoader;
import code.common.Preferences;
import code.common.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.teldebex.megainfomatix.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Bank extends Fragment implements View.OnClickListener{
    View rootView;
    EditText etRedeem,etBeneficiaryName,etBankName,etBankAccount,etIfsc,etAccountType;
    TextView tvTotalBalance;
    LinearLayout llWallet;
    Button BtnSubmit;
    /**
     * Built in initialise and shown just before the request. It is cancelled in parseJsonProfile
     * or in the request's error and exception handlers, so every finished request closes it.
     */
    CustomLoader loader;
    Preferences pref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bank, container, false);
        // The root view must be focusable and hold focus, or its key listener never receives the
        // back key below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        // Replaces this screen with Profile and returns true to consume the back
                        // press, so the activity does not also handle it.
                        loadFragment(new Profile());                    return true;
                    }
                }
                // Other keys, and the back key's ACTION_UP, return false so normal handling goes
                // on.
                return false;
            }
        });
        // Must run after inflate, since every lookup in initialise goes through rootView.
        initialise();
        return rootView;
    }

    public void initialise() {
        etBeneficiaryName = (EditText) rootView.findViewById(R.id.etName);
        etBankAccount = (EditText) rootView.findViewById(R.id.etBankAccount);
        etBankName = (EditText) rootView.findViewById(R.id.etBank);
        etIfsc = (EditText) rootView.findViewById(R.id.etIfsc);
        etAccountType = (EditText) rootView.findViewById(R.id.etAccountType);
        BtnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
        pref = new Preferences(getContext());
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        BtnSubmit.setOnClickListener(this);
        // Pre-fills from the same keys parseJsonProfile writes, including the spelling
        // "benficiary_name". The two places must stay in step or saved values will not reappear.
        etBeneficiaryName.setText(pref.get("benficiary_name"));
        etBankName.setText(pref.get("bank_name"));
        etBankAccount.setText(pref.get("bank_account"));
        etAccountType.setText(pref.get("bank_account_type"));
        etIfsc.setText(pref.get("bank_ifsc"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Checks run in order and only the first empty field gets a toast. isEmpty is not
                // trimmed, so a field holding only spaces passes.
                if (etBeneficiaryName.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Beneficiary Name", Toast.LENGTH_SHORT).show();
                } else if (etBankName.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Bank Name", Toast.LENGTH_SHORT).show();
                } else if (etBankAccount.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Bank Account Number", Toast.LENGTH_SHORT).show();
                } else if (etIfsc.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Bank Ifsc code", Toast.LENGTH_SHORT).show();
                } else if (etAccountType.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Bank Account Type", Toast.LENGTH_SHORT).show();
                } else {
                    // The loader is made non-cancellable so the user cannot dismiss it or resubmit
                    // while the request is in flight. A callback closes it.
                    if (Utils.isNetworkConnectedMainThred(getContext())){
                        loader.show();
                        loader.setCancelable(false);
                        loader.setCanceledOnTouchOutside(false);
                        Hit_Update_profile();
                    } else {
                        Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }                }
                break;
        }
    }

    /**
     * Swaps the fragment inside R.id.frame without adding to the back stack, which is why back
     * navigation is handled by the key listener instead.
     */
    private void loadFragment(android.support.v4.app.Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }

    //#################Hit_to_Common_api########################//

    public void Hit_Update_profile(){
        final String url = Utils.getCompleteApiUrl(getActivity(), R.string.UpdateProfile);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // A non-empty merchant_id selects the merchant profile keys, and a merchant takes
            // precedence over a customer. For example, merchant_id "M1" sends the merchant values.
            // An empty merchant_id sends the customer values, with category, store, discount and
            // zipcode sent as empty strings.
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("teldebex_no", pref.get("merchant_teldebex"));
                jsonObject.put("name", pref.get("merchant_name"));
                jsonObject.put("email", pref.get("merchant_email"));
                jsonObject.put("mobile", pref.get("merchant_mobile"));
                jsonObject.put("dob", pref.get("merchant_dob"));
                jsonObject.put("address", pref.get("merchant_address"));
                jsonObject.put("state_id", pref.get("merchant_state"));
                jsonObject.put("city_id", pref.get("merchant_city"));
                jsonObject.put("area_id", pref.get("merchant_area"));
                jsonObject.put("password", pref.get("merchant_password"));
                // In both branches the bank values come from the edit fields, not from
                // Preferences, so unsaved edits are what get sent.
                jsonObject.put("bank_name", etBankName.getText().toString());
                jsonObject.put("account_no", etBankAccount.getText().toString());
                jsonObject.put("account_holdername", etBeneficiaryName.getText().toString());
                jsonObject.put("ifsc_code", etIfsc.getText().toString());
                jsonObject.put("account_type", etAccountType.getText().toString());
                jsonObject.put("category_id", pref.get("merchant_category"));
                jsonObject.put("store_name", pref.get("merchant_store"));
                jsonObject.put("discount", pref.get("merchant_discount"));
                jsonObject.put("zipcode", pref.get("merchant_zipcode"));
            } else {
                jsonObject.put("teldebex_no", pref.get("customer_teldebex_login"));
                jsonObject.put("name", pref.get("customer_name"));
                jsonObject.put("email", pref.get("customer_email"));
                jsonObject.put("mobile", pref.get("customer_number"));
                jsonObject.put("dob", pref.get("customer_dob"));
                jsonObject.put("address", pref.get("customer_address"));
                jsonObject.put("state_id", pref.get("customer_state"));
                jsonObject.put("city_id", pref.get("customer_city"));
                jsonObject.put("area_id", pref.get("customer_area"));
                jsonObject.put("password", pref.get("customer_password"));
                jsonObject.put("bank_name", etBankName.getText().toString());
                jsonObject.put("account_no", etBankAccount.getText().toString());
                jsonObject.put("account_holdername", etBeneficiaryName.getText().toString());
                jsonObject.put("ifsc_code", etIfsc.getText().toString());
                jsonObject.put("account_type", etAccountType.getText().toString());
                jsonObject.put("category_id", "");
                jsonObject.put("store_name", "");
                jsonObject.put("discount", "");
                jsonObject.put("zipcode", "");
            }
            // The server expects the payload wrapped under the "oxdisplus" key.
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
                        try {
                            // Any exception thrown while handling the reply only closes the
                            // loader, so the screen is not left blocked.
                            parseJsonProfile(response);
                        }catch (Exception e){
                            loader.cancel();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        // When the error code is nonzero, the code and body are logged along with
                        // the detail. With code 0, only the detail is logged.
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

    private void parseJsonProfile(JSONObject response) {
        Log.v("responseProfile",response.toString());
        try {
            // A reply without the "oxdisplus" envelope is ignored with no message, but the loader
            // is still cancelled at the end.
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                // The status value is read from "resMessage" and the text to show from "response".
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                // Status "0" only shows the server's message and leaves the screen open with
                // nothing saved. Any other status shows the message, stores the five fields, and
                // returns to Profile.
                if (res_code.equals("0")) {
                    Toast.makeText(getActivity(),res_msg,Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(),res_msg,Toast.LENGTH_SHORT).show();
                    pref.set("benficiary_name", etBeneficiaryName.getText().toString());
                    pref.set("bank_name", etBankName.getText().toString());
                    pref.set("bank_account", etBankAccount.getText().toString());
                    pref.set("bank_account_type", etAccountType.getText().toString());
                    pref.set("bank_ifsc", etIfsc.getText().toString());
                    // Commits the five set calls above so they persist, and so initialise shows
                    // them the next time this screen opens.
                    pref.commit();
                    loadFragment(new Profile());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),"Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs after every path through the try, including the JSONException catch, so the loader
        // always closes once a reply is parsed.
        loader.cancel();
    }
}
