/*
 * A text check and a notification builder; showNotify picks a channel-based or legacy builder by
 * SDK level and numbers each notification from a static counter.
 */
package com.cydanex.translator.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cydanex.translator.R;

/**
 * 推送辅助
 */
public class JPushUtil {
    public static final String CHANNEL_ID = "translator_push";

    /**
     * Shared by every call; each notification and its PendingIntent take the next value.
     */
    private static int notifyId = 1000;

    /**
     * null, "" and blank text count as empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Shows a notification; tapping it opens cls.
     */
    public static void showNotify(Context context, Class<?> cls, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        // NEW_TASK lets a non-Activity context start it; CLEAR_TOP reuses an instance already in
        // the task, closing those above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Required for apps targeting Android 12 and later; the flag exists from API 23.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        int id = notifyId++;
        // A distinct request code keeps FLAG_UPDATE_CURRENT from overwriting an earlier
        // notification's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Calling this on every notify is allowed; an existing channel with the same id is not
            // recreated.
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Each call uses a new id, so notifications pile up rather than replace each other.
        manager.notify(id, builder.build());
    }
}
