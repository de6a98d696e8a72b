/*
 * Tests push handling. Messages delivered to MyFirebaseMessagingService or GCMPushReceiverService
 * must post a tray notification on NotificationUtils.CHANNEL_ID whose number is a running count
 * kept in shared preferences. In the foreground a push also sets MainActivity.status and the
 * badge. A new registration token must reach MainActivity.regId and be stored with the next
 * login's session row. push builds a RemoteMessage from a bundle and hands it straight to a
 * freshly created service.
 */
package code.Push_Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.teldebex.megainfomatix.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import code.Redeem.LoginCase;
import code.main.MainActivity;
import code.main.MainActivityTest;

/** Data messages become tray notifications with the running count; the registration token reaches the login. */
public class PushTest extends LoginCase {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Only the type varies between pushes; the message, date and empty large icon are fixed.
     */
    private void push(String type) {
        Bundle data = new Bundle();
        data.putString("message", "PC 200 received");
        data.putString("type", type);
        data.putString("largeIcon", "");
        data.putString("add_date", "1716876000");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Asserts exactly one notification, so repeated pushes must update one notification rather
     * than add new ones; its number carries the count.
     */
    private Notification posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private int count() {
        // Reads the count the app keeps in that preference file, 0 if none was stored.
        return app.getSharedPreferences("MyUniquePreferenceFile", 0).getInt("count", 0);
    }

    @Test
    public void foregroundPushCountsRefreshesBadgeAndSetsScreen() throws Exception {
        // A merchant session with MainActivity running. Two type "4" pushes give count 2, status 6
        // and a badge of "2".
        MainActivityTest.login("merchant_id", "merchant_teldebex", "50000001");
        MainActivity a = startMain();
        push("4");
        push("4");
        MainActivityTest.frame(a);
        assertEquals(2, posted().number);
        assertEquals(NotificationUtils.CHANNEL_ID, posted().getChannelId());
        assertEquals(2, count());
        assertEquals(6, MainActivity.status);
        assertEquals("2", ((TextView) a.findViewById(R.id.tv_notify)).getText().toString());
    }

    @Test
    public void backgroundPushForGuestAndForUnknownType() {
        // With no running processes reported, the app is treated as in the background for the
        // pushes below.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        // A guest push of type "5" still posts and counts, but leaves status at 0.
        push("5");
        assertEquals(1, posted().number);
        assertEquals(0, MainActivity.status);

        // The count keeps growing across the login: 1 before, then 2, then 3 after the type "3"
        // push, which sets status 1.
        MainActivityTest.login("customer_id", "customer_teldebex_login", "70000001");
        push("12");
        assertEquals(2, posted().number);
        assertEquals(MainActivity.class.getName(), shadowOf(posted().contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(NotificationUtils.CHANNEL_ID, posted().getChannelId());
        push("3");
        assertEquals(1, MainActivity.status);
        assertEquals(3, count());
    }

    @Test
    public void newTokenReachesMainActivityAndGoesWithTheLogin() throws Exception {
        // Registers Firebase's init provider so startMain can ask for a token; none exists yet, so
        // the toast shows.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.teldebex.megainfomatix.firebaseinitprovider");
        startMain();
        assertTrue(ShadowToast.showedToast("Firebase Reg Id is not received yet!"));

        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-70000001");
        // Polled until the token handed to the service appears in MainActivity.regId.
        waitFor(() -> "token-70000001".equals(MainActivity.regId));
        ShadowToast.reset();
        login(startMain(), false, "70000001", "cust1");
        assertFalse(ShadowToast.showedToast("Firebase Reg Id is not received yet!"));
        // The newest sessions row belongs to the login just made, and its fcm_id must hold the
        // token.
        JSONArray sessions = backend.table("sessions");
        assertEquals("token-70000001", sessions.getJSONObject(sessions.length() - 1).getString("fcm_id"));
    }

    @Test
    public void gcmPushPostsNotification() {
        Bundle data = new Bundle();
        data.putString("message", "Coupon accepted");
        Robolectric.buildService(GCMPushReceiverService.class).create().get().onMessageReceived("gcm", data);
        assertEquals(1, posted().number);
        assertEquals(NotificationUtils.CHANNEL_ID, posted().getChannelId());
        assertEquals(1, count());
    }
}
