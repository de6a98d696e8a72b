/*
 * Shows a form to create or change a wallet PIN, plus a control that requests a forgotten PIN;
 * each request is a JSON POST sent through AndroidNetworking. The stored "pin" preference picks
 * the mode: "0" hides the old-PIN row, and any other value shows it and titles the screen Change
 * Pin. A click validates the fields, checks connectivity, shows a non-cancellable loader and calls
 * a Hit_ method. Each Hit_ method wraps its fields in an "oxdisplus" object and passes the reply
 * to a matching parser, which shows the server message, cancels the loader and, on success,
 * replaces this screen with WalletFragment.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class ConfirmPin extends Fragment implements View.OnClickListener {
    View rootView;
    /**
     * Blocking progress dialog shown before each request. It is cancelled by the parsers, by the
     * onError callbacks, or when a response callback catches an exception.
     */
    CustomLoader loader;
    EditText etOldPin, etNewPin, etConfirmPin;
    Preferences pref;
    TextView tvPin;
    /**
     * rlLogin submits the form, rlForgot starts the forgot-PIN request, and rlOld is the row
     * hidden while the "pin" preference is "0".
     */
    RelativeLayout rlForgot, rlLogin, rlOld;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.create_pin, container, false);
        // The root view must be focusable and hold focus to receive key events, which is how the
        // back key is caught here instead of by the activity.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press causes one replacement. Returning true
                // consumes the event so the activity's own back handling does not also run.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        loadFragment(new WalletFragment());
                        return true;
                    }

                }
                return false;
            }
        });
        // Created once per view creation and reused by every request, so its show and cancel calls
        // always act on the same dialog.
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        etConfirmPin = (EditText) rootView.findViewById(R.id.etConfirmPin);
        etNewPin = (EditText) rootView.findViewById(R.id.etNewPin);
        etOldPin = (EditText) rootView.findViewById(R.id.etOldPin);
        tvPin = (TextView) rootView.findViewById(R.id.tvPin);
        rlForgot = (RelativeLayout) rootView.findViewById(R.id.rlForgot);
        rlLogin = (RelativeLayout) rootView.findViewById(R.id.rlLogin);
        rlOld = (RelativeLayout) rootView.findViewById(R.id.rlOld);
        pref = new Preferences(getContext());
        // A value of "0" leads to the create request, and a successful create stores "1", so "0"
        // marks the state where no old PIN can be asked for.
        if (pref.get("pin").equals("0")) {
            rlOld.setVisibility(View.GONE);
        } else {
            rlOld.setVisibility(View.VISIBLE);
            tvPin.setText("Change Pin");
        }
        rlLogin.setOnClickListener(this);
        rlForgot.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlLogin:
                // With the flag "1" the old PIN is validated as well. Checks run in order and stop
                // at the first failure, so one click shows one toast; for example, old PIN "12"
                // with an empty new PIN reports only the old-PIN length.
                if (pref.get("pin").equals("1")) {
                    if (etOldPin.getText().toString().isEmpty()) {
                        Toast.makeText(getContext(), "Please enter your Old Pin", Toast.LENGTH_SHORT).show();
                    } else if (etOldPin.getText().toString().length() < 4) {
                        Toast.makeText(getContext(), "Please enter minimum 4 digit value for old pin", Toast.LENGTH_SHORT).show();
                    } else if (etNewPin.getText().toString().isEmpty()) {
                        Toast.makeText(getContext(), "Please enter your new pin", Toast.LENGTH_SHORT).show();
                    } else if (etNewPin.getText().toString().length() < 4) {
                        Toast.makeText(getContext(), "Please enter minimum 4 digit value for pin", Toast.LENGTH_SHORT).show();
                    } else if (etConfirmPin.getText().toString().isEmpty()) {
                        Toast.makeText(getContext(), "Please enter your confirm pin", Toast.LENGTH_SHORT).show();
                    } else if (etConfirmPin.getText().toString().length() < 4) {
                        Toast.makeText(getContext(), "Please enter minimum 4 digit value for confirm pin", Toast.LENGTH_SHORT).show();
                    } else if (!etConfirmPin.getText().toString().equals(etNewPin.getText().toString())) {
                        Toast.makeText(getContext(), "Confirm pin is not equal New Pin", Toast.LENGTH_SHORT).show();
                    } else {
                        // The flag is "1" in this branch, so this test is false and the change
                        // request, which carries the old PIN, is the one sent.
                        if (pref.get("pin").equals("0")) {
                            if (Utils.isNetworkConnectedMainThred(getContext())) {
                                // The loader goes up before the request starts so it covers the
                                // screen until a parser or onError cancels it;
                                // setCancelable(false) stops the user from dismissing it
                                // meanwhile.
                                loader.show();
                                loader.setCancelable(false);
                                Hit_Pin_Api();
                            } else {
                                Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (Utils.isNetworkConnectedMainThred(getContext())) {
                                loader.show();
                                loader.setCancelable(false);
                                Hit_Change_Pin_Api();
                            } else {
                                Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    // Any flag other than "1" skips the old-PIN checks and validates only the new
                    // and confirm fields.
                    if (etNewPin.getText().toString().isEmpty()) {
                        Toast.makeText(getContext(), "Please enter your new pin", Toast.LENGTH_SHORT).show();
                    } else if (etNewPin.getText().toString().length() < 4) {
                        Toast.makeText(getContext(), "Please enter minimum 4 digit value for pin", Toast.LENGTH_SHORT).show();
                    } else if (etConfirmPin.getText().toString().isEmpty()) {
                        Toast.makeText(getContext(), "Please enter your confirm pin", Toast.LENGTH_SHORT).show();
                    } else if (etConfirmPin.getText().toString().length() < 4) {
                        Toast.makeText(getContext(), "Please enter minimum 4 digit value for confirm pin", Toast.LENGTH_SHORT).show();
                    } else if (!etConfirmPin.getText().toString().equals(etNewPin.getText().toString())) {
                        Toast.makeText(getContext(), "Confirm pin is not equal New Pin", Toast.LENGTH_SHORT).show();
                    } else {
                        // Here "0" sends the create request. Any other value that is not "1" sends
                        // the change request with the old-PIN field left unvalidated.
                        if (pref.get("pin").equals("0")) {
                            if (Utils.isNetworkConnectedMainThred(getContext())) {
                                loader.show();
                                loader.setCancelable(false);
                                Hit_Pin_Api();
                            } else {
                                Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (Utils.isNetworkConnectedMainThred(getContext())) {
                                loader.show();
                                loader.setCancelable(false);
                                Hit_Change_Pin_Api();
                            } else {
                                Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            case R.id.rlForgot:
                // The forgot request reads no form field, so only connectivity is checked before
                // sending.
                if (Utils.isNetworkConnectedMainThred(getContext())) {
                    loader.show();
                    loader.setCancelable(false);
                    Hit_Forgot_Api();
                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Replaces whatever fragment occupies the activity's frame container. The transaction is not
     * added to the back stack, so the fragment manager has no entry that returns to the replaced
     * screen.
     */
    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }

    /**
     * Sends {"oxdisplus": {"oxdisno": id, "pin": newPin}}. The id comes from merchant_teldebex
     * when merchant_id is non-empty, otherwise from customer_teldebex_login when customer_id is
     * non-empty, and is left out when both are empty.
     */
    public void Hit_Pin_Api() {
        final String url = Utils.getCompleteApiUrl(getContext(), R.string.CreatePin);
        Log.v("######", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("merchant_teldebex"));
            } else if (!pref.get("customer_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            }
            // The new PIN is read from the field at send time, after onClick has validated its
            // length and match.
            jsonObject.put("pin", etNewPin.getText().toString());
            jsonmain.put("oxdisplus", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request runs asynchronously, so this method returns at once; the loader stays up
        // until one of the callbacks below cancels it.
        AndroidNetworking.post(url).addJSONObjectBody(jsonmain)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // This catch covers exceptions other than JSONException that escape
                        // parseJson, such as a failing toast or fragment swap, so the loader is
                        // still dismissed; JSONException is handled inside parseJson.
                        try {
                            parseJson(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // The loader is cancelled first so the screen is unblocked whatever the
                        // error. The rest only logs, and no message is shown to the user.
                        loader.cancel();
                        if (error.getErrorCode() != 0) {
                            Log.v("tyu", String.valueOf(error.getMessage()));
                            // received ANError from server
                            // error.getErrorCode() - the ANError code from server
                            // error.getErrorBody() - the ANError body from server
                            // error.getErrorDetail() - just an ANError detail
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connection AndroidNetworking error
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });
    }

    /**
     * Expects {"oxdisplus": {"resMessage": status, "response": message}}, where a status of "1"
     * counts as success; the message is shown in both outcomes.
     */
    private void parseJson(JSONObject response) {
        Log.v("responseHistory", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                if (res_code.equals("1")) {
                    Toast.makeText(getContext(), res_msg.toString(), Toast.LENGTH_SHORT).show();
                    // Storing "1" makes the next visit show the old-PIN row and validate it, and
                    // sends later submits to the change request.
                    pref.set("pin", "1");
                    pref.commit();
                    loadFragment(new WalletFragment());
                } else {
                    Toast.makeText(getContext(), res_msg.toString(), Toast.LENGTH_SHORT).show();
                }
            }
            // Reached for both outcomes and also for replies without an oxdisplus object, which
            // show no toast but still unblock the screen.
            loader.cancel();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same body layout and id choice as Hit_Pin_Api, with "oldpin" added beside "pin"; the old PIN
     * is read from its field when the request is sent.
     */
    public void Hit_Change_Pin_Api() {
        final String url = Utils.getCompleteApiUrl(getContext(), R.string.ChangePin);
        Log.v("######", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("merchant_teldebex"));
            } else if (!pref.get("customer_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            }
            jsonObject.put("oldpin", etOldPin.getText().toString());
            jsonObject.put("pin", etNewPin.getText().toString());
            jsonmain.put("oxdisplus", jsonObject);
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
                            // Falls back to cancelling the loader when parseJsonChange throws
                            // anything other than the JSONException it handles itself.
                            parseJsonChange(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Same error handling as the create request: unblock first, then log the
                        // server or connection details.
                        loader.cancel();
                        if (error.getErrorCode() != 0) {
                            Log.v("tyu", String.valueOf(error.getMessage()));
                            // received ANError from server
                            // error.getErrorCode() - the ANError code from server
                            // error.getErrorBody() - the ANError body from server
                            // error.getErrorDetail() - just an ANError detail
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connection AndroidNetworking error
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });
    }

    /**
     * Same reply handling as parseJson, but the "pin" flag is left as it is because a PIN already
     * exists in this mode.
     */
    private void parseJsonChange(JSONObject response) {
        Log.v("responseHistory", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                if (res_code.equals("1")) {
                    Toast.makeText(getContext(), res_msg.toString(), Toast.LENGTH_SHORT).show();
                    loadFragment(new WalletFragment());
                } else {
                    Toast.makeText(getContext(), res_msg.toString(), Toast.LENGTH_SHORT).show();
                }
            }
            loader.cancel();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the account id inside oxdisplus, chosen as in Hit_Pin_Api; no PIN field is read,
     * so it behaves the same in either mode.
     */
    public void Hit_Forgot_Api() {
        final String url = Utils.getCompleteApiUrl(getContext(), R.string.ForgotPin);
        Log.v("######", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("merchant_teldebex"));
            } else if (!pref.get("customer_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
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
                            // Any exception escaping parseJsonForgot other than JSONException
                            // still dismisses the loader here.
                            parseJsonForgot(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        if (error.getErrorCode() != 0) {
                            Log.v("tyu", String.valueOf(error.getMessage()));
                            // received ANError from server
                            // error.getErrorCode() - the ANError code from server
                            // error.getErrorBody() - the ANError body from server
                            // error.getErrorDetail() - just an ANError detail
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connection AndroidNetworking error
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });
    }

    /**
     * Same status rules as the other parsers. On success it returns to WalletFragment without
     * changing the "pin" flag.
     */
    private void parseJsonForgot(JSONObject response) {
        Log.v("responseForgot", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                if (res_code.equals("1")) {
                    Toast.makeText(getContext(), res_msg.toString(), Toast.LENGTH_SHORT).show();
                    loadFragment(new WalletFragment());
                } else {
                    Toast.makeText(getContext(), res_msg.toString(), Toast.LENGTH_SHORT).show();
                }
            }
            // Runs after either outcome, so the loader is dismissed whether the server accepted
            // the request or not.
            loader.cancel();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
