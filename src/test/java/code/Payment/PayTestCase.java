/*
 * Test helpers for the wallet tests. login writes a customer or merchant session straight into
 * Preferences. openWallet taps the header wallet icon and polls until the frame holds a
 * WalletFragment with a balance. tap clicks a view and returns the intent the click started. start
 * builds an activity from such an intent. Tests chain them: login, startMain, openWallet, tap a
 * row, then start the returned intent.
 */
package code.Payment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.teldebex.megainfomatix.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import code.AppTestCase;
import code.common.Preferences;
import code.main.MainActivity;

/** Wallet tests: a session stored as the logins store it, the wallet opened from the header, direct stand-in calls. */
public abstract class PayTestCase extends AppTestCase {

    /**
     * Writes both sides of the session and blanks the other side's keys, so no earlier session of
     * the other kind remains. Example: no "70000001", merchant false gives customer_id and uuid
     * "c-70000001", customer_teldebex_login "70000001", and an empty merchant_id and
     * merchant_teldebex.
     */
    protected void login(String no, boolean merchant, String pin) {
        Preferences pref = new Preferences(RuntimeEnvironment.getApplication());
        pref.set(merchant ? "merchant_id" : "customer_id", (merchant ? "m-" : "c-") + no);
        pref.set("uuid", (merchant ? "m-" : "c-") + no);
        pref.set(merchant ? "merchant_teldebex" : "customer_teldebex_login", no);
        pref.set(merchant ? "customer_id" : "merchant_id", "");
        pref.set(merchant ? "customer_teldebex_login" : "merchant_teldebex", "");
        pref.set("pin", pin);
        pref.commit();
    }

    /** Taps the header wallet icon and waits for the balance. */
    protected WalletFragment openWallet(final MainActivity main) throws Exception {
        main.findViewById(R.id.ivWallet).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The type check comes first so the cast cannot fail while another fragment is
                // still in the frame.
                return frame(main) instanceof WalletFragment && ((WalletFragment) frame(main)).tvWallet.getText().toString().startsWith("PC: ");
            }
        });
        return (WalletFragment) frame(main);
    }

    protected Intent tap(android.app.Activity activity, View view) {
        view.performClick();
        // Robolectric returns the next started intent and removes it from the queue; it returns
        // null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

}
