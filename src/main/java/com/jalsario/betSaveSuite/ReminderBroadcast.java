/*
 * Posts a notification with the vip_tips_notif title and vip_expired text whenever this receiver
 * gets a broadcast.
 */
package com.jalsario.betSaveSuite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class ReminderBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // On Android 8 and later, the notification appears only if a channel with this id exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "MyLocalNotifications")
                .setContentTitle(context.getString(R.string.vip_tips_notif))
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setAutoCancel(true)
                .setContentText(context.getString(R.string.vip_expired))
                .setStyle(new NotificationCompat.BigTextStyle())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
         NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

          // The fixed id 777 means a new reminder replaces an earlier one still on screen instead
          // of adding another.
          notificationManagerCompat.notify(777, builder.build());
    }

}
