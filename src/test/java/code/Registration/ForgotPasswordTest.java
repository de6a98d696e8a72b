/*
 * Drives the forgot-password screen through the app's own UI. openFrom taps a login row on
 * MainActivity and then its forgot row, checks that the started intent targets ForgotPassword, and
 * builds that screen from it; send fills the two number fields and taps send. A valid pair, from
 * either the customer or the merchant login, must give a toast and lead back to MainActivity. An
 * empty number, a short mobile and a mismatched pair must each give their own message.
 */
package code.Registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.teldebex.megainfomatix.R;

import org.junit.Test;

import code.ScreenTestCase;
import code.main.MainActivity;

public class ForgotPasswordTest extends ScreenTestCase {

    /**
     * Builds ForgotPassword from the very intent MainActivity started, so anything the login panel
     * puts on that intent reaches the screen.
     */
    private ForgotPassword openFrom(int loginRow) throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(loginRow));
        tap(main.findViewById(R.id.rlForgot));
        Intent intent = started(main);
        assertEquals(ForgotPassword.class.getName(), intent.getComponent().getClassName());
        return open(ForgotPassword.class, intent);
    }

    private void send(ForgotPassword screen, String number, String mobile) {
        type(screen, R.id.etTeldebexNo, number);
        type(screen, R.id.etMobile, mobile);
        tap(screen.findViewById(R.id.rlSendOtp));
    }

    @Test
    public void forgotPasswordFromBothLoginScreens() throws Exception {
        ForgotPassword screen = openFrom(R.id.llCustomerLogin);
        send(screen, "70000001", "9810000001");
        waitForToast("Your password has been sent to your registered mobile number");
        assertEquals(MainActivity.class.getName(), started(screen).getComponent().getClassName());

        screen = openFrom(R.id.rrMerchantLogin);
        send(screen, "50000001", "9820000002");
        waitForToast("Your password has been sent to your registered mobile number");
        assertEquals(MainActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordChecksTheNumbers() throws Exception {
        ForgotPassword screen = openFrom(R.id.llCustomerLogin);
        send(screen, "", "9810000001");
        assertToast("Enter your teldebex number");
        send(screen, "70000001", "98100");
        assertToast("Enter Your  Valid Mobile Number");
        send(screen, "70000001", "9810000002");
        waitForToast("Teldebex number and mobile number do not match");
        // The mismatch must not leave the screen: peek leaves the queue as it is, and null means
        // no activity was started.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
