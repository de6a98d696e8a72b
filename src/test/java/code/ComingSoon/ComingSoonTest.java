package code.ComingSoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import code.AppTestCase;
import code.main.MainActivity;

public class ComingSoonTest extends AppTestCase {

    /** Scrolling to the bottom asks for the next page, kept below the rows shown, until the stand-in has no more. */
    @Test
    public void comingSoonPagesThroughAssociates() throws Exception {
        MainActivity activity = startMain();
        activity.findViewById(R.id.rrComingSoon).performClick();
        // This runs the queued fragment transaction, so the frame holds the new screen before its
        // ListView is looked up.
        shadowOf(activity.getMainLooper()).idle();
        final ListView list = activity.getSupportFragmentManager().findFragmentById(R.id.frame)
                .getView().findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 10;
            }
        });
        assertEquals("Green Basket", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tvName)).getText().toString());
        // Row 9 is the last of the first 10; reaching it asks for the next page, which brings the
        // count to 14.
        list.setSelection(9);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 14;
            }
        });
        // The next page is added below: the list stays where it was scrolled.
        shadowOf(activity.getMainLooper()).idle();
        // A first visible position above 0 shows the list was not reset to the top when the rows
        // were appended.
        assertTrue(list.getFirstVisiblePosition() > 0);
        list.setSelection(13);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "No more associates".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The request that ends in the toast adds no rows, so 14 remain.
        assertEquals(14, list.getAdapter().getCount());
    }
}
