/*
 * Walks the merchant sign-up form, reached from the merchant login's sign-up row. Name, contact
 * and address are filled first, then the state, city and location spinners are chosen in that
 * order, and each pick waits until the next spinner is filled. Registering before a city or a
 * location is chosen gives a toast that names what is missing. Once all are set, the request is
 * accepted and MainActivity is started.
 */
package code.Registration;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.teldebex.megainfomatix.R;

import org.junit.Test;

import code.Database.DatabaseController;
import code.ScreenTestCase;
import code.main.MainActivity;

public class Merchant_RegistrationTest extends ScreenTestCase {

    @Test
    public void merchantSignUpRequestThroughStateCityAndLocation() throws Exception {
        MainActivity main = startMain();
        // The city data loads after start; waiting for its two entries keeps the form from opening
        // before they arrive.
        waitFor(() -> DatabaseController.getCityData().size() == 2);
        tap(main.findViewById(R.id.llMerchantLogin));
        tap(main.findViewById(R.id.rlSignUp));
        Merchant_Registration screen = open(Merchant_Registration.class, started(main));
        type(screen, R.id.etName, "Ravi Kumar");
        type(screen, R.id.etContactNo, "9830000001");
        type(screen, R.id.etAddress, "Shop 4, Main Road");
        tap(screen.findViewById(R.id.rlRegister));
        assertToast("Please Select City");

        Spinner state = screen.findViewById(R.id.StateSpinner);
        Spinner city = screen.findViewById(R.id.CitySpinner);
        Spinner location = screen.findViewById(R.id.LocationSpinner);
        // Row 0 is the placeholder that pick's wait counts past, so indexes 1 and 2 are the real
        // states.
        assertEquals(3, state.getAdapter().getCount());
        pick(state, 1, city);
        assertEquals("Pune", city.getAdapter().getItem(2));
        pick(city, 2, location);
        tap(screen.findViewById(R.id.rlRegister));
        assertToast("Please Select Location");
        pick(location, 1, null);
        tap(screen.findViewById(R.id.rlRegister));
        waitForToast("Your request has been submitted. Our team will contact you soon.");
        assertEquals(MainActivity.class.getName(), started(screen).getComponent().getClassName());

        // Another state while the server is out of reach: its cities never come, and the form
        // asks for a city again instead of using the old state's.
        backend.stop();
        state.setSelection(2, false);
        // A count of 1 means the city spinner holds only its placeholder again.
        waitFor(() -> city.getAdapter().getCount() == 1);
        tap(screen.findViewById(R.id.rlRegister));
        assertToast("Please Select City");
    }
}
