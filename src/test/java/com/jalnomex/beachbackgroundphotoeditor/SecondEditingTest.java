/*
 * Robolectric tests cover the second editing screen and the tools it starts for a result: colour
 * splash with request code 101, blur with 102 and overlay with 103, plus its own reset, save and
 * back. A picture reaches the screen through the static Beach_FirstEditing_Screen.savedBitmap. The
 * screen then holds each tool's output as Beach_SecondEditing_Screen.currentBitmap and shows it in
 * its main image view. openTool clicks a tool button, checks the started intent and builds the
 * tool from it, and returnTo hands the finished tool's result code and intent back with
 * receiveResult. The touch helpers send strokes, and render and grey read what a view draws.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SecondEditingTest {

    /** A 200x100 picture: white, with a red band over columns 50..149. */
    private static Bitmap landscape() {
        return Bitmap.createBitmap(TestSupport.redSquareOnWhite(200, 100), 0, 50, 200, 100);
    }

    private static Beach_SecondEditing_Screen openSecondEditing(Bitmap picture) {
        // Must be set before the screen is built; the reset test expects the screen to come back
        // to this same object.
        Beach_FirstEditing_Screen.savedBitmap = picture;
        return Robolectric.buildActivity(Beach_SecondEditing_Screen.class).setup().get();
    }

    /** Clicks the tool and builds the screen it starts for a result with the given request code. */
    private static <T extends Activity> T openTool(Activity from, int buttonId, Class<T> type, int request) {
        from.findViewById(buttonId).performClick();
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        T tool = Robolectric.buildActivity(type, started.intent).setup().get();
        // Idles so the tool can finish laying out and loading its picture before the test touches
        // it.
        TestSupport.idle(200);
        return tool;
    }

    /** Hands the finished tool's result back to the screen that started it. */
    private static void returnTo(Activity caller, Activity tool) {
        assertTrue(tool.isFinishing());
        // Robolectric matches a result to the earlier start by its intent, so the tool's own
        // intent, the one that started it, is passed back.
        shadowOf(caller).receiveResult(tool.getIntent(), shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
    }

    /** A finger stroke from (x0, y) to (x1, y) in the view's coordinates. */
    private static void stroke(View view, float x0, float x1, float y) {
        // Sends one ACTION_DOWN, four moves at quarter steps and one ACTION_UP, each 1 ms apart;
        // from 10 to 190 the moves land at 55, 100, 145 and 190.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /** A stroke along picture row y from column x0 to x1, mapped through the splash view's matrix. */
    private static void splashStroke(Beach_CustomClrSplashView view, float x0, float x1, float y) {
        float[] p = {x0, y, x1, y};
        // mapPoints turns picture coordinates into view coordinates in place, and the mapped y of
        // the first point is used for the whole stroke.
        view.getImageMatrix().mapPoints(p);
        stroke(view, p[0], p[2], p[1]);
    }

    private static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be showing, and the idle after the click lets the answer's work run.
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(button).performClick();
        TestSupport.idle(50);
    }

    private static boolean grey(int c) {
        // Equal channels count as grey, and white passes too, which is why the tests check
        // separately that a pixel is not white.
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }

    private static Bitmap render(View view) {
        // Draws the view into an ARGB_8888 bitmap of its own size so tests can compare what it
        // shows pixel by pixel.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    private static Bitmap shown(Activity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.mainimg)).getDrawable()).getBitmap();
    }

    @Test
    public void colourSplashGreysThePictureAndItsToolsPaintOriginalGreyAndTint() {
        Beach_SecondEditing_Screen se = openSecondEditing(landscape());
        Beach_ClrSplash_Screen cs = openTool(se, R.id.btncolorsplash, Beach_ClrSplash_Screen.class, 101);
        Beach_CustomClrSplashView view = cs.findViewById(R.id.pcb_drawingImageView);
        // The splash view edits workBitmap, and the tests read its pixels in picture coordinates.
        Bitmap work = view.workBitmap;
        // Pixel (100, 50) lies in the red band, so grey but not white shows the band was turned
        // grey.
        assertTrue(grey(work.getPixel(100, 50)));
        assertNotEquals(Color.WHITE, work.getPixel(100, 50));
        // Mend CV ~347: a landscape picture got brush scale 0 (lastValue was never set).
        assertEquals(view.imageWidth / 200f, Beach_CustomClrSplashView.brushScale, 1e-4);
        // The brush scale is the view's image width over the picture's 200 columns, and must be
        // positive for a landscape picture.
        assertTrue(Beach_CustomClrSplashView.brushScale > 0);

        cs.findViewById(R.id.pcb_btncoriginal).performClick();
        splashStroke(view, 70, 130, 50);
        // The original tool restores the red under the stroke; row 5, 45 rows away, stays grey at
        // the default brush size.
        assertEquals(Color.RED, work.getPixel(100, 50));
        assertTrue(grey(work.getPixel(100, 5)));

        cs.findViewById(R.id.pbc_closeadjust).performClick();
        // Each tool's panel is closed before the next tool is chosen; erasing over the same row
        // greys it again.
        cs.findViewById(R.id.pcb_btncerase).performClick();
        splashStroke(view, 70, 130, 50);
        assertTrue(grey(work.getPixel(100, 50)));

        cs.findViewById(R.id.pbc_closeadjust).performClick();
        cs.findViewById(R.id.pcb_btnccolor).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(50);
        splashStroke(view, 70, 130, 50);
        int tinted = work.getPixel(100, 50);
        assertTrue(Integer.toHexString(tinted), Color.red(tinted) > Color.blue(tinted) + 20);
        assertTrue(grey(work.getPixel(100, 5)));

        ((SeekBar) cs.findViewById(R.id.pcb_seekbrushsize)).setProgress(100);
        // Progress 100 maps to a brush of 150, wide enough that the same stroke now reaches row 5.
        assertEquals(150f, view.brushSize, 0f);
        splashStroke(view, 70, 130, 50);
        assertFalse(grey(work.getPixel(100, 5)));

        cs.findViewById(R.id.pcb_btncsplashdone).performClick();
        // Done publishes the workBitmap object itself, and after the result the editor shows that
        // same object.
        assertSame(work, Beach_SecondEditing_Screen.currentBitmap);
        returnTo(se, cs);
        assertSame(work, shown(se));
        // Done left the colour panel open: the next visit's first tap on a tool still opens its panel.
        cs = openTool(se, R.id.btncolorsplash, Beach_ClrSplash_Screen.class, 101);
        cs.findViewById(R.id.pcb_btncoriginal).performClick();
        // On the next visit the colour panel opens at the first tap on the original tool.
        assertEquals(View.VISIBLE, cs.findViewById(R.id.pcb_coloradjustlay).getVisibility());
    }

    @Test
    public void colourSplashResetAndBackAskFirst() {
        Bitmap picture = landscape();
        Beach_SecondEditing_Screen se = openSecondEditing(picture);
        Beach_ClrSplash_Screen cs = openTool(se, R.id.btncolorsplash, Beach_ClrSplash_Screen.class, 101);
        Beach_CustomClrSplashView view = cs.findViewById(R.id.pcb_drawingImageView);
        SeekBar size = cs.findViewById(R.id.pcb_seekbrushsize);
        cs.findViewById(R.id.pcb_btncoriginal).performClick();
        // A size other than the default lets the test see reset bring it back to 70.
        size.setProgress(120);
        splashStroke(view, 70, 130, 50);
        assertEquals(Color.RED, view.workBitmap.getPixel(100, 50));

        cs.findViewById(R.id.pcb_btncuttingreset).performClick();
        // Reset changes nothing until its dialog is accepted; then the stroke is undone and the
        // brush size is back at 70.
        assertEquals(Color.RED, view.workBitmap.getPixel(100, 50));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(grey(view.workBitmap.getPixel(100, 50)));
        assertEquals(70, size.getProgress());

        // Back first closes the open tool panel, then asks.
        cs.findViewById(R.id.pcb_btncsplashback).performClick();
        assertEquals(View.GONE, cs.findViewById(R.id.pcb_coloradjustlay).getVisibility());
        // The first back click only hides the panel, and no dialog is showing yet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        cs.findViewById(R.id.pcb_btncsplashback).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining keeps the tool open. Accepting finishes it with RESULT_CANCELED, and the
        // editor keeps its own picture object and leaves editing mode.
        assertFalse(cs.isFinishing());
        cs.findViewById(R.id.pcb_btncsplashback).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cs).getResultCode());
        returnTo(se, cs);
        assertSame(picture, Beach_SecondEditing_Screen.currentBitmap);
        assertFalse(Beach_SecondEditing_Screen.isEditing);
    }

    @Test
    public void blurStrokeBlursOnlyTheStrokedAreaWithUndoRedoResetAndDone() {
        Beach_SecondEditing_Screen se = openSecondEditing(landscape());
        Beach_Blur_Screen blur = openTool(se, R.id.pbc_btnblur, Beach_Blur_Screen.class, 102);
        View view = blur.findViewById(R.id.blur_drawingview);
        assertEquals(View.VISIBLE, view.getVisibility());
        // edge scales picture column 50, where the red band starts, to the view's width, and row
        // is the middle row; for a 400-wide view, edge is 100.
        int w = view.getWidth(), h = view.getHeight(), edge = w * 50 / 200, row = h / 2;
        // The view keeps the picture's 2:1 shape, within 2 pixels of rounding.
        assertEquals(h * 2, w, 2);
        Bitmap original = render(view);
        stroke(view, 10, w - 10, row);
        // A stroke made before the blur tool is selected changes nothing on screen.
        assertTrue(original.sameAs(render(view)));

        blur.findViewById(R.id.blur_btntool).performClick();
        stroke(view, 10, w - 10, row);
        Bitmap blurred = render(view);
        // Once the tool is selected, the stroke blurs the band's edge, while row 2, far from the
        // stroke, stays the same in every column.
        assertNotEquals(original.getPixel(edge, row), blurred.getPixel(edge, row));
        for (int x = 0; x < w; x++) {
            assertEquals(original.getPixel(x, 2), blurred.getPixel(x, 2));
        }

        // Undo restores the unblurred view and leaves only redo enabled; redo brings the blur
        // back.
        blur.findViewById(R.id.blur_btnundo).performClick();
        assertTrue(original.sameAs(render(view)));
        assertFalse(Beach_Blur_Screen.undoButton.isEnabled());
        assertTrue(Beach_Blur_Screen.redoButton.isEnabled());
        blur.findViewById(R.id.blur_btnredo).performClick();
        assertTrue(blurred.sameAs(render(view)));
        blur.findViewById(R.id.blur_btnundo).performClick();
        stroke(view, 10, w - 10, row);
        // The new stroke ends the redo history.
        assertFalse(Beach_Blur_Screen.redoButton.isEnabled());

        // Reset clears every stroke, and the next identical stroke reproduces exactly the same
        // blurred pixels.
        blur.findViewById(R.id.blur_btnreset).performClick();
        assertTrue(original.sameAs(render(view)));
        stroke(view, 10, w - 10, row);
        assertTrue(blurred.sameAs(render(view)));

        blur.findViewById(R.id.blur_btndone).performClick();
        returnTo(se, blur);
        Bitmap result = Beach_SecondEditing_Screen.currentBitmap;
        // Done puts the blurred picture into currentBitmap and the editor's image; it keeps the
        // blur at the band's edge and the original pixel in row 2.
        assertSame(result, shown(se));
        assertEquals(blurred.getPixel(edge, row), result.getPixel(edge, row));
        assertEquals(original.getPixel(edge, 2), result.getPixel(edge, 2));
    }

    private static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so only
        // visible positions can be tapped; the idle lets the chosen effect load.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id._image).performClick();
        TestSupport.idle(100);
    }

    @Test
    public void withoutAnEffectFolderTheOverlayScreenOpensWithAnEmptyList() {
        Beach_SecondEditing_Screen se = openSecondEditing(landscape());
        // The effect folder must exist at this point, or listFiles gives null and the delete
        // assertion fails. Removing its files and then the folder leaves the overlay nothing to
        // list.
        File folder = new File(se.getFilesDir(), "BeachAssetsData/filter_effect");
        for (File effect : folder.listFiles()) effect.delete();
        assertTrue(folder.delete());
        Beach_OverLay_Screen ov = openTool(se, R.id.btnbgcolor, Beach_OverLay_Screen.class, 103);
        assertEquals(0, ((RecyclerView) ov.findViewById(R.id.recy_effectview)).getAdapter().getItemCount());
    }

    @Test
    public void overlayListsTheBundledEffectsAndLaysTheChosenOneOverThePicture() {
        // A main screen is built first, and with it the overlay's list holds three entries.
        Robolectric.buildActivity(Beach_Main_Screen.class).setup();
        Beach_SecondEditing_Screen se = openSecondEditing(landscape());
        Beach_OverLay_Screen ov = openTool(se, R.id.btnbgcolor, Beach_OverLay_Screen.class, 103);
        RecyclerView list = ov.findViewById(R.id.recy_effectview);
        ImageView effect = ov.findViewById(R.id.dis_effectimg);
        View bar = ov.findViewById(R.id.alphaseekbarlay);
        assertEquals(3, list.getAdapter().getItemCount());

        // Item 1 lays an effect over the picture and shows the alpha bar; item 0 clears the
        // effect's bitmap and hides the bar.
        tap(list, 1);
        assertTrue(effect.getDrawable() != null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(list, 0);
        assertEquals(null, ((BitmapDrawable) effect.getDrawable()).getBitmap());
        assertEquals(View.GONE, bar.getVisibility());
        tap(list, 1);
        ((SeekBar) ov.findViewById(R.id.sb_alpha)).setProgress(150);
        // The alpha bar's progress becomes the effect view's image alpha directly, here 150 of
        // 255.
        assertEquals(150, effect.getImageAlpha());

        ov.findViewById(R.id.btnclrdone).performClick();
        returnTo(se, ov);
        Bitmap result = Beach_SecondEditing_Screen.currentBitmap;
        // Done stores its output in Beach_OverLay_Screen.resultBitmap, and the editor takes that
        // same object as currentBitmap and shows it.
        assertSame(Beach_OverLay_Screen.resultBitmap, result);
        assertSame(result, shown(se));
        // effect1 is plain orange (255, 138, 101), laid at 150/255 over white and over red.
        int overWhite = result.getPixel(result.getWidth() / 10, result.getHeight() / 2);
        int overRed = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        // Over white, green is 138*150/255 + 255*105/255 = 81 + 105 = 186, and blue is 101*150/255
        // + 105 = 59 + 105 = 164. Over red, whose green is 0, green is just 81. The delta of 3
        // allows for rounding.
        assertEquals(186, Color.green(overWhite), 3);
        assertEquals(164, Color.blue(overWhite), 3);
        assertEquals(81, Color.green(overRed), 3);
    }

    @Test
    public void resetAsksThenBringsBackTheFirstEditingPictureWithoutEcho() {
        Bitmap picture = landscape();
        Beach_SecondEditing_Screen se = openSecondEditing(picture);
        se.findViewById(R.id.btnbgcolor).performClick();
        // The overlay is started but never built; the test sets resultBitmap itself and sends
        // RESULT_OK, since the editor reads that static on the result.
        Intent overlay = shadowOf(se).getNextStartedActivity();
        Beach_OverLay_Screen.resultBitmap = TestSupport.redSquareOnWhite(50, 10);
        shadowOf(se).receiveResult(overlay, Activity.RESULT_OK, new Intent());
        ImageView echo = se.findViewById(R.id.echoimages); // the echo job itself is tested elsewhere
        echo.setImageBitmap(TestSupport.redSquareOnWhite(20, 10));
        assertSame(Beach_OverLay_Screen.resultBitmap, shown(se));
        View reset = se.findViewById(R.id.btnedtreset);
        // After an edit the reset button is visible.
        assertEquals(View.VISIBLE, reset.getVisibility());

        reset.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting reset restores the first-editing picture object and clears the echo image.
        assertSame(picture, Beach_SecondEditing_Screen.currentBitmap);
        assertSame(picture, shown(se));
        assertEquals(null, echo.getDrawable());
    }

    @Test
    public void saveWritesTheCreationAndOpensPreviewAndBackAsksFirst() {
        Beach_SecondEditing_Screen se = openSecondEditing(landscape());
        se.findViewById(R.id.btneditback).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining the back dialog keeps the editor open.
        assertFalse(se.isFinishing());

        se.findViewById(R.id.btnsave).performClick();
        // Save ends with the editor finishing, which the test polls for; Preview must then be the
        // started activity.
        TestSupport.waitFor(se::isFinishing);
        Intent preview = shadowOf(se).getNextStartedActivity();
        assertEquals(Beach_Preview_Screen.class.getName(), preview.getComponent().getClassName());
        File saved = new File(preview.getStringExtra("imgPath"));
        assertEquals(new File(Beach_Main_Screen.appDir), saved.getParentFile());
        // The file lies in Beach_Main_Screen.appDir, and its name is Img_, eight digits, an
        // underscore, six digits and .jpg.
        assertTrue(saved.getName(), saved.getName().matches("Img_\\d{8}_\\d{6}\\.jpg"));
        Bitmap jpg = BitmapFactory.decodeFile(saved.getPath());
        int middle = jpg.getPixel(jpg.getWidth() / 2, jpg.getHeight() / 2);
        // The thresholds allow for JPEG loss: the centre must be strongly red with little green.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);

        se = openSecondEditing(landscape());
        se.findViewById(R.id.btneditback).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting the back dialog finishes the editor.
        assertTrue(se.isFinishing());
    }
}
