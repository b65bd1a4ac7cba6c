/*
 * Robolectric tests cover the app's reminder and ads. They check the daily alarm the first screen
 * schedules, the app-open ad on returns to the foreground and its two skip flags, the
 * interstitials of the editing screens and of my creations, and the banner placed in
 * ad_view_container. Static flags on AppOpenAdManager and Beach_Main_Screen, and
 * InterstitialAd.lastShownIn, persist between tests, so resetStatics clears them before each one.
 * ProcessLifecycleOwner also lives across tests, so the app-open test first strips the observers
 * of earlier applications and leaves the owner stopped at the end.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ads.AppOpenAdManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderAndAdsTest {

    @Before
    public void resetStatics() {
        AppOpenAdManager.isShowingAd = false;
        Beach_Main_Screen.skipNextAppOpenAd = false;
        Beach_Main_Screen.skipAppOpenAdOnReturn = false;
        Beach_Main_Screen.exitingApp = false;
        InterstitialAd.lastShownIn = null;
    }

    @Test
    public void dailyReminderSkipsTheDayTheAppWasOpenedThenPostsAndOpensMain() throws Exception {
        Beach_First_Screen first = Robolectric.buildActivity(Beach_First_Screen.class).setup().get();
        // Setting up the first screen must schedule an alarm; the test fires its PendingIntent by
        // hand.
        PendingIntent alarm = shadowOf(first.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        NotificationManager nm = first.getSystemService(NotificationManager.class);

        alarm.send();
        // Idles so the alarm's broadcast is handled before the notifications are checked.
        TestSupport.idle(50);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // The first firing posts nothing and leaves the noti preference in noticheck unset.
        assertNull(first.getSharedPreferences("noticheck", 0).getString("noti", null));

        alarm.send();
        TestSupport.idle(50);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // The second firing posts exactly one notification, on channel default, whose tap opens
        // Beach_Main_Screen.
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("default", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("default"));
        assertEquals(first.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Create your awsome image using Beach Background Photo Editor app",
                n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Beach_Main_Screen.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Robolectric keeps ProcessLifecycleOwner across tests: drop the applications of earlier tests. */
    private static void observeOnlyThisApplication(MyApplication app) throws Exception {
        // LifecycleRegistry keeps its observers in the private mObserverMap, which is reached by
        // reflection.
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        Field map = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        map.setAccessible(true);
        // Keys are collected first and removed after the loop, so the map is not changed while it
        // is being iterated.
        List<Object> stale = new ArrayList<>();
        for (Object e : (Iterable<?>) map.get(registry)) {
            if (((Map.Entry<?, ?>) e).getKey() != app) stale.add(((Map.Entry<?, ?>) e).getKey());
        }
        for (Object o : stale) registry.removeObserver((androidx.lifecycle.LifecycleObserver) o);
    }

    private static void leaveAndReturn(ActivityController<?> screen) {
        screen.pause().stop();
        // 800 ms is longer than ProcessLifecycleOwner waits after the last activity stops before
        // it reports the process stopped, so the restart counts as a return to the foreground.
        TestSupport.idle(800);
        screen.restart().resume();
    }

    @Test
    public void appOpenAdShowsOnEachReturnToTheForegroundUnlessSkipped() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        observeOnlyThisApplication(app);
        // Registering the initializer under this app's lifecycle-process authority attaches
        // ProcessLifecycleOwner to this test's application.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.jalnomex.beachbackgroundphotoeditor.lifecycle-process");
        AppOpenAdManager manager = app.appOpenAdManager;

        ActivityController<Beach_Privacy_Screen> screen = Robolectric.buildActivity(Beach_Privacy_Screen.class).setup();
        try {
            assertFalse(AppOpenAdManager.isShowingAd);
            // Opening the screen must not show an ad; after idling, the manager holds a loaded
            // one.
            TestSupport.idle(50);
            AppOpenAd loaded = manager.appOpenAd;
            assertNotNull(loaded);

            // Each skip flag suppresses exactly one return and is cleared by it, and the loaded ad
            // stays unused.
            Beach_Main_Screen.skipNextAppOpenAd = true;
            leaveAndReturn(screen);
            assertFalse(AppOpenAdManager.isShowingAd);
            assertFalse(Beach_Main_Screen.skipNextAppOpenAd);
            Beach_Main_Screen.skipAppOpenAdOnReturn = true;
            leaveAndReturn(screen);
            assertFalse(AppOpenAdManager.isShowingAd);
            assertFalse(Beach_Main_Screen.skipAppOpenAdOnReturn);
            assertSame(loaded, manager.appOpenAd);

            // With no flag set, the return shows the ad over the current activity. Once it closes,
            // isShowingAd is false again and a different ad object has been loaded.
            leaveAndReturn(screen);
            assertTrue(AppOpenAdManager.isShowingAd);
            assertSame(screen.get(), app.currentActivity);
            TestSupport.idle(50);
            assertFalse(AppOpenAdManager.isShowingAd);
            assertNotNull(manager.appOpenAd);
            assertNotSame(loaded, manager.appOpenAd);
        } finally {
            // ProcessLifecycleOwner outlives the test: leave it stopped, or it starts later tests' applications.
            screen.pause().stop();
            TestSupport.idle(800);
        }
    }

    @Test
    public void firstEditingShowsItsInterstitialWhenOpeningTheBackgrounds() {
        // A main screen is built first; the editing screen then starts with
        // Beach_EraseImg_Screen.currentBitmap as its picture.
        Robolectric.buildActivity(Beach_Main_Screen.class).setup();
        TestSupport.reportOpenGlEs2();
        Beach_EraseImg_Screen.currentBitmap = TestSupport.redSquareOnWhite(100, 40);
        Beach_FirstEditing_Screen screen = Robolectric.buildActivity(Beach_FirstEditing_Screen.class).setup().get();
        TestSupport.idle(50);

        screen.findViewById(R.id.btnimgbackgroung).performClick();
        // The interstitial is shown at the click itself, and the background screen is started for
        // a result only after idling.
        assertSame(screen, InterstitialAd.lastShownIn);
        TestSupport.idle(50);
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Beach_Background_Screen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void secondEditingShowsItsInterstitialAfterSaveAndPreviewPlacesTheBanner() {
        Beach_FirstEditing_Screen.savedBitmap = TestSupport.redSquareOnWhite(100, 40);
        Beach_SecondEditing_Screen screen = Robolectric.buildActivity(Beach_SecondEditing_Screen.class).setup().get();
        TestSupport.idle(50);

        screen.findViewById(R.id.btnsave).performClick();
        // The test polls until the interstitial has been shown in this screen; after idling,
        // Preview is started and the editor finishes.
        TestSupport.waitFor(() -> InterstitialAd.lastShownIn == screen);
        TestSupport.idle(50);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Beach_Preview_Screen.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        Beach_Preview_Screen preview = Robolectric.buildActivity(Beach_Preview_Screen.class, next).setup().get();
        ViewGroup container = preview.findViewById(R.id.ad_view_container);
        // The banner is added as the first child of the preview's ad container.
        assertTrue(container.getChildAt(0) instanceof AdView);
        // Removes the image that Save wrote, named by the imgPath extra.
        new File(next.getStringExtra("imgPath")).delete();
    }

    @Test
    public void myCreationsPlacesTheBannerAndShowsItsInterstitialOnBack() {
        Beach_MyCreate_Screen screen = Robolectric.buildActivity(Beach_MyCreate_Screen.class).setup().get();
        ViewGroup container = screen.findViewById(R.id.ad_view_container);
        assertTrue(container.getChildAt(0) instanceof AdView);
        TestSupport.idle(50);

        // Back shows the interstitial first, then, after idling, starts Main and finishes.
        screen.onBackPressed();
        assertSame(screen, InterstitialAd.lastShownIn);
        TestSupport.idle(50);
        assertEquals(Beach_Main_Screen.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
