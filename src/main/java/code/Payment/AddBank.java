/*
 * Collects beneficiary name, bank name, account number, IFSC and account type, and requires each
 * of the four text fields to be non-empty after trimming. It then posts them and returns to Redeem
 * unless the reply's resMessage is "0". When arguments are present they prefill the form, and
 * their id goes into the request. The loader is shown before the request is sent and is cancelled
 * on a reply or an error. The Back key is also sent to Redeem.
 */
package code.Payment;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import code.Redeem.Redeem;
import code.common.CustomLoader;
import code.common.Preferences;
import code.common.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.teldebex.megainfomatix.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a bank account (no arguments) or edits one (arguments id, username, bankname, bankaccount,
 * bankifsc, banktype) with AddBank, then goes back to Redeem.
 */
public class AddBank extends Fragment implements View.OnClickListener {
    View rootView;
    EditText etBeneficiaryName, etBankName, etBankAccount, etIfsc;
    Spinner SpinnerBankType;
    Button BtnSubmit;
    Preferences pref;
    CustomLoader loader;
    List<String> bankTypeList;
    /**
     * Stays "" when there are no arguments or no id argument, so the request then carries an empty
     * id.
     */
    String id = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_bank, container, false);
        // Focus in touch mode lets the root view receive the Back key event handled below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    loadFragment(new Redeem());
                    return true;
                }
                return false;
            }
        });
        // Must run before the arguments are applied, because it creates the fields and the bank
        // type list they fill.
        initialise();
        if (getArguments() != null) {
            id = getArguments().getString("id", "");
            etBeneficiaryName.setText(getArguments().getString("username"));
            etBankName.setText(getArguments().getString("bankname"));
            etBankAccount.setText(getArguments().getString("bankaccount"));
            etIfsc.setText(getArguments().getString("bankifsc"));
            // Defaults to "" so that a missing banktype argument skips both the append and a null
            // comparison.
            String banktype = getArguments().getString("banktype", "");
            // A type outside the three built-in ones is appended to the list the spinner adapter
            // was built on, so a fourth type becomes position 3 and can be selected.
            if (!banktype.equals("") && !bankTypeList.contains(banktype)) {
                bankTypeList.add(banktype);
            }
            // indexOf returns -1 for "" or an unknown value; Math.max clamps that to 0, which
            // selects Saving Account.
            SpinnerBankType.setSelection(Math.max(0, bankTypeList.indexOf(banktype)));
        }
        return rootView;
    }

    public void initialise() {
        // One loader per view, reused on every submit.
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        pref = new Preferences(getActivity());
        etBeneficiaryName = (EditText) rootView.findViewById(R.id.etName);
        etBankName = (EditText) rootView.findViewById(R.id.etBank);
        etBankAccount = (EditText) rootView.findViewById(R.id.etBankAccount);
        etIfsc = (EditText) rootView.findViewById(R.id.etIfsc);
        SpinnerBankType = (Spinner) rootView.findViewById(R.id.SpinnerBankType);
        BtnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
        BtnSubmit.setOnClickListener(this);
        // Insertion order fixes the spinner positions 0 Saving, 1 Current and 2 Jan Dhan, which
        // hit_add_bank_api maps back with get(position).
        bankTypeList = new ArrayList<>();
        bankTypeList.add("Saving Account");
        bankTypeList.add("Current Account");
        bankTypeList.add("Jan Dhan Account");
        SpinnerBankType.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, bankTypeList));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                // The checks run in field order and stop at the first empty field, so one message
                // shows per tap; a field with only spaces counts as empty because it is trimmed.
                if (etBeneficiaryName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Beneficiary Name", Toast.LENGTH_SHORT).show();
                } else if (etBankName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Bank Name", Toast.LENGTH_SHORT).show();
                } else if (etBankAccount.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Bank Account Number", Toast.LENGTH_SHORT).show();
                } else if (etIfsc.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your Bank Ifsc code", Toast.LENGTH_SHORT).show();
                } else if (Utils.isNetworkConnectedMainThred(getContext())) {
                    // The loader cannot be dismissed by the user, so it stays until the reply or
                    // error callback cancels it.
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);
                    hit_add_bank_api();
                } else {
                    Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }

    /**
     * Posts {"oxdisplus": {oxdisno, id ("" adds), bank_name, account_holdername, account_no,
     * ifsc_code, account_type}}.
     */
    public void hit_add_bank_api() {
        // The endpoint string resource is turned into a full request URL by Utils.
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.AddBank);
        Log.v("AddBank", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // A stored merchant_id makes the merchant's number the account owner; otherwise the
            // customer login number is used. Preferences returns "" for a missing key, so equals
            // never meets null.
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("merchant_teldebex"));
            } else {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            }
            jsonObject.put("id", id);
            jsonObject.put("bank_name", etBankName.getText().toString().trim());
            jsonObject.put("account_holdername", etBeneficiaryName.getText().toString().trim());
            jsonObject.put("account_no", etBankAccount.getText().toString().trim());
            jsonObject.put("ifsc_code", etIfsc.getText().toString().trim());
            // The selected spinner position is mapped back to its text through the same list that
            // filled the spinner.
            jsonObject.put("account_type", bankTypeList.get(SpinnerBankType.getSelectedItemPosition()));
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
                        // Cancelled before parsing, so the loader closes even when the reply lacks
                        // the expected fields.
                        loader.cancel();
                        try {
                            JSONObject bank = response.getJSONObject("oxdisplus");
                            Toast.makeText(getActivity(), bank.getString("response"), Toast.LENGTH_SHORT).show();
                            // A resMessage of "0" keeps the user on the form with the server
                            // message shown. Any other value, not only "1", goes back to Redeem.
                            if (!bank.getString("resMessage").equals("0")) {
                                loadFragment(new Redeem());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // On an error only the loader closes and the detail is logged; the form
                        // keeps its values for another attempt.
                        loader.cancel();
                        Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                    }
                });
    }
}
