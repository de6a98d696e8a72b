/*
 * Runs the payment history screen end to end against the backend. It seeds nine payments to a
 * customer and opens history from the wallet. It then loads a second page, pull-refreshes,
 * searches, and finally checks the payer's own view of the same payments. The rows helper polls
 * until the loader is closed and the adapter holds an exact count, and every step waits on it
 * before the next action.
 */
package code.Payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import code.common.Preferences;
import code.main.MainActivity;

public class PaymentHistoryTest extends PayTestCase {

    /**
     * A tall screen: the list asks for the next page only while it shows more than 3 rows. Dates
     * show the month in the device's language, here French.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void historyPagesRefreshesSearchesAndShowsBothSides() throws Exception {
        // Sets the default locale before the screen formats any date, so the date assertion
        // compares French month names.
        Locale.setDefault(Locale.FRENCH);
        // Adds nine payments on top of what the backend already holds for this receiver: the first
        // page shows 10 rows, and the second page brings the total to 12, the oldest being "Wallet
        // top-up".
        for (int i = 1; i <= 9; i++) {
            api("PayAccept", "sender_id", "70000003", "receiver_id", "70000001", "amount", "5", "remark", "Gift " + i);
        }
        login("70000001", false, "1");
        MainActivity main = startMain();
        final PaymentHistory history = start(PaymentHistory.class, tap(main, openWallet(main).rlHistory));
        rows(history, 10);
        // Selecting the last row of the first page brings it into view, which asks for the next
        // page; idleFor lets the delayed load run.
        history.lv.setSelection(9);
        shadowOf(history.getMainLooper()).idleFor(Duration.ofMillis(100));
        rows(history, 12);
        assertEquals("Wallet top-up", history.history.get(11).get("remark"));
        assertEquals(olderDate(history.history.get(11).get("add_date")), ((TextView) history.lv.getAdapter()
                .getView(11, null, history.lv).findViewById(R.id.tvTimeago)).getText().toString());

        // A payment sent after the list loaded, so only a refresh can show it at the top.
        api("PayAccept", "sender_id", "50000001", "receiver_id", "70000001", "amount", "7", "remark", "Late");
        final String balance = balance("70000001");
        // Reaches the private listener by reflection to fire a refresh without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(history.swipeRefreshLayout)).onRefresh();
        // A refresh reloads from the first page, so the count drops back from 12 to 10.
        rows(history, 10);
        // The refresh's balance reply closes the same loader: wait for it before searching.
        waitFor(() -> balance.equals(new Preferences(history).get("payable_value")));
        assertEquals("Late", history.history.get(0).get("remark"));
        // The same payments carry type "2" on the receiver's rows here and "1" on the payer's rows
        // checked below.
        assertEquals("2", history.history.get(0).get("type"));

        // Exactly one row matches "Groceries", and its receiver is merchant 50000001.
        history.editsearch.setQuery("Groceries", true);
        rows(history, 1);
        assertEquals("50000001", history.history.get(0).get("receiver_no"));
        history.editsearch.setQuery("nothing like this", true);
        rows(history, 0);
        // Lets the list lay out after the empty result, so a child count of 0 reflects the empty
        // adapter.
        shadowOf(history.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, history.lv.getChildCount());

        // Switches the session to the payer and reopens the wallet on the same MainActivity.
        login("70000003", false, "1");
        PaymentHistory payer = start(PaymentHistory.class, tap(main, openWallet(main).rlHistory));
        rows(payer, 10);
        assertEquals("Gift 9", payer.history.get(0).get("remark"));
        assertEquals("1", payer.history.get(0).get("type"));
        assertEquals("70000001", payer.history.get(0).get("receiver_no"));
    }

    /**
     * Requiring the loader to be closed as well as the exact count keeps the next action from
     * racing a reply that is still pending.
     */
    private void rows(final PaymentHistory history, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !history.loader.isShowing() && history.lv.getAdapter() != null && history.lv.getAdapter().getCount() == count;
            }
        });
    }
}
