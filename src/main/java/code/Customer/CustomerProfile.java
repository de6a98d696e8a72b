/*
 * Fills a profile screen from values saved in Preferences under customer_ keys, plus the referrer
 * number under merchant_teldebex_customer. The photo is loaded through Picasso only when its
 * stored path is non-empty. The root view takes focus so that its key listener sees the Back key,
 * which swaps the merchant Profile fragment into the frame container instead of leaving the
 * activity.
 */
package code.Customer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import code.MerchantLogin.Profile;
import code.common.Preferences;

import com.squareup.picasso.Picasso;
import com.teldebex.megainfomatix.R;

/**
 * The logged-in customer's profile, read from the keys CustomerLogin stores.
 */
public class CustomerProfile extends Fragment {

    View rootView;
    ImageView ivImage;
    TextView tvName, tvTeldebexNo, tvGuardian, tvDob, tvMobile, tvEmail, tvAddress, tvReferal;
    Preferences pref;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.customer_profile, container, false);
        // The view must be focusable and hold focus for the key listener below to receive any key
        // events.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Back is handled; returning true stops the activity's
                // own back handling, and every other key falls through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    loadFragment(new Profile());
                    return true;
                }
                return false;
            }
        });
        initialise();
        return rootView;
    }

    public void initialise() {
        ivImage = (ImageView) rootView.findViewById(R.id.ivImage);
        tvName = (TextView) rootView.findViewById(R.id.tvName);
        tvTeldebexNo = (TextView) rootView.findViewById(R.id.tvTeldebexNo);
        tvGuardian = (TextView) rootView.findViewById(R.id.tvGuardian);
        tvDob = (TextView) rootView.findViewById(R.id.tvDob);
        tvMobile = (TextView) rootView.findViewById(R.id.tvMobile);
        tvEmail = (TextView) rootView.findViewById(R.id.tvEmail);
        tvAddress = (TextView) rootView.findViewById(R.id.tvAddress);
        tvReferal = (TextView) rootView.findViewById(R.id.tvReferal);
        // Created here rather than in a field initialiser because getActivity returns null until
        // the fragment is attached.
        pref = new Preferences(getActivity());

        tvName.setText(pref.get("customer_name"));
        tvTeldebexNo.setText(pref.get("customer_teldebex_login"));
        tvGuardian.setText(pref.get("customer_father"));
        tvDob.setText(pref.get("customer_dob"));
        tvMobile.setText(pref.get("customer_number"));
        tvEmail.setText(pref.get("customer_email"));
        tvAddress.setText(pref.get("customer_address"));
        tvReferal.setText(pref.get("merchant_teldebex_customer"));
        // The stored path is read twice; pref.get must not return null here, or isEmpty throws.
        if (!pref.get("customer_image").isEmpty()) {
            Picasso.with(getActivity()).load(pref.get("customer_image")).into(ivImage);
        }
    }

    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Replacing the fragment in R.id.frame drops this one without adding it to the back stack.
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }
}
