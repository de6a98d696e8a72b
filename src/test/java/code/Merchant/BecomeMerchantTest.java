/*
 * Sends a merchant application from the home screen: BecomeMerchant refuses an empty form, then
 * accepts a name, contact number and address, and confirms with a thank-you toast.
 */
package code.Merchant;

import com.teldebex.megainfomatix.R;

import org.junit.Test;

import code.ScreenTestCase;
import code.main.MainActivity;

public class BecomeMerchantTest extends ScreenTestCase {

    @Test
    public void becomeMerchantFromHomeSendsTheApplication() throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.llBecomeMerchant));
        BecomeMerchant screen = open(BecomeMerchant.class, started(main));
        tap(screen.findViewById(R.id.rlSubmit));
        waitForToast("Please enter your name and contact number");
        type(screen, R.id.etName, "Ravi Kumar");
        type(screen, R.id.etContactNo, "9830000001");
        type(screen, R.id.etAddress, "Andheri, Mumbai");
        tap(screen.findViewById(R.id.rlSubmit));
        waitForToast("Thank you! Our team will contact you soon.");
    }
}
