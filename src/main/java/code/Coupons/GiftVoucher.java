/*
 * Shows a coupon screen that, when a network is available, posts a filtered coupon request and
 * fetches app banners at the same time behind one blocking loader. The coupon body is built from
 * stored preferences, with placeholder picks such as "Select State" or empty values sent as empty
 * strings, and is wrapped under an "oxdisplus" key. The coupon reply fills the money label with
 * its total worth value, and the banner reply becomes a list of maps handed to the pager adapter.
 * Each reply or error cancels the shared loader, so it can close before the other request has
 * finished. The back key, the money label and the image each swap this fragment for a list
 * fragment in the frame container, and the toll-free row places a call only when call permission
 * is already held.
 */
package code.Coupons;

import android.Manifest;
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
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.Filter.Coupon_List_Fragment;
import code.common.CustomLoader;
import code.common.Preferences;
import code.common.Utils;
import code.main.ViewPagerAdapter;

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

public class GiftVoucher extends Fragment implements View.OnClickListener {
    View rootView;
    CustomLoader loader;
    TextView tvTollNumber, tvToll, tvWorthValue, tvMoney;
    RelativeLayout rlTollFree;
    Preferences pref;
    ImageView imageView;
    private static int currentPage = 0;
    /**
     * Static, so it is shared by every instance of this fragment; parseJsonBanner sets it to the
     * number of banners loaded.
     */
    private static int NUM_PAGES = 0;
    private static final int[] IMAGES = {R.mipmap.slider_1, R.mipmap.slider_2, R.mipmap.slider_3};
    /**
     * Banner entries, each a map with "image", "id" and "media_type" keys, filled by
     * parseJsonBanner and passed to the pager adapter.
     */
    private ArrayList<HashMap<String, String>> ImagesArray = new ArrayList<HashMap<String, String>>();
    ViewPager mPager;
    /**
     * Sent as the "offset" field of the coupon request body.
     */
    String offset="0";
    Typeface typeface;
    TextView tvPCvalue;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gift_voucher_coupon, container, false);
        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press swaps the fragment once and not
                // again on ACTION_UP; returning true consumes the key so the activity does not
                // also act on it, while other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Fragment fragment = new Coupon_List_Fragment();
                        loadFragment(fragment);
                        return true;
                    }
                }
                return false;
            }
        });

        tvMoney = (TextView) rootView.findViewById(R.id.tvMoney);
        tvWorthValue = (TextView) rootView.findViewById(R.id.tvValue);
        tvToll = (TextView) rootView.findViewById(R.id.tvToll);
        tvTollNumber = (TextView) rootView.findViewById(R.id.tvTollNo);
        rlTollFree = (RelativeLayout) rootView.findViewById(R.id.rlTollFree);
        pref = new Preferences(getActivity());
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        typeface = Typeface.createFromAsset(getContext().getAssets(), "Calibri.ttf");
        imageView = (ImageView) rootView.findViewById(R.id.imageView);

        tvTollNumber.setTypeface(typeface);
        tvToll.setTypeface(typeface);
        tvWorthValue.setTypeface(typeface);
        tvMoney.setTypeface(typeface);
        // Starts empty for each created view, so banners from an earlier view are not appended
        // twice.
        ImagesArray = new ArrayList<HashMap<String, String>>();

        // Both requests start only when connected; the loader cannot be dismissed by the user, so
        // it stays until a reply or error cancels it. When offline only a toast is shown and the
        // pager gets no adapter.
        if (Utils.isNetworkConnectedMainThred(getActivity())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            Hit_Coupon_Api();
            Hit_Banner_Api();
        } else {
            Toast.makeText(getActivity(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }

        tvMoney.setOnClickListener(this);
        imageView.setOnClickListener(this);
        rlTollFree.setOnClickListener(this);

        init();
        return rootView;
    }

    /**
     * Replaces whatever is in the frame container without adding a back stack entry, so the system
     * back stack does not return here.
     */
    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The money label and the image both lead to the same coupon list screen.
            case R.id.tvMoney:
                Fragment fragmentPC = new CouponsList();
                loadFragment(fragmentPC);
                break;
            case R.id.imageView:
                Fragment fragmentPC_value = new CouponsList();
                loadFragment(fragmentPC_value);
                break;
            // ACTION_CALL needs the CALL_PHONE permission; when it is not granted the tap does
            // nothing and no permission request is made.
            case R.id.rlTollFree:
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + "1800-555-0100"));
                if (ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
                break;
        }
    }

    /**
     * Padding of 10 on each side with clipToPadding off lets the edges of neighbouring pages show
     * around the current one, with a 3 pixel gap between pages; the offscreen limit keeps up to
     * three pages on each side alive.
     */
    private void init() {
        for (int i = 0; i < IMAGES.length; i++) {
            mPager.setOffscreenPageLimit(3);
        }
        mPager.setClipToPadding(false);
        mPager.setPageMargin(3);
        mPager.setPadding(10, 0, 10, 0);
    }

    /**
     * Builds the filter body from preferences and posts it; the reply goes to parseJson, and a
     * failure only cancels the loader and logs.
     */
    public void Hit_Coupon_Api() {
        String url = Utils.getCompleteApiUrl(getContext(), R.string.GetCoupons);
        Log.v("######", url);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonmain = new JSONObject();
        try {
            // A merchant login takes priority: when "merchant_id" is set, the merchant number is
            // sent even if "customer_id" is also set; with neither, an empty number is sent.
            if (!pref.get("merchant_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("merchant_teldebex"));
            } else if (!pref.get("customer_id").equals("")) {
                jsonObject.put("oxdisno", pref.get("customer_teldebex_login"));
            } else {
                jsonObject.put("oxdisno", "");
            }

            // The spinner placeholder text and an empty value both mean no filter, so the server
            // receives an empty id rather than the placeholder label.
            if (pref.get("coupon_state").equals("Select State") || pref.get("coupon_state").equals("")) {
                jsonObject.put("state_id", "");
            } else {
                jsonObject.put("state_id", pref.get("coupon_state"));
            }

            if (pref.get("coupon_city").equals("Select City") || pref.get("coupon_city").equals("")) {
                jsonObject.put("city_id", "");
            } else {
                jsonObject.put("city_id", pref.get("coupon_city"));
            }

            if (pref.get("coupon_location").equals("Select Location") || pref.get("coupon_location").equals("")) {
                jsonObject.put("area_id", "");
            } else {
                jsonObject.put("area_id", pref.get("coupon_location"));
            }
            if (pref.get("coupon_category").equals("Select Category") || pref.get("coupon_category").equals("")) {
                jsonObject.put("category_id", "");
            } else {
                jsonObject.put("category_id", pref.get("coupon_category"));
            }
            jsonObject.put("offset", offset);
            if (pref.get("keyword").equals("")) {
                jsonObject.put("keyword", "");
            } else {
                jsonObject.put("keyword", pref.get("keyword"));
            }
            jsonmain.put("oxdisplus", jsonObject);
            Log.v("######", String.valueOf(jsonmain));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The tag set here lets the networking library cancel this request by tag.
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonmain) // posting json
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Any exception while parsing, not just JSON errors, still hides the
                            // loader.
                            parseJson(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loader.cancel();
                        // The loader is cancelled before logging, so a failed request never leaves
                        // the screen blocked.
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

    /**
     * Reads the "oxdisplus" reply; a missing key or wrong type raises JSONException, which is
     * shown in a toast, and the loader is cancelled either way after the try.
     */
    private void parseJson(JSONObject response) {
        Log.v("responseCoupons", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                String Response = reply.getString("response");
                // The label is set before the result code is checked, so it updates even when
                // "resMessage" is not "1"; for example, a worth value of 250 shows as "PC: 250".
                tvMoney.setText("PC: " + reply.getString("TotalWorthValue"));
                if (res_code.equals("1")) {
                    JSONArray data_array = reply.getJSONArray("CouponsData");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }

    /**
     * Fetches banners with a plain GET at high priority; the reply goes to parseJsonBanner.
     */
    public void Hit_Banner_Api() {
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.GetAppBanner);
        Log.v("#####", url);
        Log.v("#####", url);
        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseJsonBanner(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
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
     * Turns each "BannerDetail" item into a map whose values come from toString, so numeric ids
     * become strings; the adapter is set only when "resMessage" is "1".
     */
    private void parseJsonBanner(JSONObject response) {
        Log.v("response", response.toString());
        try {
            if (response.has("oxdisplus")) {
                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                String Response = reply.getString("response");
                if (res_code.equals("1")) {
                    JSONArray data_array = reply.getJSONArray("BannerDetail");
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject block_object = data_array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("image", block_object.get("banner").toString());
                        map.put("id", block_object.get("id").toString());
                        map.put("media_type", block_object.get("media_type").toString());
                        // Entries are appended, so the list keeps whatever it held before this
                        // call.
                        ImagesArray.add(map);
                    }
                    mPager.setAdapter(new ViewPagerAdapter(getActivity(), ImagesArray));
                    NUM_PAGES = ImagesArray.size();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        loader.cancel();
    }
}
