/*
 * Exercises the wallet's ConfirmPin fragment with PayTestCase helpers: creating a PIN for a
 * customer without one, changing it, asking for a forgotten PIN, and closing loaders when the
 * network fails. openPin opens the wallet, taps Change Pin and returns the fragment now in the
 * frame. submit fills the three PIN fields, taps the button and waits for the expected toast. A
 * toast containing "successfully" leads back to WalletFragment; any other toast leaves ConfirmPin
 * in place.
 */
package code.Payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.androidnetworking.AndroidNetworking;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import code.common.Preferences;
import code.main.MainActivity;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class ConfirmPinTest extends PayTestCase {

    @Test
    public void pinIsCreatedChangedAndForgotten() throws Exception {
        // The pin flag "0" gives a customer with no PIN, so the old-PIN row is hidden.
        login("70000002", false, "0");
        MainActivity main = startMain();
        ConfirmPin pin = openPin(main);
        assertEquals(View.GONE, pin.rlOld.getVisibility());
        submit(main, pin, "", "5678", "5679", "Confirm pin is not equal New Pin");
        submit(main, pin, "", "5678", "5678", "PIN created successfully");
        // Creating the PIN sets the stored pin flag to 1.
        assertEquals("1", new Preferences(main).get("pin"));

        pin = openPin(main);
        assertEquals("Change Pin", pin.tvPin.getText().toString());
        submit(main, pin, "0000", "4321", "4321", "Old PIN is incorrect");
        submit(main, pin, "5678", "4321", "4321", "PIN changed successfully");
        // The server now accepts 4321, answering with resMessage "1".
        assertEquals("1", api("VerifyPin", "oxdisno", "70000002", "pin", "4321").getString("resMessage"));

        openPin(main).rlForgot.performClick();
        waitForWallet(main, "Your PIN has been sent to your registered mobile number");
    }

    @Test
    public void connectionErrorClosesTheLoader() throws Exception {
        login("70000001", false, "1");
        MainActivity main = startMain();
        final ConfirmPin pin = openPin(main);
        Field client = AndroidNetworking.class.getDeclaredField("client");
        client.setAccessible(true);
        // Every request through AndroidNetworking's client now throws an IOException, so both the
        // forgot-PIN call and the history search fail and must hide their loaders.
        client.set(null, new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                throw new IOException("offline");
            }
        }).build());
        pin.rlForgot.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !pin.loader.isShowing();
            }
        });
        // PaymentHistory is started directly, with an intent from main.
        final PaymentHistory history = start(PaymentHistory.class, new android.content.Intent(main, PaymentHistory.class));
        history.editsearch.setQuery("Groceries", true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !history.loader.isShowing();
            }
        });
    }

    private ConfirmPin openPin(MainActivity main) throws Exception {
        openWallet(main).rlChangePin.performClick();
        // Idling runs the pending fragment transaction so that frame(main) returns ConfirmPin.
        shadowOf(main.getMainLooper()).idle();
        return (ConfirmPin) frame(main);
    }

    private void submit(MainActivity main, ConfirmPin pin, String old, String pin1, String pin2, final String toast) throws Exception {
        pin.etOldPin.setText(old);
        pin.etNewPin.setText(pin1);
        pin.etConfirmPin.setText(pin2);
        pin.rlLogin.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Success toasts must also bring the wallet back; failures must leave the same fragment
        // instance in the frame.
        if (toast.contains("successfully")) {
            waitForWallet(main, toast);
        } else {
            assertEquals(pin, frame(main));
        }
    }

    private void waitForWallet(final MainActivity main, final String toast) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both the toast and WalletFragment in the frame are required, since the toast can
                // appear before the fragment swap happens.
                return toast.equals(ShadowToast.getTextOfLatestToast()) && frame(main) instanceof WalletFragment;
            }
        });
    }
}
