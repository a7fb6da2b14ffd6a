/*
 * Shows one progress notification for an app download. The constructor registers the channel on
 * Android 8 and later and prepares a shared builder; showNotification starts the bar at 0%,
 * updateProgress replaces it with a new percent, and cancel removes it.
 */
package com.sybelia.model_lib.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/** The download notification of an app update, with its progress in percent. */
public class NotificationHelper {
    private static final String CHANNEL_ID = "app_update";
    /**
     * One fixed id, so each notify replaces the same notification instead of adding a new one.
     */
    private static final int NOTIFICATION_ID = 1;

    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;

    public NotificationHelper(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels only exist from Android 8 on; IMPORTANCE_LOW shows the notification without
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
                    NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载新版本")
                .setOnlyAlertOnce(true)
                .setOngoing(true);
    }

    public void showNotification() {
        builder.setProgress(100, 0, false).setContentText("0%");
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void updateProgress(int progress) {
        // progress is a percent on a maximum of 100, e.g. 45 draws the bar at 45 and shows "45%";
        // only-alert-once keeps repeat updates silent.
        builder.setProgress(100, progress, false).setContentText(progress + "%");
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancel() {
        manager.cancel(NOTIFICATION_ID);
    }
}
