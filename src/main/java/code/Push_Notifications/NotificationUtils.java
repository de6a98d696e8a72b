/*
 * Posts tray notifications on one app channel that open the given intent when tapped, plays the
 * default notification sound, and checks running processes for foreground state. Each post first
 * calls channel(), which on Android O and later creates the channel the builder names, so the
 * notification has a channel to be posted to. The foreground check and the sound are independent
 * calls that callers combine as they need.
 */
package code.Push_Notifications;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.teldebex.megainfomatix.R;

import java.util.List;

/**
 * Posts the app's tray notifications and tells whether the app is in the foreground.
 */
public class NotificationUtils {

    /**
     * The builder and the channel creation must use the same id, or the notification has no
     * matching channel.
     */
    static final String CHANNEL_ID = "messages";
    private final Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String type) {
        // Passes a null image URL to the full overload.
        showNotificationMessage(title, message, timeStamp, intent, null, type);
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl, String type) {
        NotificationManager manager = channel(mContext);
        // Every call uses request code 0, so FLAG_CANCEL_CURRENT cancels the earlier PendingIntent
        // when the intent is equal by filterEquals; FLAG_IMMUTABLE keeps the extras fixed.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.plus_logo)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The notification id comes from the type's hashCode, so two messages of the same type
        // leave only the later one in the tray, while different types stack; a null type uses id
        // 0.
        manager.notify(type == null ? 0 : type.hashCode(), builder.build());
    }

    /**
     * The notification manager, with the app's channel created where the system needs one.
     */
    static NotificationManager channel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; a repeated call with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return manager;
    }

    public void playNotificationSound() {
        Ringtone ringtone = RingtoneManager.getRingtone(mContext,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone can return null when the default sound cannot be resolved, and then nothing
        // plays.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public static boolean isAppIsInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list is treated as background, so the method returns true.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The app counts as foreground only when a process named after its package is at
                // IMPORTANCE_FOREGROUND; any other importance, or no matching process, returns
                // true.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }
}
