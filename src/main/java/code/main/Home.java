/*
 * Runs the home screen: a grid of menu tiles that swap screens into the host's frame container,
 * and a banner slider filled from the server. onCreateView looks up the views, starts the banner
 * request when a network is present, shows or hides login and profile tiles by which stored id is
 * set, wires clicks, and sets up the pager. The banner request runs asynchronously through
 * AndroidNetworking; parseJsonBanner turns the reply into ImagesArray, sets the pager adapter and
 * draws the dot indicator, and the loading dialog is cancelled on every result path. currentPage
 * and NUM_PAGES are static, so all instances of this fragment share them.
 */
package code.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.ComingSoon.ComingSoon;
import code.Customer.CustomerLogin;
import code.Customer.Customer_list;
import code.Enquiry.Enquiry;
import code.Enquiry.EnquiryList;
import code.Filter.Coupon_List_Fragment;
import code.Merchant.BecomeMerchant;
import code.Merchant.MerchantListFragment;
import code.MerchantLogin.MerchantLogin;
import code.MerchantLogin.Profile;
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
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Fragment implements View.OnClickListener {
    View rootView;
    LinearLayout llMerchantList, llComingSoon, llProfile,llBecomeMerchant,llAbout,llEnquiry,llCoupons,llContact,
            llMerchantProfile,llMerchantLogin,llCustomerLogin,llManageCustomer,llRecharge,llside;
    Preferences preferences;
    TextView tvProfile;

    CustomLoader loader;
    ViewPagerAdapter viewPagerAdapter;
    /**
     * One map per banner with the keys image, media_type and id; both the pager adapter and the
     * dot count come from this list.
     */
    private ArrayList<HashMap<String, String>> ImagesArray = new ArrayList<HashMap<String, String>>();
    /**
     * Static, so the slide position and page count outlive a single instance; NUM_PAGES is set to
     * the banner count after a successful parse.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    private static final int[] IMAGES = {R.mipmap.slider_1, R.mipmap.slider_2, R.mipmap.slider_3};
    private int dotscount;
    private ImageView[] dots;
    private LinearLayout dotsLayout;
    ViewPager mPager;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home, container, false);
        dotsLayout = (LinearLayout)rootView.findViewById(R.id.layoutDots);

        preferences = new Preferences(getActivity());
        // A fresh list means a second onCreateView on the same instance does not append new
        // banners after those from an earlier view.
        ImagesArray=new ArrayList<>();
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        initialise();
        // The loader is shown and made non-cancellable only when the request is actually sent;
        // each response and error path cancels it again.
        if (Utils.isNetworkConnectedMainThred(getContext())) {
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            Hit_Banner_Api();
        } else {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();

        }

        // The merchant id is checked first, so if both ids are stored the merchant layout wins; an
        // empty stored id counts as not logged in for that role. The customer branch shows the
        // same tiles but relabels the profile tile.
        if(!preferences.get("merchant_id").equals(""))
        {
            llMerchantProfile.setVisibility(View.VISIBLE);
            llMerchantLogin.setVisibility(View.GONE);
            llManageCustomer.setVisibility(View.VISIBLE);
            llCustomerLogin.setVisibility(View.GONE);
        }
        else if(!preferences.get("customer_id").equals(""))
        {
            llMerchantProfile.setVisibility(View.VISIBLE);
            llMerchantLogin.setVisibility(View.GONE);
            tvProfile.setText("Customer Profile");
            llManageCustomer.setVisibility(View.VISIBLE);
            llCustomerLogin.setVisibility(View.GONE);
        }
        else
        {
            llMerchantLogin.setVisibility(View.VISIBLE);
            llMerchantProfile.setVisibility(View.GONE);
            llCustomerLogin.setVisibility(View.VISIBLE);
            llManageCustomer.setVisibility(View.GONE);
        }

        setOnClickListner();
        init();

         // Each page selection redraws the whole dot row so the selected banner's dot is
         // highlighted.
         mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                addBottomDots(position);
                Log.v("postiopn123",String.valueOf(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return rootView;
    }



    /**
     * Rebuilds the indicator from scratch on every call: clears the row, adds one white 20px-wide
     * dot with 5px side margins per banner, then turns the dot at currentPage blue. With 3 banners
     * and position 1 the row reads white, blue, white. The parameter hides the static currentPage
     * field.
     */
    private void addBottomDots(int currentPage) {
        dots = new ImageView[ImagesArray.size()];
        dotsLayout.removeAllViews();
        for (int i = 0; i < ImagesArray.size(); i++) {
            dots[i] = new ImageView(getContext());
            dots[i].setImageResource(R.drawable.ic_circle_white);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 5, 0);
            dotsLayout.addView(dots[i], params);
        }

        // With no banners the dots array has length zero, so indexing it would throw; the row is
        // left empty instead.
        if (ImagesArray.size() > 0)
            dots[currentPage].setImageResource(R.drawable.ic_circle_blue);
    }

    /**
     * Must run before the visibility block and setOnClickListner in onCreateView, since both use
     * these fields.
     */
    public void initialise() {
        llMerchantList = (LinearLayout) rootView.findViewById(R.id.llMerchantList);
        llComingSoon = (LinearLayout) rootView.findViewById(R.id.llComingSoon);
        llProfile = (LinearLayout) rootView.findViewById(R.id.llProfile);
        llBecomeMerchant = (LinearLayout) rootView.findViewById(R.id.llBecomeMerchant);

        llAbout = (LinearLayout) rootView.findViewById(R.id.llAbout);
        llEnquiry = (LinearLayout) rootView.findViewById(R.id.llEnquiry);
        llCoupons = (LinearLayout) rootView.findViewById(R.id.llCoupons);
        llContact = (LinearLayout) rootView.findViewById(R.id.llContact);
        llside = (LinearLayout) rootView.findViewById(R.id.llside);
        llMerchantProfile =((LinearLayout) rootView.findViewById(R.id.llMerchantProfile));

        llMerchantLogin =((LinearLayout) rootView.findViewById(R.id.llMerchantLogin));
        llCustomerLogin =((LinearLayout) rootView.findViewById(R.id.llCustomerLogin));
        llManageCustomer =((LinearLayout) rootView.findViewById(R.id.llManageCustomer));
        llRecharge =((LinearLayout) rootView.findViewById(R.id.llRecharge));

        tvProfile=(TextView)rootView.findViewById(R.id.tvProfile);

    }

    public void setOnClickListner() {
        llMerchantList.setOnClickListener(this);
        llComingSoon.setOnClickListener(this);
        llProfile.setOnClickListener(this);
        llBecomeMerchant.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        llEnquiry.setOnClickListener(this);
        llCoupons.setOnClickListener(this);
        llContact.setOnClickListener(this);
        llMerchantLogin.setOnClickListener(this);
        llMerchantProfile.setOnClickListener(this);
        llCustomerLogin.setOnClickListener(this);
        llManageCustomer.setOnClickListener(this);
        llRecharge.setOnClickListener(this);
    }

    /**
     * Sets up pager layout and a slide step that advances through the banners.
     */
    private void init() {

        for (int i = 0; i < ImagesArray.size(); i++) {
            mPager.setOffscreenPageLimit(3);
        }

        // A 10px side padding with clipping disabled lets the edges of the neighbouring banners
        // show beside the current one, 3px apart.
        mPager.setClipToPadding(false);
        mPager.setPageMargin(3);
        mPager.setPadding(10, 0, 10, 0);

        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps to the first banner once the counter reaches the page count; with
                // NUM_PAGES 3 the step shows pages 0, 1, 2, then 0 again.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                // Post-increment shows currentPage and then moves the counter on for the next run.
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        Timer swipeTimer = new Timer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMerchantList:
                loadFragment(new MerchantListFragment());
                break;

            case R.id.llComingSoon:
                loadFragment(new ComingSoon());
                break;

            case R.id.llCoupons:
                loadFragment(new Coupon_List_Fragment());
                break;

            case R.id.llEnquiry:
                // A user logged in with either role sees the enquiry list; anyone else gets the
                // enquiry screen.
                if(!preferences.get("merchant_id").equals(""))
                loadFragment(new EnquiryList());
                else if(!preferences.get("customer_id").equals(""))
                    loadFragment(new EnquiryList());
                else
                loadFragment(new Enquiry());
                break;

            case R.id.llAbout:
                loadFragment(new AboutUs());
                break;

            case R.id.llContact:
                loadFragment(new ContactUs());
                break;

            // Both profile tiles open the same Profile screen.
            case R.id.llProfile:
            case R.id.llMerchantProfile:
                loadFragment(new Profile());
                break;

            case R.id.llBecomeMerchant:
                // BecomeMerchant is an activity rather than a fragment, so it is started with an
                // intent instead of loadFragment.
                startActivity(new Intent(getActivity(), BecomeMerchant.class));
                break;

            case R.id.llMerchantLogin:
                loadFragment(new MerchantLogin());
                break;

            case R.id.llCustomerLogin:
                loadFragment(new CustomerLogin());
                break;

            case R.id.llRecharge:
                loadFragment(new Recharge());
                break;

            case R.id.llManageCustomer:
                loadFragment(new Customer_list());
                break;
        }
    }

    /**
     * Swaps the given fragment into R.id.frame through this fragment's own manager, without a
     * back-stack entry, so Back does not return to Home.
     */
    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }

    /**
     * Sends a high-priority GET to the URL built from the GetAppBanner string resource and hands
     * the JSON reply to parseJsonBanner.
     */
    public void Hit_Banner_Api() {
        String url = Utils.getCompleteApiUrl(getActivity(), R.string.GetAppBanner);
        Log.v("#####", url);
        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any exception thrown while parsing still cancels the loader so the
                        // screen is not left blocked.
                        try {
                            parseJsonBanner(response);
                        } catch (Exception e) {
                            loader.cancel();
                        }
                    }
                    @Override
                    public void onError(ANError error) {

                        // Both branches cancel the loader and differ only in what they log; a
                        // nonzero code also logs the code and body.
                        if (error.getErrorCode() != 0) {
                            loader.cancel();
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());

                        } else {
                            loader.cancel();
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());

                        }
                    }
                });

    }

    /**
     * Expects the reply wrapped in an "oxdisplus" object whose "resMessage" must be "1" before the
     * BannerDetail array is read. Without that wrapper, or with any other status, no banners are
     * shown but the loader is still cancelled at the end.
     */
    private void parseJsonBanner(JSONObject response) {

        Log.v("response",response.toString());

        try {
            if (response.has("oxdisplus")) {

                JSONObject reply = response.getJSONObject("oxdisplus");
                String res_code = reply.getString("resMessage");
                String res_message = reply.getString("response");

                if (res_code.equals("1")) {
                    JSONArray data_array = reply.getJSONArray("BannerDetail");

                            for (int i = 0; i < data_array.length(); i++) {


                                JSONObject block_object = data_array.getJSONObject(i);

                                HashMap<String, String> map = new HashMap<String, String>();
                                // get(...).toString() stores numbers as text too; a missing key
                                // throws JSONException, which ends the loop, so the adapter is
                                // never set and a toast shows the message.
                                map.put("image", block_object.get("banner").toString());
                                 map.put("media_type", block_object.get("media_type").toString());
                                map.put("id", block_object.get("id").toString());


                                ImagesArray.add(map);

                            }

                    viewPagerAdapter = new ViewPagerAdapter(getActivity(), ImagesArray);
                    mPager.setAdapter(viewPagerAdapter);
                    // The page count also sets where the slide step wraps back to the first
                    // banner.
                    NUM_PAGES = ImagesArray.size();
                    Log.v("num_pages",String.valueOf(NUM_PAGES));
                    addBottomDots(0);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        // Reached after success and after a caught JSONException alike, so the loader closes in
        // both cases.
        loader.cancel();
    }

}
