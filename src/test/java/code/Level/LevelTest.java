/*
 * Walks from the wallet to the level list and on to one level's members. A customer session is
 * stored before MainActivity starts; the wallet icon swaps in WalletFragment, its level row starts
 * Level with twelve rows, and an item click starts LevelDetail with seven members. Each started
 * intent is checked to resolve and is then built as a real activity.
 */
package code.Level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import code.AppTestCase;
import code.Payment.WalletFragment;
import code.common.Preferences;
import code.main.MainActivity;

public class LevelTest extends AppTestCase {

    @Test
    public void walletLevelRowOpensLevelsAndARowOpensLevelDetail() throws Exception {
        Preferences pref = new Preferences(RuntimeEnvironment.getApplication());
        pref.set("customer_id", "c1");
        pref.set("customer_teldebex_login", "70000001");
        pref.commit();
        final MainActivity main = startMain();
        main.findViewById(R.id.ivWallet).performClick();
        // Waits until WalletFragment has created its view, because rlLevel is looked up after
        // that.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame);
                return f instanceof WalletFragment && f.getView() != null;
            }
        });
        main.findViewById(R.id.rlLevel).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Level.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.resolveActivity(main.getPackageManager()));

        Level level = Robolectric.buildActivity(Level.class, intent).setup().get();
        ListView lv = level.findViewById(R.id.listview);
        assertEquals(12, lv.getAdapter().getCount());
        // The last row, index 11, shows 100 points.
        TextView points = lv.getAdapter().getView(11, null, lv).findViewById(R.id.tvPoints);
        assertEquals("100", points.getText().toString());

        // The click on the third level, position 2, starts LevelDetail.
        lv.performItemClick(null, 2, 2);
        Intent detail = shadowOf(level).getNextStartedActivity();
        assertEquals(LevelDetail.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.resolveActivity(level.getPackageManager()));
        LevelDetail levelDetail = Robolectric.buildActivity(LevelDetail.class, detail).setup().get();
        ListView members = levelDetail.findViewById(R.id.listview);
        assertEquals(7, members.getAdapter().getCount());
        TextView name = members.getAdapter().getView(1, null, members).findViewById(R.id.tvMember);
        assertEquals("Jordan Lee", name.getText().toString());
    }
}
