package com.jalnomex.beachbackgroundphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared pieces of the screen tests: test photos, the simulated GPU and waiting for the main looper. */
final class TestSupport {
    private TestSupport() {
    }

    /** A size x size white photo with a red square of side `square` in its middle. */
    static Bitmap redSquareOnWhite(int size, int square) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The square is centred by integer division. For example, size 100 and square 40 give
        // start 30, so the square covers 30 to 70. With an odd difference the extra pixel goes to
        // the right and bottom: 101 and 40 leave 30 on the left and 31 on the right.
        int start = (size - square) / 2;
        canvas.drawRect(start, start, start + square, start + square, paint);
        return bitmap;
    }

    static File save(Bitmap bitmap, File file) throws IOException {
        // The file needs a parent path; for a bare name getParentFile() is null and this line
        // throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a ".png" name gives lossless PNG; every other name is written as JPEG. At
            // quality 100 JPEG still re-encodes, so pixel colours may differ slightly.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** GPUImage refuses to start unless the device reports OpenGL ES 2. */
    static void reportOpenGlEs2() {
        ConfigurationInfo info = new ConfigurationInfo();
        // The major version is in the upper 16 bits and the minor in the lower, so 0x20000 is 2.0.
        info.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds; fails after 10 s. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time, so a condition that never becomes true
        // fails after about 10 real seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round advances the simulated clock by 50 ms. The real sleep after it gives
            // background threads time to post their results before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure rather than swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time, letting posted work and delays run. */
    static void idle(long millis) {
        // The time is rounded up to whole 50 ms rounds: idle(120) runs 3 rounds (150 ms), and
        // idle(0) runs none.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
