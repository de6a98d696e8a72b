package code.Coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import code.Customer.CustomerLogin;
import code.Filter.Coupon_List_Fragment;
import code.main.MainActivity;

public class CouponDetailTest extends CouponsTestCase {

    /** The state-1 coupon list, then the detail of one coupon. */
    private CouponDetail open(String couponId) throws Exception {
        session("coupon_state", "1");
        CouponsList list = openList();
        final MainActivity main = (MainActivity) list.getActivity();
        tapRow(list, couponId);
        // The detail arrives through a fragment transaction, so the frame is polled until it holds
        // a CouponDetail.
        waitFor(() -> frame(main) instanceof CouponDetail);
        return (CouponDetail) frame(main);
    }

    /**
     * The cast needs the id to name a TextView inside the dialog, or it throws.
     */
    private String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Send, confirm with the remark, and return the PIN dialog. */
    private Dialog pinDialog(CouponDetail detail, String remark) {
        detail.rlSend.performClick();
        // After the Send tap, the latest dialog is the confirm dialog with the remark field; after
        // its Okay, the latest is the PIN dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.etRemark)).setText(remark);
        confirm.findViewById(R.id.tvOkay).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void enterPin(Dialog pin, String value) throws Exception {
        ((EditText) pin.findViewById(R.id.etValue)).setText(value);
        pin.findViewById(R.id.tvOkay).performClick();
        // An always-true condition returns after one idle of the main looper, which flushes posted
        // work without waiting on a reply.
        waitFor(() -> true);
    }

    @Test
    public void customerSendsACouponWithRemarkAndPinAndItShowsAsSent() throws Exception {
        customer("70000001", "2500", "1");
        final CouponDetail detail = open("5");
        assertEquals("Lunch combo", detail.tvCoupenName.getText().toString());
        assertEquals("Spice Route", detail.tvValidIn.getText().toString());
        assertEquals("300", detail.tvMinimumValue.getText().toString());
        assertEquals("9820000004", detail.tvContactNo.getText().toString());
        assertEquals("9820000005", detail.tvContactNo1.getText().toString());
        assertEquals("9820000006", detail.tvContactNo2.getText().toString());
        assertEquals(View.VISIBLE, detail.rlSend.getVisibility());

        Dialog pin = pinDialog(detail, "Team lunch");
        assertEquals("Change Pin", text(pin, R.id.tvCreate));
        // A wrong PIN shows a toast and leaves the same dialog open, so the next entry reuses it.
        enterPin(pin, "9999");
        waitFor(() -> "Incorrect PIN".equals(ShadowToast.getTextOfLatestToast()));
        enterPin(pin, "1111");
        final MainActivity main = (MainActivity) detail.getActivity();
        // After the accepted PIN, the frame is expected to return to the coupon list.
        CouponsList list = loaded(main);
        assertEquals("Coupon sent successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("1", row(list, "5").get("coupon_status"));
        // The row's index is looked up because the coupon id does not give its position in the
        // list.
        int pos = list.coupons.indexOf(row(list, "5"));
        assertEquals(View.VISIBLE, list.lv.getAdapter().getView(pos, null, list.lv).findViewById(R.id.ivUsed).getVisibility());

        tapRow(list, "5");
        waitFor(() -> frame(main) instanceof CouponDetail);
        CouponDetail sent = (CouponDetail) frame(main);
        assertEquals(View.VISIBLE, sent.tvCoupon.getVisibility());
        assertEquals(View.GONE, sent.rlSend.getVisibility());

        JSONArray requests = api("GetCouponRequest", "oxdisno", "50000003").getJSONArray("CouponRequest");
        assertEquals("Team lunch", requests.getJSONObject(0).getString("remark"));
        assertEquals("70000001", requests.getJSONObject(0).getString("customer_oxdisno"));
    }

    @Test
    public void guestIsAskedToLogInAndALowBalanceOrShortPinIsRefused() throws Exception {
        final CouponDetail detail = open("1");
        final MainActivity main = (MainActivity) detail.getActivity();
        // No customer was set up, so Send asks the user to log in instead of confirming.
        detail.rlSend.performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("Please Login first in order to send this coupon.", text(login, R.id.tvAlertMsg));
        login.findViewById(R.id.tvOkay).performClick();
        waitFor(() -> frame(main) instanceof CustomerLogin);

        customer("70000002", "300", "0");
        CouponDetail coupon1 = open("1");
        Dialog before = ShadowDialog.getLatestDialog();
        coupon1.rlSend.performClick();
        // This customer passes the same check on coupon 5 below but is refused on coupon 1, with
        // only a toast.
        assertEquals("Insufficient Payable Value", ShadowToast.getTextOfLatestToast());
        // The latest dialog is unchanged, so the refusal opened none.
        assertSame(before, ShadowDialog.getLatestDialog());

        Dialog pin = pinDialog(open("5"), "");
        // For this customer the dialog offers Create Pin, where the first test's customer sees
        // Change Pin.
        assertEquals("Create Pin", text(pin, R.id.tvCreate));
        enterPin(pin, "");
        assertEquals("Please enter your pin", ShadowToast.getTextOfLatestToast());
        enterPin(pin, "12");
        assertEquals("Please enter valid pin", ShadowToast.getTextOfLatestToast());
        // Neither refused entry closes the PIN dialog.
        assertTrue(pin.isShowing());
    }

    @Test
    public void forgotPinAndALostConnectionCloseTheLoader() throws Exception {
        customer("70000001", "2500", "1");
        CouponDetail detail = open("5");
        final MainActivity main = (MainActivity) detail.getActivity();
        Dialog pin = pinDialog(detail, "");
        pin.findViewById(R.id.tvForgotPin).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        // Forgot PIN opens its own dialog rather than reusing the PIN dialog.
        assertNotSame(pin, forgot);
        forgot.findViewById(R.id.tvOkay).performClick();
        waitFor(() -> frame(main) instanceof Coupon_List_Fragment);
        assertEquals("Your PIN has been sent to your registered mobile number", ShadowToast.getTextOfLatestToast());

        final CouponDetail again = open("5");
        pin = pinDialog(again, "");
        // The socket from offline() keeps the server out of reach until try-with-resources closes
        // it, and the loader must still close after the failed request.
        try (ServerSocket dead = offline()) {
            enterPin(pin, "1111");
            waitFor(() -> !again.loader.isShowing());
        }
        final MainActivity host = (MainActivity) again.getActivity();
        // The failed send leaves the detail in the frame.
        assertSame(again, frame(host));
        again.ivSideMenu.performClick();
        waitFor(() -> frame(host) instanceof CouponsList);
    }
}
