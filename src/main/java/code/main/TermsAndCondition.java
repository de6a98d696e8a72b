/*
 * Fragment that shows the terms title and text in the shared info_page layout. The hardware Back
 * key replaces it with a fresh CustomerLogin instance in the activity's frame container.
 */
package code.main;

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

import code.Customer.CustomerLogin;

import com.teldebex.megainfomatix.R;

/**
 * Terms and conditions page, opened from CustomerLogin; Back returns there.
 */
public class TermsAndCondition extends Fragment {
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.info_page, container, false);
        // Without focus on the root, the key listener would not see the Back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN counts, so the ACTION_UP of the same press is ignored and
                // CustomerLogin is loaded once.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    loadFragment(new CustomerLogin());
                    // True marks Back as handled, so the activity does not act on it as well.
                    return true;
                }
                return false;
            }
        });
        ((TextView) rootView.findViewById(R.id.tvInfoTitle)).setText(R.string.info_terms_title);
        ((TextView) rootView.findViewById(R.id.tvInfoText)).setText(R.string.info_terms_text);
        return rootView;
    }

    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace swaps out the frame's current fragment, and nothing is pushed on the back stack.
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }
}
