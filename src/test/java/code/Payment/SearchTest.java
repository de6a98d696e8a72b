/*
 * Drives the search screens for history, customers, merchants and coupons, both inside
 * MainActivity's frame and as the standalone SearchActivity and Search screens.
 * MainActivity.status decides which screen startMain opens. The helpers find the current fragment
 * after idling the main looper, submit a query through its SearchView, and poll until the list
 * holds an exact row count. Every test begins with the merchant session written by loginMerchant.
 */
package code.Payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import code.AppTestCase;
import code.Coupons.CouponDetail;
import code.Coupons.CouponsList;
import code.Customer.CustomerDetail;
import code.Merchant.MerchantDetailFragment;
import code.Merchant.MerchantListDetail;
import code.common.Preferences;
import code.main.MainActivity;
import code.main.Search;

public class SearchTest extends AppTestCase {

    /**
     * The MainActivity that current, tap, search and back work on; each startMain call in a test
     * replaces it.
     */
    private MainActivity activity;

    /**
     * Runs before each test, so every test starts logged in as merchant 50000001 with a payable
     * balance of 5000.
     */
    @Before
    public void loginMerchant() {
        Preferences pref = new Preferences(RuntimeEnvironment.getApplication());
        pref.set("merchant_id", "m-1");
        pref.set("merchant_teldebex", "50000001");
        pref.set("uuid", "m-1");
        pref.set("payable_value", "5000");
        pref.commit();
    }

    private Fragment current() {
        // Runs pending fragment transactions so findFragmentById sees the fragment the last click
        // put in the frame.
        shadowOf(activity.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private void tap(int id) {
        current().getView().findViewById(id).performClick();
    }

    /** Submits the query on the search screen in the frame and waits for that many rows. */
    private ListView search(String query, final int rows) throws Exception {
        ((SearchView) current().getView().findViewById(R.id.search)).setQuery(query, true);
        // The list is looked up again after the query, on whatever screen the frame now holds.
        return rows(current().getView(), rows);
    }

    private ListView rows(View screen, final int rows) throws Exception {
        final ListView list = screen.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    /** After rows show, a search that matches nothing leaves the screen's list showing no row. */
    private void noMatch(View screen) throws Exception {
        final ListView list = screen.findViewById(R.id.listview);
        // Waits for rows to be laid out first, so the later count of 0 shows the search emptied
        // the list rather than the list not yet drawn.
        waitFor(() -> list.getChildCount() > 0);
        ((SearchView) screen.findViewById(R.id.search)).setQuery("no such row", true);
        waitFor(() -> list.getChildCount() == 0);
    }

    private static void pullToRefresh(View layout) throws Exception {
        // Reaches the private listener by reflection to fire a refresh without a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A tall screen: lists page only with more than 3 rows in view. */
    @Test
    @Config(qualifiers = "h800dp")
    public void searchesHistoryCustomersMerchantsAndCoupons() throws Exception {
        activity = startMain();
        activity.findViewById(R.id.ivWallet).performClick();
        tap(R.id.rlHistory);
        PaymentHistory history = Robolectric.buildActivity(PaymentHistory.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The search tap on the history screen leads the next startMain to the history search in
        // the frame, where "Cashback" matches one row.
        history.findViewById(R.id.rlSearch).performClick();
        activity = startMain();
        search("Cashback", 1);

        activity.findViewById(R.id.rlmanageCustomer).performClick();
        tap(R.id.rlSearch);
        SearchFragment customers = (SearchFragment) current();
        // The first page holds 10 customers; selecting the last one loads one more. The unchanged
        // first customer shows the page was appended, not replaced.
        search("98100000", 10).setSelection(9);
        String first = customers.customerList.get(0).get("customer_oxdisno");
        rows(customers.getView(), 11);
        assertEquals(first, customers.customerList.get(0).get("customer_oxdisno"));
        // "Jain" matches one customer. The click's started intent stays queued while noMatch runs,
        // so it can still be read afterwards.
        search("Jain", 1).performItemClick(null, 0, 0);
        noMatch(current().getView());
        Intent customer = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerDetail.class.getName(), customer.getComponent().getClassName());
        assertEquals("70000011", customer.getStringExtra("customer_teldebex_no"));

        // Status 3 makes startMain open the merchant side, whose search lists merchants.
        MainActivity.status = 3;
        activity = startMain();
        tap(R.id.rlSearch);
        search("Spice", 1).performItemClick(null, 0, 0);
        noMatch(current().getView());
        Intent merchant = shadowOf(activity).getNextStartedActivity();
        assertEquals(MerchantListDetail.class.getName(), merchant.getComponent().getClassName());
        assertEquals("50000003", merchant.getStringExtra("teldebex_no"));
        // Back on the merchant search returns to MerchantDetailFragment.
        back();
        assertTrue(current() instanceof MerchantDetailFragment);

        // Status 12 opens the coupon side. "Dinner" is searched twice so the click happens on a
        // freshly filled list after noMatch emptied it.
        MainActivity.status = 12;
        activity = startMain();
        tap(R.id.rlSearch);
        search("Dinner", 1);
        noMatch(current().getView());
        search("Dinner", 1).performItemClick(null, 0, 0);
        assertTrue(current() instanceof CouponDetail);
        assertEquals("Dinner for two", current().getArguments().getString("name"));
        activity = startMain();
        tap(R.id.rlSearch);
        // Back from the coupon search, which was opened on a fresh activity, returns to
        // CouponsList.
        back();
        assertTrue(current() instanceof CouponsList);
    }

    /** The device's back key on the search screen in the frame. */
    private void back() {
        // Sends only the key-down event; the screen is expected to act on that alone.
        current().getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** A tall screen: lists page only with more than 3 rows in view. */
    @Test
    @Config(qualifiers = "h800dp")
    public void searchActivityListsHistoryOrCustomersAndSearchOpensDetail() throws Exception {
        // The "status" extra picks the list: "1" shows the merchant's history (2 rows), and "2"
        // shows customers paged by 10.
        SearchActivity byHistory = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("status", "1")).setup().get();
        rows(byHistory.getWindow().getDecorView(), 2);
        noMatch(byHistory.getWindow().getDecorView());

        SearchActivity byCustomer = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("status", "2")).setup().get();
        View screen = byCustomer.getWindow().getDecorView();
        ListView list = rows(screen, 10);
        list.performItemClick(null, 0, 0);
        Intent customer = shadowOf(byCustomer).getNextStartedActivity();
        assertEquals(CustomerDetail.class.getName(), customer.getComponent().getClassName());
        String first = byCustomer.customerList.get(0).get("customer_oxdisno");
        list.setSelection(9);
        rows(screen, 11);
        assertEquals(first, byCustomer.customerList.get(0).get("customer_oxdisno"));
        // A refresh reloads from the first page, dropping the count from 11 back to 10.
        pullToRefresh(screen.findViewById(R.id.simpleSwipeRefreshLayout));
        rows(screen, 10);
        noMatch(screen);

        // btnSearch on the Search screen starts CustomerDetail, and the detail built from that
        // intent shows an empty name.
        Search searchScreen = Robolectric.buildActivity(Search.class).setup().get();
        searchScreen.findViewById(R.id.btnSearch).performClick();
        Intent detail = shadowOf(searchScreen).getNextStartedActivity();
        CustomerDetail shown = Robolectric.buildActivity(CustomerDetail.class, detail).setup().get();
        assertEquals("", ((TextView) shown.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void historySearchShowsNoMatchAndClosesLoaderWithoutConnection() throws Exception {
        // Status 11 opens the history search directly in the frame.
        MainActivity.status = 11;
        activity = startMain();
        search("Cashback", 1);
        final SearchFragment screen = (SearchFragment) current();
        noMatch(screen.getView());
        waitFor(() -> screen.tvNotFound.getVisibility() == View.VISIBLE);

        // With the backend stopped, the query still shows the loader at once, and the test
        // requires the loader to close after the request fails.
        backend.stop();
        screen.editsearch.setQuery("Cashback", true);
        assertTrue(screen.loader.isShowing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !screen.loader.isShowing();
            }
        });
    }
}
