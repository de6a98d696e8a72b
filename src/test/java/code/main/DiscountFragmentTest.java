/*
 * Puts DiscountFragment into MainActivity's frame and checks its two buttons: the send row starts
 * QrCodeScannerActivity, and the side-menu icon makes MainActivity show Home in the frame again.
 */
package code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.teldebex.megainfomatix.R;

import org.junit.Test;

import code.AppTestCase;
import code.Extra.QrCodeScannerActivity;

public class DiscountFragmentTest extends AppTestCase {

    @Test
    public void payOpensTheScannerAndBackShowsHome() {
        MainActivity main = startMain();
        DiscountFragment discount = new DiscountFragment();
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame, discount).commitNow();
        discount.getView().findViewById(R.id.rlSend).performClick();
        assertEquals(QrCodeScannerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        discount.getView().findViewById(R.id.ivSideMenu).performClick();
        // Runs any queued fragment transaction before the frame is inspected.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Home);
    }
}
