/*
 * Receives Firebase Cloud Messaging callbacks: new registration tokens are saved for MainActivity,
 * and data messages become notifications that open MainActivity. onMessageReceived first loads
 * "MyUniquePreferenceFile" into mSettings, then turns the data map into JSON for
 * handleDataMessage. That method picks a launch intent and sets the static MainActivity.status
 * from the message "type", posts notification id 0 and adds one to the stored "count". It then
 * calls MainActivity.updateMyActivity and plays a sound. The foreground and background branches
 * differ only in the broadcast they send, the PendingIntent flag, the title text and the
 * auto-cancel flag.
 */
package code.Push_Notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import code.common.Preferences;
import code.main.MainActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teldebex.megainfomatix.R;

import org.json.JSONObject;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {

    /**
     * Log tag taken from the class name.
     */
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    private NotificationUtils notificationUtils;


    Intent intent;
    String[] notify;
    String n_pStatus = "0";
    /**
     * Handle on "MyUniquePreferenceFile", whose "count" key holds the running notification number;
     * GCMPushReceiverService reads and writes the same file and key.
     */
    SharedPreferences mSettings;
    SharedPreferences.Editor editor;
    String book_complete = "";
    Intent resultIntent;
    Preferences pref;

    /**
     * Stores the new registration token as "regId" in "ah_firebase", where MainActivity reads it,
     * and tells MainActivity through the local "registrationComplete" broadcast.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // commit writes synchronously, so "regId" is stored before the broadcast below goes out.
        getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("regId", token).commit();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Must be assigned before handleDataMessage runs, since that method reads and writes
        // "count" through this field.
        mSettings = getSharedPreferences("MyUniquePreferenceFile", Context.MODE_PRIVATE);

        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // Wraps the string map of the data payload so its values can be read with
                // getString.
                JSONObject json = new JSONObject(remoteMessage.getData());
                handleDataMessage(json);
            } catch (Exception e) {
                // Catches failures from building the JSONObject; handleDataMessage catches its own
                // exceptions.
                Log.e(TAG, "ExceptionJson: " + e.getMessage());
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void handleNotification(String message) {
        // Notification payloads are not handled here
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());

        try {
            String title = "PlusCard";
            // getString throws JSONException when a key is absent, so a payload missing any of
            // "message", "type", "largeIcon" or "add_date" ends in the catch at the bottom and no
            // notification is posted.
            String message = json.getString("message");
            String type = json.getString("type");
            String imageUrl = json.getString("largeIcon");
            String add_date = json.getString("add_date");
            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            int value = 0;
            int nc = 0;
            // Starts from the stored count; the notification number below is this value plus one.
            nc=mSettings.getInt("count",0);
            value=value+nc;

            Log.e("Counting0", "" + value);



            // The foreground branch sends a local broadcast whose component is MainActivity and
            // which has no action, while the background branch sends the action
            // "pushNotification".
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                Intent pushNotification = new Intent(getApplicationContext(), MainActivity.class);
                pushNotification.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


                // Default target when no branch below replaces it, for example when the type is
                // outside "1" to "9".
                intent = new Intent(getApplicationContext(), MainActivity.class);
                pref= new Preferences(this);
                // When both login preferences are empty, the intent opens MainActivity with
                // NEW_TASK and CLEAR_TOP and MainActivity.status is left unchanged.
                if(pref.get("merchant_teldebex").isEmpty() && pref.get("customer_teldebex_login").isEmpty())
                {
                    intent= new Intent(this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                else {
                    Log.v("type12345",type);
                    // Maps type to MainActivity.status as 1→8, 2→7, 3→1, 4→6, 5→9, 6→1, 7→1, 8→7,
                    // 9→7. The static field is set when the message arrives, not when the
                    // notification is tapped, so a later message overwrites it.
                    if (type.equals("1")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 8;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else if (type.equals("2")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 7;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else if (type.equals("3")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 1;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else if (type.equals("4")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 6;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else if (type.equals("5")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 9;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    else if (type.equals("6")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 1;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    else if (type.equals("7")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 1;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    else if (type.equals("8")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 7;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }else if (type.equals("9")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 7;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } }


            // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the tap
            // opens the intent chosen for this message.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);


            NotificationManager notif=NotificationUtils.channel(this);
            Notification notify=new NotificationCompat.Builder(getApplicationContext(), NotificationUtils.CHANNEL_ID)
                    .setSound(defaultSound)
                    .setContentTitle("Pluscard")
                    .setNumber(++value)
                    .setContentIntent(pendingIntent)
                    .setContentText(message).setSmallIcon(R.mipmap.plus_logo).build();

            // AUTO_CANCEL removes the notification when it is tapped; only this foreground branch
            // sets it.
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            notify.flags|=Notification.FLAG_SHOW_LIGHTS;
            // Id 0 makes each message replace the previous one from this service;
            // GCMPushReceiverService posts under id 1, so the two do not replace each other.
            notif.notify(0, notify);
                editor = mSettings.edit();

                editor.putInt("count", value);
                // Writes synchronously, so the next message reads the updated count.
                editor.commit();

                // Passes the message text to MainActivity through its static helper.
                MainActivity.updateMyActivity(getApplicationContext(), message);
                // play notification sound
                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                // Plays the sound through NotificationUtils, in addition to the sound set on the
                // notification.
                notificationUtils.playNotificationSound();


               } else {
                // app is in background, show the notification in notification tray
                Intent resultIntent = new Intent("pushNotification");
                resultIntent.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);

                Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                intent = new Intent(getApplicationContext(), MainActivity.class);
                pref= new Preferences(this);
                if(pref.get("merchant_teldebex").isEmpty() && pref.get("customer_teldebex_login").isEmpty())
                {
                    intent= new Intent(this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                else {
                    Log.v("type12345",type);
                    if (type.equals("1")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 8;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else if (type.equals("2")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 7;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else if (type.equals("3")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 1;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else if (type.equals("4")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 6;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else if (type.equals("5")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 9;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else if (type.equals("6")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 1;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    else if (type.equals("7")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 1;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    else if (type.equals("8")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 7;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }else if (type.equals("9")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.status = 7;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } }

                // Unlike the foreground branch, this uses FLAG_ONE_SHOT, so the pending intent can
                // be used only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                NotificationManager notif=NotificationUtils.channel(this);
                Notification notify=new NotificationCompat.Builder(getApplicationContext(), NotificationUtils.CHANNEL_ID)
                        .setSound(defaultSound)
                        .setContentTitle("PlusCard")
                        .setNumber(++value)
                        .setContentIntent(pendingIntent)
                        .setContentText(message).setSmallIcon(R.mipmap.plus_logo).build();
                // Only lights are flagged here, so the notification is not removed when tapped.
                notify.flags |= Notification.FLAG_SHOW_LIGHTS;
                // Same id 0 as the foreground branch, so the newest message replaces the earlier
                // notification.
                notif.notify(0, notify);
                editor = mSettings.edit();

                editor.putInt("count", value);
                editor.commit();
                // Called in this branch too, so MainActivity gets the text whether or not the app
                // is in the foreground.
                MainActivity.updateMyActivity(getApplicationContext(), message);
                // play notification sound
                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                notificationUtils.playNotificationSound();


                if (TextUtils.isEmpty(imageUrl)) {
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Json Exception: " + e.getLocalizedMessage());
                        Log.e("Exception",e.toString());
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent,String type) {
        // Replaces the notificationUtils field with a helper built on the given context.
        notificationUtils = new NotificationUtils(context);
        // setFlags overwrites any flags already on the caller's intent, leaving only NEW_TASK and
        // CLEAR_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent,type);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl,String type) {
        // Same setup as showNotificationMessage, but passes imageUrl on to the NotificationUtils
        // overload that takes an image.
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl, type);
    }




}
