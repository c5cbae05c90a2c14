/*
 * Builds and posts the app's local notifications and sets up its push messaging. Channel
 * registration has to run on API 26+ before any builder below posts, because each builder names
 * one of those channel ids. registerFcmToken fetches the device's messaging token, stores it on
 * the current user, and sends it to the backend only when it has changed. sendMultiplayerInvite
 * asks a callable cloud function to message another device. The three multiplayer notifications
 * share id 0, so each one replaces whichever of them is showing, while the download notification
 * uses id 2 and stays separate.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import co.uk.MiteVel.MainActivity;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.firebase.iid.FirebaseInstanceId;

import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationHelper {

    /**
     * Registers seven channels in one batch call, and does nothing below API 26, where channels
     * don't exist. Calling it again with the same ids doesn't create duplicates, because Android
     * keeps an existing channel and the user's settings for it.
     */
    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channelList = new ArrayList<>();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel ch = new NotificationChannel("download_notifications", "Download Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            ch.setDescription("Notifications describing the downloads taking place.");
            channelList.add(ch);


            NotificationChannel broadcastNotifications = new NotificationChannel("broadcast_notifications", "Broadcast Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            broadcastNotifications.setDescription("General broadcasts to alert you of new updates and features.");
            channelList.add(broadcastNotifications);

            NotificationChannel dailyReminders = new NotificationChannel("daily_reminders_notifications", "Daily Reminders", NotificationManager.IMPORTANCE_DEFAULT);
            dailyReminders.setDescription("Notifications to remind you to practise.");
            channelList.add(dailyReminders);

            NotificationChannel wordOfTheDay = new NotificationChannel("word_of_the_day_notifications", "Word Of The Day", NotificationManager.IMPORTANCE_DEFAULT);
            wordOfTheDay.setDescription("Notifications for the word of the day.");
            channelList.add(wordOfTheDay);

            NotificationChannel doubleXpNotifications = new NotificationChannel("double_xp_notifications", "Double XP Weekend Reminders", NotificationManager.IMPORTANCE_DEFAULT);
            doubleXpNotifications.setDescription("Reminders about the double xp weekends.");
            channelList.add(doubleXpNotifications);

            // Only the multiplayer and meme channels use high importance, so only their
            // notifications can pop up as heads-up alerts. The other five channels use default
            // importance.
            NotificationChannel multiplayerNotifications = new NotificationChannel("multiplayer_notifications", "Multiplayer Notifications", NotificationManager.IMPORTANCE_HIGH);
            multiplayerNotifications.setDescription("Notifications to let you know when a player has joined your game.");
            channelList.add(multiplayerNotifications);

            NotificationChannel memeNotifications = new NotificationChannel("meme_notifications", "Meme Notifications", NotificationManager.IMPORTANCE_HIGH);
            memeNotifications.setDescription("Notifications to alert you of new memes or new features associated with memes.");
            channelList.add(memeNotifications);

            notificationManager.createNotificationChannels(channelList);
        }
    }

    /**
     * Returns at once; the listener runs when the instance id task completes. On success with a
     * token, the token is always written to the user and the user is made current. The backend is
     * updated only when the stored token was null, blank or different, so a stored "abc" and a
     * fetched "abc" skip the network write. On failure, the task's exception is reported to
     * Crashlytics and logged.
     */
    public static void registerFcmToken(User user) {
        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        String fcmToken = task.getResult().getToken();

                        if (fcmToken != null) {

                            // This must be computed before the setter overwrites the stored token.
                            // If it ran after the setter, it would compare the new token with
                            // itself, always be false, and the backend would never be updated.
                            boolean updateToken = user.getFcmToken() == null || user.getFcmToken().trim().length() == 0 || !user.getFcmToken().equals(fcmToken);
                            Log.d("AppLog", "startupTasks: fcm token: " + fcmToken);
                            user.setFcmToken(fcmToken);
                            User.setCurrentUser(user);

                            if (updateToken) {
                                Log.d("AppLog", "startupTasks: upding with new token: " + user.getFcmToken());
                                RemoteDataStore.updateFcmToken(fcmToken);
                            }
                        }
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(task.getException());
                        Log.d("AppLog", "startupTasks: could not get fcm token: " + task.getException());
                    }
                });
    }

    /**
     * Posts a fixed "download complete" notification on the download channel, and returns without
     * posting when the context is null. Id 2 keeps it apart from the multiplayer notifications
     * that use id 0, and the same number serves as the pending intent's request code.
     */
    public static void showDownloadNotification(Context context) {
        if (context == null) {
            return;
        }
        int notificationId = 2;


        // Intent that opens the main screen when the notification is tapped
        Intent intent = new Intent(context, MainActivity.class);

        // Create a Pending Intent so that the notification can work even if the application is closed
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id must match one registered in createNotificationChannels, because on API
        // 26+ a notification that names an unregistered channel is not shown. Public visibility
        // shows the full text on the lock screen. Every builder in this class uses these same
        // light, priority and defaults settings.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "download_notifications")
                .setSmallIcon(R.drawable.notification_logo)
                .setAutoCancel(true)  // Dissmiss notification on click
                .setContentTitle("Download Complete!")
                .setContentText("Your ready to learn a new language!")
                .setContentIntent(pendingIntent)
                .setPriority(2)
                .setShowWhen(true)
                .setLights(Color.parseColor("#004B87"), 2000, 2000)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDefaults(-1);

        androidx.core.app.NotificationManagerCompat.from(context).notify(notificationId, mBuilder.build());
    }

    /**
     * Posts the caller's title and message; tapping opens the main screen with the game id in the
     * "gameId" extra. Android treats intents that differ only in extras as the same pending
     * intent. Request code 1 (id plus one) therefore keeps this pending intent apart from the
     * code-0 one in showNoOpponentNotification, so FLAG_UPDATE_CURRENT there can't wipe the game
     * id.
     */
    public static void showMultiplayerNotification(String gameId, String title, String message, Context context) {
        int notificationId = 0;

        // Intent that opens the main screen with the game id when the notification is tapped
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("gameId", gameId);

        // Create a Pending Intent so that the notification can work even if the application is closed
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "multiplayer_notifications")
                .setSmallIcon(R.drawable.notification_logo)
                .setAutoCancel(true)  // Dissmiss notification on click
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setPriority(2)
                .setShowWhen(true)
                .setLights(Color.parseColor("#004B87"), 2000, 2000)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDefaults(-1);

        // Posting under id 0 replaces a showing no-opponent or player-joined notification, since
        // both of those also use id 0.
        androidx.core.app.NotificationManagerCompat.from(context).notify(notificationId, mBuilder.build());
    }

    /**
     * Sends the three values as named fields to the "sendMultiplayerInvite" callable function.
     * addOnCompleteListener returns the same task, so callers get the call's own task and can
     * attach further listeners; the listener here only logs the result or the exception.
     */
    public static Task<HttpsCallableResult> sendMultiplayerInvite(String username, String fcmToken, String gameId) {
        FirebaseFunctions functions = FirebaseFunctions.getInstance();
        Map<String, Object> data = new HashMap<>();
        data.put("username", username);
        data.put("fcmToken", fcmToken);
        data.put("gameId", gameId);

        return functions
                .getHttpsCallable("sendMultiplayerInvite")
                .call(data)
                .addOnCompleteListener(task -> {
                    Log.d("AppLog", "sendGameInviteToAnotherDevice: " + (task.isSuccessful() ? "task success: " : "fail: ") + (task.isSuccessful() ? task.getResult() : task.getException()));
                });
    }

    /**
     * Title and text come from string resources, so they follow the device language. This
     * notification uses request code 0 and notification id 0, the same pair as the player-joined
     * notification.
     */
    public static void showNoOpponentNotification(Context context) {
        int notificationId = 0;

        // Intent that opens the main screen when the notification is tapped
        Intent intent = new Intent(context, MainActivity.class);

        // Create a Pending Intent so that the notification can work even if the application is closed
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "multiplayer_notifications")
                .setSmallIcon(R.drawable.notification_logo)
                .setAutoCancel(true)  // Dissmiss notification on click
                .setContentTitle(context.getString(R.string.sorry_no_opp_found))
                .setContentText(context.getString(R.string.please_try_again))
                .setContentIntent(pendingIntent)
                .setPriority(2)
                .setShowWhen(true)
                .setLights(Color.parseColor("#004B87"), 2000, 2000)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDefaults(-1);

        androidx.core.app.NotificationManagerCompat.from(context).notify(notificationId, mBuilder.build());
    }

    /**
     * isOpponent picks the wording. When true, the title is a fixed "Opponent found!" and the
     * opponent's name goes into the message. When false, the name goes into the title and the
     * message is fixed. Tapping reopens the class of the passed context rather than the main
     * screen. FLAG_ACTIVITY_SINGLE_TOP hands the intent to that activity if it is already on top,
     * instead of stacking a copy.
     */
    public static void showPlayerJoinedNotification(Context context, String opponentUsername, boolean isOpponent) {
        String title = isOpponent ? "Opponent found!" : String.format(context.getString(R.string.player_has_joined), opponentUsername);
        String message = isOpponent ? String.format(context.getString(R.string.ur_opp_waiting), opponentUsername) : context.getString(R.string.ur_friend_waiting);
        int notificationId = 0;
        Intent intent = new Intent(context, context.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Create a Pending Intent so that the notification can work even if the application is closed
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "multiplayer_notifications")
                .setSmallIcon(R.drawable.notification_logo)
                .setAutoCancel(true)  // Dissmiss notification on click
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setPriority(2)
                .setShowWhen(true)
                .setLights(Color.parseColor("#004B87"), 2000, 2000)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDefaults(-1);

        androidx.core.app.NotificationManagerCompat.from(context).notify(notificationId, mBuilder.build());
    }

    /**
     * Delegates to registerFcmToken, so it returns before the token fetch completes.
     */
    public static void setUpUserNotifications(User user) {
        registerFcmToken(user);
    }
}
