/*
 * Drives the merchant's customer list from the home screen. The first page loads, scrolling to its
 * last row loads the next one, a refresh goes back to the first page only, a row's image opens a
 * photo dialog, a row tap starts CustomerDetail, and a refresh with the backend stopped empties
 * the list. Each load ends at its own time, so every step waits on the adapter count before
 * reading tvTotal.
 */
package code.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.Callable;

import code.AppTestCase;
import code.common.Preferences;
import code.main.MainActivity;

/** A phone tall enough for more than three rows: the list pages only then. */
@Config(qualifiers = "h800dp")
public class CustomerListTest extends AppTestCase {

    /**
     * Waits for an exact count, so a list that runs past rows never matches.
     */
    private void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /**
     * Merchant 50000001 referred 11 customers: two pages, the total adds up the pages. Dates show
     * the month in the device's language, here French. A refresh that gets no reply leaves the list
     * empty.
     */
    @Test
    public void merchantManagesHisCustomers() throws Exception {
        Locale.setDefault(Locale.FRENCH);
        Preferences pref = new Preferences(RuntimeEnvironment.getApplication());
        pref.set("merchant_id", "m-1");
        pref.set("merchant_teldebex", "50000001");
        pref.commit();
        MainActivity activity = startMain();
        activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView()
                .findViewById(R.id.llManageCustomer).performClick();
        // Runs the pending main-looper tasks so the fragment swap from the click is done before
        // the frame is read again.
        shadowOf(activity.getMainLooper()).idle();
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        ListView list = screen.findViewById(R.id.listview);
        TextView total = screen.findViewById(R.id.tvTotal);
        // The first page holds 10 of the 11 customers.
        waitForRows(list, 10);
        assertEquals("Total Customer: 10", total.getText().toString());
        Customer_list customerList = (Customer_list) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertEquals(olderDate(customerList.customerList.get(0).get("add_date")),
                ((TextView) list.getChildAt(0).findViewById(R.id.tvAdddate)).getText().toString());

        // Selecting index 9, the last row of the first page, loads the second page: 10 + 1 = 11
        // rows and the same total.
        list.setSelection(9);
        waitForRows(list, 11);
        assertEquals("Total Customer: 11", total.getText().toString());

        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called directly, in place of a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.simpleSwipeRefreshLayout))).onRefresh();
        // A refresh reloads only the first page, so the count and the total fall back to 10.
        waitForRows(list, 10);
        assertEquals("Total Customer: 10", total.getText().toString());

        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.image).performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        assertNotNull(photo.findViewById(R.id.imgDisplay));
        photo.dismiss();

        // The click starts CustomerDetail through an intent, which is then built as a real
        // activity so its fields can be read; the expected values belong to the customer at
        // position 1.
        list.performItemClick(row, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        CustomerDetail screen2 = Robolectric.buildActivity(CustomerDetail.class, detail).setup().get();
        assertEquals("Nikhil Jain", ((TextView) screen2.findViewById(R.id.tvName)).getText().toString());
        assertEquals("70000011", ((TextView) screen2.findViewById(R.id.tvTeldebexNo)).getText().toString());
        assertEquals("Pankaj Jain", ((TextView) screen2.findViewById(R.id.tvGuardian)).getText().toString());
        assertEquals("9810000011", ((TextView) screen2.findViewById(R.id.tvMobile)).getText().toString());

        // With the backend stopped the refresh gets no reply, and the list is left with no child
        // views.
        backend.stop();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.simpleSwipeRefreshLayout))).onRefresh();
        waitFor(() -> list.getChildCount() == 0);
    }
}
