/*
 * Checks the Login, Otp and ChangePassword activities, built directly by Robolectric instead of
 * being reached through MainActivity. Login must reject an empty user and a password under six
 * characters with toasts, then start MainActivity, and its forgot and sign-up links must start
 * ForgotPassword and Merchant_Registration. Otp's proceed and ChangePassword's wallet icon both
 * lead to MainActivity. The submit toast is expected even though no password field was filled.
 */
package code.Registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import code.AppTestCase;
import code.main.MainActivity;

public class RegistrationScreensTest extends AppTestCase {

    @Test
    public void loginChecksItsFieldsThenOpensMain() {
        // setup() runs the lifecycle up to resume, so the click listeners are set before
        // performClick.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText user = login.findViewById(R.id.etUser);
        EditText password = login.findViewById(R.id.etPassword);
        login.findViewById(R.id.rlLogin).performClick();
        assertEquals("Enter Your Name", ShadowToast.getTextOfLatestToast());
        user.setText("50000001");
        password.setText("abc");
        login.findViewById(R.id.rlLogin).performClick();
        assertEquals("Enter minimum 6 digits", ShadowToast.getTextOfLatestToast());
        password.setText("merchant1");
        login.findViewById(R.id.rlLogin).performClick();
        // Each assertStarted pops the next started intent, so the three checks consume them in the
        // order the clicks made them.
        assertStarted(login, MainActivity.class);
        login.findViewById(R.id.tvForgotPassword).performClick();
        assertStarted(login, ForgotPassword.class);
        login.findViewById(R.id.tvSignUp).performClick();
        assertStarted(login, Merchant_Registration.class);
    }

    @Test
    public void otpProceedsAndChangePasswordSubmits() {
        Otp otp = Robolectric.buildActivity(Otp.class).setup().get();
        otp.findViewById(R.id.rlProceed).performClick();
        assertStarted(otp, MainActivity.class);

        ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        change.findViewById(R.id.rlSubmit).performClick();
        assertEquals("Password has been Changed", ShadowToast.getTextOfLatestToast());
        change.findViewById(R.id.ivWallet).performClick();
        assertStarted(change, MainActivity.class);
        // status must read 1 after the wallet tap; it is a static, so its value carries across
        // activities in this run.
        assertEquals(1, MainActivity.status);
    }

    /**
     * Pops the next started intent rather than peeking, checks its target class, and checks that
     * the package manager resolves it, which fails when the activity is not declared in the
     * manifest.
     */
    private void assertStarted(android.app.Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.resolveActivity(from.getPackageManager()));
    }
}
