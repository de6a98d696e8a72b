/*
 * Checks that a fresh MainActivity fills the banner pager with three pages and stores two entries
 * in DatabaseController's city data, waiting for both because they load after start.
 */
package code.main;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.teldebex.megainfomatix.R;

import org.junit.Test;

import java.util.concurrent.Callable;

import code.AppTestCase;
import code.Database.DatabaseController;

public class StartTest extends AppTestCase {

    @Test
    public void startShowsBannersAndCachesStates() throws Exception {
        MainActivity activity = startMain();
        final ViewPager pager = activity.findViewById(R.id.pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && DatabaseController.getCityData().size() > 0;
            }
        });
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, DatabaseController.getCityData().size());
    }
}
