package code.Redeem;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.teldebex.megainfomatix.R;

import org.robolectric.Robolectric;

import code.AppTestCase;
import code.main.MainActivity;

/** Logs in through the real login screen of the drawer and opens the MainActivity it starts. */
public abstract class LoginCase extends AppTestCase {

    protected MainActivity login(boolean merchant, String no, String password) throws Exception {
        return login(startMain(), merchant, no, password);
    }

    protected MainActivity login(final MainActivity start, boolean merchant, String no, String password) throws Exception {
        start.findViewById(merchant ? R.id.rrMerchantLogin : R.id.rlCustomerLogin).performClick();
        View form = shown(start);
        ((EditText) form.findViewById(R.id.etTeldebexNo)).setText(no);
        ((EditText) form.findViewById(R.id.etPassword)).setText(password);
        form.findViewById(R.id.rlLogin).performClick();
        return next(start);
    }

    /** The MainActivity that this one started (after a login or a logout). */
    protected MainActivity next(final MainActivity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The view of the fragment now in R.id.frame, after the pending transaction has run. */
    protected View shown(MainActivity activity) throws Exception {
        waitFor(() -> true);
        return frame(activity).getView();
    }

    protected void text(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

}
