package code;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.teldebex.megainfomatix.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import code.main.MainActivity;

/**
 * Taps through the app's screens as a user would: tiles, forms, the login, started activities.
 */
public abstract class ScreenTestCase extends AppTestCase {

    protected void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Waits for the activity that the screen starts and hands back its intent. */
    protected Intent started(final Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Picks a spinner row as the drop-down does (one onItemSelected, from layout; Robolectric's
     * setSelection(int) calls the listener once more) and waits until the next spinner has more
     * than its placeholder.
     */
    protected void pick(Spinner spinner, int position, final Spinner next) throws Exception {
        spinner.setSelection(position, false);
        waitFor(() -> next == null || next.getAdapter() != null && next.getAdapter().getCount() > 1);
    }

    /** Logs in from Home's or the drawer's login row; gives the MainActivity that the login starts. */
    protected MainActivity login(int row, String number, String password) throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(row));
        type(main, R.id.etTeldebexNo, number);
        type(main, R.id.etPassword, password);
        tap(main.findViewById(R.id.rlLogin));
        return open(MainActivity.class, started(main));
    }
}
