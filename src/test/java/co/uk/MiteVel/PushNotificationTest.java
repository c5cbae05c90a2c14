/*
 * Simulates a Firebase Cloud Messaging game invite and follows it to the game screen. A
 * RemoteMessage built from a Bundle is passed to the app's messaging service. The test then finds
 * the notification posted on the multiplayer channel and checks its title and text. It fires the
 * notification's content intent, builds MainActivity from the intent that was started, and expects
 * it to launch MultiplayerActivity with the same gameId.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import co.uk.MiteVel.Club.Multiplayer.MultiplayerActivity;

/** A game invite pushed to the device: a notification, and tapping it opens that game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushNotificationTest {

    @Test
    public void gameInvitePushPostsANotificationThatOpensTheGame() throws Exception {
        AppStart.register("Anna", "anna@example.com", "secret123");

        // the push as Firebase Cloud Messaging delivers it to the app's service
        Bundle push = new Bundle();
        // Keys with the gcm.n. prefix are read by RemoteMessage as the notification title and
        // body.
        push.putString("gcm.n.title", "Bo invited you");
        push.putString("gcm.n.body", "Tap to play against Bo");
        // Plain data key. Its value must reach the game screen unchanged.
        push.putString("gameId", "100042");
        // setupService creates the service so the message can be passed to onMessageReceived
        // directly.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));

        Context app = RuntimeEnvironment.getApplication();
        Notification invite = null;
        // Scans every posted notification and keeps the last one on the multiplayer channel, so
        // other notifications do not affect the check.
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if ("multiplayer_notifications".equals(posted.getChannelId())) invite = posted;
        }
        assertNotNull("the invite is posted on the multiplayer channel", invite);
        assertEquals("Bo invited you", invite.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to play against Bo", invite.extras.getString(Notification.EXTRA_TEXT));

        // Firing the content intent records the started activity on the application, where it is
        // read next.
        invite.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // MainActivity is built from the notification's intent, so it receives the same extras a
        // tap would deliver.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        idle();
        // MainActivity is expected to start the game for a result, and the gameId is expected to
        // pass through.
        ShadowActivity.IntentForResult game = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MultiplayerActivity.class.getName(), game.intent.getComponent().getClassName());
        assertEquals("100042", game.intent.getStringExtra("gameId"));
    }
}
