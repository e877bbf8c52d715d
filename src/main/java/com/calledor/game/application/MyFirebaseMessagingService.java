/*
 * Copies the fields of an incoming push message into the game's client variables so the running
 * game can show the notification. A message is handled only when it has a data payload, a
 * notification part, and a live NvEventQueueActivity instance; otherwise it is dropped. Token
 * refreshes are ignored.
 */
package com.calledor.game.application;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nvidia.devtech.NvEventQueueActivity;

// Прием push сообщений/нотейфей
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        if(remoteMessage.getData().size() > 0 && remoteMessage.getNotification() != null && NvEventQueueActivity.getInstance() != null)
        {
            // type stays 0 when the "type" key is missing or is not an integer; for example, "abc"
            // makes parseInt throw and leaves 0.
            int type = 0;
            try { if(remoteMessage.getData().get("type") != null) type = Integer.parseInt(remoteMessage.getData().get("type")); } catch(Exception e) {}

            // Each missing key is stored as an empty string, so the game never receives null for
            // these five fields.
            NvEventQueueActivity.getInstance().getClientVars().setString("fcm_notify_caption", remoteMessage.getData().get("title") != null ? remoteMessage.getData().get("title") : "" );
            NvEventQueueActivity.getInstance().getClientVars().setString("fcm_notify_text", remoteMessage.getData().get("body") != null ? remoteMessage.getData().get("body") : "");
            NvEventQueueActivity.getInstance().getClientVars().setString("fcm_notify_image", remoteMessage.getData().get("image") != null ? remoteMessage.getData().get("image") : "");
            NvEventQueueActivity.getInstance().getClientVars().setString("fcm_notify_promo", remoteMessage.getData().get("promo") != null ? remoteMessage.getData().get("promo") : "");
            NvEventQueueActivity.getInstance().getClientVars().setString("fcm_notify_button", remoteMessage.getData().get("button") != null ? remoteMessage.getData().get("button") : "");

            // The integer is written after all five strings, so anything that reads fcm_notify
            // finds the caption, text, image, promo and button already stored.
            NvEventQueueActivity.getInstance().getClientVars().setInt(type, "fcm_notify");
        }
    }

    @Override
    public final void onNewToken(String token) {}
}
