/*
 * Posts a notification that opens a given intent when tapped. On Android 8.0 and later it first
 * registers the channel the notification is posted to. It builds a PendingIntent with request code
 * 0 and FLAG_UPDATE_CURRENT, so each call replaces the extras of the earlier pending intent. The
 * notification cancels itself when tapped.
 */
package brivario.project.rentalhouse.app.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import brivario.project.rentalhouse.app.R;

public class NotificationHelper {
    /**
     * The builder below uses the same id, so the two must match or the notification has no
     * registered channel on Android 8.0 and later.
     */
    private static final String CHANNEL_ID = "1111";
    private static final String CHANNEL_NAME = "通知频道";

    public static void sendNotification(Context context,
                                        String title,
                                        String content,
                                        Intent messageIntent) {
        // 1. 创建 NotificationChannel（Android 8.0+ 必须）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription("这是一个用于测试的通知频道");
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(true);
            // No delay, then one vibration of 1000 ms.
            channel.setVibrationPattern(new long[]{0, 1000});
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Called on every send. Creating a channel that already exists keeps the settings
                // the user has changed.
                notificationManager.createNotificationChannel(channel);
            }
        }

        // 2. 创建 PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT
        );

        // 3. 构建通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // 4. 发送通知
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The fixed id 1 means each new notification replaces the one shown before rather than
        // adding another.
        notificationManager.notify(1, builder.build());
    }

}
