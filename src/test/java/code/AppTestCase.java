package code;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.teldebex.megainfomatix.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import code.main.MainActivity;
import stubs.server.Backend;

/**
 * Runs each test against a fresh backend stand-in on the port of the base URL setting, with the
 * app's static start state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Backend backend;
    private final Locale locale = Locale.getDefault();

    @Before
    public void startBackend() throws Exception {
        // Another checkout's tests may hold the port for a moment: wait for it.
        for (int tries = 0; backend == null; tries++) {
            try {
                backend = Backend.start(8089);
            } catch (IllegalStateException e) {
                if (tries > 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        MainActivity.status = 0;
        AndroidNetworking.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopBackend() {
        backend.stop();
        Locale.setDefault(locale);
    }

    /**
     * What a list row shows for a date older than two days, "May 28, 2024 at 16:00", with the
     * month's first three letters in the default locale.
     */
    protected static String olderDate(String seconds) {
        Date date = new Date(Long.parseLong(seconds) * 1000);
        return new SimpleDateFormat("MMMM").format(date).substring(0, 3)
                + new SimpleDateFormat(" dd, yyyy 'at' HH:mm").format(date);
    }

    protected MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The screen in MainActivity's fragment frame. */
    protected static Fragment frame(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    protected void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Calls the stand-in directly, to set up data or read what no screen shows. */
    protected static JSONObject api(String endpoint, String... kv) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            body.put(kv[i], kv[i + 1]);
        }
        String json = new JSONObject().put("oxdisplus", body).toString();
        Request request = new Request.Builder().url("http://127.0.0.1:8089/api/" + endpoint)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("oxdisplus");
    }

    protected static String balance(String no) throws Exception {
        return api("GetPersonDetail", "oxdisno", no).getJSONArray("Details").getJSONObject(0).getString("payable_value");
    }
}
