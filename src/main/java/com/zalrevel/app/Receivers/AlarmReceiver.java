/*
 * Handles the broadcast of a TV show reminder alarm. It reads the Post parcelled under "tv_show",
 * creates the notification channel on Android 8 and later, and posts a notification with the
 * show's title and hour. The notification id is the show's id, so a later alarm for the same show
 * replaces its notification instead of adding a second one.
 */
package com.zalrevel.app.Receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalrevel.app.R;
import com.zalrevel.app.ZalrevelApplication;
import com.zalrevel.app.models.Post;

/**
 * Fired by the alarm of a TV show reminder: posts a notification for the show.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The system keys the user's settings for this channel on the id, so the id must stay the same
     * across releases.
     */
    private static final String CHANNEL_ID = "tv_show_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        Post tvShow = intent.getParcelableExtra("tv_show");
        if (ZalrevelApplication.debug) {
            Log.d("alarm_receiver", "tv show: " + tvShow.id + " user: " + intent.getIntExtra("user_id", 0));
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating the channel on every alarm is allowed, since a
        // channel with an existing id is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(tvShow.attributes.title)
                .setContentText(context.getString(R.string.reminder_text, tvShow.attributes.title, tvShow.attributes.hour))
                .setAutoCancel(true);
        manager.notify(tvShow.id, builder.build());
    }
}
