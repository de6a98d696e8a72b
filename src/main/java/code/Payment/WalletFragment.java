/*
 * Shows a wallet screen inside the host activity's R.id.frame container and routes each tile tap
 * either to a new activity or to a sibling fragment swapped into that container. On creation it
 * wires the views and posts to the GetPersonDetail endpoint. It stores the returned payable
 * balance in Preferences and shows it as "PC: <value>". A recharge dialog collects an amount and
 * posts it to the AddPayment endpoint; a successful reply opens WebViewActivity with the returned
 * transaction id and billing details read from Preferences. Both requests share one CustomLoader,
 * which is shown before each call and cancelled in its response and error paths.
 */
package code.Payment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.Coupons.MyCoupons;
import code.Extra.QrAcceptActivity;
import code.Extra.QrCodeScannerActivity;
import code.Level.Level;
import code.MerchantLogin.MerchantAcceptPayment;
import code.OnlinePayment.WebViewActivity;
import code.Redeem.Redeem;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment implements View.OnClickListener {
    View rootView;
    ImageView ivWallet,ivSideMenu,ivLogoCircle,ivLogoRectangle;
    RelativeLayout rlAcceptPayment,rlPay,rlHistory,rlLevel,rlChangePin,rlRedeem,rlRecharge,rlAcceptPaymentHistory,rlMyCoupons;
    CustomLoader loader;
    LinearLayout llWallet;
    TextView tvWallet;
    Preferences preferences;
    /**
     * Reassigned every time RechargePC builds a dialog, then read later by hit_payment_value_api
     * and parseJson, so both use the EditText of the most recently opened dialog even after it has
     * been dismissed.
     */
    EditText etValue;
    Typeface typeface;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_wallet, container, false);
        // The root view must be focusable and hold focus, or its key listener never receives the
        // hardware back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only ACTION_DOWN is acted on, so one back press replaces the fragment once
                // instead of again on ACTION_UP; returning true stops the activity's default back
                // handling for that press.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // loadFragment adds no back stack entry, so this listener is what
                            // sends the back key to Home.
                            loadFragment(new Home());
                            handled = true;
                            break;

                        default:
                            break;
                    }
                }
                return handled;
            }
        });
        // initialise must run first because it assigns the views and the preferences object that
        // setOnClickListener and the merchant_id check below dereference.
        initialise();
        setOnClickListener();
        // A non-empty "merchant_id" marks a merchant session and shows the accept-payment history
        // and coupon tiles; an empty value hides both.
        if (!preferences.get("merchant_id").equals("")){
            rlAcceptPaymentHistory.setVisibility(View.VISIBLE);
            rlMyCoupons.setVisibility(View.VISIBLE);
        }
        else {
            rlAcceptPaymentHistory.setVisibility(View.GONE);
            rlMyCoupons.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Binds views, creates the loader and preferences, sets the header icons, and then starts the
     * balance request, which reads preferences and so must come after they are created.
     */
    public void initialise(){
        ivSideMenu = (ImageView)rootView.findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView)rootView.findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView)rootView.findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView)rootView.findViewById(R.id. ivLogoRectangle);
        rlAcceptPayment = (RelativeLayout) rootView.findViewById(R.id.rlAcceptPayment);
        rlAcceptPaymentHistory = (RelativeLayout) rootView.findViewById(R.id.rlAcceptPaymentHistory);
        rlPay = (RelativeLayout) rootView.findViewById(R.id.rlPay);
        rlHistory = (RelativeLayout) rootView.findViewById(R.id.rlHistory);
        rlLevel = (RelativeLayout) rootView.findViewById(R.id.rlLevel);
        rlChangePin = (RelativeLayout) rootView.findViewById(R.id.rlChangePin);
        rlRedeem = (RelativeLayout) rootView.findViewById(R.id.rlRedeem);
        rlRecharge = (RelativeLayout) rootView.findViewById(R.id.rlRecharge);
        rlMyCoupons = (RelativeLayout) rootView.findViewById(R.id.rlMyCoupons);
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        llWallet = (LinearLayout) rootView.findViewById(R.id.rrPayble);
        tvWallet = (TextView) rootView.findViewById(R.id.tvPayable);
        // Created before hit_payable_value_api below, which reads the "merchant_teldebex" and
        // "customer_teldebex_login" keys from it.
        preferences = new Preferences(getActivity());
        typeface = Typeface.createFromAsset(getContext().getAssets(), "Calibri.ttf");
        ivSideMenu.setImageResource(R.drawable.ic_back);
        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);
        if(Utils.isNetworkConnectedMainThred(getContext())) {
            // The loader is made non-cancelable so the user cannot dismiss it while the request is
            // pending; the request callbacks are what close it.
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            hit_payable_value_api();
        } else {
            // Without a connection no request is made, and the balance text keeps whatever the
            // layout defines.
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();

        }

    }
    /**
     * Every tile shares this fragment as its listener, and onClick tells them apart by view id;
     * llWallet and ivLogoRectangle are not registered.
     */
    public void setOnClickListener(){
        ivSideMenu.setOnClickListener(this);
        rlAcceptPayment.setOnClickListener(this);
        rlPay.setOnClickListener(this);
        rlHistory.setOnClickListener(this);
        rlLevel.setOnClickListener(this);
        rlRecharge.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
        rlRedeem.setOnClickListener(this);
        rlAcceptPaymentHistory.setOnClickListener(this);
        rlMyCoupons.setOnClickListener(this);
        rlChangePin.setOnClickListener(this);
    }

    /**
     * replace removes whatever fragment currently occupies R.id.frame, including this one. Because
     * nothing is added to the back stack, the system back button cannot return to the replaced
     * fragment.
     */
    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit(); // save the changes
    }

    @Override
    public void onClick(View view) {
        // Payment scanning, history, level and accept-payment open separate activities over the
        // host. Redeem, coupons, merchant history, PIN change and Home replace this fragment in
        // the same container.
        switch (view.getId()){
            case R.id.ivWallet:
                Intent wallet = new Intent(getActivity(), MainActivity.class);
                startActivity(wallet);
                // Sets a static flag on MainActivity after the start call; its effect depends on
                // how MainActivity reads it.
                MainActivity.status = 1;
                break;

            case R.id.rlRecharge:
                RechargePC();
                break;

            case R.id.rlPay:
                Intent pay = new Intent(getActivity(), QrCodeScannerActivity.class);
                startActivity(pay);
                break;

            case R.id.rlHistory:
                Intent history = new Intent(getActivity(), PaymentHistory.class);
                startActivity(history);
                break;

            case R.id.rlLevel:
                Intent level = new Intent(getActivity(), Level.class);
                startActivity(level);
                break;

            case R.id.rlRedeem:
                loadFragment(new Redeem());
                break;

            case R.id.rlMyCoupons:
                loadFragment(new MyCoupons());
                break;

            case R.id.rlAcceptPayment:
                Intent accept = new Intent(getActivity(), QrAcceptActivity.class);
                startActivity(accept);
                break;

            case R.id.rlAcceptPaymentHistory:
                loadFragment(new MerchantAcceptPayment());
                break;

            case R.id.rlChangePin:
                loadFragment(new ConfirmPin());
                break;

            // The back icon and the circular logo both lead to Home, matching the back-key
            // behaviour.
            case R.id.ivSideMenu:
            case R.id.ivLogoCircle:
                loadFragment(new Home());
                break;


            // Any other id falls through and does nothing.
            default:
        }
    }

    /**
     * Builds a full-screen translucent dialog for entering a recharge amount. Only the OK handler
     * starts the AddPayment request, and only after the amount passes validation.
     */
    protected void RechargePC(){
        final Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.payment_fill_amount);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clearing FLAG_DIM_BEHIND with a bitwise AND of its complement leaves every other window
        // flag as it was, so the screen behind the dialog is not darkened.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

        TextView view = (TextView) dialog.findViewById(R.id.tvAlertMsg);
        final TextView tvOkay = (TextView) dialog.findViewById(R.id.tvOkay);
        EditText text = (EditText) dialog.findViewById(R.id.etRemark);
        etValue = (EditText) dialog.findViewById(R.id.etValue);
        dialog.show();

        RelativeLayout rr_cancel = (RelativeLayout) dialog.findViewById(R.id.rr_cancel);

        rr_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation compares the raw text. An empty field or exactly "0" is rejected with
                // a toast and the dialog stays open. Any other text, for example "00" or "0.0",
                // passes through to the request unchanged.
                if (etValue.getText().toString().isEmpty()){
                    Toast.makeText(getActivity(),"Please enter  amount",Toast.LENGTH_LONG).show();

                }
                else if (etValue.getText().toString().equals("0")){
                    Toast.makeText(getActivity(),"Amount can not be zero ",Toast.LENGTH_SHORT).show();

                }
                else {
                    if (Utils.isNetworkConnectedMainThred(getActivity())) {
                        loader.show();
                        loader.setCancelable(false);
                        loader.setCanceledOnTouchOutside(false);
                        hit_payment_value_api();

                    } else {
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();

                    }
                    // Reached only when the amount passed validation, with or without a network.
                    // etValue keeps its reference, so the typed amount is still readable after
                    // dismissal.
                    dialog.dismiss();
                }

            }
        });

    }

    /**
     * Posts {"oxdisplus":{"oxdisno":<number>}} and hands the reply to parseJsonPay. A
     * JSONException while building the body is only logged, and the request is still sent with
     * whatever the body holds.
     */
    public void hit_payable_value_api() {
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.GetPersonDetail);
        Log.v("#####",url);

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // A merchant number takes precedence over the customer login number. The key is
            // "oxdisno" here but "teldebex_no" in the AddPayment body.
            if (!preferences.get("merchant_teldebex").equals("")){
                jsonObject.put("oxdisno",preferences.get("merchant_teldebex"));
            }
            else {
                jsonObject.put("oxdisno",preferences.get("customer_teldebex_login"));
            }
            jsonmain.put("oxdisplus",jsonObject);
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
                        // parseJsonPay handles JSONException itself, so this catch only sees other
                        // runtime exceptions; it closes the loader without telling the user.
                        try {
                            parseJsonPay(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // The loader is cancelled before logging so the screen is unblocked on
                        // every failure. A non-zero code carries the server's status and body,
                        // while code 0 covers failures with no server status, for which only the
                        // detail is logged.
                        loader.cancel();
                        if (error.getErrorCode() != 0) {
                            // received error from server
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
     * Reads the status from "resMessage" and the user-facing text from "response". "0" means
     * failure and only toasts the text. Any other value walks "Details" and writes each element's
     * "payable_value" to the same preference key, so the last element wins. For example,
     * [{payable_value:10},{payable_value:25}] stores and shows "PC: 25". An empty array leaves the
     * previously stored value in place, and that value is shown.
     */
    private void parseJsonPay(JSONObject response) {
        loader.cancel();
        Log.v("responseCoupons",response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                if (res_code.equals("0")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray data_array = reply.getJSONArray("Details");
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject block_object = data_array.getJSONObject(i);
                        preferences.set("payable_value", block_object.get("payable_value").toString());
                        preferences.commit();
                    }
                    // The balance label is shown for a merchant or a customer session. When
                    // neither "merchant_id" nor "customer_id" is set, the whole wallet row is
                    // hidden.
                    if (!preferences.get("merchant_id").equals("")){
                        tvWallet.setText("PC: "+preferences.get("payable_value"));
                    }
                    else if (!preferences.get("customer_id").equals("")){
                        tvWallet.setText("PC: "+preferences.get("payable_value"));
                    }
                    else {
                        llWallet.setVisibility(View.GONE);
                    }
                }
            } else {
                // A reply without the "oxdisplus" wrapper is treated as empty. A missing
                // "resMessage", "response", "Details" or "payable_value" throws JSONException and
                // is reported by the catch below.
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }

    /**
     * Posts {"oxdisplus":{"teldebex_no":<number>,"amount":<typed text>}}. The number uses the same
     * merchant-over-customer precedence as the balance request, and the amount is sent as the
     * string exactly as entered, for example "150".
     */
    public void hit_payment_value_api() {
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.AddPayment);
        Log.v("#####",url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            if (!preferences.get("merchant_teldebex").equals("")){
                jsonObject.put("teldebex_no",preferences.get("merchant_teldebex"));
            }
            else {
                jsonObject.put("teldebex_no",preferences.get("customer_teldebex_login"));
            }
            jsonObject.put("amount",etValue.getText().toString());
            jsonmain.put("oxdisplus",jsonObject);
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
                        // Mirrors the balance request: parseJson handles JSON errors itself, and
                        // anything else only closes the loader.
                        try {
                            parseJson(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        if (error.getErrorCode() != 0) {
                            // received error from server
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
     * Uses the same status convention as parseJsonPay: "0" toasts the server message. Any other
     * status reads "txn_id" and opens WebViewActivity with it as the order id, together with fixed
     * currency and country values and the billing contact. A reply lacking "txn_id" throws
     * JSONException, and the catch below shows it as an error toast, so no payment screen opens.
     */
    private void parseJson(JSONObject response) {
        loader.cancel();
        Log.v("responseCoupons",response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject pay = response.getJSONObject("oxdisplus");
                String res_code = pay.getString("resMessage");
                String res_msg = pay.getString("response");
                if (res_code.equals("0")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                } else {
                    String transcation = pay.getString("txn_id");
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("access_code", "YOUR_ACCESS_CODE");
                    intent.putExtra("merchant_id", "YOUR_MERCHANT_ID");
                    // The server-issued transaction id becomes the gateway order id; this is what
                    // ties the web payment to the AddPayment record.
                    intent.putExtra("order_id", transcation);
                    intent.putExtra("currency", "INR");
                    intent.putExtra("billing_country", "India");
                    // Billing contact follows the same precedence as the request body: merchant
                    // details when "merchant_teldebex" is set, otherwise customer details.
                    if (!preferences.get("merchant_teldebex").equals("")){
                        intent.putExtra("billing_tel", preferences.get("merchant_mobile"));
                        intent.putExtra("billing_email", preferences.get("merchant_email"));
                    }
                    else {
                        intent.putExtra("billing_tel", preferences.get("customer_number"));
                        intent.putExtra("billing_email", preferences.get("customer_email"));
                    }
                    // The amount is read again from etValue instead of from the reply, so the
                    // gateway receives the same text that was sent in the AddPayment body.
                    intent.putExtra("amount", etValue.getText().toString());
                    intent.putExtra("redirect_url", "https://payments.example/paymentGateway/ccavResponseHandler.php");
                    intent.putExtra("cancel_url", "https://payments.example/paymentGateway/ccavResponseHandler.php");
                    intent.putExtra("rsa_key_url", "https://payments.example/paymentGateway/GetRSA.php");
                    startActivity(intent);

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
}
