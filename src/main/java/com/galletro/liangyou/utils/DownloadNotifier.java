/*
 * Shows or updates a single download notification on the download channel. Each call rebuilds it
 * from scratch, so callers pass the latest percentage every time. At 100 the notification switches
 * to a finished state whose tap opens the saved file, and the file is also opened automatically
 * after 500 ms.
 */
package com.galletro.liangyou.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.galletro.liangyou.R;

public class DownloadNotifier {

    public static void showProgressNotification(final Activity activity, int progress, final String fileUrl, String fileName) {
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0. Creating an existing channel again
        // does not change its importance, so repeating this call on every update is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "download");
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentTitle("正在下载" + fileName);

        if (progress == 100) {
            builder.setContentText("下载完成");
            builder.setProgress(0, 0, false);
            final String savePath = AppEnvUtils.getFilePath(fileUrl);
            Intent intent = AppEnvUtils.buildOpenIntent(activity, savePath);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0. A
            // mutability flag such as FLAG_IMMUTABLE is required on Android 12 and later.
            PendingIntent pi = PendingIntent.getActivity(activity, 0,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pi);
            // new Handler() binds to the calling thread's Looper, so at progress 100 this must run
            // on a thread that has one, typically the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppEnvUtils.openFile(activity, savePath);
                }
            }, 500);
        } else {
            builder.setContentText("下载进度");
            builder.setProgress(100, progress, false);
        }
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 1 means each call replaces the previous notification, and simultaneous
        // downloads would share one notification.
        notificationManager.notify(1, notification);
    }

}
