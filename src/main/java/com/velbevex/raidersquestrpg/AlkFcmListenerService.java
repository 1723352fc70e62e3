package com.velbevex.raidersquestrpg;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AlkFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "AlkFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every received message is shown as a notification, whether the app is in the
        // foreground or background.
        // Get the message from the data or the notification payload.
        String message;
        // A data-payload "mp_message" wins over the notification body. With neither present,
        // nothing is shown.
        if(remoteMessage.getData().containsKey("mp_message")){
            message = remoteMessage.getData().get("mp_message");
        }else if (remoteMessage.getNotification() != null){
            message = remoteMessage.getNotification().getBody();
        }else{
            return;
        }
        // Title and channel text are fixed. The message is null when the notification has no body.
        BaseGameUtils.sendNotification(AppActivity.mInstance, 0, "Raiders Quest", message, "Raiders Quest");
    }
}
