package com.jalnomex.beachbackgroundphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The erase screen fits the incoming image to the page (mflPage, 320x366 here) and centres it in a page-sized
 * bitmap that its drawing view shows 1:1 until the user zooms: view pixel = bitmap pixel. A 100 px image with a
 * 40 px red square thus shows scaled by 3.2 at TOP px from the top, the square over x and y-TOP 96..224.
 * The erase/restore brush (50 px wide) acts 140 px above the finger; magic and automatic act under it.
 */
@RunWith(RobolectricTestRunner.class)
public class EraseScreenTest {
    /**
     * The 320x320 image is centred on the 366-high page, leaving (366 - 320) / 2 = 23 px above and
     * below it.
     */
    private static final int TOP = (366 - 320) / 2;
    private static final int RED = Color.RED;
    private static final int WHITE = Color.WHITE;
    private Beach_EraseImg_Screen screen;
    private View view;
    /**
     * A scratch canvas that gives draw() a target; what lands on it is never checked.
     */
    private Canvas frame;

    /** Opens the screen as the cut screen does after a cut from Main (or as the given caller when a flag is set). */
    private void open(Bitmap cut, boolean fromFirstEditing, boolean fromEcho) {
        // These statics outlive a test, so every open sets all of them before the screen reads
        // them on creation.
        Beach_Main_Screen.returningFromPicker = Boolean.TRUE;
        Beach_FirstEditing_Screen.awaitingResult = fromFirstEditing;
        Beach_EchoImg_Screen.erasePending = fromEcho;
        Beach_FreeHandCut_Screen.resultBitmap = cut;
        screen = Robolectric.buildActivity(Beach_EraseImg_Screen.class).setup().get();
        // Lets posted layout work run so the drawing view has its size before the asserts.
        TestSupport.idle(100);
        view = ((ViewGroup) screen.findViewById(R.id.mflPage)).getChildAt(0);
        // The 1:1 premise all pixel() checks rest on: the view is exactly the page bitmap's size.
        assertEquals(320, view.getWidth());
        assertEquals(366, view.getHeight());
        frame = new Canvas(Bitmap.createBitmap(320, 366, Bitmap.Config.ARGB_8888));
    }

    private void click(int id) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600)); // the buttons drop clicks within 500 ms of another
        screen.findViewById(id).performClick();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger stroke from x0 to x1 at finger height y, in steps of 50 px. */
    private void stroke(float x0, float x1, float y) {
        touch(MotionEvent.ACTION_DOWN, x0, y);
        // From 60 to 260 this moves at 110, 160, 210 and 260; if x1 - x0 is not a multiple of 50,
        // the last move stops short of x1 and only the lift reaches it.
        for (float x = x0 + 50; x <= x1; x += 50) {
            touch(MotionEvent.ACTION_MOVE, x, y);
            view.draw(frame); // a display frame: the brush draws its path into the bitmap while drawing
        }
        touch(MotionEvent.ACTION_UP, x1, y);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private int pixel(int x, int y) {
        // Takes image coordinates and offsets only y, so pixel(160, 160) is bitmap row 183.
        return screen.editedBitmap.getPixel(x, y + TOP);
    }

    /** Waits until snapshot IMG_<id>.png is fully written and shows the given pixel (the image's last rows decode white). */
    private void waitForSnapshot(int id, int x, int y, int color) {
        // Snapshots are numbered per step from 0, under the files dir's step folder.
        File file = new File(screen.getFilesDir(), "step/IMG_" + id + ".png");
        TestSupport.waitFor(() -> {
            // decodeFile gives null while the file is missing or not yet decodable, so the poll
            // keeps waiting.
            Bitmap b = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
            return b != null && b.getPixel(160, TOP + 315) == WHITE && b.getPixel(x, y + TOP) == color;
        });
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog posts the click to its handler
    }

    @Test
    public void eraseStrokeClearsUnderTheBrushAboveTheFingerAndRestorePaintsTheOriginalBack() {
        open(TestSupport.redSquareOnWhite(100, 40), false, false);
        click(R.id.mivErase);
        // The finger runs at image row 300, so the brush clears row 160, the square's middle, from
        // x 60 to 260, past both square edges.
        stroke(60, 260, TOP + 160 + 140);
        assertEquals(0, pixel(160, 160));
        assertEquals(0, pixel(80, 160));
        // Row 200 is 40 px below the stroke, beyond the brush's 25 px half-width, so it keeps its
        // red.
        assertEquals(RED, pixel(160, 200));
        assertEquals(WHITE, pixel(160, 300)); // under the finger itself

        click(R.id.mivRestore);
        stroke(60, 260, TOP + 160 + 140);
        // Restore brings back each pixel's own colour: red inside the square, white outside it.
        assertEquals(RED, pixel(160, 160));
        assertEquals(WHITE, pixel(80, 160));
    }

    @Test
    public void magicDragClearsCloseColoursWithinTheRadiusOnly() {
        open(TestSupport.redSquareOnWhite(100, 40), false, false);
        click(R.id.mivMClear);
        // Magic acts under the finger, 6 px left of the square's edge at x 96.
        touch(MotionEvent.ACTION_DOWN, 90, TOP + 160);
        touch(MotionEvent.ACTION_MOVE, 90, TOP + 160);
        // The fill runs in the background, so the test polls rather than asserting at once.
        TestSupport.waitFor(() -> pixel(80, 160) == 0);
        touch(MotionEvent.ACTION_UP, 90, TOP + 160);
        assertEquals(0, pixel(90, 140));
        assertEquals(RED, pixel(100, 160)); // within the radius (25 px) but red
        assertEquals(WHITE, pixel(60, 160)); // white, 30 px away
        assertEquals(WHITE, pixel(90, 190));
    }

    /** The finger lifts while the drag's last fill still runs: the step's snapshot has to hold that fill. */
    @Test
    public void magicDragLiftedBeforeItsFillEndsSnapshotsTheFill() throws InterruptedException {
        open(TestSupport.redSquareOnWhite(100, 40), false, false);
        click(R.id.mivMClear);
        List<Runnable> fills = new ArrayList<>();
        // Holds the fill tasks back so they only run after the finger has lifted.
        ShadowPausedAsyncTask.overrideExecutor(fills::add);
        touch(MotionEvent.ACTION_DOWN, 90, TOP + 160);
        touch(MotionEvent.ACTION_MOVE, 90, TOP + 160);
        touch(MotionEvent.ACTION_UP, 90, TOP + 160);
        // Real time, as the snapshot is written on its own thread.
        Thread.sleep(300); // time for a snapshot thread started on lifting to write its file
        fills.forEach(Runnable::run);
        TestSupport.waitFor(() -> pixel(80, 160) == 0);
        waitForSnapshot(0, 80, 160, 0);
    }

    /** Also the clamp mend: a tap lifted past the bottom or right edge used to read outside the bitmap and crash. */
    @Test
    public void automaticTapClearsTheConnectedWhiteAndKeepsTheSquareAlsoAtTheEdges() {
        open(TestSupport.redSquareOnWhite(100, 40), false, false);
        click(R.id.mivAClear);
        // View row 360 is past the image's last row (23 + 319 = 342), and the lift at 380 is past
        // the bitmap's 366 rows.
        touch(MotionEvent.ACTION_DOWN, 160, 360);
        touch(MotionEvent.ACTION_UP, 160, 380); // past the bottom: nothing there to clear
        // The tap still has to end its automatic run and close the dialog it shows.
        TestSupport.waitFor(() -> !screen.canvasView.autoRunning);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        touch(MotionEvent.ACTION_DOWN, 310, TOP + 20);
        // x 330 lies past the bitmap's 320 columns.
        touch(MotionEvent.ACTION_UP, 330, TOP + 20); // past the right edge, on white
        TestSupport.waitFor(() -> pixel(10, 10) == 0);
        // The white on all sides of the square is connected, so one tap clears it everywhere,
        // below the square included.
        assertEquals(0, pixel(300, 300));
        assertEquals(0, pixel(160, 240 + 20));
        assertEquals(RED, pixel(160, 160));
        // (100, 220) lies inside the square, near its bottom-left corner.
        assertEquals(RED, pixel(100, 220));
    }

    /**
     * Also the stepFile mend: the snapshot threads of quick taps, and an undo during a save, shared one file
     * field. Holding the context's files-dir lock while tapping makes the threads start together, as on a busy
     * phone; without the mend some snapshots are then (very likely, not surely) written to the wrong file.
     */
    @Test
    public void undoAndRedoStepThroughTheSnapshots() {
        open(TestSupport.redSquareOnWhite(100, 40), false, false);
        click(R.id.mivErase);
        Context base = screen.getBaseContext();
        // The files-dir lock is a field of the innermost base context, so every wrapper is peeled
        // off.
        while (base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        synchronized (ReflectionHelpers.<Object>getField(base, "mFilesDirLock")) {
            for (int i = 0; i < 100; i++) {
                tap(3 * i, 300); // each a step whose snapshot is the image as it came in
            }
        }
        for (int i = 0; i < 100; i++) {
            // Each of the 100 taps must have its snapshot under its own number.
            waitForSnapshot(i, 160, 60, WHITE);
        }
        // Finger at image row 200, so the brush clears row 60, above the square.
        stroke(60, 260, TOP + 60 + 140); // A, on white
        waitForSnapshot(100, 160, 60, 0);
        // The undo below clicks without advancing the clock; this keeps it past the 500 ms click
        // guard.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        stroke(60, 260, TOP + 160 + 140); // B, through the square
        screen.findViewById(R.id.mivUndo).performClick(); // reads snapshot 100 while 101 is being written
        TestSupport.waitFor(() -> pixel(160, 160) == RED);
        // Undo takes back only B; A's cleared row stays.
        assertEquals(0, pixel(160, 60));
        waitForSnapshot(101, 160, 160, 0);
        click(R.id.mivRedo);
        TestSupport.waitFor(() -> pixel(160, 160) == 0);
        click(R.id.mivUndo);
        TestSupport.waitFor(() -> pixel(160, 160) == RED);
        click(R.id.mivUndo);
        TestSupport.waitFor(() -> pixel(160, 60) == WHITE);
        click(R.id.mivRedo);
        TestSupport.waitFor(() -> pixel(160, 60) == 0);
        assertEquals(RED, pixel(160, 160));
        // The hundred taps plus A; B has been undone.
        assertEquals(101, screen.undoStack.size());
    }

    @Test
    public void resetBringsBackTheImageAsItCameIn() {
        open(TestSupport.redSquareOnWhite(100, 40), false, false);
        click(R.id.mivErase);
        stroke(60, 260, TOP + 160 + 140);
        click(R.id.mivReset);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RED, pixel(160, 160));
        assertEquals(WHITE, pixel(80, 160));
        // Reset also empties the undo history.
        assertFalse(screen.findViewById(R.id.mivUndo).isEnabled());
    }

    @Test
    public void finishFromTheCutOpensFirstEditingWithTheEditedImage() {
        open(TestSupport.redSquareOnWhite(100, 40), false, false);
        click(R.id.mivErase);
        stroke(60, 260, TOP + 160 + 140);
        click(R.id.mivFinish);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Beach_FirstEditing_Screen.class.getName(), next.getComponent().getClassName());
        // The edited bitmap itself is handed on, not a copy.
        assertSame(screen.editedBitmap, Beach_EraseImg_Screen.currentBitmap);
        // Raw bitmap coordinates here: (160, TOP + 160) is image pixel (160, 160).
        assertEquals(0, Beach_EraseImg_Screen.currentBitmap.getPixel(160, TOP + 160));
        assertTrue(screen.isFinishing());
    }

    /** The first editing screen hands in its mainBitmap, the echo screen its currentBitmap; both get RESULT_OK. */
    @Test
    public void finishReturnsOkToTheFirstEditingOrEchoScreenThatAsked() {
        // With a square of side 0 this image is all white.
        Bitmap white = TestSupport.redSquareOnWhite(100, 0);
        for (boolean echo : new boolean[]{false, true}) {
            // Exactly one caller flag is set per round, and only the flagged caller's bitmap holds
            // the square; the other and the cut are white.
            Beach_FirstEditing_Screen.mainBitmap = echo ? white : TestSupport.redSquareOnWhite(100, 40);
            Beach_EchoImg_Screen.currentBitmap = echo ? TestSupport.redSquareOnWhite(100, 40) : white;
            open(white, !echo, echo);
            // Red here shows the screen took the flagged caller's bitmap, not the cut.
            assertEquals(RED, pixel(160, 160));
            click(R.id.mivErase);
            stroke(60, 260, TOP + 160 + 140);
            click(R.id.mivFinish);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertTrue(screen.isFinishing());
            // Returning to the caller opens no new screen.
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertSame(screen.editedBitmap, Beach_EraseImg_Screen.currentBitmap);
            assertEquals(0, Beach_EraseImg_Screen.currentBitmap.getPixel(160, TOP + 160));
        }
    }

    /** Also the mend that stores currentBitmap only after the blank check: reset used to bring back the blank. */
    @Test
    public void finishOnAFullyErasedImageWarnsAndResetStillBringsTheImageBack() {
        open(TestSupport.redSquareOnWhite(100, 0), false, false);
        click(R.id.mivAClear);
        // On an all-white image an automatic tap clears every pixel.
        tap(160, 160);
        TestSupport.waitFor(() -> pixel(160, 160) == 0);
        click(R.id.mivFinish);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("You erase whole Image, please click on reset button and erase image",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The warning keeps the screen open.
        assertFalse(screen.isFinishing());
        answer(DialogInterface.BUTTON_POSITIVE);

        click(R.id.mivReset);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(WHITE, pixel(160, 160));
        click(R.id.mivFinish);
        // With the image back, finish goes on to the first editing screen.
        assertEquals(Beach_FirstEditing_Screen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
