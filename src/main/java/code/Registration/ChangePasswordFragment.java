/*
 * Changes the signed-in user's password from inside the main fragment container. It reuses the
 * activity_change_password layout, which the ChangePassword activity also uses. onClick checks
 * that all three fields are filled, that confirm equals new, and that the old password matches the
 * one stored for the signed-in role. Only then does Hit_confirm_Api post the change.
 * parseJsonChangePassword stores the new password locally on success and returns to Profile. The
 * back key also returns to Profile.
 */
package code.Registration;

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
import android.widget.RelativeLayout;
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

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {
    View rootView;
    EditText etOldpassword,etNewpassword,etConfirmpassword;
    String newPassword,confirmPassword;
    RelativeLayout rlSend;
    CustomLoader loader;
    Preferences pref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_change_password, container, false);
        // Focus is required so the root view's key listener receives the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        // Consumes the back press and replaces this screen with Profile instead of
                        // letting the activity handle it.
                        loadFragment(new Profile());                    return true;
                    }
                }
                return false;
            }
        });
        etNewpassword = (EditText)rootView.findViewById(R.id.etNewPassword);
        etOldpassword = (EditText)rootView.findViewById(R.id.etOldPassword);
        etConfirmpassword = (EditText)rootView.findViewById(R.id.etConfirmPassword);
        // The submit control is the layout's rlSubmit container, so onClick switches on that id.
        rlSend = (RelativeLayout)rootView.findViewById(R.id.rlSubmit);
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        pref = new Preferences(getActivity());
        newPassword = etNewpassword.getText().toString();
        confirmPassword = etConfirmpassword.getText().toString();
        rlSend.setOnClickListener(this);
        return rootView;
    }

    /**
     * Replaces whatever is in R.id.frame without a back-stack entry.
     */
    private void loadFragment(android.support.v4.app.Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlSubmit:
                // The first failing check shows one toast and stops. The confirm check is an
                // exact, case-sensitive match; for example, "abc" against "abc " fails.
                if (etOldpassword.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your old password", Toast.LENGTH_SHORT).show();
                } else if (etNewpassword.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your new password", Toast.LENGTH_SHORT).show();
                } else if (etConfirmpassword.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your confirm password", Toast.LENGTH_SHORT).show();
                } else if (etConfirmpassword.getText().toString().equals(etNewpassword.getText().toString())) {
                    // The merchant role wins when merchant_id is set, and customer_id is checked
                    // only otherwise. If neither id is set, this branch ends with no toast and no
                    // request.
                    if (!pref.get("merchant_id").equals("")) {
                        // The old password is compared with the locally stored one before any
                        // network call, so a wrong entry never reaches the server.
                        if (etOldpassword.getText().toString().equals(pref.get("merchant_password"))) {
                                if (Utils.isNetworkConnectedMainThred(getContext())){
                                    loader.show();
                                    loader.setCancelable(false);
                                    loader.setCanceledOnTouchOutside(false);
                                    Hit_confirm_Api();
                                } else {
                                    Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                                }
                        } else {
                            Toast.makeText(getActivity(),"Please enter your correct  password",Toast.LENGTH_SHORT).show();
                        }
                    } else if (!pref.get("customer_id").equals("")) {
                        if (etOldpassword.getText().toString().equals(pref.get("customer_password"))) {
                                if (Utils.isNetworkConnectedMainThred(getContext())){
                                    loader.show();
                                    loader.setCancelable(false);
                                    loader.setCanceledOnTouchOutside(false);
                                    Hit_confirm_Api();
                                } else {
                                    Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                                }
                        } else {
                            Toast.makeText(getActivity(),"Please enter your correct  password",Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "Please enter confirm password correct", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //#################Hit_to_Common_api########################//

    public void Hit_confirm_Api(){
        final String url = Utils.getCompleteApiUrl(getActivity(), R.string.ChangePassword);
        Log.v("#####", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // The account number is sent under "oxdisno" using the same merchant-first order as
            // onClick. If neither id is set, the key is left out.
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("merchant_teldebex"));
            } else if (!pref.get("customer_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            }
            // Only the old and new passwords are sent; the confirm field is checked locally and
            // never posted.
            jsonObject.put("old_password", etOldpassword.getText().toString());
            jsonObject.put("new_password", etNewpassword.getText().toString());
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
                            parseJsonChangePassword(response);
                        }catch (Exception e){
                            loader.cancel();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        // A nonzero error code also logs the code and body, while code 0 logs only
                        // the detail. The loader is closed first in either case.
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

    private void parseJsonChangePassword(JSONObject response) {
        Log.v("response",response.toString());
        try {
            if (response.has("oxdisplus")) {

                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                // Status "0" shows the server's message and keeps the form open. Any other status
                // also saves the new password and leaves the screen.
                if (res_code.equals("0")) {
                    Toast.makeText(getActivity(),res_msg,Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(),res_msg,Toast.LENGTH_SHORT).show();
                    // Uses the same merchant_id test as the request to pick the key: an empty
                    // merchant_id writes customer_password, otherwise merchant_password. The next
                    // local old-password check in onClick then compares against this new value.
                    pref.set(pref.get("merchant_id").equals("") ? "customer_password" : "merchant_password", etNewpassword.getText().toString());
                    pref.commit();
                    loadFragment(new Profile());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),"Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Closes the loader on every parsed reply, including a missing envelope or a
        // JSONException.
        loader.cancel();
    }
}
