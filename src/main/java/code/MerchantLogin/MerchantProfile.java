/*
 * Shows the logged-in merchant's details as text read from Preferences when the view is created.
 * Nothing is fetched or saved here, so changed stored values show only after the view is
 * recreated. The Back key replaces this screen with the Profile fragment instead of using the
 * default back handling.
 */
package code.MerchantLogin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import code.common.Preferences;

import com.teldebex.megainfomatix.R;

/**
 * The logged-in merchant's profile, read from the keys MerchantLogin stores.
 */
public class MerchantProfile extends Fragment {

    View rootView;
    TextView tvName, tvTeldebexNo, tvStore, tvMobile, tvEmail, tvAddress, tvZipcode, tvDiscount;
    Preferences pref;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.merchant_profile, container, false);
        // The root view must be focusable in touch mode and hold focus to receive key events;
        // without that, the Back listener below never fires.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Back is handled, and the matching ACTION_UP returns
                // false, so one press replaces the fragment once.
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

    /**
     * Runs after rootView is inflated, because every view lookup goes through rootView.
     */
    public void initialise() {
        tvName = (TextView) rootView.findViewById(R.id.tvName);
        tvTeldebexNo = (TextView) rootView.findViewById(R.id.tvTeldebexNo);
        tvStore = (TextView) rootView.findViewById(R.id.tvStore);
        tvMobile = (TextView) rootView.findViewById(R.id.tvMobile);
        tvEmail = (TextView) rootView.findViewById(R.id.tvEmail);
        tvAddress = (TextView) rootView.findViewById(R.id.tvAddress);
        tvZipcode = (TextView) rootView.findViewById(R.id.tvZipcode);
        tvDiscount = (TextView) rootView.findViewById(R.id.tvDiscount);
        pref = new Preferences(getActivity());

        // A key that was never stored shows as empty text, because Preferences.get returns ""
        // instead of null.
        tvName.setText(pref.get("merchant_name"));
        tvTeldebexNo.setText(pref.get("merchant_teldebex"));
        tvStore.setText(pref.get("merchant_store"));
        tvMobile.setText(pref.get("merchant_mobile"));
        tvEmail.setText(pref.get("merchant_email"));
        tvAddress.setText(pref.get("merchant_address"));
        tvZipcode.setText(pref.get("merchant_zipcode"));
        tvDiscount.setText(pref.get("merchant_discount"));
    }

    /**
     * The replacement is not added to the back stack, so the fragment back stack holds no entry to
     * return to this screen.
     */
    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }
}
