/*
 * Robolectric tests of the free-hand cut screen. They cover a manual cut traced as an outline, an
 * auto cut through a remove-background HTTP service run on local ports, flip and rotate, the back
 * dialog, and a photo shared into the app. They also check which screen Done starts and with which
 * request code: 605 for erase, 601 for echo. The screens keep state in static fields, so @Before
 * resets them and names Robolectric's networks. Most tests save a photo to a fixed temp path and
 * open the screen on it. They then drive it with click and trace, and read the shown bitmap or
 * Beach_FreeHandCut_Screen.resultBitmap.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

import app.drawing.AppUtils;
import app.drawing.BitmapUtils;
import app.drawing.CutState;
import app.drawing.FreeHandCutView;
import removebg.RemoveBgServer;

@RunWith(RobolectricTestRunner.class)
public class CutScreenTest {
    /**
     * Collects AsyncTask work that one test holds back by overriding the executor, so it can check
     * the screen before that work runs.
     */
    private final List<Runnable> heldTasks = new ArrayList<>();

    @Before
    public void resetFlags() {
        // These statics survive from test to test; every test starts from these values unless it
        // sets its own.
        Beach_Main_Screen.returningFromPicker = Boolean.TRUE;
        Beach_FirstEditing_Screen.awaitingResult = false;
        Beach_SecondEditing_Screen.hasPickedImage = false;
        Beach_FreeHandCut_Screen.autoCropActive = false;
        Beach_FreeHandCut_Screen.resultBitmap = null;
        Beach_FreeHandCut_Screen.sourceBitmap = null;
        CutState.currentBitmap = null;
        // Robolectric's networks carry no type names; a device names them, and FHC checks the names.
        for (NetworkInfo info : RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            // Any network type other than Wi-Fi is named MOBILE.
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Robolectric's Media.getBitmap answers a blank 100x100 bitmap; this decodes the stream as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Reading through the content resolver also serves the file URI that a share test
            // passes.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * The path is fixed, so open overwrites the previous photo, and the back test can check that
     * the photo is deleted.
     */
    private static File tempPhoto() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp1.jpg");
    }

    /** Opens the screen on the camera's temp photo, whose path Main (or an editing screen) hands on. */
    private static Beach_FreeHandCut_Screen open(String extra, Bitmap bitmap) throws IOException {
        Beach_Main_Screen.photoTimestamp = "1";
        // Only the extra name differs between callers: fc_isFromMain for the Main path, img_path
        // for the second editing screen.
        TestSupport.save(bitmap, tempPhoto());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Beach_FreeHandCut_Screen.class).putExtra(extra, tempPhoto().getPath());
        var screen = Robolectric.buildActivity(Beach_FreeHandCut_Screen.class, intent).setup().get();
        // A visible Done button is taken as the photo being loaded; tests read the shown bitmap
        // only after that.
        TestSupport.waitFor(() -> screen.findViewById(R.id.btncuttingdone).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static Beach_FreeHandCut_Screen fromMain() throws IOException {
        return open("fc_isFromMain", TestSupport.redSquareOnWhite(640, 200));
    }

    private static Bitmap shown(Activity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.cutimageview)).getDrawable()).getBitmap();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        TestSupport.idle(100);
    }

    /** Taps Manual and traces the points (x, y pairs) with one finger on the newest cut view. */
    private static void trace(Activity screen, float... xy) {
        click(screen, R.id.manualcropBtn);
        ViewGroup frame = screen.findViewById(R.id.relaimg);
        View cutView = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof FreeHandCutView) {
                cutView = frame.getChildAt(i);
            }
        }
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first point is a DOWN, the last an UP, and every one between a MOVE, with event
            // times two milliseconds apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            // Events go straight to the cut view, so the coordinates are in its own frame.
            cutView.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A closed circle of the given radius around (160, 160), the middle of the fitted 320x320 photo. */
    private static float[] circle(float radius) {
        // 41 points with angles pi·k/20 for k = 0..40 go once round, and the last point repeats
        // the first, closing the outline. For radius 100, k = 0 gives (260, 160) and k = 10 gives
        // (160, 260).
        float[] xy = new float[82];
        for (int k = 0; k <= 40; k++) {
            xy[2 * k] = 160 + (float) (radius * Math.cos(Math.PI * k / 20));
            xy[2 * k + 1] = 160 + (float) (radius * Math.sin(Math.PI * k / 20));
        }
        return xy;
    }

    private static boolean any(Bitmap bitmap, IntPredicate test) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Arrays.stream(pixels).anyMatch(test);
    }

    /**
     * Both checks need full alpha, so a transparent pixel is neither white nor red; the limits are
     * ranges rather than exact colours.
     */
    private static boolean isWhite(int c) {
        return Color.alpha(c) == 255 && Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200;
    }

    private static boolean isRed(int c) {
        return Color.alpha(c) == 255 && Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    @Test
    public void manualCutMasksByTheOutlineCropsToItsBoundsAndOpensErase() throws IOException {
        var screen = fromMain();
        // The photo is fitted to 320 pixels wide on screen, the frame the traced coordinates use.
        assertEquals(320, shown(screen).getWidth());
        trace(screen, circle(100));
        // The magnifier shows the 200x200 sample around the finger as a circle.
        Bitmap zoom = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.bitimgview)).getDrawable()).getBitmap();
        assertEquals(200, zoom.getWidth());
        assertEquals(0, Color.alpha(zoom.getPixel(0, 0)));
        assertEquals(255, Color.alpha(zoom.getPixel(100, 100)));
        click(screen, R.id.btncuttingdone);

        Bitmap result = Beach_FreeHandCut_Screen.resultBitmap;
        // The result is cropped to the circle's bounds: 2 × 100 = 200 pixels square at the
        // on-screen scale.
        assertEquals(200, result.getWidth());
        assertEquals(200, result.getHeight());
        assertTrue(isRed(result.getPixel(100, 100)));
        // Points near the corners lie outside the circle and are cleared. (100, 25) lies inside
        // the outline but outside the red part, so the cut keeps what is inside even when it is
        // white.
        assertEquals(0, Color.alpha(result.getPixel(3, 3)));
        assertEquals(0, Color.alpha(result.getPixel(196, 196)));
        assertTrue(isWhite(result.getPixel(100, 25)));
        // Done hands the cut to the erase screen with request code 605.
        assertStarted(screen, Beach_EraseImg_Screen.class, 605);
    }

    @Test
    public void bothTransparentBorderCropsKeepContentOnTheEdgesAndTheLastColumnAndRow() {
        // A cut-out whose 4x4 content touches the top and left edges of a transparent 10x10 bitmap.
        Bitmap cutOut = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        new Canvas(cutOut).drawRect(0, 0, 4, 4, paint);
        // Both croppers must agree. With the content on the top and left edges, a width and height
        // of 4 show that neither the edge nor column and row 3 were dropped.
        for (Bitmap cropped : new Bitmap[]{AppUtils.cropTransparentBorder(cutOut), BitmapUtils.cropToContent(cutOut)}) {
            assertEquals(4, cropped.getWidth());
            assertEquals(4, cropped.getHeight());
            assertTrue(isRed(cropped.getPixel(0, 0)));
        }
    }

    @Test
    public void aStrokeWithNoHeightIsNoCut() throws IOException {
        var screen = fromMain();
        // A straight line at y = 160 encloses no area, so Done hands on the shown photo itself and
        // still opens erase.
        trace(screen, 60, 160, 110, 160, 160, 160, 210, 160, 260, 160);
        click(screen, R.id.btncuttingdone);

        assertEquals(shown(screen), Beach_FreeHandCut_Screen.resultBitmap);
        assertStarted(screen, Beach_EraseImg_Screen.class, 605);
    }

    @Test
    public void anOldOutlineDoesNotEndUpInTheCut() throws IOException {
        var screen = fromMain();
        // The second outline, of radius 100, contains the first, so anything kept from the first
        // would fall inside the cut.
        trace(screen, circle(30));
        trace(screen, circle(100));
        click(screen, R.id.btncuttingdone);

        // A pixel that is strongly blue with little red is how the test detects a leftover outline
        // in the result.
        assertFalse(any(Beach_FreeHandCut_Screen.resultBitmap, c -> Color.blue(c) > 150 && Color.red(c) < 100));
    }

    @Test
    public void autoCutAfterAServiceErrorAndAgainThroughTheServiceHandsOnTheRedSquare() throws IOException {
        // Port 0 lets the system choose a free port; this server answers every request with 503
        // and an empty body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        HttpServer service = RemoveBgServer.start(0);
        try {
            var screen = fromMain();
            // Auto cut is sent first to the failing server through the removebg.url property,
            // later to the RemoveBgServer started above.
            System.setProperty("removebg.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
            click(screen, R.id.autocropBtn);
            TestSupport.waitFor(() -> ShadowToast.showedToast("Failed to auto crop image"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // After the failure a toast and a poor-network dialog appear, and autoCropActive stays
            // true until the dialog is closed.
            assertTrue(((TextView) dialog.findViewById(R.id.inst_text)).getText().toString().startsWith("Your network connection is poor"));
            assertTrue(Beach_FreeHandCut_Screen.autoCropActive);
            dialog.findViewById(R.id.btn_close).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(Beach_FreeHandCut_Screen.autoCropActive);

            System.setProperty("removebg.url", "http://127.0.0.1:" + service.getAddress().getPort() + "/");
            TestSupport.idle(2000);
            Bitmap photo = shown(screen);
            click(screen, R.id.autocropBtn);
            // The shown bitmap is replaced once the service answers; its corner at (5, 5) is then
            // transparent, because the background was removed.
            TestSupport.waitFor(() -> shown(screen) != photo);
            assertEquals(0, Color.alpha(shown(screen).getPixel(5, 5)));
            TestSupport.idle(1000);
            click(screen, R.id.btncuttingdone);

            Bitmap result = Beach_FreeHandCut_Screen.resultBitmap;
            // Only the red part is left, 100 pixels at screen scale within a tolerance of 3; no
            // white remains, and its middle is red.
            assertEquals(100, result.getWidth(), 3);
            assertEquals(100, result.getHeight(), 3);
            assertFalse(any(result, CutScreenTest::isWhite));
            assertTrue(isRed(result.getPixel(50, 50)));
            assertStarted(screen, Beach_EraseImg_Screen.class, 605);
        } finally {
            // The property and both servers are cleared even when an assert fails, so no later
            // test reaches them.
            System.clearProperty("removebg.url");
            failing.stop(0);
            service.stop(0);
        }
    }

    @Test
    public void flipMirrorsAndRotateTurnsAQuarterClockwise() throws IOException {
        Bitmap photo = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // i % 40 and i / 40 each run over 0..39, painting a 40x40 red block at the top left.
        for (int i = 0; i < 1600; i++) {
            photo.setPixel(i % 40, i / 40, Color.RED);
        }
        var screen = open("fc_isFromMain", photo);
        assertTrue(isRed(shown(screen).getPixel(10, 10)));

        click(screen, R.id.btncuttingflip);
        Bitmap flipped = shown(screen);
        assertEquals(320, flipped.getWidth());
        assertEquals(160, flipped.getHeight());
        // Flipping keeps the size and mirrors x: the block's pixel at x 10 moves to 319 − 10 =
        // 309.
        assertTrue(isRed(flipped.getPixel(309, 10)));
        assertTrue(isWhite(flipped.getPixel(10, 10)));

        click(screen, R.id.btncuttingrotate);
        Bitmap turned = shown(screen);
        // A quarter turn of the 320x160 photo gives a picture twice as high as wide. Turning
        // clockwise takes the block from the top right to the bottom right, and the white top left
        // to the top right.
        assertEquals(2.0, turned.getHeight() / (double) turned.getWidth(), 0.05);
        int w = turned.getWidth(), h = turned.getHeight();
        assertTrue(isRed(turned.getPixel(w - 5, h - 5)));
        assertTrue(isWhite(turned.getPixel(w - 5, 5)));
    }

    @Test
    public void backYesDeletesTheTempPhotoAndReturnsToMainOrCancelsToTheEditingScreen() throws IOException {
        var screen = fromMain();
        assertTrue(tempPhoto().exists());
        // When the screen was opened from Main, yes deletes the temp photo, clears
        // returningFromPicker, finishes and opens Main.
        click(screen, R.id.btncutingback);
        answerYes();
        assertFalse(tempPhoto().exists());
        assertEquals(Beach_Main_Screen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Beach_Main_Screen.returningFromPicker);
        assertTrue(screen.isFinishing());

        // Opened with the img_path extra and hasPickedImage set, the screen answers the hardware
        // back key and yes with RESULT_CANCELED and starts nothing.
        Beach_SecondEditing_Screen.hasPickedImage = true;
        var asked = open("img_path", TestSupport.redSquareOnWhite(640, 200));
        asked.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        asked.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle(100);
        answerYes();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(asked).getResultCode());
        assertTrue(asked.isFinishing());
        assertNull(shadowOf(asked).getNextStartedActivity());
    }

    private static void answerYes() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is compared word for word, so any change to the dialog text fails here.
        assertEquals("Are you sure you want go back without crop image?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
    }

    @Test
    @Config(shadows = DecodingMedia.class)
    public void aSharedPhotoOnTheFirstStartOpensAloneFittedAndGoesOnToEditing() throws IOException {
        Beach_Main_Screen.returningFromPicker = Boolean.FALSE;
        Beach_FreeHandCut_Screen.sourceBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888); // an earlier visit's photo
        // AsyncTasks are held in heldTasks rather than run, so the screen can be checked before
        // the shared photo is copied.
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
        File shared = TestSupport.save(TestSupport.redSquareOnWhite(160, 50), new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.png"));
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png")
                .setClass(RuntimeEnvironment.getApplication(), Beach_FreeHandCut_Screen.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        var screen = Robolectric.buildActivity(Beach_FreeHandCut_Screen.class, intent).setup().get();
        TestSupport.idle(300);
        // Exactly one task is queued and no picture is shown yet, so the earlier 50x50 bitmap was
        // not put up in the meantime.
        assertEquals(1, heldTasks.size());
        assertNull(((ImageView) screen.findViewById(R.id.cutimageview)).getDrawable());

        heldTasks.forEach(Runnable::run);
        TestSupport.waitFor(() -> screen.findViewById(R.id.btncuttingdone).getVisibility() == View.VISIBLE);
        Bitmap shown = shown(screen);
        // Once the task runs, the shared photo is fitted to 320 by 320 with its red part in the
        // middle, and returningFromPicker becomes true.
        assertEquals(320, shown.getWidth());
        assertEquals(320, shown.getHeight());
        assertTrue(isRed(shown.getPixel(160, 160)));
        assertTrue(Beach_Main_Screen.returningFromPicker);

        // The share was the app's first start (Main never ran): the editing screen still finds the stickers.
        click(screen, R.id.btncuttingdone);
        var erase = Robolectric.buildActivity(Beach_EraseImg_Screen.class, assertStarted(screen, Beach_EraseImg_Screen.class, 605)).setup().get();
        TestSupport.idle(100);
        // SystemClock moves on 600 ms, so the Finish tap comes that long after the erase screen
        // opened.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        erase.findViewById(R.id.mivFinish).performClick();
        TestSupport.reportOpenGlEs2();
        var editing = Robolectric.buildActivity(Beach_FirstEditing_Screen.class, shadowOf(erase).getNextStartedActivity()).setup().get();
        assertTrue(((RecyclerView) editing.findViewById(R.id.stickerdisplayview)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void aSharedPhotoThatCannotBeCopiedSaysSoAndReturnsToMain() {
        Beach_Main_Screen.returningFromPicker = Boolean.FALSE;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png")
                .setClass(RuntimeEnvironment.getApplication(), Beach_FreeHandCut_Screen.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.png")));
        var screen = Robolectric.buildActivity(Beach_FreeHandCut_Screen.class, intent).setup().get();
        TestSupport.idle(300);
        assertTrue(ShadowToast.showedToast("Failed to pick this image, try another image"));
        assertEquals(Beach_Main_Screen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** Auto tapped as the screen opens, before its photo is shown (150 ms on): the spinner closes again. */
    @Test
    public void autoCutBeforeThePhotoIsShownClosesItsSpinner() throws IOException {
        Beach_Main_Screen.photoTimestamp = "1";
        TestSupport.save(TestSupport.redSquareOnWhite(640, 200), tempPhoto());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Beach_FreeHandCut_Screen.class).putExtra("fc_isFromMain", tempPhoto().getPath());
        var screen = Robolectric.buildActivity(Beach_FreeHandCut_Screen.class, intent).setup().get();
        // The click comes right after setup, without waiting for Done, so the photo is not yet
        // shown.
        click(screen, R.id.autocropBtn);
        assertNull(CutState.currentBitmap);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void doneForTheSecondEditingScreenGoesThroughEcho() throws IOException {
        Beach_Main_Screen.returningFromPicker = Boolean.FALSE;
        Beach_SecondEditing_Screen.hasPickedImage = true;
        var screen = open("img_path", TestSupport.redSquareOnWhite(640, 200));
        click(screen, R.id.btncuttingdone);
        // For the second editing screen, Done passes the shown photo on unchanged and starts echo
        // with request code 601, leaving this screen open.
        assertEquals(shown(screen), Beach_FreeHandCut_Screen.resultBitmap);
        Intent echo = assertStarted(screen, Beach_EchoImg_Screen.class, 601);
        assertFalse(screen.isFinishing());

        // A RESULT_OK from echo is passed back as this screen's result and finishes it.
        shadowOf(screen).receiveResult(echo, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /**
     * Reads the last start-for-result and checks its screen and request code. It returns the
     * intent so a test can build that screen or answer it.
     */
    private static Intent assertStarted(Activity screen, Class<?> next, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(next.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }
}
