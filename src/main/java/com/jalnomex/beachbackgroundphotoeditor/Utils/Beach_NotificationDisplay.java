/*
 * Broadcast receiver that, on each delivery, posts a notification that opens Beach_Main_Screen. It
 * then re-arms a one-shot alarm that delivers this same receiver again, so the reminder continues
 * only because each delivery schedules the next. On Android 8 and later a channel is registered
 * before posting. On Android 12 and later both pending intents carry FLAG_IMMUTABLE.
 */
package com.jalnomex.beachbackgroundphotoeditor.Utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.jalnomex.beachbackgroundphotoeditor.Beach_Main_Screen;
import com.jalnomex.beachbackgroundphotoeditor.R;

import notification.NotificationChannels;

import java.util.Calendar;
import java.util.Random;

import z.q_2;
import z.r;
import z.s_2;

public class Beach_NotificationDisplay extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager mNotificationManager =
                (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);


        Intent intent2 = new Intent(context, Beach_Main_Screen.class);
        // CLEAR_TOP finishes any activities above an existing Beach_Main_Screen in the task.
        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // Android 12 and later require a pending intent to declare its mutability. Request code 0
        // with UPDATE_CURRENT reuses one pending intent across deliveries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(
                    context, 0, intent2,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(
                    context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Random generator = new Random();
        // A random id means each delivery normally posts a new notification instead of replacing
        // the previous one.
        int notificationId = generator.nextInt();
        // Channels exist only from Android 8, so the channel is registered only there, before
        // notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = NotificationChannels.create();
            NotificationChannels.configure(notificationChannel);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        s_2 builder = new s_2(context, "default");
        builder.d(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        ((Notification) (builder.p)).icon = R.drawable.ic_notification_icon;
        builder.e = s_2.b(context.getResources().getString(R.string.app_name));
        builder.f = s_2.b("Create your awsome image using Beach Background Photo Editor app");
        ((Notification) (builder.p)).sound = alarmSound;
        ((Notification) (builder.p)).audioStreamType = -1;
        ((Notification) (builder.p)).audioAttributes = r.a(r.e(r.c(r.b(), 4), 5));
        builder.e(new q_2());
        builder.i = 1;
        builder.c();
        ((Notification) (builder.p)).when = System.currentTimeMillis();
        builder.g = pendingIntent;
        mNotificationManager.notify(notificationId, builder.a());

        // Sets today's date to 09:30:00, leaving milliseconds unchanged, and one day is added
        // below. Example: a delivery at 21:00 schedules the next one for 09:30 the next morning,
        // 12.5 hours later, not 24.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);

        // Same component, request code 0 and UPDATE_CURRENT, so this replaces any pending alarm
        // for this receiver instead of adding a second one.
        Intent intentalarm = new Intent(context, Beach_NotificationDisplay.class);
        PendingIntent alarmpendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmpendingIntent = PendingIntent.getBroadcast(context, 0, intentalarm,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            alarmpendingIntent = PendingIntent.getBroadcast(context, 0, intentalarm,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Fire again 24 hours later
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 19, set is one-shot and inexact, so the system may deliver the alarm after the
        // requested time; RTC_WAKEUP wakes the device for it.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY,
                alarmpendingIntent);

    }
}
