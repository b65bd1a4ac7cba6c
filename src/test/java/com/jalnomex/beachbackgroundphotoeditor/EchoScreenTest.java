/*
 * Robolectric tests for the echo screen, which shows one cut-out image in up to twelve mirror
 * arrangements of cells. The tests also cover the screens around it: the second editing screen
 * picks a photo, the cut screen opens on it, and the echo screen hands its cropped result back
 * through the cut screen. Static fields on the screen classes carry images and flags between
 * activities, so setUp resets them before each test. Touch gestures are built as raw MotionEvents
 * in window coordinates and sent to the decor view, so the screens' own touch handling is
 * exercised.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import ads.AppOpenAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class EchoScreenTest {
    /**
     * The two-colour bitmap set in setUp as the cut screen's result; tests compare cells against
     * it by identity.
     */
    private Bitmap cutOut;

    /**
     * Static fields outlive each activity and each test in the same run, so each test starts from
     * these known values instead of whatever a previous test left behind.
     */
    @Before
    public void setUp() {
        Beach_FirstEditing_Screen.awaitingResult = false;
        Beach_Main_Screen.returningFromPicker = Boolean.FALSE;
        Beach_SecondEditing_Screen.hasPickedImage = false;
        Beach_FreeHandCut_Screen.autoCropActive = false;
        AppOpenAdManager.isShowingAd = false;
        Beach_EchoImg_Screen.currentBitmap = null;
        Beach_EchoImg_Screen.erasePending = false;
        // The cut-out: red left half, blue right half, so a mirror shows.
        cutOut = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(Color.RED);
        // Columns 30 to 59 turn blue, so columns 0 to 29 stay red and a horizontal flip swaps the
        // colours at x=5 and x=55.
        for (int x = 30; x < 60; x++) for (int y = 0; y < 40; y++) cutOut.setPixel(x, y, Color.BLUE);
        Beach_FreeHandCut_Screen.resultBitmap = cutOut;
    }

    /**
     * Builds the echo screen through its full lifecycle, then idles via TestSupport before
     * returning it.
     */
    private static Beach_EchoImg_Screen openEcho() {
        Beach_EchoImg_Screen echo = Robolectric.buildActivity(Beach_EchoImg_Screen.class).setup().get();
        TestSupport.idle(100);
        return echo;
    }

    /**
     * Arrangement containers are numbered resources relmirrorEffe1 to relmirrorEffe12, so the id
     * is looked up by name; a number outside that range gives id 0 and a null view.
     */
    private static ViewGroup arrangement(Activity a, int n) {
        return a.findViewById(a.getResources().getIdentifier("relmirrorEffe" + n, "id", a.getPackageName()));
    }

    /**
     * Throws if the view holds no drawable or one that is not a BitmapDrawable, which fails the
     * calling test.
     */
    private static Bitmap shown(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /**
     * Checks every child of all twelve arrangements, visible or not, against the same bitmap
     * object rather than equal pixels.
     */
    private static void assertEveryCellShows(Activity echo, Bitmap bitmap) {
        for (int n = 1; n <= 12; n++) {
            ViewGroup cells = arrangement(echo, n);
            for (int i = 0; i < cells.getChildCount(); i++) {
                assertSame(bitmap, shown((ImageView) cells.getChildAt(i)));
            }
        }
    }

    /**
     * Accepts near-red pixels with full alpha (red above 240, green and blue below 16) instead of
     * exact Color.RED.
     */
    private static boolean isRed(int pixel) {
        return Color.alpha(pixel) == 255 && Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16;
    }

    /** Sends one touch event to the activity window; xy holds window coordinates of each finger. */
    private static void touch(Activity a, int action, float... xy) {
        // xy holds x,y pairs, one per finger; pointer ids are 0 to n-1 in the order given.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now; meta state, button state, device id, edge flags and
        // flags are 0, and precision is 1.
        MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Dispatching from the decor view routes the event through the normal view hierarchy, as a
        // real touch would be.
        a.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Where the view's centre is drawn in the window, after its move, scale, rotation and mirror. */
    private static float[] centre(View v) {
        // Window position of the parent, plus the view's left and top in that parent, gives the
        // untransformed origin of the view.
        int[] at = new int[2];
        ((View) v.getParent()).getLocationInWindow(at);
        float[] c = {v.getWidth() / 2f, v.getHeight() / 2f};
        // getMatrix includes translation, scale, rotation and a negative scale for mirroring, so
        // the mapped centre follows every transform; for a mirrored view with scaleX -1 the centre
        // maps to itself.
        v.getMatrix().mapPoints(c);
        return new float[]{at[0] + v.getLeft() + c[0], at[1] + v.getTop() + c[1]};
    }

    /**
     * Down at the centre, one move by dx,dy, then up there, so the whole gesture is a single drag
     * of that size.
     */
    private static void drag(Activity a, View v, float dx, float dy) {
        float[] c = centre(v);
        touch(a, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(a, MotionEvent.ACTION_MOVE, c[0] + dx, c[1] + dy);
        touch(a, MotionEvent.ACTION_UP, c[0] + dx, c[1] + dy);
    }

    /** Two fingers 40 px apart across the view's centre, spread to 60 px and turned 30 degrees. */
    private static void pinch(Activity a, View v) {
        float[] c = centre(v);
        // With a 30 px radius at 30 degrees, rx is about 25.98 and ry is 15, so the fingers end 60
        // px apart: scale 60/40 = 1.5, rotation 30 degrees.
        float rx = 30 * (float) Math.cos(Math.PI / 6), ry = 30 * (float) Math.sin(Math.PI / 6);
        touch(a, MotionEvent.ACTION_DOWN, c[0] - 20, c[1]);
        // The pointer index shifted into the action marks the second finger, index 1, as the one
        // going down; the same applies to the pointer-up event below.
        touch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0] - 20, c[1], c[0] + 20, c[1]);
        touch(a, MotionEvent.ACTION_MOVE, c[0] - rx, c[1] - ry, c[0] + rx, c[1] + ry);
        touch(a, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0] - rx, c[1] - ry, c[0] + rx, c[1] + ry);
        touch(a, MotionEvent.ACTION_UP, c[0] - rx, c[1] - ry);
    }

    @Test
    public void showsTheCutOutInEveryCellOfTheEchoLayout() {
        Beach_EchoImg_Screen echo = openEcho();
        // The screen opens an instructions dialog first; it must be closed before the layout is
        // checked.
        Dialog instructions = ShadowDialog.getLatestDialog();
        instructions.findViewById(R.id.btn_close).performClick();
        assertFalse(instructions.isShowing());

        // Checks that rootRelative sits directly inside tagLayout.
        assertSame(echo.findViewById(R.id.tagLayout), echo.findViewById(R.id.rootRelative).getParent());
        assertSame(cutOut, Beach_EchoImg_Screen.currentBitmap);
        assertEveryCellShows(echo, cutOut);
        for (int n = 1; n <= 12; n++) {
            // Only the first arrangement is visible on opening; the other eleven are laid out but
            // hidden.
            assertEquals(n == 1 ? View.VISIBLE : View.INVISIBLE, arrangement(echo, n).getVisibility());
        }
        View first = echo.findViewById(R.id.imageAa);
        assertTrue(first.isShown());
        assertEquals(100, first.getWidth());
    }

    @Test
    public void mirrorButtonOpensThePickerAndEachThumbnailShowsItsArrangementWithItsFades() {
        Beach_EchoImg_Screen echo = openEcho();
        View picker = echo.findViewById(R.id.Frames_Scroll);
        assertEquals(View.GONE, picker.getVisibility());
        echo.findViewById(R.id.btnmirror).performClick();
        // The mirror button reveals the Frames_Scroll thumbnail picker.
        assertEquals(View.VISIBLE, picker.getVisibility());
        // the alpha the screen gives each faded copy; all others stay opaque
        String fades = "Ac210 Ad167 Ae127 Af100 Bc210 Bd167 Be127 Bf127 Cc210 Cd127 Ce100 Dc210 Dd127 De100 "
                + "Ea127 Eb180 Ec180 Ed210 Ee210 Hd220 He220 Hf180 Hg180 Hh127 Hi127 ";
        // Clicking from frame12 down to frame1 shows that each click switches away from whatever
        // arrangement was shown before, not only away from the first.
        for (int n = 12; n >= 1; n--) {
            echo.findViewById(echo.getResources().getIdentifier("frame" + n, "id", echo.getPackageName())).performClick();
            for (int m = 1; m <= 12; m++) {
                assertEquals("frame" + n, m == n ? View.VISIBLE : View.INVISIBLE, arrangement(echo, m).getVisibility());
            }
            ViewGroup cells = arrangement(echo, n);
            for (int i = 0; i < cells.getChildCount(); i++) {
                ImageView cell = (ImageView) cells.getChildAt(i);
                // Cell ids look like imageAc, so dropping the first five characters leaves the
                // key, here Ac.
                String name = echo.getResources().getResourceEntryName(cell.getId()).substring(5);
                int at = fades.indexOf(name);
                // For Ac the key is found at the start of fades, and the text from two characters
                // later up to the next space is 210; a key not in the list expects 255, fully
                // opaque.
                assertEquals(name, at < 0 ? 255 : Integer.parseInt(fades.substring(at + 2, fades.indexOf(' ', at))), cell.getImageAlpha());
            }
        }
    }

    @Test
    public void flipMirrorsTheCutOutInEveryCell() {
        Beach_EchoImg_Screen echo = openEcho();
        // Flipping replaces currentBitmap with a mirrored bitmap, and all cells must show that new
        // object.
        echo.findViewById(R.id.flip).performClick();
        Bitmap flipped = Beach_EchoImg_Screen.currentBitmap;
        assertEquals(Color.BLUE, flipped.getPixel(5, 20));
        assertEquals(Color.RED, flipped.getPixel(55, 20));
        assertEveryCellShows(echo, flipped);
    }

    @Test
    public void lockButtonLetsAFingerMoveScaleAndRotateACell() {
        Beach_EchoImg_Screen echo = openEcho();
        View cell = echo.findViewById(R.id.imageAa);
        // The lock button toggles whether cells follow touches; cells are only moved after this
        // click.
        echo.findViewById(R.id.btnmovableimg).performClick();
        drag(echo, cell, 30, 20);
        assertEquals(30, cell.getTranslationX(), 0.5);
        assertEquals(20, cell.getTranslationY(), 0.5);
        pinch(echo, cell);
        assertEquals(1.5, cell.getScaleY(), 0.01);
        assertEquals(30, cell.getRotation(), 0.5);

        // a mirrored copy stays mirrored while it grows
        echo.findViewById(R.id.frame2).performClick();
        View mirrored = echo.findViewById(R.id.imageBa);
        pinch(echo, mirrored);
        // Scale -1.5 means the pinch grew the cell by 1.5 and kept the sign that mirrors it.
        assertEquals(-1.5, mirrored.getScaleX(), 0.01);
        assertEquals(30, mirrored.getRotation(), 0.5);

        // For a mirrored and rotated cell, translation is compared through the drawn centre, so a
        // 30,20 finger move must move the picture 30,20 on screen whatever its transform.
        float[] before = centre(mirrored);
        drag(echo, mirrored, 30, 20);
        assertEquals(before[0] + 30, centre(mirrored)[0], 0.5);
        assertEquals(before[1] + 20, centre(mirrored)[1], 0.5);

        // unlocked again, the cells stay put
        echo.findViewById(R.id.btnmovableimg).performClick();
        before = centre(mirrored);
        drag(echo, mirrored, 30, 20);
        // A zero tolerance checks that, once unlocked, the drag changes nothing at all.
        assertEquals(before[0], centre(mirrored)[0], 0);
    }

    @Test
    public void eraseRoundTripPutsTheErasedImageInEveryCell() {
        Beach_EchoImg_Screen echo = openEcho();
        echo.findViewById(R.id.btnmirerase).performClick();
        // The erase button starts the erase screen for a result with request code 302 and sets
        // erasePending until that result comes back.
        ShadowActivity.IntentForResult started = shadowOf(echo).getNextStartedActivityForResult();
        assertEquals(302, started.requestCode);
        assertTrue(Beach_EchoImg_Screen.erasePending);
        // The erase screen is built from the started intent, so it receives whatever extras the
        // echo screen passed.
        Beach_EraseImg_Screen erase = Robolectric.buildActivity(Beach_EraseImg_Screen.class, started.intent).setup().get();
        TestSupport.idle(600);
        erase.findViewById(R.id.mivErase).performClick();
        // a stroke across the middle; the brush works 140 px above the finger
        ViewGroup page = erase.findViewById(R.id.mflPage);
        // The last child of the page is taken as the drawing view that handles the brush.
        View canvas = page.getChildAt(page.getChildCount() - 1);
        float[] c = centre(page);
        touch(erase, MotionEvent.ACTION_DOWN, c[0] - 60, c[1] + 140);
        touch(erase, MotionEvent.ACTION_MOVE, c[0], c[1] + 140);
        touch(erase, MotionEvent.ACTION_MOVE, c[0] + 60, c[1] + 140);
        // a display frame: the brush draws its path into the image as the view is drawn
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(erase, MotionEvent.ACTION_UP, c[0] + 60, c[1] + 140);
        TestSupport.idle(600);
        erase.findViewById(R.id.mivFinish).performClick();
        Bitmap erased = Beach_EraseImg_Screen.currentBitmap;
        // The stroke crosses the image centre, so that pixel becomes fully transparent, while a
        // pixel 50 px up and left of it keeps the red.
        assertEquals(0, Color.alpha(erased.getPixel(erased.getWidth() / 2, erased.getHeight() / 2)));
        assertTrue(isRed(erased.getPixel(erased.getWidth() / 2 - 50, erased.getHeight() / 2 - 50)));

        // Handing back the erase screen's result clears erasePending and puts the erased bitmap
        // into every cell.
        shadowOf(echo).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(erase).getResultIntent());
        assertFalse(Beach_EchoImg_Screen.erasePending);
        assertEveryCellShows(echo, erased);
    }

    /** btnecho, gallery, and the cut screen (2005) opened on the picked photo. */
    private static Beach_FreeHandCut_Screen pickEchoPhoto(Beach_SecondEditing_Screen se) throws IOException {
        se.findViewById(R.id.btnecho).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(se).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 100 by 40 red square on white is saved as a file, so the picked URI has a real file
        // path.
        File photo = TestSupport.save(TestSupport.redSquareOnWhite(100, 40), new File(se.getFilesDir(), "echo.png"));
        shadowOf(se).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSupport.idle(300);
        ShadowActivity.IntentForResult cut = shadowOf(se).getNextStartedActivityForResult();
        // 2005 is the request code for the cut screen, and its img_path extra must be the picked
        // file's path.
        assertEquals(2005, cut.requestCode);
        assertEquals(photo.getPath(), cut.intent.getStringExtra("img_path"));
        assertTrue(Beach_SecondEditing_Screen.hasPickedImage);
        Beach_FreeHandCut_Screen fhc = Robolectric.buildActivity(Beach_FreeHandCut_Screen.class, cut.intent).setup().get();
        // The cut screen is ready once its done button becomes visible.
        TestSupport.waitFor(() -> fhc.findViewById(R.id.btncuttingdone).getVisibility() == View.VISIBLE);
        return fhc;
    }

    @Test
    public void echoPhotoWithoutAFilePathSaysLoadFailedAndOpensNoCutScreen() {
        // Mend SE ~332: the cut screen was still opened, with no path.
        HomeScreenTest.Gallery.path = null; // the gallery's provider has no file path column
        Robolectric.setupContentProvider(HomeScreenTest.Gallery.class, "media");
        Beach_FirstEditing_Screen.savedBitmap = TestSupport.redSquareOnWhite(200, 100);
        Beach_SecondEditing_Screen se = Robolectric.buildActivity(Beach_SecondEditing_Screen.class).setup().get();
        se.findViewById(R.id.btnecho).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        shadowOf(se).receiveResult(shadowOf(se).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        TestSupport.idle(300);
        assertEquals("Load Image failed. Try again", ShadowToast.getTextOfLatestToast());
        // No activity may be started for this pick, and hasPickedImage stays false.
        assertNull(shadowOf(se).getNextStartedActivityForResult());
        assertFalse(Beach_SecondEditing_Screen.hasPickedImage);
    }

    /** Done in the cut screen without a cut: the echo screen opens (601) and the cut screen waits for it. */
    private static Beach_EchoImg_Screen doneWithoutCut(Beach_FreeHandCut_Screen fhc) {
        fhc.findViewById(R.id.btncuttingdone).performClick();
        // The cut screen stays open after done, waiting for the echo screen's result before it
        // returns its own.
        assertFalse(fhc.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(fhc).getNextStartedActivityForResult();
        assertEquals(601, started.requestCode);
        return Robolectric.buildActivity(Beach_EchoImg_Screen.class, started.intent).setup().get();
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // Each screen was built from the intent it was started with, so from.getIntent()
        // identifies the pending request in the starting screen.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void doneCropsTheArrangementAndSecondEditingShowsItMovable() throws IOException {
        Beach_FirstEditing_Screen.savedBitmap = TestSupport.redSquareOnWhite(200, 100);
        Beach_SecondEditing_Screen se = Robolectric.buildActivity(Beach_SecondEditing_Screen.class).setup().get();
        Beach_FreeHandCut_Screen fhc = pickEchoPhoto(se);
        Beach_EchoImg_Screen echo = doneWithoutCut(fhc);
        TestSupport.idle(100);
        // Done stores the cropped arrangement in currentBitmap and finishes the echo screen with
        // RESULT_OK.
        echo.findViewById(R.id.btnechomirrordone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(echo).getResultCode());
        Bitmap echoed = Beach_EchoImg_Screen.currentBitmap;
        // six 100 px copies stepped 40 px: a 300 px square, cropped to its content
        assertEquals(300, echoed.getWidth(), 1);
        assertEquals(300, echoed.getHeight(), 1);
        // Near the bottom left the copies overlap the red square, while the top left corner is
        // outside every copy and stays fully transparent, 0.
        assertTrue(isRed(echoed.getPixel(50, 250)));
        assertEquals(0, echoed.getPixel(50, 50));

        // The result passes from echo to the cut screen and then on to the second editing screen,
        // which shows the same bitmap object in echoimages.
        returnResult(echo, fhc);
        assertEquals(Activity.RESULT_OK, shadowOf(fhc).getResultCode());
        returnResult(fhc, se);
        ImageView echoes = se.findViewById(R.id.echoimages);
        assertSame(echoed, shown(echoes));
        TestSupport.idle(100);
        // In the second editing screen the echo image takes drags and pinches without any lock
        // button.
        drag(se, echoes, 30, 20);
        assertEquals(30, echoes.getTranslationX(), 0.5);
        pinch(se, echoes);
        assertEquals(1.5, echoes.getScaleX(), 0.01);
        assertEquals(30, echoes.getRotation(), 0.5);
    }

    @Test
    public void cancelInTheCutOrEchoScreenLeavesThePictureUnchanged() throws IOException {
        Beach_FirstEditing_Screen.savedBitmap = TestSupport.redSquareOnWhite(200, 100);
        Beach_SecondEditing_Screen se = Robolectric.buildActivity(Beach_SecondEditing_Screen.class).setup().get();
        ImageView picture = se.findViewById(R.id.mainimg);
        Bitmap before = shown(picture);
        // an earlier echo left its result behind; the cut screen is left with back, YES
        Beach_EchoImg_Screen.currentBitmap = cutOut;
        Beach_FreeHandCut_Screen fhc = pickEchoPhoto(se);
        fhc.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        returnResult(fhc, se);
        // After a confirmed back in the cut screen, echoimages gets no drawable.
        assertNull(((ImageView) se.findViewById(R.id.echoimages)).getDrawable());

        // back in the echo screen: first closes the picker, then cancels through the cut screen
        fhc = pickEchoPhoto(se);
        Beach_EchoImg_Screen echo = doneWithoutCut(fhc);
        echo.findViewById(R.id.btnmirror).performClick();
        // With the picker open, back only closes the picker and leaves the echo screen running.
        echo.onBackPressed();
        assertFalse(echo.isFinishing());
        echo.findViewById(R.id.btnechoback).performClick();
        // The back button cancels, clears currentBitmap, and the cancel passes up through the cut
        // screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(echo).getResultCode());
        assertNull(Beach_EchoImg_Screen.currentBitmap);
        returnResult(echo, fhc);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fhc).getResultCode());
        returnResult(fhc, se);
        assertNull(((ImageView) se.findViewById(R.id.echoimages)).getDrawable());
        // The main picture is still the same bitmap object it was before either attempt.
        assertSame(before, shown(picture));
    }
}
