/*
 * Turns incoming FCM data messages that carry a gameId into a multiplayer notification, using the
 * message's notification title and body.
 */
package co.uk.MiteVel;

import android.util.Log;

import app.util.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("kesD", "onMessageReceived: remoteMessage: " + remoteMessage);
        // Messages with no data payload, or with data but no gameId, are only logged.
        if (remoteMessage.getData().size() > 0) {
            String gameId = remoteMessage.getData().get("gameId");
            if (gameId != null) {
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                NotificationHelper
                    .showMultiplayerNotification(gameId, notification.getTitle(),
                                                 notification.getBody(), getApplicationContext()
                    );
            }

        }
    }
}
