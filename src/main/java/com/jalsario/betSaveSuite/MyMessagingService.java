/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into a local
 * notification. Tapping that notification opens LoginActivity, with the message's data value under
 * the key tag passed along as an extra.
 */
package com.jalsario.betSaveSuite;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages with only a data payload show nothing here. Firebase delivers notification
        // messages to this method only while the app is in the foreground; in the background the
        // system shows them itself.
        if (remoteMessage.getNotification() != null) {
                showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(),remoteMessage.getData().get("tag"));
        }
    }


    @Override
    public void onNewToken(@NonNull String s) {
        // A refreshed registration token is not stored or sent anywhere here.
        super.onNewToken(s);
    }

    public void showNotification(String title, String message,String tag) {
        Intent intent = new Intent(this, LoginActivity.class);
        // If LoginActivity is already in the task, the activities above it are finished and it
        // receives the new intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tag",tag);


        // Request code 0 is reused, so UPDATE_CURRENT replaces the extras of a still-pending
        // intent with this tag. ONE_SHOT makes the intent usable only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder;
        // Context.getColor(int) exists from API 23, so the color is set only on those versions;
        // otherwise the two builders are the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 26 and up the notification is shown only if a channel with this id has been
            // created.
            notificationBuilder = new NotificationCompat.Builder(this, "MyNotifications")
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_stat_name)//small icon manifest
                    .setAutoCancel(true)
                    .setColor(getColor(R.color.black))
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setContentText(message)
                    .setContentIntent(pendingIntent);

        } else {
            notificationBuilder = new NotificationCompat.Builder(this, "MyNotifications")
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setContentText(message)
                    .setContentIntent(pendingIntent);

        }
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // The fixed id 999 makes each new notification replace the previous one instead of
        // stacking.
        notificationManagerCompat.notify(999, notificationBuilder.build());
    }
}
