/*
 * Checks paying a merchant from the detail screen. Send opens an amount dialog, then a PIN dialog
 * titled Create Pin or Change Pin, and a correct PIN moves the money on the backend. amount() and
 * pin() act on the latest dialog that ShadowDialog recorded, so each call must follow the dialog
 * it expects. One test logs in through the screens; the other writes the login keys straight into
 * Preferences with asCustomer.
 */
package code.Merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import code.common.CustomLoader;
import code.main.MainActivity;

public class PayMerchantTest extends MerchantFlow {

    /** Taps Send on the detail, types the amount and a remark and confirms; gives the dialog shown next. */
    private Dialog amount(MerchantListDetail detail, String value) {
        detail.findViewById(R.id.rlSend).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        ((EditText) send.findViewById(R.id.etValue)).setText(value);
        ((EditText) send.findViewById(R.id.etRemark)).setText("Lunch");
        send.findViewById(R.id.tvOkay).performClick();
        // The latest dialog is read again after Okay, so the caller gets whatever dialog the
        // confirm led to.
        return ShadowDialog.getLatestDialog();
    }

    private void pin(Dialog pinDialog, String value) {
        ((EditText) pinDialog.findViewById(R.id.etValue)).setText(value);
        pinDialog.findViewById(R.id.tvOkay).performClick();
    }

    @Test
    public void customerPaysMerchantAfterAWrongPin() throws Exception {
        MainActivity main = startMain();
        loginCustomer(main, "70000001", "cust1");
        MerchantListDetail detail = openDetail(main, openList(main), 0);

        // This customer cannot pay 3000, so a toast refuses it. 100 passes, and the PIN dialog
        // reads Change Pin because this customer already has a PIN.
        amount(detail, "3000");
        waitForToast("Insufficient Payable Value");
        Dialog pinDialog = amount(detail, "100");
        assertEquals("Change Pin", ((TextView) pinDialog.findViewById(R.id.tvCreate)).getText().toString());
        pin(pinDialog, "9999");
        waitForToast("Incorrect PIN");
        // A wrong PIN leaves the dialog open for another try.
        assertTrue(pinDialog.isShowing());
        pin(pinDialog, "1111");
        waitForToast("Payment successful");
        // After 100 moves, the payer holds 2400 and the merchant 5100, so they started with 2500
        // and 5000.
        assertEquals("2400", balance("70000001"));
        assertEquals("5100", balance("50000001"));
        // The remark typed in amount() is kept on the customer's newest transaction.
        assertEquals("Lunch", api("GetTransactionHistory", "oxdisno", "70000001", "offset", "0")
                .getJSONArray("Transaction Details").getJSONObject(0).getString("remark"));
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Forgot PIN on a new PIN dialog first asks for confirmation through another dialog, and
        // only its Okay sends the PIN.
        amount(detail, "100").findViewById(R.id.tvForgotPin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOkay).performClick();
        waitForToast("Your PIN has been sent to your registered mobile number");
        assertEquals(8, MainActivity.status);
    }

    @Test
    public void guestIsAskedToLoginAPinlessUserToCreateOneAndAFailedCallClosesTheLoader() throws Exception {
        MainActivity main = startMain();
        MerchantListDetail detail = openDetail(main, openList(main), 0);
        // With no one logged in, Send shows a dialog whose Okay starts MainActivity.
        detail.findViewById(R.id.rlSend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOkay).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // The pin flag "0" makes the next PIN dialog read Create Pin.
        asCustomer("70000002", "300", "0");
        Dialog pinDialog = amount(detail, "100");
        assertEquals("Create Pin", ((TextView) pinDialog.findViewById(R.id.tvCreate)).getText().toString());
        // A two-digit PIN is refused by a toast before any call is made.
        pin(pinDialog, "31");
        waitForToast("Please enter valid pin");
        // With the backend stopped, the PIN call fails, and the CustomLoader shown for it must
        // still close.
        backend.stop();
        pin(pinDialog, "2222");
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader instanceof CustomLoader);
        waitFor(() -> !loader.isShowing());
    }
}
