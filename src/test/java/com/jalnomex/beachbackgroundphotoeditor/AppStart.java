package com.jalnomex.beachbackgroundphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a user does (the README's start command, not part of the test run): the launcher
 * screen runs until it opens the main screen, whose picture is written to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Beach_First_Screen first = Robolectric.buildActivity(Beach_First_Screen.class).setup().get();
        // Three seconds of looper time let the launcher screen get to starting the main screen;
        // until then getNextStartedActivity is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(first).getNextStartedActivity();
        // Built from the launcher's intent, so its extras reach the main screen.
        Beach_Main_Screen main = Robolectric.buildActivity(Beach_Main_Screen.class, next).setup().get();
        View root = main.getWindow().getDecorView();
        // The decor view has its size from setup; a zero width or height would make createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/main-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Main screen shown; screenshot: " + out.getAbsolutePath());
    }
}
