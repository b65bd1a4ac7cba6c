/*
 * Checks, under Robolectric, what launching Beach_First_Screen does. It stores today's date in
 * preferences and schedules a daily wake-up alarm aimed at Beach_NotificationDisplay. It opens
 * Beach_Main_Screen and finishes only after three seconds of main-looper time.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStoresTodaySchedulesTheDailyReminderAndOpensMainAfterThreeSeconds() {
        // The flag is static, so a value left by another test in the same process would carry
        // over; it is cleared before the launch.
        Beach_Main_Screen.exitingApp = false;
        Beach_First_Screen first = Robolectric.buildActivity(Beach_First_Screen.class).setup().get();

        // The test formats the date with the same dd-MM-yyyy pattern and the default time zone.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(today, first.getSharedPreferences("noticheck", 0).getString("noti", null));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(first.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 24 × 3,600,000 ms = 86,400,000 ms, one repeat a day.
        assertEquals(24 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertEquals(Beach_NotificationDisplay.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Idling 2900 ms and then 100 ms brackets the 3000 ms delay: nothing has started just
        // before it, and the main screen has started at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(first).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(Beach_Main_Screen.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
    }
}
