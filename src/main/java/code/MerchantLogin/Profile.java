/*
 * Shows the account menu as a fragment and turns each row tap into replacing the fragment in
 * R.id.frame. onCreateView inflates the layout, hides the accept-payment and coupons rows, and
 * registers this fragment as the click listener for all six rows. onClick maps each row id to its
 * screen. The profile row reads merchant_id from Preferences, which MerchantLogin writes on a
 * successful login, to choose between the merchant and customer profile. Back returns to Home.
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
import android.widget.RelativeLayout;

import code.Coupons.MyCoupons;
import code.Customer.CustomerProfile;
import code.Redeem.Bank;
import code.Redeem.Redeem;
import code.Registration.ChangePasswordFragment;
import code.common.Preferences;
import code.main.Home;

import com.teldebex.megainfomatix.R;

public class Profile extends Fragment implements View.OnClickListener {

    RelativeLayout rlProfile, rlPassword, rlBank, rlMyCoupons, rlRedeem,rlAcceptpayment;
    View rootView;
    Preferences pref;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.profile, container, false);
        // As on the login screen, focusing the root lets its key listener get the back press; only
        // ACTION_DOWN is handled, so Home loads once per press, and returning true consumes it.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean handled = false;


                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        loadFragment(new Home());


                        handled = true;

                    }

                }

                return handled;
            }
        });
        rlProfile = (RelativeLayout) rootView.findViewById(R.id.rlProfile);
        rlPassword = (RelativeLayout) rootView.findViewById(R.id.rlPassword);
        rlBank = (RelativeLayout) rootView.findViewById(R.id.rlBank);
        rlMyCoupons = (RelativeLayout) rootView.findViewById(R.id.rlMyCoupons);
        rlRedeem = (RelativeLayout) rootView.findViewById(R.id.rlRedeem);
        rlAcceptpayment = (RelativeLayout) rootView.findViewById(R.id.rlAcceptPayment);
        pref=new Preferences(getActivity());
        // GONE hides these rows and removes them from layout; their click listeners are still set
        // below, so those cases apply only while the rows are visible.
        rlAcceptpayment.setVisibility(View.GONE);
        rlMyCoupons.setVisibility(View.GONE);

        rlProfile.setOnClickListener(this);
        rlPassword.setOnClickListener(this);
        rlBank.setOnClickListener(this);
        rlMyCoupons.setOnClickListener(this);
        rlRedeem.setOnClickListener(this);
        rlAcceptpayment.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlProfile:
                // A non-empty merchant_id (stored from the login reply's uuid) selects
                // MerchantProfile; an empty value falls back to CustomerProfile.
                if (!pref.get("merchant_id").equals("")){


                    loadFragment(new MerchantProfile());
                }else {
                    loadFragment(new CustomerProfile());
                }
                break;
            case R.id.rlPassword:
                loadFragment(new ChangePasswordFragment());
                break;
            case R.id.rlBank:
                loadFragment(new Bank());
                break;
            case R.id.rlMyCoupons:
                loadFragment(new MyCoupons());
                break;
            case R.id.rlRedeem:
                loadFragment(new Redeem());
                break;
            case R.id.rlAcceptPayment:
                loadFragment(new MerchantAcceptPayment());
                break;
            default:
                break;
        }
    }

    /**
     * Replaces without adding to the back stack, so the new screen leaves no back-stack entry
     * leading back to this menu.
     */
    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();

    }
}
