/*
 * Fragment screen where a merchant or customer redeems a balance to a bank account and keeps their
 * bank details up to date. On creation it inflates the layout, wires the views, fills the bank
 * form from Preferences and then, when online, sends two POST requests: one stores the payable
 * balance in the "payable_value" preference and the other lists saved bank accounts in the
 * ListView. Every request wraps its fields in an "oxdisplus" object, and each response goes to a
 * matching parse method that reads "resMessage" and "response" and cancels the shared loader. The
 * submit button validates the form and posts a redeem request, while the update button posts the
 * whole profile with the new bank fields. The back key, the add icon and the list-row actions swap
 * other fragments into R.id.frame.
 */
package code.Redeem;

import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import code.Payment.AddBank;
import code.Payment.BankAdapter;
import code.Payment.WalletFragment;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Redeem extends Fragment implements View.OnClickListener {

    View rootView;
    Typeface typeface;
    TextView tvTotalBalance,tvRedeemVisit,tvRedeem;
    ImageView ivAdd;
    ListView listView;
    /**
     * Static, so the value is shared by every instance and outlives this fragment: it is set to 1
     * when the add icon opens AddBank and to 2 when a row's edit action opens it.
     */
    public static int status = 0;
    Preferences pref;
    CustomLoader loader;
    EditText etBeneficiaryName, etBankAccount, etBankName, etIfsc, etRedeem, etAccountType;
    Button BtnSubmit, BtnUpdate;
    Spinner SpinnerBankType;
    LinearLayout llWallet;
    /**
     * Bank details for the pending redeem request. The submit button or a list row's accept action
     * fills them before hit_redeem_api reads them into the body. account_type is written only by
     * the spinner listener.
     */
    String username,bankname,bankaccount,banktype,bankifsc,redeem,account_type;
    ArrayList<HashMap<String, String>> banklist;
    BankAdapter bankAdapter;
    /**
     * Redeem amount parsed from the "redeem" preference for a list row's accept check. If the
     * preference is empty it keeps its previous value, but that path shows a prompt instead of
     * using it.
     */
    int number;

    /**
     * Three fixed labels whose indexes match the spinner positions, so getSelectedItemPosition can
     * index this list directly when a request body is built.
     */
    List<String> bankTypeList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.redeem_pc, container, false);
        // The root view must be focusable and focused, or its key listener would not receive the
        // back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only ACTION_DOWN of the back key is consumed (returns true) and opens
                // WalletFragment. Every other event, including the matching ACTION_UP, returns
                // false and passes on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        handled = true;
                        Fragment fr;
                        fr = new WalletFragment();
                        loadFragment(fr);
                    }
                }
                return handled;
            }
        });
        // initialise must run first because it creates pref and loader, which the network branch
        // and the balance label below use.
        initialise();
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            // Both requests share one loader, and every parse method cancels it, so it hides as
            // soon as the first of the two responses arrives.
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            hit_payable_value_api();
            hit_bank_detail_api();
        } else {
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
        // The label shows the cached payable_value from when this view was created. parseJsonPay
        // only writes the preference and never updates this TextView, so a fresh balance appears
        // on the next creation. With neither a merchant nor a customer id stored, the wallet row
        // is hidden.
        if ((!pref.get("merchant_id").equals(""))) {
            tvTotalBalance.setText("PC: "+ pref.get("payable_value"));
        } else if (!pref.get("customer_id").equals("")) {
            tvTotalBalance.setText("PC: "+ pref.get("payable_value"));
        } else {
            llWallet.setVisibility(View.GONE);
        }
        return rootView;
    }

    public void initialise() {
        etBeneficiaryName = (EditText) rootView.findViewById(R.id.etName);
        etBankAccount = (EditText) rootView.findViewById(R.id.etBankAccount);
        etBankName = (EditText) rootView.findViewById(R.id.etBank);
        etIfsc = (EditText) rootView.findViewById(R.id.etIfsc);
        etRedeem = (EditText) rootView.findViewById(R.id.etRedeem);
        etAccountType = (EditText) rootView.findViewById(R.id.etAccountType);
        tvTotalBalance = (TextView) rootView.findViewById(R.id.tvPayable);
        tvRedeemVisit = (TextView) rootView.findViewById(R.id.tvRedeemVisible);
        tvRedeem = (TextView) rootView.findViewById(R.id.tvRedeem);
        BtnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
        BtnUpdate = (Button) rootView.findViewById(R.id.btnUpdate);
        listView = (ListView) rootView.findViewById(R.id.listview);
        ivAdd = (ImageView) rootView.findViewById(R.id.ivAdd);
        // pref is created here, before the account-type lookup below reads "bank_account_type".
        pref = new Preferences(getContext());
        SpinnerBankType = (Spinner) rootView.findViewById(R.id.SpinnerBankType);
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        llWallet = (LinearLayout) rootView.findViewById(R.id.rrPayble);
        typeface = Typeface.createFromAsset(getContext().getAssets(), "Calibri.ttf");
        bankTypeList = new ArrayList<>();
        banklist = new ArrayList<>();
        BtnSubmit.setOnClickListener(this);
        BtnUpdate.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        bankTypeList.add("Saving Account");
        bankTypeList.add("Current Account");
        bankTypeList.add("Jan Dhan Account");

        Log.v("relation",pref.get("bank_account_type"));
        //setting data into bank type spinner
        int pos = 0;
        for (int k = 0; k < bankTypeList.size(); k++) {
            if ((pref.get("bank_account_type").equals(bankTypeList.get(k)))) {
                pos = k;
                break;
            }
        }
        // The cast holds because bankTypeList was created as an ArrayList a few lines above. The
        // adapter renders rows with the typeface loaded earlier in this method.
        SpinnerBankType.setAdapter(new spinnerAdapter(getContext(), R.layout.spinner_layout, (ArrayList<String>) bankTypeList));
        SpinnerBankType.setSelection(pos);
        // The key spelling "benficiary_name" must match the one written in parseJsonProfile, or
        // saved names would not reload.
        etBeneficiaryName.setText(pref.get("benficiary_name"));
        etBankName.setText(pref.get("bank_name"));
        etBankAccount.setText(pref.get("bank_account"));
        etAccountType.setText(pref.get("bank_account_type"));
        etIfsc.setText(pref.get("bank_ifsc"));

        SpinnerBankType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the position as text, for example "2" for "Jan Dhan Account". The request
                // bodies instead read the label through getSelectedItemPosition.
                account_type = String.valueOf(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                // Fields are checked in this order, and only the first empty one shows its toast.
                // Nothing is sent until all five are filled.
                if (etBeneficiaryName.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Beneficiary Name", Toast.LENGTH_SHORT).show();

                } else if (etBankName.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Bank Name", Toast.LENGTH_SHORT).show();
                } else if (etBankAccount.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Bank Account Number", Toast.LENGTH_SHORT).show();
                } else if (etIfsc.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Bank Ifsc code", Toast.LENGTH_SHORT).show();
                } else if (etRedeem.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your PC value", Toast.LENGTH_SHORT).show();

                }else if (Float.parseFloat(etRedeem.getText().toString())<500){
                    Toast.makeText(getContext(), "You have redeem minimum 500 PC", Toast.LENGTH_SHORT).show();
                }else if (Float.parseFloat(etRedeem.getText().toString())>30000){
                    Toast.makeText(getContext(), "You have redeem maximum 30000 PC", Toast.LENGTH_SHORT).show();
                }
                else {
                    if (Utils.isNetworkConnectedMainThred(getContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        loader.setCanceledOnTouchOutside(false);
                        // The amount goes into the "redeem" preference before the request because
                        // hit_redeem_api reads the amount from there, not from the field. A list
                        // row's accept action reads the same preference later.
                        pref.set("redeem", etRedeem.getText().toString());
                        pref.commit();
                        username = etBeneficiaryName.getText().toString();
                        bankname = etBankName.getText().toString();
                        bankaccount = etBankAccount.getText().toString();
                        bankifsc = etIfsc.getText().toString();
                        // The account type sent is the spinner's label, not the text in
                        // etAccountType.
                        banktype = bankTypeList.get(SpinnerBankType.getSelectedItemPosition());
                        hit_redeem_api();

                    } else {
                        Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btnUpdate:
                // Same ordered checks as submit, without the redeem amount, because updating the
                // profile sends no amount.
                if (etBeneficiaryName.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Beneficiary Name", Toast.LENGTH_SHORT).show();

                } else if (etBankName.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Bank Name", Toast.LENGTH_SHORT).show();
                } else if (etBankAccount.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Bank Account Number", Toast.LENGTH_SHORT).show();
                } else if (etIfsc.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Bank Ifsc code", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isNetworkConnectedMainThred(getContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        loader.setCanceledOnTouchOutside(false);
                        Hit_Update_profile();
                    } else {
                        Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.ivAdd:
                // Opens AddBank with no arguments. Row edits, by contrast, pass a bundle.
                loadFragment(new AddBank());
                status = 1;
                break;

        }
    }

    /**
     * Replaces whatever is in R.id.frame. No addToBackStack call is made, so the transaction is
     * not on the fragment back stack.
     */
    private void loadFragment(Fragment frag) {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }



    public void hit_payable_value_api() {

        // The endpoint comes from Utils combined with the GetPersonDetail string resource.
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.GetPersonDetail);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // The merchant number is sent when it is stored; otherwise the customer login number
            // is sent. The redeem and bank-detail requests pick their key the same way.
            if(!pref.get("merchant_teldebex").equals("")) {
                jsonObject.put("oxdisno",  pref.get("merchant_teldebex"));
            } else {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            }
            jsonmain.put("oxdisplus", jsonObject);
            Log.v("######", String.valueOf(jsonmain));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response callbacks below touch the loader, toasts and views directly.
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonmain)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Any exception from parsing is caught only to hide the loader, including
                        // runtime ones not caught inside parseJsonPay.
                        try {
                            parseJsonPay(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        // A non-zero code means the server answered with an HTTP error, so its
                        // code and body are logged. Code 0 means no response was received, so only
                        // the detail is logged.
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

    private void parseJsonPay(JSONObject response) {
        // The loader is cancelled at the start and again at the end, so it is hidden whichever
        // branch or catch runs.
        loader.cancel();
        Log.v("responseCoupons", response.toString());
        try {

            if (response.has("oxdisplus")) {

                JSONObject reply = response.getJSONObject("oxdisplus");

                String res_code = reply.getString("resMessage");
                final String res_msg = reply.getString("response");
                // "0" in resMessage marks failure and shows the server's message. Any other value
                // is treated as success.
                if (res_code.equals("0")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                } else {

                    JSONArray data_array = reply.getJSONArray("Details");
                    // Each element overwrites payable_value, so with two entries the second one's
                    // value is kept. An empty array leaves the old value in place.
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject block_object = data_array.getJSONObject(i);
                        pref.set("payable_value",block_object.get("payable_value").toString());
                        pref.commit();
                    }
                }

            } else {

                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();

    }


    /**
     * Posts the redeem request. The bank fields come from the instance fields that submit or a
     * row's accept action filled just before the call.
     */
    public void hit_redeem_api() {

        String url = Utils.getCompleteApiUrl(getContext(), R.string.RedeemAble);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            if(!pref.get("merchant_teldebex").equals("")) {
                jsonObject.put("oxdisno",  pref.get("merchant_teldebex"));
            }else {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            }
            // The amount is read back from the "redeem" preference, not from etRedeem.
            jsonObject.put("amount", pref.get("redeem"));
            jsonObject.put("bank_name", bankname);
            jsonObject.put("account_holdername", username);
            jsonObject.put("account_no", bankaccount);
            jsonObject.put("ifsc_code", bankifsc);
            jsonObject.put("account_type", banktype);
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
                            parseJsonRedeem(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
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

    private void parseJsonRedeem(JSONObject response) {
        loader.cancel();
        Log.v("responseCoupons", response.toString());
        try {

            if (response.has("oxdisplus")) {

                JSONObject reply = response.getJSONObject("oxdisplus");

                String res_code = reply.getString("resMessage");
                final String res_msg = reply.getString("response");
                // On success the balance request is sent again, and the screen is replaced by
                // WalletFragment right away. The balance response then arrives for this replaced
                // instance, whose loader and pref it uses.
                if (res_code.equals("0")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                    hit_payable_value_api();
                    loadFragment(new WalletFragment());

                }

            } else {

                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();

    }


    /**
     * Sends the whole profile: identity and address fields come from stored preferences, and only
     * the bank fields come from this screen. Which set of keys is read depends on whether
     * "merchant_id" is stored.
     */
    public void Hit_Update_profile() {
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.UpdateProfile);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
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
                jsonObject.put("bank_name", etBankName.getText().toString());
                jsonObject.put("account_no", etBankAccount.getText().toString());
                jsonObject.put("account_holdername", etBeneficiaryName.getText().toString());
                jsonObject.put("ifsc_code", etIfsc.getText().toString());
                jsonObject.put("account_type", bankTypeList.get(SpinnerBankType.getSelectedItemPosition()));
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
                jsonObject.put("account_type", bankTypeList.get(SpinnerBankType.getSelectedItemPosition()));
                // Customers send empty strings for the store fields that only merchants have.
                jsonObject.put("category_id", "");
                jsonObject.put("store_name", "");
                jsonObject.put("discount", "");
                jsonObject.put("zipcode", "");
            }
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
                            parseJsonProfile(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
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
     * Unlike the other parsers, this one cancels the loader only at the end. A response without
     * "oxdisplus" shows no toast.
     */
    private void parseJsonProfile(JSONObject response) {
        Log.v("responseProfile", response.toString());
        try {

            if (response.has("oxdisplus")) {

                JSONObject reply = response.getJSONObject("oxdisplus");

                String res_code = reply.getString("resMessage");
                final String res_msg = reply.getString("response");
                if (res_code.equals("0")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                    // The saved details are written to preferences only after the server reports
                    // success, so initialise shows them when the screen reloads.
                    pref.set("benficiary_name", etBeneficiaryName.getText().toString());
                    pref.set("bank_name", etBankName.getText().toString());
                    pref.set("bank_account", etBankAccount.getText().toString());
                    pref.set("bank_account_type", etAccountType.getText().toString());
                    pref.set("bank_ifsc", etIfsc.getText().toString());
                    // This second write to "bank_account_type" replaces the etAccountType text
                    // with the spinner label. The stored value is therefore one of the three
                    // labels that initialise's lookup can match.
                    pref.set("bank_account_type", bankTypeList.get(SpinnerBankType.getSelectedItemPosition()));
                    pref.commit();
                    // Loading a new Redeem re-runs onCreateView, which re-reads the saved
                    // preferences and re-sends both requests.
                    loadFragment(new Redeem());

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();

    }

    /**
     * Fetches the saved bank accounts for the current merchant or customer. The result fills the
     * ListView through parseJsonBank.
     */
    public void hit_bank_detail_api() {

        String url = Utils.getCompleteApiUrl(getActivity(), R.string.GetBankDetail);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            if(!pref.get("merchant_teldebex").equals("")) {
                jsonObject.put("oxdisno",  pref.get("merchant_teldebex"));
            }else {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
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
                            parseJsonBank(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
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

    private void parseJsonBank(JSONObject response) {
        loader.cancel();
        Log.v("responseCoupons", response.toString());
        try {

            if (response.has("oxdisplus")) {

                JSONObject bank = response.getJSONObject("oxdisplus");

                String res_code = bank.getString("resMessage");
                String res_msg = bank.getString("response");
                // "0" means no saved banks: tvRedeemVisible is hidden and tvRedeem is shown. The
                // success branch does the opposite and builds the list.
                if (res_code.equals("0")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                    tvRedeemVisit.setVisibility(View.GONE);
                    tvRedeem.setVisibility(View.VISIBLE);

                } else {
                    tvRedeemVisit.setVisibility(View.VISIBLE);
                    tvRedeem.setVisibility(View.GONE);
                    JSONArray data_array = bank.getJSONArray("BankDetail");
                    // Each entry becomes a map of seven string fields. A missing key throws
                    // JSONException, which the catch below reports, leaving any maps already added
                    // in the list.
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", block_object.get("id").toString());
                        map.put("bank_name", block_object.get("bank_name").toString());
                        map.put("account_holdername", block_object.get("account_holdername").toString());
                        map.put("account_no", block_object.get("account_no").toString());
                        map.put("ifsc_code", block_object.get("ifsc_code").toString());
                        map.put("account_type", block_object.get("account_type").toString());
                        map.put("add_date", block_object.get("add_date").toString());
                        // Rows are appended, not replaced. A new fragment instance starts with the
                        // empty list made in initialise.
                        banklist.add(map);
                    }
                    // The anonymous subclass recomputes the ListView height whenever the adapter's
                    // data changes, so the list always stays sized to its rows.
                    bankAdapter = new BankAdapter(getActivity(), banklist) {
                        @Override
                        public void notifyDataSetChanged() {
                            super.notifyDataSetChanged();
                            setListViewHeightBasedOnChildren(listView);
                        }

                        @Override
                        protected void onAcceptClick(View v, String s) {

                            // s is the row index as text; it is parsed once per lookup to pick the
                            // matching banklist entry.
                            username = banklist.get(Integer.parseInt(s)).get("account_holdername");
                            bankname = banklist.get(Integer.parseInt(s)).get("bank_name");
                            bankaccount = banklist.get(Integer.parseInt(s)).get("account_no");
                            bankifsc = banklist.get(Integer.parseInt(s)).get("ifsc_code");
                            banktype = banklist.get(Integer.parseInt(s)).get("account_type");
                            // The "redeem" preference is written only by submit after its checks
                            // pass. This path enforces only the 500 minimum before sending, for
                            // example "750" goes through and "400" is refused.
                            if (!pref.get("redeem").equals("")) {
                                number = Integer.parseInt(pref.get("redeem"));
                            }
                            Log.v("redeeem", String.valueOf(number));
                            if (pref.get("redeem").equals("")) {
                                Toast.makeText(getContext(), "Please enter your redeem value", Toast.LENGTH_SHORT).show();
                            } else if (number < 500) {
                                Toast.makeText(getContext(), "Enter minimum 500 PC for redeem ", Toast.LENGTH_SHORT).show();
                            } else {
                                if (Utils.isNetworkConnectedMainThred(getContext())) {
                                    loader.show();
                                    loader.setCancelable(false);
                                    loader.setCanceledOnTouchOutside(false);
                                    hit_redeem_api();

                                } else {
                                    Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        protected void onEditClick(View v, String s) {

                            // Marks the edit path before AddBank opens. The bundle then carries
                            // the chosen row's fields plus "status" set to "1".
                            status = 2;
                            Fragment fr;
                            fr = new AddBank();
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            Bundle args = new Bundle();
                            args.putString("id", banklist.get(Integer.parseInt(s)).get("id"));
                            args.putString("username", banklist.get(Integer.parseInt(s)).get("account_holdername"));
                            args.putString("bankname", banklist.get(Integer.parseInt(s)).get("bank_name"));
                            args.putString("bankaccount", banklist.get(Integer.parseInt(s)).get("account_no"));
                            args.putString("bankifsc", banklist.get(Integer.parseInt(s)).get("ifsc_code"));
                            args.putString("banktype", banklist.get(Integer.parseInt(s)).get("account_type"));
                            args.putString("status", "1");
                            fr.setArguments(args);
                            fragmentTransaction.replace(R.id.frame, fr);
                            fragmentTransaction.commit();
                        }
                    };

                    listView.setAdapter(bankAdapter);
                    setListViewHeightBasedOnChildren(listView);
                    // The success path ends by showing the server's message after the list is laid
                    // out.
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                }

            } else {

                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();

    }


    /**
     * Builds every spinner row, both closed and dropped-down, from spinner_layout with the outer
     * fragment's typeface. It needs the enclosing instance, which is why it is an inner class.
     */
    public class spinnerAdapter extends ArrayAdapter<String> {
        ArrayList<String> data;

        // Constructor
        public spinnerAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
            data = items;

        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_layout, parent, false);
            TextView label = (TextView) row.findViewById(R.id.tvName);
            label.setTypeface(typeface);
            label.setText(data.get(position));
            return row;
        }
    }

    /**
     * Sets the ListView's height to the sum of its rows' measured heights plus the dividers, so it
     * is laid out at full height rather than scrolling. For example, three rows of 120 px with a 2
     * px divider give 360 + 2 × 2 = 364. It returns early when no adapter is set.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        BankAdapter listAdapter = (BankAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // The width is passed in UNSPECIFIED mode, so rows measure at the width they need rather
        // than being limited by the list's width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so the adapter may reuse it for
            // the next row.
            view = listAdapter.getView(i, view, listView);
            // Layout params are set only on the first row; later rows may be that same reused
            // view, which already has them.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The dividers counted are one fewer than the rows, because they sit only between rows.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    public View.OnClickListener relativeLayoutListener;
}
