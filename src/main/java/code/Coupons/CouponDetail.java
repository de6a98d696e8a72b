/*
 * Shows one coupon's details from the fragment arguments and runs the flow for sending that
 * coupon. The flow first checks the login and the payable value, then shows a confirmation popup
 * (sendCoupons), then a PIN popup (popupPin). It then verifies the PIN on the server
 * (Hit_Verify_Pin_Api, parseJsonVerify), and only a verified PIN leads to the send request
 * (Hit_Send_Coupons, parseJson). A separate forgot-PIN branch posts a reset request from its own
 * popup. The steps share the fields dialog, etPinValue, etRemark, min_billing and id, and the
 * loader is shown before each request and closed in that request's callbacks.
 */
package code.Coupons;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.Customer.CustomerLogin;
import code.Filter.Coupon_List_Fragment;
import code.common.CustomLoader;
import code.common.Preferences;
import code.common.Utils;
import code.main.MainActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.teldebex.megainfomatix.R;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that fills its views from arguments in onCreateView and routes every tap through
 * onClick. Each screen change is made with loadFragment or by starting MainActivity.
 */
public class CouponDetail extends Fragment implements View.OnClickListener {

    View rootView;
    ImageView ivSideMenu, ivLogoCircle, ivLogoRectangle, ivWallet,image;
    TextView tvValidIn, tvCoupenName, tvWorthValue, tvMinimumValue, tvDescription, tvState, tvCity, tvLocality, tvContactNo, tvAddress, tvCoupon, tvCategory, tvSend,
            tvComma1, tvComma2, tvComma3, tvComma4,
            tvContactNo1, tvContactNo2, tvContactNo3, tvContactNo4, tvWorthHeading, tvMninimumHeading, tvCategoryHeading, tvDescriptionHeading, tvContactHeading, tvCouponNameHeading,tvForgot;
    EditText etRemark,etPinValue;
    RelativeLayout rlSend;
    /**
     * Kept as fields because later steps read them: min_billing for the payable check and the
     * confirmation text, and id as the coupon_id sent in the request.
     */
    String category, min_billing, worth_value, id, teldebex_no;

    Preferences pref;
    /**
     * The PIN popup built in popupPin. It is a field, not a local, so parseJsonVerify can close it
     * once the server accepts the PIN.
     */
    Dialog dialog;
    Typeface typeface;
    /**
     * Full-screen loader shared by all three requests. It is made non-cancelable while a request
     * runs and is cancelled in the callbacks.
     */
    CustomLoader loader;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_coupons_details, container, false);
        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press loads the list once and the
                // matching ACTION_UP falls through to return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Returning true consumes the back press, so back always leads to a new
                        // CouponsList instead of the normal back handling.
                        loadFragment(new CouponsList());
                        return true;
                    }
                }
                return false;
            }
        });
        // getArguments() must be non-null. Missing keys come back as null, and mobile and
        // coupon_status are dereferenced below without checks.
        String name = getArguments().getString("name");
        String coupon_status = getArguments().getString("coupon_status");
        String discount = getArguments().getString("discount");
        String img = getArguments().getString("image");
        String description = getArguments().getString("description");
        min_billing = getArguments().getString("min_billing");
        String store_name = getArguments().getString("store_name");
        String mobile = getArguments().getString("mobile");
        worth_value = getArguments().getString("worth_value");
        String address = getArguments().getString("address");
        String area = getArguments().getString("area");
        String state = getArguments().getString("state");
        String city = getArguments().getString("city");
        id = getArguments().getString("id");
        teldebex_no = getArguments().getString("teldebex_no");
        category = getArguments().getString("category");
        // Must run before any listener or setText below, because it creates pref and binds every
        // view field these lines use.
        initialise();
        ivSideMenu.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
        rlSend.setOnClickListener(this);

        tvContactNo.setOnClickListener(this);
        tvContactNo1.setOnClickListener(this);
        tvContactNo2.setOnClickListener(this);
        tvContactNo3.setOnClickListener(this);
        tvContactNo4.setOnClickListener(this);

        tvValidIn.setText(store_name);
        tvCoupenName.setText(discount + "% Discount");

        try {
            // Picasso loads the image asynchronously; the catch only covers errors thrown while
            // the request is being set up, which are logged so the rest of the screen still fills.
            Picasso.with(getActivity()).load(img).into(image);
        } catch (Exception e) {
            Log.e("PicassoException", e.toString());
        }
        tvDescription.setText(description);
        tvCoupenName.setText(name);
        tvWorthValue.setText(worth_value);
        tvCity.setText(city);
        tvLocality.setText(area);
        tvMinimumValue.setText(min_billing);
        tvAddress.setText(address);
        tvCategory.setText(category);

        // Joins the three location parts in a fixed order, e.g. state "S", city "C", area "A"
        // gives "S, C, A". A null part prints as "null".
        tvState.setText(state + ", " + city + ", " + area);

        // The count of the comma-separated numbers decides how many numbers are shown
        if (mobile.split(",").length == 1) {
            // String.split drops trailing empty parts, so "111," counts as one number, and an
            // empty string yields one empty element that is shown as blank text.
            tvContactNo.setText(mobile);
        } else if (mobile.split(",").length == 2) {
            String delims = ",";
            String[] arr_number = mobile.split(delims);
            // Each comma view sits between two number views. The count of visible commas is always
            // one less than the count of numbers, e.g. "111,222,333" shows comma1 and comma2.
            tvComma1.setVisibility(View.VISIBLE);

            tvContactNo.setText(arr_number[0]);
            tvContactNo1.setText(arr_number[1]);
        } else if (mobile.split(",").length == 3) {
            String delims = ",";
            String[] arr_number = mobile.split(delims);

            tvComma1.setVisibility(View.VISIBLE);
            tvComma2.setVisibility(View.VISIBLE);

            tvContactNo.setText(arr_number[0]);
            tvContactNo1.setText(arr_number[1]);
            tvContactNo2.setText(arr_number[2]);
        } else if (mobile.split(",").length == 4) {
            String delims = ",";
            String[] arr_number = mobile.split(delims);

            tvComma1.setVisibility(View.VISIBLE);
            tvComma2.setVisibility(View.VISIBLE);
            tvComma3.setVisibility(View.VISIBLE);

            tvContactNo.setText(arr_number[0]);
            tvContactNo1.setText(arr_number[1]);
            tvContactNo2.setText(arr_number[2]);
            tvContactNo3.setText(arr_number[3]);
        } else if (mobile.split(",").length == 5) {
            // Five is the largest count handled. With six or more numbers none of these branches
            // match, so no number text is set and the commas stay as the layout defines them.
            String delims = ",";
            String[] arr_number = mobile.split(delims);

            tvComma1.setVisibility(View.VISIBLE);
            tvComma2.setVisibility(View.VISIBLE);
            tvComma3.setVisibility(View.VISIBLE);
            tvComma4.setVisibility(View.VISIBLE);

            tvContactNo.setText(arr_number[0]);
            tvContactNo1.setText(arr_number[1]);
            tvContactNo2.setText(arr_number[2]);
            tvContactNo3.setText(arr_number[3]);
            tvContactNo4.setText(arr_number[4]);
        }

        // A merchant login takes precedence over a customer login. With neither id stored, both
        // views keep their layout visibility.
        if (!pref.get("merchant_id").equals("")) {
            // Statuses "0" and "3" show the send button and hide tvCoupon. Any other status does
            // the reverse. Both login kinds apply the same rule.
            if (coupon_status.equals("0") || coupon_status.equals("3")) {
                tvCoupon.setVisibility(View.GONE);
                rlSend.setVisibility(View.VISIBLE);
            } else {
                tvCoupon.setVisibility(View.VISIBLE);
                rlSend.setVisibility(View.GONE);
            }
        } else if (!pref.get("customer_id").equals("")) {
            if (coupon_status.equals("0") || coupon_status.equals("3")) {
                tvCoupon.setVisibility(View.GONE);
                rlSend.setVisibility(View.VISIBLE);
            } else {
                tvCoupon.setVisibility(View.VISIBLE);
                rlSend.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    private void loadFragment(Fragment frag) {
        // Replaces whatever is in R.id.frame. Nothing is added to the back stack, so the system
        // back key cannot return to the replaced fragment.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. Only the views given this listener in onCreateView reach
        // here.
        switch (view.getId()) {
            case R.id.rlSend:
                // An empty stored uuid is treated as not logged in, so the login prompt is shown
                // instead of the send flow.
                if (pref.get("uuid").equals("")) {
                    loginCheck();
                } else {
                    // Both values are parsed as floats, so a non-numeric value in either throws
                    // NumberFormatException. Example: payable "150" with minimum "200" shows the
                    // toast, while "200" against "200" passes and opens the confirmation.
                    if (Float.parseFloat(pref.get("payable_value")) < Float.parseFloat(min_billing)) {
                        Toast.makeText(getActivity(), "Insufficient Payable Value", Toast.LENGTH_LONG).show();
                    } else {
                        sendCoupons();
                    }
                }
                break;
            case R.id.ivSideMenu:
                loadFragment(new CouponsList());
                break;
            case R.id.ivLogoCircle:
                // MainActivity.status is a static field read outside this file. It is written
                // before startActivity so it is set when the new activity starts.
                MainActivity.status = 0;
                startActivity(new Intent(getActivity(), MainActivity.class));
                break;
            case R.id.ivWallet:
                MainActivity.status = 1;
                startActivity(new Intent(getActivity(), MainActivity.class));
                break;
            case R.id.tvContactNo:
                // ACTION_CALL dials without further user confirmation and needs CALL_PHONE.
                // Without that permission the tap does nothing, since no permission request is
                // made here.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The number is taken from the view's current text, so it matches what the split
                // above placed there.
                callIntent.setData(Uri.parse("tel:" + tvContactNo.getText().toString()));
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
                break;
            case R.id.tvContactNo1:
                Intent callIntent1 = new Intent(Intent.ACTION_CALL);
                callIntent1.setData(Uri.parse("tel:" + tvContactNo1.getText().toString()));
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent1);
                }
                break;
            case R.id.tvContactNo2:
                Intent callIntent2 = new Intent(Intent.ACTION_CALL);
                callIntent2.setData(Uri.parse("tel:" + tvContactNo2.getText().toString()));
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent2);
                }
                break;
            case R.id.tvContactNo3:
                Intent callIntent3 = new Intent(Intent.ACTION_CALL);
                callIntent3.setData(Uri.parse("tel:" + tvContactNo3.getText().toString()));
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent3);
                }
                break;
            case R.id.tvContactNo4:
                Intent callIntent4 = new Intent(Intent.ACTION_CALL);
                callIntent4.setData(Uri.parse("tel:" + tvContactNo4.getText().toString()));
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent4);
                }
                break;
        }
    }

    /**
     * Creates pref and the loader and binds the view fields. onCreateView calls it before any view
     * is used.
     */
    public void initialise() {
        pref = new Preferences(getActivity());
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        ivSideMenu = (ImageView) rootView.findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView) rootView.findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView) rootView.findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) rootView.findViewById(R.id.ivLogoRectangle);
        image = (ImageView) rootView.findViewById(R.id.image);

        tvValidIn = (TextView) rootView.findViewById(R.id.tvValidIn);
        tvCoupenName = (TextView) rootView.findViewById(R.id.tvCoupenName);
        tvWorthValue = (TextView) rootView.findViewById(R.id.tvWorthValue);
        tvMinimumValue = (TextView) rootView.findViewById(R.id.tvMinimumValue);
        tvDescription = (TextView) rootView.findViewById(R.id.tvDescription);
        tvState = (TextView) rootView.findViewById(R.id.tvState);
        tvCity = (TextView) rootView.findViewById(R.id.tvCity);
        tvLocality = (TextView) rootView.findViewById(R.id.tvLocality);
        tvContactNo = (TextView) rootView.findViewById(R.id.tvContactNo);
        tvContactNo1 = (TextView) rootView.findViewById(R.id.tvContactNo1);
        tvContactNo2 = (TextView) rootView.findViewById(R.id.tvContactNo2);
        tvContactNo3 = (TextView) rootView.findViewById(R.id.tvContactNo3);
        tvContactNo4 = (TextView) rootView.findViewById(R.id.tvContactNo4);
        tvAddress = (TextView) rootView.findViewById(R.id.tvAddress);
        tvCoupon = (TextView) rootView.findViewById(R.id.tvCoupon);
        // The value field tvCategory is bound to R.id.tvCategoryName, while the heading field
        // tvCategoryHeading takes R.id.tvCategory. Keep these two apart when editing the layout.
        tvCategory = (TextView) rootView.findViewById(R.id.tvCategoryName);
        tvSend = (TextView) rootView.findViewById(R.id.tvSend);
        tvComma1 = (TextView) rootView.findViewById(R.id.comma1);
        tvComma2 = (TextView) rootView.findViewById(R.id.comma2);
        tvComma3 = (TextView) rootView.findViewById(R.id.comma3);
        tvComma4 = (TextView) rootView.findViewById(R.id.comma4);
        tvCategoryHeading = (TextView) rootView.findViewById(R.id.tvCategory);
        tvCouponNameHeading = (TextView) rootView.findViewById(R.id.tvCname);
        tvWorthHeading = (TextView) rootView.findViewById(R.id.tvworth);
        tvMninimumHeading = (TextView) rootView.findViewById(R.id.min);
        tvDescriptionHeading = (TextView) rootView.findViewById(R.id.des);
        tvContactHeading = (TextView) rootView.findViewById(R.id.contact);
        rlSend = (RelativeLayout) rootView.findViewById(R.id.rlSend);
        // Loads the font from app assets. createFromAsset fails at runtime if the asset file is
        // absent.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "Calibri.ttf");

        // The side-menu view is reused as a back arrow. Its click loads CouponsList, the same as
        // the back key.
        ivSideMenu.setImageResource(R.drawable.ic_back);
        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);
    }

    /**
     * Applies the font loaded in initialise to the main labels and headings, so it must run after
     * initialise. The extra contact numbers and the comma views are not included.
     */
    public void setTypeface() {
        tvValidIn.setTypeface(typeface);
        tvCoupenName.setTypeface(typeface);
        tvWorthValue.setTypeface(typeface);
        tvMinimumValue.setTypeface(typeface);
        tvDescription.setTypeface(typeface);
        tvState.setTypeface(typeface);
        tvCity.setTypeface(typeface);
        tvLocality.setTypeface(typeface);
        tvContactNo.setTypeface(typeface);
        tvAddress.setTypeface(typeface);
        tvCoupon.setTypeface(typeface);
        tvCategory.setTypeface(typeface);
        tvSend.setTypeface(typeface);
        tvContactHeading.setTypeface(typeface);
        tvDescriptionHeading.setTypeface(typeface);
        tvCouponNameHeading.setTypeface(typeface);
        tvMninimumHeading.setTypeface(typeface);
        tvWorthHeading.setTypeface(typeface);
        tvCategoryHeading.setTypeface(typeface);
    }

    private void loginCheck() {
        // Full-screen translucent dialog; the popup layout draws its own centred box.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_login);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears the blur-behind flag so the screen behind the popup is not blurred.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
        final TextView tvAlertMsg = (TextView) dialog.findViewById(R.id.tvAlertMsg);
        final TextView tvOkay = (TextView) dialog.findViewById(R.id.tvOkay);
        tvAlertMsg.setText("Please Login first in order to send this coupon.");
        dialog.show();
        RelativeLayout rr_cancel = (RelativeLayout) dialog.findViewById(R.id.rr_cancel);
        rr_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Okay closes the prompt and replaces this fragment with the customer login screen. Cancel
        // only closes it.
        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loadFragment(new CustomerLogin());
            }
        });
    }

    private void sendCoupons() {
        // Confirmation step. Confirming moves on to the PIN popup, and nothing is sent to the
        // server yet.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.send_coupon_popup);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
        final TextView tvAlertMsg = (TextView) dialog.findViewById(R.id.tvAlertMsg);
        final TextView tvOkay = (TextView) dialog.findViewById(R.id.tvOkay);
        // A local lookup inside the popup, separate from the field of the same name. It shows the
        // minimum billing rather than the worth value.
        final TextView tvWorthValue = (TextView) dialog.findViewById(R.id.tvWorthValue);
        tvWorthValue.setText("Minimum Billing: " + min_billing);
        EditText etValue = (EditText) dialog.findViewById(R.id.etValue);
        // The shared popup layout has an amount field that this flow does not use, so it is
        // hidden.
        etValue.setVisibility(View.GONE);

        tvAlertMsg.setText("Are you sure want to send this Coupon?");
        // Stored in a field because parseJsonVerify reads the remark later, after the PIN is
        // verified, to pass it to Hit_Send_Coupons.
        etRemark = (EditText) dialog.findViewById(R.id.etRemark);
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
                // The confirmation is dismissed before the PIN popup opens, so only one popup is
                // on screen at a time.
                dialog.dismiss();
                popupPin();

            }
        });
    }

    private void popupPin(){
        // Assigned to the field rather than a local so the success path in parseJsonVerify can
        // dismiss this popup.
        dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.create_pin_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
        final TextView tvAlertMsg = (TextView) dialog.findViewById(R.id.tvAlertMsg);
        final TextView tvOkay = (TextView) dialog.findViewById(R.id.tvOkay);
        final TextView tvHeader = (TextView) dialog.findViewById(R.id.tvHeader);
        final TextView tvCreatePin = (TextView) dialog.findViewById(R.id.tvCreate);
        tvForgot = (TextView) dialog.findViewById(R.id.tvForgotPin);
        // The PIN entry is kept in a field because Hit_Verify_Pin_Api reads its text when building
        // the request.
        etPinValue = (EditText) dialog.findViewById(R.id.etValue);

        // A stored pin flag of "0" (no PIN yet) keeps the layout's create label. Any other value
        // shows "Change Pin".
        if(!pref.get("pin").equals("0")){
            tvCreatePin.setText("Change Pin");
        }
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
                // Client-side check only: empty input and inputs shorter than four characters are
                // rejected, e.g. "123" fails and "1234" or "12345" go on to the server. No upper
                // length or digit check is made here.
                if ((etPinValue.getText().toString().isEmpty())) {
                    Toast.makeText(getActivity(), "Please enter your pin", Toast.LENGTH_SHORT).show();
                } else if (etPinValue.getText().toString().length() < 4) {
                    Toast.makeText(getActivity(), "Please enter valid pin", Toast.LENGTH_SHORT).show();
                } else {
                    // Connectivity is checked before the loader appears. The loader is made
                    // non-cancelable so it stays up until a callback of the verify request cancels
                    // it.
                    if (Utils.isNetworkConnectedMainThred(getContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        Hit_Verify_Pin_Api();
                    } else {
                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        tvCreatePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the send flow entirely. MainActivity is started with status 10 after the
                // popup is closed.
                dialog.dismiss();
                Intent main = new Intent(getContext(), MainActivity.class);
                MainActivity.status = 10;
                startActivity(main);
            }
        });
        tvForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot popup is built before the PIN popup is dismissed. The field dialog
                // still points to the dismissed PIN popup afterwards.
                popupForgot();
                dialog.dismiss();
            }
        });
    }

    private void popupForgot(){
        // Local dialog, separate from the field, so opening it does not replace the PIN popup
        // reference.
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forgotpin_popup);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
        final TextView tvAlertMsg = (TextView) dialog.findViewById(R.id.tvAlertMsg);
        final TextView tvOkay = (TextView) dialog.findViewById(R.id.tvOkay);
        TextView tvNo = (TextView) dialog.findViewById(R.id.tvNo);

        dialog.show();
        RelativeLayout rr_cancel = (RelativeLayout) dialog.findViewById(R.id.rr_cancel);
        rr_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Okay starts the reset request when online. The popup is closed in both cases, so an
        // offline tap shows the toast and returns to the details screen.
        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnectedMainThred(getContext())) {
                    loader.show();
                    loader.setCancelable(false);
                    Hit_Forgot_Api();
                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        // Both "No" and the cancel area just close the popup without any request.
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void Hit_Verify_Pin_Api() {
        // Builds the full endpoint address from the string resource through
        // Utils.getCompleteApiUrl.
        String url = Utils.getCompleteApiUrl(getContext(), R.string.VerifyPin);
        Log.v("######", url);

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // The body is {"oxdisplus": {"oxdisno": ..., "pin": ...}}. The merchant number wins
            // over the customer number, and with neither login stored the oxdisno key is left out.
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("merchant_teldebex"));
            } else if (!pref.get("customer_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            }
            jsonObject.put("pin", etPinValue.getText().toString());
            jsonmain.put("oxdisplus", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Asynchronous POST. The listener runs later, so this method returns with the loader still
        // showing.
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonmain)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any exception thrown while handling the reply closes the loader, so a
                        // malformed reply does not leave the screen blocked.
                        try {
                            parseJsonVerify(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // The loader is closed first. Errors are only logged, so the user sees no
                        // message for a failed request.
                        loader.cancel();
                        // A non-zero code comes with a server reply, so the message, code and body
                        // are logged as well. Otherwise only the detail is logged.
                        if (error.getErrorCode() != 0) {
                            Log.v("tyu", String.valueOf(error.getMessage()));
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });
    }

    private void parseJsonVerify(JSONObject response) {
        // The PIN check's loader closes first; a started send shows it again until its reply.
        loader.cancel();
        Log.v("responseHistory", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");

                // In this reply resMessage carries the status code and response carries the text
                // shown to the user.
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");

                // Only code "1" counts as a verified PIN. It closes the PIN popup and starts the
                // send request with the remark typed in the confirmation popup. Any other code
                // shows the server text and leaves the PIN popup open for another try.
                if (res_code.equals("1")) {
                    dialog.dismiss();
                    // Connectivity is checked again because the send is a separate request. When
                    // offline, the PIN popup is already closed and nothing is sent.
                    if (Utils.isNetworkConnectedMainThred(getContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        Hit_Send_Coupons(etRemark.getText().toString());
                    } else {
                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), res_msg.toString() , Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same request shape as the PIN check but without the pin field, so only the sender number is
     * posted.
     */
    public void Hit_Forgot_Api() {
        String url = Utils.getCompleteApiUrl(getContext(), R.string.ForgotPin);
        Log.v("######", url);

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // Merchant number first, then customer number. If neither login is stored the inner
            // object is empty.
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

        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonmain)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Exceptions escaping parseJsonForgot close the loader here. JSON errors
                        // are caught inside that method instead.
                        try {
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
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });
    }

    private void parseJsonForgot(JSONObject response) {
        Log.v("responseForgot", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");

                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");

                // Both outcomes show the server text. Only code "1" also leaves this screen for
                // Coupon_List_Fragment.
                if (res_code.equals("1")) {
                    Toast.makeText(getContext(), res_msg.toString() , Toast.LENGTH_LONG).show();
                    loadFragment(new Coupon_List_Fragment());
                } else {
                    Toast.makeText(getContext(), res_msg.toString() , Toast.LENGTH_LONG).show();
                }
            }
            // Closes the loader after the reply is handled, and also when the reply has no
            // oxdisplus object.
            loader.cancel();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void Hit_Send_Coupons(String remarks) {
        // The remark comes from etRemark and the coupon id from the arguments. The sender number
        // uses the same merchant-first rule as the other requests.
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.SendCoupon);
        Log.v("#####", url);

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("sender_oxdisno", pref.get("merchant_teldebex"));
            } else if (!pref.get("customer_id").equals("")) {
                jsonObject.put("sender_oxdisno", pref.get("customer_teldebex_login"));
            }
            jsonObject.put("remark", remarks);
            jsonObject.put("coupon_id", id);
            jsonmain.put("oxdisplus", jsonObject);
            Log.v("######SendCoupon", String.valueOf(jsonmain));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success parseJson closes the loader. On a failure the error callback closes it.
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonmain)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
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

    private void parseJson(JSONObject response) {

        Log.v("responseProfile", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");

                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                // Unlike the PIN check, "0" is the failure code and any other code is treated as
                // sent. For example, "1" or "2" return to CouponsList. The server text is shown in
                // both cases.
                if (res_code.equals("0")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                } else {
                    loadFragment(new CouponsList());
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply missing either field lands here and shows the exception message instead of
            // the server text.
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs after success, failure, a missing oxdisplus object and a JSON error alike, so the
        // loader from the send step is always closed once a reply arrives.
        loader.cancel();
    }
}
