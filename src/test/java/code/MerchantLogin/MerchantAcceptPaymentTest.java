/*
 * Checks a merchant accepting and rejecting customer payments in the wallet's list of received
 * payments. The test first posts a payment of 150 to merchant 50000003 through the API, so the
 * list shows it above an older payment of 500. It then logs in as that merchant through LoginCase.
 * Each accept or reject taps a row button and reads the rows again through payments(), which waits
 * until the fragment has drawn both rows.
 */
package code.MerchantLogin;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;

import java.util.Locale;

import code.Redeem.LoginCase;
import code.main.MainActivity;

public class MerchantAcceptPaymentTest extends LoginCase {

    /**
     * Wallet, payments received: the merchant accepts the newest payment and rejects the older
     * one. The older one's date shows its month in the device's language, here French.
     */
    @Test
    public void merchantAcceptsOnePaymentAndRejectsAnother() throws Exception {
        // The default locale is set before any screen formats a date, so the older row's month
        // appears in French.
        Locale.setDefault(Locale.FRENCH);
        api("PayAccept", "sender_id", "70000001", "receiver_id", "50000003", "action", "1", "amount", "150", "password", "");
        final MainActivity main = login(true, "50000003", "merchant3");
        main.findViewById(R.id.ivWallet).performClick();
        shown(main).findViewById(R.id.rlAcceptPaymentHistory).performClick();
        ListView list = payments(main);
        assertEquals("Amit Sharma", field(list, 0, R.id.tvMerchantName));
        assertEquals("150", field(list, 0, R.id.tvMoneyValue));
        assertEquals("500", field(list, 1, R.id.tvMoneyValue));
        assertEquals(olderDate("1716912000"), field(list, 1, R.id.tvAdddate));
        // A pending row shows its button group llbtn.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.llbtn).getVisibility());

        list.getChildAt(0).findViewById(R.id.tvAccept).performClick();
        waitForToast("Payment accepted");
        waitFor(() -> payments(main).getChildAt(0).findViewById(R.id.tvAccepted).getVisibility() == View.VISIBLE);
        payments(main).getChildAt(1).findViewById(R.id.tvReject).performClick();
        waitForToast("Payment rejected and refunded");
        waitFor(() -> payments(main).getChildAt(1).findViewById(R.id.tvRejected).getVisibility() == View.VISIBLE);
        // Once a payment is rejected, the row's buttons are hidden.
        assertEquals(View.GONE, payments(main).getChildAt(1).findViewById(R.id.llbtn).getVisibility());

        // The rejected 500 is refunded to the payer 70000003, and the accepted 150 counts toward
        // the merchant's balance.
        assertEquals("450", balance("50000003"));
        assertEquals("10500", balance("70000003"));
    }

    private ListView payments(final MainActivity main) throws Exception {
        // getChildCount counts rows that have been laid out, so the wait holds until both rows are
        // drawn, not just loaded.
        waitFor(() -> frame(main) instanceof MerchantAcceptPayment
                && ((ListView) frame(main).getView().findViewById(R.id.listview)).getChildCount() == 2);
        return (ListView) frame(main).getView().findViewById(R.id.listview);
    }

    private String field(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

}
