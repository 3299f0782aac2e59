// Stand-in for Google Play services' GcmListenerService: a service that receives push messages as
// intents (extras are the data, "from" the sender, "message_type" the kind) and hands each one to
// the matching callback.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public abstract void onMessageReceived(String from, Bundle data);

    public abstract void onDeletedMessages();

    public abstract void onMessageSent(String msgId);

    public abstract void onSendError(String msgId, String error);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        String messageType = data.getString("message_type");
        if ("deleted_messages".equals(messageType)) {
            onDeletedMessages();
        } else if ("send_event".equals(messageType)) {
            onMessageSent(data.getString("google.message_id"));
        } else if ("send_error".equals(messageType)) {
            onSendError(data.getString("google.message_id"), data.getString("error"));
        } else {
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Messages come through startService only; there is nothing to bind to.
        return null;
    }
}
