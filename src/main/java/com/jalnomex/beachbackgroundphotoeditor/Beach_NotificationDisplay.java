/*
 * Each time the broadcast arrives, posts one high-priority notification that opens
 * Beach_Main_Screen, unless the "noti" entry in the "noticheck" preferences holds a value. A
 * stored value suppresses that one notification and is then removed, so the next broadcast posts
 * again.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class Beach_NotificationDisplay extends BroadcastReceiver {

    /**
     * Raised after each post, so a further post from the same receiver instance gets a new id
     * instead of replacing the earlier notification.
     */
    int notificationId = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        long currentTimeMillis = System.currentTimeMillis();

        SharedPreferences prefs = context.getSharedPreferences("noticheck", Context.MODE_PRIVATE);
        String storedDate = prefs.getString("noti", null);
        if (storedDate == null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26; the "default" id created here is the one the
            // builder below posts to.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("default", "Channel name", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Channel description");
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            Intent notificationIntent = new Intent(context, Beach_Main_Screen.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = null;
            // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
            // there; FLAG_UPDATE_CURRENT refreshes any existing pending intent with request code
            // 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else{
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
            // The priority setting applies below API 26, where there are no channels. The
            // vibration pattern alternates wait and vibrate times in ms: wait 1000, vibrate 1000,
            // pause 1000, vibrate 1000, pause 1000.
            builder.setContentTitle(context.getResources().getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("Create your awsome image using Beach Background Photo Editor app"))
                    .setSound(notificationSound)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setLargeIcon(icon)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setWhen(currentTimeMillis)
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            notificationManager.notify(notificationId,builder.build());
            notificationId++;
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            // Putting null removes the key, so the next broadcast finds no value; commit writes
            // synchronously before onReceive returns.
            editor.putString("noti", null);
            editor.commit();
        }
    }
}
