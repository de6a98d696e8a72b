/*
 * Drives the notification list opened from the drawer row. openList stores a customer session and
 * a badge count of 5, starts MainActivity, taps the row and runs the fragment transaction;
 * waitRows polls until the list adapter holds an exact row count. The main test follows the
 * loader, a first page of ten rows, paging to thirteen when the last row is selected, and
 * pull-to-refresh back to ten. It also checks the badge reset to 0 and a tap that opens the
 * merchant list. The other test checks that an empty reply leaves the badge at 5.
 */
package code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.concurrent.Callable;

import code.AppTestCase;
import code.Merchant.MerchantListFragment;
import code.common.CustomLoader;

/** The notification list from the drawer. */
public class NotificationTest extends AppTestCase {

    private MainActivity openList(String no) throws Exception {
        MainActivityTest.login("customer_id", "customer_teldebex_login", no);
        RuntimeEnvironment.getApplication().getSharedPreferences("MyUniquePreferenceFile", 0).edit().putInt("count", 5).commit();
        MainActivity a = startMain();
        a.findViewById(R.id.rlNotification).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        return a;
    }

    /**
     * The count must match exactly, so a page added twice would never satisfy the wait.
     */
    private void waitRows(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /**
     * Dates show the month in the device's language, here French. The next page goes below the rows
     * shown.
     */
    @Test
    public void listPagesRefreshesResetsBadgeAndTapOpensByType() throws Exception {
        Locale.setDefault(Locale.FRENCH);
        MainActivity a = openList("70000001");
        Notification screen = (Notification) a.getSupportFragmentManager().findFragmentById(R.id.frame);
        // loader is a private field read by reflection; it must be showing right after the row is
        // tapped, before the first page arrives.
        CustomLoader loader = ReflectionHelpers.getField(screen, "loader");
        assertTrue(loader.isShowing());
        final ListView list = a.findViewById(R.id.listview);
        waitRows(list, 10);
        assertEquals(false, loader.isShowing());
        assertEquals("0", ((TextView) a.findViewById(R.id.tv_notify)).getText().toString());
        // The reset must reach the preferences too, not only the badge text; the default of -1
        // tells a missing key apart from 0.
        assertEquals(0, a.getSharedPreferences("MyUniquePreferenceFile", 0).getInt("count", -1));
        assertEquals(olderDate(screen.notificationList.get(0).get("add_date")),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvDate)).getText().toString());

        // Selecting the tenth row (index 9, the last) is expected to fetch the next page; three
        // more rows give 13.
        list.setSelection(9);
        MainActivityTest.frame(a);
        waitRows(list, 13);
        shadowOf(a.getMainLooper()).idle();
        // After the page is appended, the list must not jump back to the top: the first visible
        // row stays past 0.
        assertTrue(list.getFirstVisiblePosition() > 0);

        // The refresh listener is read from SwipeRefreshLayout's private mListener and called
        // directly, as a pull would call it; the list must drop back to the first ten rows.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(a.findViewById(R.id.simpleSwipeRefreshLayout), "mListener");
        refresh.onRefresh();
        waitRows(list, 10);

        list.getAdapter().getView(0, null, list).performClick();
        // Tapping the first row is expected to set status to 8 and start a MainActivity that shows
        // MerchantListFragment.
        assertEquals(8, MainActivity.status);
        Intent next = shadowOf(a).getNextStartedActivity();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(MerchantListFragment.class, MainActivityTest.frame(opened).getClass());
    }

    @Test
    public void emptyListKeepsBadge() throws Exception {
        // 70000013 is a customer whose notification list comes back empty.
        MainActivity a = openList("70000013");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "No notifications found".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("5", ((TextView) a.findViewById(R.id.tv_notify)).getText().toString());
    }
}
