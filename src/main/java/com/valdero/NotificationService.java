package com.valdero;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.IBinder;

public class NotificationService extends Service {
    // set while a NotificationFetchTask is fetching; the task clears it
    volatile boolean isFetching = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Started by the alarm of WebAppInterface.startNotificationService()
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isFetching) {
            isFetching = true;
            new NotificationFetchTask(this).execute(new String[0]);
        }
        return START_NOT_STICKY;
    }

    // the same per-name preferences that the page writes through the bridge's setCookie
    String getPreference(String preferenceName) {
        return getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getString(preferenceName, "");
    }

    void setPreference(String preferenceName, String value) {
        getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit().putString(preferenceName, value).commit();
    }

    // Scales the avatar to a notification's large icon; no avatar gives no icon
    Bitmap prepareAvatar(Bitmap avatar) {
        if (avatar == null) {
            return null;
        }
        Resources res = getResources();
        return Bitmap.createScaledBitmap(avatar,
                res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height), true);
    }

    // Posts notification id; a tap opens MainActivity with the extra data and cancels it
    void showNotification(String data, String message, Bitmap largeIcon, String ticker, String title, int id) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("data", data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setLargeIcon(largeIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
