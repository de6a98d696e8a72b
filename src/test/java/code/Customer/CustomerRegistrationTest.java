/*
 * Covers CustomerRegistration reached in two ways: a guest's sign-up from the customer login,
 * started with status "1", and the merchant's add button on the customer list, started with status
 * "2". The guest flow registers, reads the new number from the toast and logs in with it; the
 * merchant flow ends with RESULT_OK, which is passed back by hand so the list reloads with the new
 * customer on top. The third test checks the mobile number locally and on the server.
 */
package code.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.teldebex.megainfomatix.R;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import code.Database.DatabaseController;
import code.ScreenTestCase;
import code.common.Preferences;
import code.main.MainActivity;

public class CustomerRegistrationTest extends ScreenTestCase {

    /**
     * Always uses the password "secret1"; the guest test logs in with the same password
     * afterwards.
     */
    private void fill(CustomerRegistration screen, String name, String mobile) {
        type(screen, R.id.etName, name);
        type(screen, R.id.etContactNo, mobile);
        type(screen, R.id.etPassword, "secret1");
    }

    @Test
    public void guestSignsUpFromCustomerLoginAndThenLogsIn() throws Exception {
        MainActivity main = startMain();
        // City data must be in the local database, two entries here, before the spinners are
        // filled.
        waitFor(() -> DatabaseController.getCityData().size() == 2);
        tap(main.findViewById(R.id.llCustomerLogin));
        tap(main.findViewById(R.id.rlSignUp));
        Intent intent = started(main);
        assertEquals("1", intent.getStringExtra("status"));
        CustomerRegistration screen = open(CustomerRegistration.class, intent);
        fill(screen, "Kiran Rao", "9810000099");
        Spinner city = screen.findViewById(R.id.CitySpinner);
        Spinner location = screen.findViewById(R.id.LocationSpinner);
        // Choices are made in order state, city, location; each pick is given the spinner that the
        // choice feeds next, and the last one has none.
        pick((Spinner) screen.findViewById(R.id.StateSpinner), 2, city);
        pick(city, 1, location);
        pick(location, 1, null);
        tap(screen.findViewById(R.id.rlRegister));
        waitFor(screen::isFinishing);
        // The toast ends with the new number, which the login below uses.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Your Teldebex No. is 70000014"));

        type(main, R.id.etTeldebexNo, "70000014");
        type(main, R.id.etPassword, "secret1");
        tap(main.findViewById(R.id.rlLogin));
        MainActivity home = open(MainActivity.class, started(main));
        Preferences pref = new Preferences(home);
        assertEquals("70000014", pref.get("customer_teldebex_login"));
        assertEquals("Kiran Rao", pref.get("customer_name"));
        assertEquals("211", pref.get("customer_area"));
        assertEquals("0", pref.get("pin"));
    }

    @Test
    public void addedCustomerAppearsInTheCustomerList() throws Exception {
        MainActivity main = login(R.id.llMerchantLogin, "50000001", "merchant1");
        tap(main.findViewById(R.id.llManageCustomer));
        final ListView list = main.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getCount());
        tap(main.findViewById(R.id.ivAdd));
        Intent intent = started(main);
        assertEquals("2", intent.getStringExtra("status"));
        CustomerRegistration screen = open(CustomerRegistration.class, intent);
        fill(screen, "Meera Joshi", "9810000098");
        tap(screen.findViewById(R.id.rlRegister));
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The result is delivered to MainActivity by hand, and the main looper is run so that the
        // reload starts.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView reloaded = main.findViewById(R.id.listview);
        waitFor(() -> reloaded.getAdapter() != null);
        // The new customer is the first item of the reloaded list.
        assertEquals("Meera Joshi", ((HashMap<?, ?>) reloaded.getAdapter().getItem(0)).get("name"));
    }

    @Test
    public void registrationChecksTheMobileNumber() throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.llCustomerLogin));
        tap(main.findViewById(R.id.rlSignUp));
        CustomerRegistration screen = open(CustomerRegistration.class, started(main));
        // "98100" has five digits and is refused locally; "9810000001" passes that check but the
        // server reports it as taken, and the screen stays open.
        fill(screen, "Kiran Rao", "98100");
        tap(screen.findViewById(R.id.rlRegister));
        assertToast("Enter valid mobile number");
        fill(screen, "Kiran Rao", "9810000001");
        tap(screen.findViewById(R.id.rlRegister));
        waitForToast("This mobile number is already registered");
        assertFalse(screen.isFinishing());
    }
}
