/*
 * Checks the merchant side of coupon requests from start to end. A request from customer 70000005
 * is sent through api, the merchant opens the wallet and then My Coupons, accepts one request and
 * rejects another, and each customer then opens his own coupon list to read the status. The
 * merchant session is stored first; statusSeenBy later overwrites it with a customer session, so
 * it runs only after all merchant steps are done.
 */
package code.Coupons;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;

import java.util.Locale;

import code.Payment.WalletFragment;
import code.main.MainActivity;

public class MyCouponsTest extends CouponsTestCase {

    /**
     * Builds a fresh view for each adapter position and returns the first one whose tvTeldebexNo
     * text equals the number, or null when none does; rebuilding means the result never depends on
     * which rows are on screen.
     */
    private View rowOf(ListView lv, String customer) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (((TextView) v.findViewById(R.id.tvTeldebexNo)).getText().toString().equals(customer)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Stores a customer session with PIN "1", sets merchant_id to empty and coupon_state to "1",
     * opens the coupon list and returns coupon_status of the given coupon id.
     */
    private String statusSeenBy(String customer, String balance, String couponId) throws Exception {
        customer(customer, balance, "1");
        session("merchant_id", "", "coupon_state", "1");
        return row(openList(), couponId).get("coupon_status");
    }

    /** The merchant's coupon requests; dates show the month in the device's language, here French. */
    @Test
    public void merchantAcceptsOneRequestAndRejectsAnother() throws Exception {
        Locale.setDefault(Locale.FRENCH);
        api("SendCoupon", "sender_oxdisno", "70000005", "coupon_id", "2", "remark", "");
        session("merchant_id", "m-1", "uuid", "m-1", "merchant_teldebex", "50000001");
        MainActivity.status = 1;
        final MainActivity main = startMain();
        waitFor(() -> frame(main) instanceof WalletFragment);
        View myCoupons = frame(main).getView().findViewById(R.id.rlMyCoupons);
        assertEquals(View.VISIBLE, myCoupons.getVisibility());
        myCoupons.performClick();
        waitFor(() -> frame(main) instanceof MyCoupons && ((MyCoupons) frame(main)).listView.getAdapter() != null);
        final ListView lv = ((MyCoupons) frame(main)).listView;
        // The request sent above is one of these three rows.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Amit Sharma", ((TextView) rowOf(lv, "70000001").findViewById(R.id.tvCustomerName)).getText().toString());
        assertEquals(View.VISIBLE, rowOf(lv, "70000001").findViewById(R.id.llbtn).getVisibility());
        assertEquals(View.VISIBLE, rowOf(lv, "70000003").findViewById(R.id.tvAccepted).getVisibility());
        assertEquals(olderDate("1717038000"), ((TextView) rowOf(lv, "70000003").findViewById(R.id.tvAdddate)).getText().toString());

        rowOf(lv, "70000001").findViewById(R.id.tvAccept).performClick();
        // Accepting goes through a call, so rebuilt rows are polled until the accepted label
        // shows.
        waitFor(() -> rowOf(lv, "70000001").findViewById(R.id.tvAccepted).getVisibility() == View.VISIBLE);
        rowOf(lv, "70000005").findViewById(R.id.tvReject).performClick();
        waitFor(() -> rowOf(lv, "70000005").findViewById(R.id.tvRejected).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rowOf(lv, "70000005").findViewById(R.id.llbtn).getVisibility());

        // After the accept, the first customer sees "2" on coupon 1; after the reject, the second
        // sees "3" on coupon 2.
        assertEquals("2", statusSeenBy("70000001", "2500", "1"));
        assertEquals("3", statusSeenBy("70000005", "820", "2"));
    }
}
