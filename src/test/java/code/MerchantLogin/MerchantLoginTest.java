/*
 * Logs a merchant in from the drawer entry with ScreenTestCase's login helper and checks what the
 * login stores and shows. Preferences receive the merchant's number, id, store and a pin flag of
 * 1. The drawer then shows the merchant profile and customer-management rows and hides the login
 * and customer entries, and tapping the profile row ends on the Profile fragment.
 */
package code.MerchantLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;

import code.ScreenTestCase;
import code.common.Preferences;
import code.main.MainActivity;

public class MerchantLoginTest extends ScreenTestCase {

    @Test
    public void merchantLogsInFromDrawerAndGetsMerchantTilesAndRows() throws Exception {
        MainActivity main = login(R.id.rrMerchantLogin, "50000002", "merchant2");
        Preferences pref = new Preferences(main);
        assertEquals("50000002", pref.get("merchant_teldebex"));
        assertEquals("m-2", pref.get("merchant_id"));
        assertEquals("Style Hub", pref.get("merchant_store"));
        assertEquals("1", pref.get("pin"));
        // The drawer's profile label switches to the merchant wording.
        assertEquals("Merchant Profile", ((TextView) main.findViewById(R.id.tvProfile)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llMerchantProfile).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llMerchantLogin).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlMerchantProfile).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rlCustomerProfile).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rlCustomerLogin).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlmanageCustomer).getVisibility());

        // tap() comes from the base class; the frame must then hold Profile.
        tap(main.findViewById(R.id.llProfile));
        assertTrue(shown(main) instanceof Profile);
    }
}
