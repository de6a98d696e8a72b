/*
 * Customer and merchant logins from the home screen. A valid customer login fills the stored
 * session and switches the home tiles and rows to the customer set. Bad input is refused either by
 * local checks, asserted right after the tap, or by the server's reply, which is waited for.
 * Neither kind of refusal starts a screen or stores an id.
 */
package code.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import code.ScreenTestCase;
import code.common.Preferences;
import code.main.MainActivity;

public class CustomerLoginTest extends ScreenTestCase {

    @Test
    public void customerLogsInFromHomeAndGetsCustomerTilesAndRows() throws Exception {
        // Logs in through the customer entry with number 70000001 and password cust1.
        MainActivity main = login(R.id.llCustomerLogin, "70000001", "cust1");
        Preferences pref = new Preferences(main);
        assertEquals("70000001", pref.get("customer_teldebex_login"));
        assertEquals("c-1", pref.get("customer_id"));
        assertEquals("1", pref.get("pin"));
        // A customer login leaves merchant_id empty.
        assertEquals("", pref.get("merchant_id"));
        assertEquals("Customer Profile", ((TextView) main.findViewById(R.id.tvProfile)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llManageCustomer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llCustomerLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llMerchantLogin).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlCustomerProfile).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rlMerchantProfile).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rrMerchantLogin).getVisibility());
        // Every captured log message is checked, so this value must not appear in any of them.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("912010012345678"));
        }
    }

    @Test
    public void loginsCheckNumberAndPasswordAndShowTheRefusal() throws Exception {
        // Each tap meets the next local check in order: empty number, a number shorter than 7
        // digits ("700001" has six), empty password, a password under 4 characters ("cu1"), and
        // only then a wrong password that goes to the server.
        MainActivity main = startMain();
        tap(main.findViewById(R.id.llCustomerLogin));
        View login = main.findViewById(R.id.rlLogin);
        tap(login);
        assertToast("Please enter your Teldebex No.");
        type(main, R.id.etTeldebexNo, "700001");
        tap(login);
        assertToast("Please enter  your  7 digit Teldebex No.");
        type(main, R.id.etTeldebexNo, "70000001");
        tap(login);
        assertToast("Please enter your Password");
        type(main, R.id.etPassword, "cu1");
        tap(login);
        assertToast("Please enter minimum 4 digits for password ");
        type(main, R.id.etPassword, "cust2");
        tap(login);
        waitForToast("Invalid teldebex number or password");

        // The merchant form needs at least 3 characters, so "me" is refused before any call.
        tap(main.findViewById(R.id.rrMerchantLogin));
        type(main, R.id.etTeldebexNo, "50000001");
        type(main, R.id.etPassword, "me");
        tap(main.findViewById(R.id.rlLogin));
        assertToast("Please enter minimum 3 digits");
        type(main, R.id.etPassword, "merchant2");
        tap(main.findViewById(R.id.rlLogin));
        waitForToast("Invalid teldebex number or password");
        // No activity was started and both ids are still empty, so neither refused login stored a
        // session.
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals("", new Preferences(main).get("customer_id"));
        assertEquals("", new Preferences(main).get("merchant_id"));
    }
}
