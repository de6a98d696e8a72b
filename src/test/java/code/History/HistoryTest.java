/*
 * The history list and its detail screen, each built directly with Robolectric: six rows, a row
 * click starts a HistoryDetail intent that resolves, and the detail's wallet icon goes back to
 * MainActivity with status set to 1.
 */
package code.History;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import code.AppTestCase;
import code.main.MainActivity;

public class HistoryTest extends AppTestCase {

    @Test
    public void historyRowOpensItsDetailAndWalletGoesToMain() {
        History history = Robolectric.buildActivity(History.class).setup().get();
        ListView lv = history.findViewById(R.id.listview);
        assertEquals(6, lv.getAdapter().getCount());
        // The row view built from the adapter is clicked itself, so the row's own click listener
        // starts the detail.
        lv.getAdapter().getView(1, null, lv).performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertNotNull(detail.resolveActivity(history.getPackageManager()));

        HistoryDetail historyDetail = Robolectric.buildActivity(HistoryDetail.class, detail).setup().get();
        TextView store = historyDetail.findViewById(R.id.tvStoreName);
        assertEquals("Lumen Lighting House", store.getText().toString());
        historyDetail.findViewById(R.id.ivWallet).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(historyDetail).getNextStartedActivity().getComponent().getClassName());
        // status is static, so the value set by the wallet tap can be read straight from the
        // class.
        assertEquals(1, MainActivity.status);
    }
}
