/*
 * Checks MainActivity as guest, customer and merchant. The static login helper writes an id and a
 * number into Preferences before startMain, so each start reads its session from there; frame runs
 * the main looper before reading the fragment in R.id.frame. The tests cover which drawer rows and
 * tiles each role sees, that every drawer row swaps in the right fragment, that header items fit
 * the screen, and the double back press that exits. They also cover a logout accepted or refused
 * by the server, and that both badge receivers are registered on resume and removed on pause.
 */
package code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import code.AppTestCase;
import code.ComingSoon.ComingSoon;
import code.Customer.CustomerLogin;
import code.Customer.Customer_list;
import code.Enquiry.Enquiry;
import code.Filter.Coupon_List_Fragment;
import code.Merchant.MerchantListFragment;
import code.MerchantLogin.MerchantLogin;
import code.MerchantLogin.Profile;
import code.Payment.WalletFragment;
import code.common.Preferences;

/** The start and the logout, from MainActivity. */
public class MainActivityTest extends AppTestCase {

    /**
     * Stores a session as a logged-in user would have one: the id key gets "u" plus the number
     * (70000001 gives u70000001) and the number key gets the number itself.
     */
    public static void login(String idKey, String noKey, String no) {
        Preferences p = new Preferences(RuntimeEnvironment.getApplication());
        p.set(idKey, "u" + no);
        p.set(noKey, no);
        p.commit();
    }

    /**
     * Idles the main looper first so that posted fragment transactions and callbacks have run;
     * otherwise the frame could still hold the previous fragment.
     */
    public static Fragment frame(MainActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Gives the visibility constant (VISIBLE, INVISIBLE or GONE) of the view with that id; an id
     * not in the layout makes findViewById return null and this throws NullPointerException.
     */
    static int shown(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void startAsMerchantShowsBadgeBannersAndOpensEachDrawerScreen() throws Exception {
        login("merchant_id", "merchant_teldebex", "50000001");
        // The badge count is kept under "count" in this preferences file; it is written before
        // startMain so that the start shows 4.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyUniquePreferenceFile", 0).edit().putInt("count", 4).commit();
        MainActivity a = startMain();
        final LinearLayout dots = a.findViewById(R.id.layoutDots);
        // The dots are added once the banners load, so the test waits for three.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dots.getChildCount() == 3;
            }
        });
        assertEquals("4", ((TextView) a.findViewById(R.id.tv_notify)).getText().toString());
        assertEquals(View.GONE, shown(a, R.id.rlCustomerLogin));
        assertEquals(View.VISIBLE, shown(a, R.id.rlMerchantProfile));
        assertEquals(View.VISIBLE, shown(a, R.id.rlLogout));
        assertEquals(View.VISIBLE, shown(a, R.id.ivWallet));

        // rows and screens are parallel arrays: clicking rows[i] must put exactly screens[i] in
        // the frame. The comparison uses getClass, so a subclass would fail.
        int[] rows = {R.id.rrMerchantList, R.id.rrCoupons, R.id.rrComingSoon, R.id.rlCustomerLogin, R.id.rrMerchantLogin,
                R.id.rlMerchantProfile, R.id.rlmanageCustomer, R.id.rlEnquiry, R.id.rlAbout, R.id.rrContact,
                R.id.rlNotification, R.id.ivWallet, R.id.rlHome};
        Class<?>[] screens = {MerchantListFragment.class, Coupon_List_Fragment.class, ComingSoon.class, CustomerLogin.class,
                MerchantLogin.class, Profile.class, Customer_list.class, Enquiry.class, AboutUs.class, ContactUs.class,
                Notification.class, WalletFragment.class, Home.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i], frame(a).getClass());
        }

        // The first back press only warns with a toast; the second finishes the activity and, as
        // ShadowProcess records, kills the app's own process.
        a.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clears the recorded kill so that it is not seen by a later check.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void guestAndCustomerSeeTheirRowsAndTiles() throws Exception {
        // No session was stored, so this start is a guest's.
        MainActivity guest = startMain();
        frame(guest);
        assertEquals(View.GONE, shown(guest, R.id.rlLogout));
        assertEquals(View.GONE, shown(guest, R.id.rlNotification));
        assertEquals(View.GONE, shown(guest, R.id.rlmanageCustomer));
        assertEquals(View.VISIBLE, shown(guest, R.id.llCustomerLogin));
        assertEquals(View.GONE, shown(guest, R.id.llMerchantProfile));

        // A second MainActivity is started after the customer session is stored; the guest one is
        // left as it was.
        login("customer_id", "customer_teldebex_login", "70000001");
        MainActivity customer = startMain();
        frame(customer);
        assertEquals(View.VISIBLE, shown(customer, R.id.rlCustomerProfile));
        assertEquals(View.GONE, shown(customer, R.id.rrMerchantLogin));
        assertEquals(View.VISIBLE, shown(customer, R.id.llManageCustomer));
        assertEquals("Customer Profile", ((TextView) customer.findViewById(R.id.tvProfile)).getText().toString());
    }

    /** Every shown item of the header, and the badge inside Alerts, has width and ends within the screen. */
    private static void headerFits(MainActivity a) {
        // The header is taken to be the side-menu icon's parent; its children are checked, plus
        // the badge, which sits inside Alerts and not directly in the header.
        ViewGroup header = (ViewGroup) a.findViewById(R.id.ivSideMenu).getParent();
        List<View> items = new ArrayList<>();
        for (int i = 0; i < header.getChildCount(); i++) {
            items.add(header.getChildAt(i));
        }
        items.add(a.findViewById(R.id.tv_notify));
        int[] at = new int[2];
        for (View item : items) {
            // Hidden items are skipped: isShown is false for a GONE view or one inside a hidden
            // parent, so each role is checked only on what it sees.
            if (item.isShown()) {
                item.getLocationOnScreen(at);
                // The item's screen x plus its width is compared with the header's width, which
                // takes the header to start at the screen's left edge; for example, with a header
                // 1080 wide, an item at x 1000 of width 100 ends at 1100 and fails.
                assertTrue(item.getWidth() > 0 && at[0] + item.getWidth() <= header.getWidth());
            }
        }
    }

    @Test
    public void headerFitsTheScreenForGuestAndMemberWhoseWalletOpens() throws Exception {
        MainActivity guest = startMain();
        frame(guest);
        headerFits(guest);

        login("customer_id", "customer_teldebex_login", "70000001");
        MainActivity customer = startMain();
        frame(customer);
        headerFits(customer);
        customer.findViewById(R.id.ivWallet).performClick();
        assertEquals(WalletFragment.class, frame(customer).getClass());
    }

    @Test
    public void logoutClearsSessionAndShowsHomeAsGuest() throws Exception {
        login("customer_id", "customer_teldebex_login", "70000001");
        final MainActivity a = startMain();
        // The logout row opens a confirmation dialog; No must just dismiss it and leave the
        // session.
        a.findViewById(R.id.rlLogout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvNo).performClick();
        assertFalse(dialog.isShowing());

        a.findViewById(R.id.rlLogout).performClick();
        // Yes sends the logout, and its reply comes back later on the main thread, so the test
        // waits until an activity has been started.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
        Preferences p = new Preferences(a);
        assertEquals("", p.get("customer_id"));
        assertEquals("", p.get("customer_teldebex_login"));
        Intent next = shadowOf(a).getNextStartedActivity();
        // The started intent is built into a new MainActivity to check that it comes up as a guest
        // with Home in the frame.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(Home.class, frame(home).getClass());
        assertEquals(View.GONE, shown(home, R.id.rlLogout));
        assertEquals(View.VISIBLE, shown(home, R.id.rlCustomerLogin));
    }

    @Test
    public void refusedLogoutKeepsSession() throws Exception {
        // The test expects this number to be refused with "Invalid user", so the session must
        // survive.
        login("customer_id", "customer_teldebex_login", "79999999");
        final MainActivity a = startMain();
        a.findViewById(R.id.rlLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Invalid user".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("u79999999", new Preferences(a).get("customer_id"));
        // getNextStartedActivity gives null when nothing was started: a refused logout stays on
        // this screen.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    /**
     * The "dashboard" broadcast shows the stored count on the badge. Both receivers are registered
     * once while the screen is in front and let go while it is paused.
     */
    @Test
    public void badgeFollowsTheDashboardBroadcastAndReceiversFollowPauseAndResume() throws Exception {
        // setup() brings the activity up to resumed; the controller is kept so that it can be
        // paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        a.getSharedPreferences("MyUniquePreferenceFile", 0).edit().putInt("count", 3).commit();
        // updateMyActivity is static and takes the activity and a message; the badge is then
        // expected to show the stored 3, not anything from the message.
        MainActivity.updateMyActivity(a, "PC 100 received");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", ((TextView) a.findViewById(R.id.tv_notify)).getText().toString());
        Intent dashboard = new Intent("dashboard");
        // Exactly one app-level receiver must match the "dashboard" action; two would mean a
        // duplicate registration.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(dashboard).size());
        // LocalBroadcastManager keeps its receivers in the private map mReceivers, read here by
        // reflection; the same map object is checked again after pause and resume.
        Map<?, ?> local = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(a), "mReceivers");
        assertTrue(local.containsKey(a.mRegistrationBroadcastReceiver));

        controller.pause();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(dashboard).size());
        assertFalse(local.containsKey(a.mRegistrationBroadcastReceiver));
        controller.resume();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(dashboard).size());
        assertTrue(local.containsKey(a.mRegistrationBroadcastReceiver));
    }
}
