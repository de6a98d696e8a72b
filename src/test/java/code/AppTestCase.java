package code;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.androidnetworking.AndroidNetworking;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import code.main.MainActivity;
import stubs.server.Backend;

/**
 * Runs each test against a fresh backend stand-in on the port of the base URL setting, with the
 * app's static start state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Backend backend;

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
}
