package code.Redeem;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.teldebex.megainfomatix.R;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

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

    protected Fragment frame(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    protected void text(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /** Asks the stand-in directly, to check what a screen left there. */
    protected JSONObject api(String endpoint, JSONObject body) throws Exception {
        RequestBody json = RequestBody.create(MediaType.get("application/json"), new JSONObject().put("oxdisplus", body).toString());
        Request request = new Request.Builder().url("http://127.0.0.1:8089/api/" + endpoint).post(json).build();
        return new JSONObject(AndroidNetworking.client().newCall(request).execute().body().string()).getJSONObject("oxdisplus");
    }

    protected void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
