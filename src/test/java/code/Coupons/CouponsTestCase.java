package code.Coupons;

import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import code.AppTestCase;
import code.common.Preferences;
import code.main.MainActivity;

/** Shared steps of the coupon tests: sessions set as the logins set them, the coupon list, stand-in calls. */
public abstract class CouponsTestCase extends AppTestCase {

    protected void session(String... kv) {
        Preferences pref = new Preferences(RuntimeEnvironment.getApplication());
        for (int i = 0; i < kv.length; i += 2) {
            pref.set(kv[i], kv[i + 1]);
        }
        pref.commit();
    }

    protected String pref(String key) {
        return new Preferences(RuntimeEnvironment.getApplication()).get(key);
    }

    protected void customer(String no, String balance, String pin) {
        session("customer_id", "c-" + no, "uuid", "c-" + no, "customer_teldebex_login", no,
                "payable_value", balance, "pin", pin);
    }

    /** MainActivity opened on CouponsList (as Coupon_Filter opens it) with the stored filter, once its first page is in. */
    protected CouponsList openList() throws Exception {
        MainActivity.status = 12;
        final MainActivity main = startMain();
        return loaded(main);
    }

    protected CouponsList loaded(final MainActivity main) throws Exception {
        waitFor(() -> frame(main) instanceof CouponsList && ((CouponsList) frame(main)).lv.getAdapter() != null
                && !((CouponsList) frame(main)).loader.isShowing());
        return (CouponsList) frame(main);
    }

    protected HashMap<String, String> row(CouponsList list, String id) {
        for (HashMap<String, String> c : list.coupons) {
            if (c.get("id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    protected void tapRow(CouponsList list, String id) {
        ListView lv = list.lv;
        int pos = list.coupons.indexOf(row(list, id));
        View v = lv.getAdapter().getView(pos, null, lv);
        lv.performItemClick(v, pos, 0);
    }

    /**
     * Stops the stand-in and holds its port with a socket that drops every connection, so calls
     * fail with no reply (and no other checkout's stand-in takes the port meanwhile).
     */
    protected ServerSocket offline() throws Exception {
        backend.stop();
        final ServerSocket dead = new ServerSocket(8089, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                while (true) {
                    dead.accept().close();
                }
            } catch (IOException e) {
                // closed by the test
            }
        }).start();
        return dead;
    }

}
