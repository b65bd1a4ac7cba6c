/*
 * Splash screen that records the launch date, schedules a daily 9:00 broadcast to
 * Beach_NotificationDisplay, then opens Beach_Main_Screen, after 3 seconds normally or at once
 * when Beach_Main_Screen.exitingApp is set.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Beach_First_Screen extends Activity {
    /** Called when the activity is first created. */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beach_first_screen);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String date = simpleDateFormat.format(c.getTime());
        // Stores the launch date as dd-MM-yyyy under key "noti" in preferences "noticheck"; commit
        // writes synchronously.
        SharedPreferences.Editor editor = getSharedPreferences("noticheck", MODE_PRIVATE).edit();
        editor.putString("noti", date);
        editor.commit();
        // Trigger time is today at 9:00:00 local time; if that has already passed, AlarmManager
        // fires the first alarm right away.
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        Intent intent = new Intent(Beach_First_Screen.this, Beach_NotificationDisplay.class);
        PendingIntent pendingIntent;

        // Check if the device is running Android 12 (API level 31) or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Use FLAG_IMMUTABLE for Android 12 and later
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Use FLAG_UPDATE_CURRENT for earlier versions
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 0 and the same Intent give the same PendingIntent on every launch, so this
        // replaces the earlier alarm instead of adding another.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), (24 * AlarmManager.INTERVAL_HOUR), pendingIntent);

        if (!Beach_Main_Screen.exitingApp) {
            // Keeps the splash up for 3000 ms before moving on; finish keeps it off the back
            // stack.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(Beach_First_Screen.this, Beach_Main_Screen.class);
                    startActivity(mainIntent);
                    finish();
                }
            }, 3000);
        } else {
            Intent exitintent = new Intent(Beach_First_Screen.this, Beach_Main_Screen.class);
            startActivity(exitintent);
            this.finish();
        }
    }
}
