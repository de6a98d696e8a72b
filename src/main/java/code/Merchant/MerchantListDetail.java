/*
 * Shows one merchant's details, passed in as Intent extras, and lets the user call, open the
 * website, read reviews or pay the merchant. onCreate fills the views, builds the image pager
 * through init, and requests the comment summary that parseJsonReview writes into the rating bar
 * and count label. Paying is a chain of calls: sendCoupons checks the amount, popupPin collects a
 * PIN, Hit_Verify_Pin_Api posts it, and parseJsonVerify on success calls hit_pay_api, whose reply
 * goes to parseJsonPay. All four requests wrap their body under an "oxdisplus" key, and their
 * parsers read the status code from "resMessage" and the text from "response". The shared loader
 * is shown before each request and cancelled in its handlers.
 */
package code.Merchant;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.Review.Get_Review;
import code.adapter.ViewPager_Adapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every view registered with setOnClickListener in onCreate and dispatches on
 * the view id; views without a case in that switch do nothing on click.
 */
public class MerchantListDetail extends AppCompatActivity implements View.OnClickListener {
    private static int currentPage = 0;
    /**
     * Static, so the value is shared by every instance of this screen; init sets it to the number
     * of parsed image entries.
     */
    private static int NUM_PAGES = 0;

    ImageView ivSideMenu, ivStore, ivLogoCircle, ivLogoRectangle, ivWallet, ivWebsite;
    TextView tvStoreName, tvCategory, tvContactNo, tvAddress, tvDiscount, tvDescription, tvRating, tvAlreadyUsed, tvWebsite,tvContactNo1,tvContactNo2,tvContactNo3,tvComma1,tvComma2,tvComma3,tvComma4,tvContactNo4;
    RelativeLayout rlSend, rlPhone, rlWebsite, rlNotification;

    /**
     * Copied from the Intent in onCreate; oxdisno is the merchant number sent to the comment
     * request, the review screen and the payment receiver field.
     */
    String  address, store, category, contact, discount, id, oxdisno, image, description,website;
    RatingBar ratingBar;
    /**
     * Filled by parseJsonReview with one map per Coment_Detail entry, holding the keys totalRating
     * and comment_number.
     */
    ArrayList<HashMap<String,String>> comment;
    String totalRating,totalComment,ContactNumber;
    /**
     * etValue and etRemark are bound in sendCoupons and read later by hit_pay_api and
     * parseJsonVerify, so the send dialog must have been built before those run; etPinValue is
     * bound in popupPin and read by Hit_Verify_Pin_Api.
     */
    EditText etValue, etPinValue, etRemark;
    /**
     * Holds the PIN dialog as a field, not a local, because parseJsonVerify must dismiss it when
     * the server accepts the PIN; the other dialogs use locals.
     */
    Dialog dialog;
    Preferences pref;
    CustomLoader loader;
    Typeface typeface;
    LinearLayout llContact;
    /**
     * Each entry has the keys image and media_type and is handed as a whole to ViewPager_Adapter
     * in init.
     */
    ArrayList<HashMap<String,String>> imagelist;
    ArrayList<String> numberlist;
    ViewPager mPager;
    TextView[] tv;
    List<TextView> tvPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_list_detail);
        // The lists are created before the image JSON is parsed and before init runs, so the
        // adapter receives the list that the parse loop filled.
        this.imagelist = new ArrayList<HashMap<String,String>>();
        this.comment = new ArrayList<HashMap<String,String>>();
        this.tvPhone = new ArrayList<>();
        imagelist.clear();
        Intent intent = getIntent();
        store = intent.getStringExtra("store_name");
        category = intent.getStringExtra("category_type");
        address = intent.getStringExtra("address");
        contact = intent.getStringExtra("contact_number");
        discount = intent.getStringExtra("discount_percent");
        id = intent.getStringExtra("id");
        oxdisno = intent.getStringExtra("teldebex_no");
        image = intent.getStringExtra("image");
        description = intent.getStringExtra("description");
        website = intent.getStringExtra("website");
        numberlist = new ArrayList<>();


        mPager = (ViewPager) findViewById(R.id.viewpager);
        try{
            // The image extra is read as a JSON array of objects, each with image and media_type
            // strings. Any exception, such as text that is not an array or a missing key, ends the
            // loop; entries added before it stay, and the screen carries on with them.
            JSONArray data_array=new JSONArray(image);
            for(int i = 0; i < data_array.length(); i++) {
                JSONObject block_object1 = data_array.getJSONObject(i);
                Log.v("00000", String.valueOf(data_array.length()));
                String images = block_object1.getString("image");
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("image", images);

                map1.put("media_type",block_object1.getString("media_type"));
                imagelist.add(map1);
                Log.v("imageslength",block_object1.getString("media_type"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // Must run after the parse above, because init gives imagelist to the adapter and records
        // its size; it only needs mPager, which is found before this call.
        init();
        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView) findViewById(R.id.ivWallet);
        ivStore = (ImageView) findViewById(R.id.image);
        ivLogoCircle = (ImageView) findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) findViewById(R.id.ivLogoRectangle);
        ivWebsite = (ImageView) findViewById(R.id.ivweb);

        tvStoreName = (TextView) findViewById(R.id.tvStoreName);
        tvCategory = (TextView) findViewById(R.id.tvCategory);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvContactNo = (TextView) findViewById(R.id.tvContactNo);
        tvContactNo1 = (TextView) findViewById(R.id.tvContactNo1);
        tvContactNo2 = (TextView) findViewById(R.id.tvContactNo2);
        tvContactNo3 = (TextView) findViewById(R.id.tvContactNo3);
        tvContactNo4 = (TextView) findViewById(R.id.tvContactNo4);
        tvDiscount = (TextView) findViewById(R.id.tvDiscount);
        tvAlreadyUsed = (TextView) findViewById(R.id.tvCoupon);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvRating = (TextView) findViewById(R.id.tvRating);
        tvWebsite = (TextView) findViewById(R.id.tvWebsite);

        tvComma1 = (TextView) findViewById(R.id.comma1);
        tvComma2 = (TextView) findViewById(R.id.comma2);
        tvComma3 = (TextView) findViewById(R.id.comma3);
        tvComma4 = (TextView) findViewById(R.id.comma4);

        rlSend = (RelativeLayout) findViewById(R.id.rlSend);
        rlPhone = (RelativeLayout) findViewById(R.id.rlPhone);
        rlWebsite = (RelativeLayout) findViewById(R.id.rlWebsite);
        rlNotification = (RelativeLayout) findViewById(R.id.rlNotification);
        llContact = (LinearLayout) findViewById(R.id.llContact);

        ratingBar = (RatingBar) findViewById(R.id.Rating);

        pref = new Preferences(this);
        // Full-screen translucent loader that blocks the screen while a request is running.
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        typeface = Typeface.createFromAsset(getAssets(), "Calibri.ttf");



        /**
         *
         * Web API For Hitting Comment
         *
         */

        if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
            // Made non-cancelable so the user cannot close it; parseJsonReview or the request's
            // onError cancels it. Offline, a toast appears and the rating views keep their layout
            // defaults.
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            GetCommentApi();



        }
        else {
            Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
        ivSideMenu.setImageResource(R.drawable.ic_back);

        // The round logo is shown and the rectangular one hidden; the same pair of calls is
        // repeated further down.
        ivLogoRectangle.setVisibility(View.GONE);
        ivLogoCircle.setVisibility(View.VISIBLE);
        tvStoreName.setText(store);
        tvCategory.setText(category);
        tvAddress.setText(address);
        tvDiscount.setText(discount);
        tvDescription.setText(description);

        // Comma-separated phone numbers from the intent; their count decides how many are shown

        if(contact.split(",").length == 1)
        {
            // One part covers a single number and also an empty string, because splitting ""
            // yields one empty element. Trailing commas are dropped by split, so "111," also lands
            // here.
            tvContactNo.setText(contact);
        }
        else if(contact.split(",").length == 2)
        {
            // For example "111,222" splits into two parts: the first comma separator is made
            // visible and the numbers go to tvContactNo and tvContactNo1.
            String[] separated = contact.split(",");
            tvComma1.setVisibility(View.VISIBLE);
            tvContactNo.setText(separated[0]);
            tvContactNo1.setText(separated[1]);

        }
        else if(contact.split(",").length == 3)
        {

            String[] separated = contact.split(",");
            tvComma1.setVisibility(View.VISIBLE);
            tvComma2.setVisibility(View.VISIBLE);
            tvContactNo.setText(separated[0]);
            tvContactNo1.setText(separated[1]);
            tvContactNo2.setText(separated[2]);
        }  else if(contact.split(",").length == 4)
        {
            String[] separated = contact.split(",");
            tvComma1.setVisibility(View.VISIBLE);
            tvComma2.setVisibility(View.VISIBLE);
            tvComma3.setVisibility(View.VISIBLE);
            tvContactNo.setText(separated[0]);
            tvContactNo1.setText(separated[1]);
            tvContactNo2.setText(separated[2]);
            tvContactNo3.setText(separated[3]);
        }
        else if(contact.split(",").length == 5)
        {
            // Five parts is the largest count handled; with six or more parts none of the branches
            // match, and all number fields keep their layout text.
            String[] separated = contact.split(",");
            tvComma1.setVisibility(View.VISIBLE);
            tvComma2.setVisibility(View.VISIBLE);
            tvComma3.setVisibility(View.VISIBLE);
            tvComma4.setVisibility(View.VISIBLE);
            tvContactNo.setText(separated[0]);
            tvContactNo1.setText(separated[1]);
            tvContactNo2.setText(separated[2]);
            tvContactNo3.setText(separated[3]);
            tvContactNo4.setText(separated[4]);
        }




        // An empty website hides the globe icon and the text, but rlWebsite stays; tapping it then
        // shows the "No website is present" toast.
        if (website.equals("")) {
            ivWebsite.setVisibility(View.GONE);
            tvWebsite.setVisibility(View.GONE);
        } else {
            tvWebsite.setText(website);
        }

        // The code treats empty merchant_id and customer_id together as no logged-in user, and
        // then hides the wallet and notification controls.
        if (pref.get("merchant_id").equals("") && pref.get("customer_id").equals("")) {
            ivWallet.setVisibility(View.GONE);
            rlNotification.setVisibility(View.GONE);
        }

        Picasso.with(getApplicationContext()).load(image).into(ivStore);

        //Click Listener for Imageview, textview and relative Layout
        ivSideMenu.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
        rlSend.setOnClickListener(this);
        tvRating.setOnClickListener(this);
        ratingBar.setOnClickListener(this);
        rlWebsite.setOnClickListener(this);
        tvContactNo.setOnClickListener(this);
        tvContactNo1.setOnClickListener(this);
        tvContactNo2.setOnClickListener(this);
        tvContactNo3.setOnClickListener(this);
        tvContactNo4.setOnClickListener(this);

        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);
        // Touches go to this listener. The review screen opens on finger-up with the same extras
        // as the tvRating tap, so both entry points stay in step.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent review = new Intent(MerchantListDetail.this,Get_Review.class);
                    review.putExtra("teldebex_no",oxdisno);
                    review.putExtra("store",store);
                    review.putExtra("address",address);
                    startActivity(review);

                }
                // Returning true for every event consumes the touch, so the bar does not change
                // its own rating and keeps the value set by parseJsonReview.
                return true;
            }
        });

    }
    /**
     * Connects the pager to the parsed images; it reads imagelist and so depends on onCreate
     * having parsed the image extra first.
     */
    private void init() {
        for (int i=0;i<imagelist.size();i++)
        {

            Log.v("images1234",String.valueOf(imagelist));

        }

        // The adapter gets the live list, so its page count follows imagelist.
        mPager.setAdapter(new ViewPager_Adapter(this, imagelist));

        // Keeps three pages on each side built. With clipToPadding off and 10 pixels of side
        // padding, parts of the neighbouring pages show at the edges, and 3 pixels separate the
        // pages.
        mPager.setOffscreenPageLimit(3);
        mPager.setClipToPadding(false);
        mPager.setPageMargin(3);
        mPager.setPadding(10, 0, 10, 0);
        float density = getResources().getDisplayMetrics().density;

        // Recorded after the adapter is set; an image extra with three objects gives 3.
        NUM_PAGES = imagelist.size();

        final Handler handler = new Handler();
    }


    //Alert Dialog
    private void exitLogout() {
        // Logout confirmation dialog. No only closes it. Yes closes it and, when online, shows the
        // loader and cancels it straight away; offline it shows a toast.
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.alert);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        // Clears only the blur-behind bit and leaves the window's other flags unchanged; the same
        // window setup is repeated in every dialog in this class.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        // The window is stretched to the full screen; the translucent theme lets the activity show
        // through around the inflated layout.
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        dialog.show();

        TextView tvAlertMsg = (TextView) dialog.findViewById(R.id.tvAlertMsg);
        TextView tvYes = (TextView) dialog.findViewById(R.id.tvYes);
        TextView tvNo = (TextView) dialog.findViewById(R.id.tvNo);

        tvAlertMsg.setText("Are you Sure to Logout ?");
        tvYes.setText("Yes");
        tvNo.setText("No");
        dialog.show();
        tvYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(true);
                    loader.cancel();

                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }

            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLogoCircle:
                // Resets the static MerchantDetail.first to 0 before going to MainActivity.
                MerchantDetail.first = 0;

                Intent main = new Intent(this,MainActivity.class);

                startActivity(main);

                break;
            case R.id.ivSideMenu:
                Intent i=new Intent(this,MainActivity.class);
                startActivity(i);
                // MainActivity.status is a static value set around the launch: 3 for the back
                // arrow, 1 for the wallet, 0 after the login prompt, 10 for creating a PIN, 8
                // after forgot-PIN and 3 after a successful payment. These values have to stay in
                // step with whatever reads that field.
                MainActivity.status=3;
                break;
            case R.id.ivWallet:
                Intent wallet=new Intent(this,MainActivity.class);
                startActivity(wallet);
                MainActivity.status=1;
                break;
            case R.id.rlSend:
                // An empty uuid preference sends the user to the login prompt instead of the
                // payment dialog.
                if (pref.get("uuid").equals("")) {
                    loginCheck();
                } else {

                    sendCoupons();


                }


                break;
            case R.id.rlWebsite:
                if(website.equals(""))
                {   Toast.makeText(this,"No website is present",Toast.LENGTH_SHORT).show();}

                else
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + website));
                    startActivity(browserIntent);
                }


                break;


            case R.id.tvContactNo:
                // ACTION_CALL dials straight away. The intent starts only when CALL_PHONE is
                // already granted; otherwise the tap does nothing and no permission is requested.
                // The number is the text the contact split placed in the view.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+ tvContactNo.getText().toString()));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
                break;
            case R.id.tvContactNo1:
                Intent callIntent1 = new Intent(Intent.ACTION_CALL);
                callIntent1.setData(Uri.parse("tel:"+ tvContactNo1.getText().toString()));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent1);
                }
                break;
            case R.id.tvContactNo2:
                Intent callIntent2 = new Intent(Intent.ACTION_CALL);
                callIntent2.setData(Uri.parse("tel:"+ tvContactNo2.getText().toString()));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent2);
                }
                break;
            case R.id.tvContactNo3:
                Intent callIntent3 = new Intent(Intent.ACTION_CALL);
                callIntent3.setData(Uri.parse("tel:"+ tvContactNo3.getText().toString()));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent3);
                }
                break;
            case R.id.tvContactNo4:
                Intent callIntent4 = new Intent(Intent.ACTION_CALL);
                callIntent4.setData(Uri.parse("tel:"+ tvContactNo4.getText().toString()));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent4);
                }
                break;
            // Passes the same three extras as the rating bar's touch listener.
            case R.id.tvRating:
                Intent review = new Intent(this,Get_Review.class);
                review.putExtra("teldebex_no",oxdisno);
                review.putExtra("store",store);
                review.putExtra("address",address);
                startActivity(review);
                break;

        }
    }


    /**
     * Swaps whatever is in R.id.frame for the given fragment; commit schedules the change rather
     * than running it at once.
     */
    private void loadFragment(Fragment frag) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }

    //Login Before Send Popup Dialog
    private void loginCheck() {
        // Full-screen prompt asking the user to log in before paying.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.popup_login);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        dialog.show();

        TextView tvAlertMsg = (TextView) dialog.findViewById(R.id.tvAlertMsg);
        TextView tvOkay = (TextView) dialog.findViewById(R.id.tvOkay);

        tvAlertMsg.setText("Please Login first in order to send this merchant.");

        dialog.show();
        RelativeLayout rr_cancel = (RelativeLayout) dialog.findViewById(R.id.rr_cancel);
        rr_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Okay closes the prompt and goes to MainActivity with status 0; the cancel area only
        // closes it.
        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please Login ", Toast.LENGTH_SHORT).show();

                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                MainActivity.status = 0;

            }
        });
    }

    //Alert Dialog for user- Merchant
    private void sendCoupons() {
        // First step of the payment chain: it collects the amount and remark, and on valid input
        // hands over to popupPin.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.send_coupon_popup);
        Window window = dialog.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();


        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        dialog.show();

        TextView tvAlertMsg = (TextView) dialog.findViewById(R.id.tvAlertMsg);
        TextView tvOkay = (TextView) dialog.findViewById(R.id.tvOkay);
        TextView tvWorth = (TextView) dialog.findViewById(R.id.tvWorthValue);
        // Overrides the label text in the send_coupon_popup layout.
        tvWorth.setText("Add PC:");

        tvAlertMsg.setText("Are you sure want to send payment to this merchant?");


        // Kept in fields because hit_pay_api and parseJsonVerify read these inputs after this
        // dialog has been dismissed.
        etRemark = (EditText) dialog.findViewById(R.id.etRemark);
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
                // Dismissed before the checks, so a rejected amount closes the dialog and the user
                // starts again from rlSend.
                dialog.dismiss();

                // Only the exact texts "" and "0" are rejected here. Example: with payable_value
                // "50", the entry "60" gives 50 < 60 and the insufficient toast, while "50" passes
                // because the values are equal.
                if (etValue.getText().toString().equals("") || etValue.getText().toString().equals("0")) {
                    Toast.makeText(MerchantListDetail.this, "Please enter minimum 1 discount value", Toast.LENGTH_SHORT).show();
                } else if (Float.parseFloat(pref.get("payable_value")) < Float.parseFloat(etValue.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "Insufficient Payable Value", Toast.LENGTH_LONG).show();
                } else {
                    //Verify Pin first
                    popupPin();
                }


            }
        });
    }

    //Alert Dialog- Create Pin, Forgot Pin
    private void popupPin() {
        // Assigned to the field so parseJsonVerify can dismiss this dialog once the PIN is
        // accepted.
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.create_pin_dialog);
        Window window = dialog.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();


        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        dialog.show();

        TextView tvAlertMsg = (TextView) dialog.findViewById(R.id.tvAlertMsg);
        TextView tvOkay = (TextView) dialog.findViewById(R.id.tvOkay);
        TextView tvHeader = (TextView) dialog.findViewById(R.id.tvHeader);
        TextView tvCreate = (TextView) dialog.findViewById(R.id.tvCreate);
        TextView tvForgot = (TextView) dialog.findViewById(R.id.tvForgotPin);
        etPinValue = (EditText) dialog.findViewById(R.id.etValue);

        // Any stored "pin" value other than "0" (no PIN yet) relabels the create link as "Change Pin".
        if (!pref.get("pin").equals("0")) {
            tvCreate.setText("Change Pin");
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

                // Checks run in order: empty, shorter than four characters (for example "123"),
                // then network, and only then the request is sent with the loader showing.
                if (etPinValue.getText().toString().isEmpty()) {
                    Toast.makeText(MerchantListDetail.this, "Please enter your pin", Toast.LENGTH_SHORT).show();
                } else if (etPinValue.getText().toString().length() < 4) {
                    Toast.makeText(MerchantListDetail.this, "Please enter valid pin", Toast.LENGTH_SHORT).show();
                } else if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                    loader.show();
                    loader.setCancelable(false);
                    Hit_Verify_Pin_Api();

                } else
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create or Change Pin leaves the payment flow and opens MainActivity with status
                // 10.
                dialog.dismiss();
                Intent main = new Intent(getApplicationContext(), MainActivity.class);
                MainActivity.status = 10;
                startActivity(main);
            }
        });
        tvForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot dialog is opened first and the PIN dialog closed after it, so the
                // screen is not left without a dialog in between.
                popupForgot();
                dialog.dismiss();

            }
        });

    }

    //Alert dialog-Forgot PIN
    private void popupForgot() {
        // Confirms a forgot-PIN request; Okay sends it when online, and both Okay and No close the
        // dialog.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forgotpin_popup);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        dialog.show();
        TextView tvAlertMsg = (TextView) dialog.findViewById(R.id.tvAlertMsg);
        TextView tvOkay = (TextView) dialog.findViewById(R.id.tvOkay);
        TextView tvNo = (TextView) dialog.findViewById(R.id.tvNo);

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
                //forgot api is called
                if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                    // The loader is shown here and cancelled by parseJsonForgot or the request's
                    // onError.
                    loader.show();
                    loader.setCancelable(false);
                    Hit_Forgot_Api();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();

            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    //Web API For Payment Accept

    public void hit_pay_api(String remarks) {
        // Sends the payment. The sender is merchant_teldebex when stored, else customer_teldebex_login.
        // The receiver is this merchant's oxdisno, and the amount is read from etValue at call
        // time.
        String url = Utils.getCompleteApiUrl(this, R.string.PayAccept);
        Log.v("#####", url);
        JSONObject jsonObject = null;
        JSONObject jsonmain = null;

        jsonObject = new JSONObject();
        jsonmain = new JSONObject();

        try {
            if (!pref.get("merchant_teldebex").equals("")) {
                jsonObject.put("sender_id", pref.get("merchant_teldebex"));
            } else {
                jsonObject.put("sender_id", pref.get("customer_teldebex_login"));

            }
            jsonObject.put("receiver_id", oxdisno);
            // The action "1" and the empty password are sent unchanged with every payment; the
            // remark comes from the send dialog through parseJsonVerify.
            jsonObject.put("action", "1");
            jsonObject.put("amount", etValue.getText().toString());
            jsonObject.put("password", "");
            jsonObject.put("remark", remarks);
            // The server expects the fields inside an "oxdisplus" object, which is the same
            // wrapper used by the other three requests.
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
                            // Exceptions thrown while parsing are swallowed here. parseJsonPay
                            // cancels the loader as its first step, so the loader still closes.
                            parseJsonPay(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        // A nonzero code means the server answered, so its body is logged too; a
                        // code of 0 has only the detail logged.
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
        loader.cancel();
        Log.v("responseCoupons", response.toString());


        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");

                // The status code is read from "resMessage" and the message text from "response",
                // the same mapping used by the other parsers.
                String res_code = reply.getString("resMessage");
                String res_msg = reply.getString("response");
                // "0" only shows the server text and leaves the user on this screen; any other
                // code shows the text and then opens MainActivity with status 3.
                if (res_code.equals("0")) {
                    Toast.makeText(getApplicationContext(), res_msg, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getApplicationContext(), res_msg, Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    MainActivity.status = 3;

                }
            } else {
                // A reply without the wrapper object shows a generic toast; the loader was already
                // cancelled at the start.
                Toast.makeText(this, "No data found", Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();


    }
    /**
     * Asks the server for this merchant's comment count and rating. It is called once from
     * onCreate, with the loader already showing.
     */
    public void GetCommentApi() {

        String url = Utils.getCompleteApiUrl(getApplicationContext(), R.string.GetComment);
        Log.v("#####", url);
        JSONObject jsonObject = null;
        JSONObject jsonmain = null;



        jsonObject = new JSONObject();
        jsonmain = new JSONObject();

        try {

            // The merchant number from the Intent is the only field sent.
            jsonObject.put("oxdisno",oxdisno);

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
                            // Besides JSON errors, anything thrown while parsing, such as a rating
                            // that is not a number, ends here and closes the loader.
                            parseJsonReview(response);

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
     * Writes the comment count and the average rating into tvRating and the rating bar.
     */
    private void parseJsonReview(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");

                String res_code = reply.getString("resMessage");

                String res_msg = reply.getString("response");

                // "1" means the reply carries Coment_Detail entries; any other code is treated as
                // having no comments.
                if (res_code.equals("1")) {
                    JSONArray data_array = reply.getJSONArray("Coment_Detail");
                    for (int i = 0; i < data_array.length(); i++) {

                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("totalRating", block_object.get("totalRating").toString());


                        map.put("comment_number", block_object.get("coment_number").toString());

                        comment.add(map);
                        // Every entry overwrites the label and the rating bar, so the last entry
                        // in the array is the one that stays on screen.
                        totalRating = block_object.get("totalRating").toString();
                        totalComment = block_object.get("coment_number").toString();
                        // The count decides the word: "1" gives "1 Comment" and "4" gives "4
                        // Comments".
                        if(totalComment.equals("1"))
                        {
                            tvRating.setText(totalComment+" Comment");
                        }
                        else{

                            tvRating.setText(totalComment+" Comments");
                        }
                        Log.v("999999",totalComment);
                        // With the single request from onCreate, index i is the map added just
                        // above. A JSON null turns into the string "null" through toString and
                        // gives 0 stars; "3.5" gives 3.5 stars.
                        if (comment.get(i).get("totalRating").equals("null")) {
                            ratingBar.setRating(0);
                        } else {
                            ratingBar.setRating(Float.parseFloat(comment.get(i).get("totalRating")));
                        }
                    }

                }
                else{

                    // Only the label is reset; the rating bar keeps its layout value.
                    tvRating.setText("0 Comment");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();

        }
        // Reached after a normal parse and also after a caught JSONException, so the loader closes
        // in both cases.
        loader.cancel();


    }

    //Web API For Verify Pin
    public void Hit_Verify_Pin_Api() {
        // The account number comes from merchant_teldebex when merchant_id is set, otherwise from
        // customer_teldebex_login when customer_id is set. With neither, the body carries only the
        // PIN.
        String url = Utils.getCompleteApiUrl(getApplicationContext(), R.string.VerifyPin);
        Log.v("######", url);
        JSONObject jsonObject = null;
        JSONObject jsonmain = null;


        jsonObject = new JSONObject();
        jsonmain = new JSONObject();

        try {
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("merchant_teldebex"));
            } else if (!pref.get("customer_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            }
            // The PIN is sent exactly as typed; popupPin has already required at least four
            // characters.
            jsonObject.put("pin", etPinValue.getText().toString());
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
                            // Parse failures close the loader so the PIN dialog can be used again.
                            parseJsonVerify(response);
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

    private void parseJsonVerify(JSONObject response) {
        // The PIN check's loader closes first; a started payment shows it again until its reply.
        loader.cancel();
        Log.v("responseHistory", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");

                String res_code = reply.getString("resMessage");

                String res_msg = reply.getString("response");

                // "1" means the PIN was accepted: the PIN dialog field is dismissed and the
                // payment is sent with the remark typed in the send dialog. Any other code shows
                // the server text, and the PIN dialog stays open for another attempt.
                if (res_code.equals("1")) {
                    dialog.dismiss();
                    if (Utils.isNetworkConnectedMainThred(getApplicationContext())) {
                        loader.show();
                        loader.setCancelable(false);
                        hit_pay_api(etRemark.getText().toString());

                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), res_msg.toString(), Toast.LENGTH_SHORT).show();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //Web API For Forgot Pin
    public void Hit_Forgot_Api() {
        // Asks the server to handle a forgotten PIN for the logged-in account.
        String url = Utils.getCompleteApiUrl(getApplicationContext(), R.string.ForgotPin);
        Log.v("######", url);
        JSONObject jsonObject = null;
        JSONObject jsonmain = null;

        jsonObject = new JSONObject();
        jsonmain = new JSONObject();

        try {
            // The account is chosen the same way as in Hit_Verify_Pin_Api; with neither id stored,
            // the wrapper holds an empty object.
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

                // "1" shows the server text and opens MainActivity with status 8; any other code
                // only shows the text.
                if (res_code.equals("1")) {

                    Toast.makeText(getApplicationContext(),res_msg.toString(),Toast.LENGTH_LONG).show();
                    Intent merchant=new Intent(this,MainActivity.class);
                    MainActivity.status=8;
                    startActivity(merchant);
                } else {
                    Toast.makeText(getApplicationContext(),res_msg.toString(),Toast.LENGTH_LONG).show();
                }

            }
            // Cancelled inside the try after the branches, so a reply without the wrapper also
            // closes the loader.
            loader.cancel();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
