package brivario.project.rentalhouse.app.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.PushModel;

/**
 * 本地提醒通知
 * Each notification gets its own id, so the reminders of one round stack up instead of
 * replacing each other.
 */
public class NotificationUtils {

    /** The channel the reminders are posted on ("1", as RemindUtils passes it). */
    public static final String CHANNEL_ID = "1";
    private static final String CHANNEL_NAME = "房东利器提醒";

    private static NotificationUtils instance;
    private int notifyId = 1000;

    private NotificationUtils() {
    }

    public static synchronized NotificationUtils init() {
        if (instance == null) {
            instance = new NotificationUtils();
        }
        return instance;
    }

    /**
     * Creates the reminder channel on Android 8.0+; creating it again changes nothing.
     */
    public void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("收租、交租、到期及自定义提醒");
            channel.enableVibration(true);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Posts the model's title and content; a tap opens the model's intent. channelId names the
     * channel (created first if missing) and group groups the reminders together.
     */
    public synchronized void sendNotify(Context context, PushModel model, String channelId, String group) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        int id = notifyId++;
        // The intent is copied when the PendingIntent is made, so the caller may reuse it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, model.getIntent(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(model.getTitle())
                .setContentText(model.getContent())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(model.getContent()))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setGroup(group)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
