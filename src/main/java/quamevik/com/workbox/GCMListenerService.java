/*
 * Turns each incoming push message into a system notification that opens MainActivity when tapped.
 * onMessageReceived reads short keys from the data bundle and builds a tap intent carrying the
 * message type and action id as extras. It then sets sound, vibration, lights, title and text only
 * for the values that are present. The other callbacks only log upstream and deletion events.
 */
package quamevik.com.workbox;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class GCMListenerService extends GcmListenerService {

    private static String TAG = GCMListenerService.class.getSimpleName();

    /**
     * Keys of the extras put on the tap intent in onMessageReceived.
     */
    public static String EXTRA_NOTIFICATION = "Notification";
    public static String EXTRA_NOTIFICATION_TYPE = "Notification.Type";
    public static String EXTRA_ACTION_ID = "Notification.ActionId";


    private void logMessage(String message)
    {
        Log.v(TAG, "PUSHMESSAGE" + message);
    }

    @Override
    public void onDeletedMessages() {
        logMessage("Deleted messages on server");
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = "";
        String title = "";
        String ledcolor = "";
        String type = "";
        String actionId = "";
        boolean sound = false;
        boolean vibrate = false;
        // The flags are on only when the value is exactly "1". A missing "s" or "v" makes
        // getString return null and the equals call throw, and the catch then leaves every field
        // after it at its empty or false default.
        try {
            sound = data.getString("s").equals("1");
            vibrate = data.getString("v").equals("1");
            message = data.getString("m", "");
            title = data.getString("t", "");
            ledcolor = data.getString("l", "");
            // type and actionId have no default, so they may go into the extras as null.
            type = data.getString("type");
            actionId = data.getString("actionId");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        Log.v(TAG, data.toString());

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service; together with CLEAR_TASK it
        // clears the existing task, so MainActivity starts as its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_NOTIFICATION, true);
        intent.putExtra(EXTRA_NOTIFICATION_TYPE, type);
        intent.putExtra(EXTRA_ACTION_ID, actionId);

        // With ONE_SHOT, the tap intent can be sent only once; UPDATE_CURRENT gives an untapped
        // earlier one this push's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.appicon))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // API 21 and up get the white icon; older versions reuse the full app icon.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.appicon_white);
        }
        else {
            notificationBuilder.setSmallIcon(R.drawable.appicon);
        }

        if(sound) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder.setSound(defaultSoundUri);
        }

        if(vibrate) {
            // Pattern in milliseconds: wait 0, vibrate 250, pause 200, vibrate 750.
            notificationBuilder.setVibrate(new long[]{0, 250, 200, 750});
        }

        if(!ledcolor.equals("")) {
            // The "l" value must be a string Color.parseColor accepts, such as #FF0000; the LED is
            // on for 2000 ms and off for 1000 ms.
            notificationBuilder.setLights(Color.parseColor(ledcolor), 2000, 1000);
        }

        if(!title.equals("")) {
            notificationBuilder.setContentTitle(title);
        }

        if(!message.equals("")) {
            // BigTextStyle shows the whole message when the notification is expanded, while
            // setContentText gives the collapsed line.
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message));
            notificationBuilder.setContentText(message);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With a fixed id, each push replaces the previous push's notification instead of adding
        // another.
        int notificationId = 2057;

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onMessageSent(String msgId) {
        logMessage("Upstream message sent. Id=" + msgId);
    }

    @Override
    public void onSendError(String msgId, String error) {
        logMessage("Upstream message send error. Id=" + msgId + ", error" + error);
    }
}
