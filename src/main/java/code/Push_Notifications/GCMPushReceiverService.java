/*
 * Turns each incoming GCM message into a system notification that opens MainActivity.
 * onMessageReceived loads the "MyUniquePreferenceFile" preferences into a field and passes the
 * "message" extra to sendNotification. sendNotification reads the stored "count", shows it plus
 * one as the notification number and writes the new total back, so the number grows with every
 * message.
 */
package code.Push_Notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import code.common.Preferences;
import code.main.MainActivity;

import com.google.android.gms.gcm.GcmListenerService;
import com.teldebex.megainfomatix.R;

public class GCMPushReceiverService extends GcmListenerService {
    Intent intent;
    Preferences prefr;
    SharedPreferences mSettings;
    SharedPreferences.Editor editor;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Has to be set before sendNotification runs, because that method reads and writes "count"
        // through this field.
        mSettings = getSharedPreferences("MyUniquePreferenceFile", Context.MODE_PRIVATE);
        String  message=data.getString("message");
        Log.v("DATA", data.toString());
        sendNotification(message);
         }
    private void sendNotification(String messageBody) {

        prefr = new Preferences(this);
        int value = 0;
        // 001 is an octal literal equal to 1, and reusing this one id makes each new message
        // replace the previous notification instead of adding another.
        int mNotificationId = 001;
        int nc = 0;
        nc=mSettings.getInt("count",0);
        value=value+nc;
        Log.e("Counting0", "" + value);
        intent = new Intent(this, MainActivity.class);
        // FLAG_ONE_SHOT lets this pending intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this, NotificationUtils.CHANNEL_ID)
                .setSmallIcon(R.mipmap.plus_logo)
                .setWhen(0)
                .setContentTitle("PlusCard Notification")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentText(messageBody);
                // For example, a stored count of 3 becomes 4, which is shown as the number and
                // saved as the new count below.
                value++;

      mNotifyBuilder.setNumber(value).setSound(defaultSoundUri).setAutoCancel(true)
        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.plus_logo))
                .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager =
                NotificationUtils.channel(this);
        mNotificationManager.notify(mNotificationId, mNotifyBuilder.build());
        Log.e("Counting1", "" + value);
        editor = mSettings.edit();

        editor.putInt("count", value);
        Log.e("NOTIFICATION", " Notification coming");
        // commit writes synchronously, so the new count is stored before the method returns.
        editor.commit();
        Log.e("Counting2", "" + value);
    }
}
