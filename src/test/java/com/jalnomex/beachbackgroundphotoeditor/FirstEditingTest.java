/*
 * Robolectric tests for the first editing screen, each starting from an 80x40 cut-out that is red
 * on its left half and blue on its right, handed in through the erase screen's static
 * currentBitmap. Most tests click a button and check what the screen shows, the static bitmaps and
 * flags the screens share, or what it started. Screens started for a result (background, crop,
 * erase, cut) are built from the intent that was started, driven, then finished, and their result
 * is passed back by hand, so `next` must follow the click that started a screen and `deliver` must
 * follow that screen's finish. The helpers synthesize single and multi-finger touches, drag seek
 * bars, render views to bitmaps and read private GPUImage fields.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

@RunWith(RobolectricTestRunner.class)
public class FirstEditingTest {
    /**
     * The screen under test; the sticker-folder test replaces it with a fresh instance.
     */
    private Beach_FirstEditing_Screen fe;
    /**
     * The main_rel layout: it receives the move, scale and rotate gestures and is the parent that
     * text stickers are added to.
     */
    private ViewGroup canvas;

    /**
     * Static flags left behind by another test would change how the screen opens, so they are
     * reset before the main screen and then this screen are built.
     */
    @Before
    public void openWithCutOut() {
        Beach_Main_Screen.returningFromPicker = Boolean.FALSE;
        Beach_FirstEditing_Screen.awaitingResult = false;
        Beach_Background_Screen.cropPending = false;
        Beach_FreeHandCut_Screen.autoCropActive = false;
        // After this build the sticker folder under the files dir exists, which the sticker-folder
        // test relies on when it deletes it.
        Robolectric.buildActivity(Beach_Main_Screen.class).setup();
        // Reported before the screen is built, so it is already in place during the screen's
        // setup.
        TestSupport.reportOpenGlEs2();
        // The cut-out: red on the left, blue on the right, so a mirror shows.
        Beach_EraseImg_Screen.currentBitmap = Bitmap.createScaledBitmap(
                Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888), 80, 40, false);
        fe = Robolectric.buildActivity(Beach_FirstEditing_Screen.class).setup().get();
        canvas = view(R.id.main_rel);
        TestSupport.idle(100);
    }

    @Test
    public void bundledBackgroundIsShownAndBackKeepsIt() {
        click(R.id.btnimgbackgroung);
        Beach_Background_Screen bg = next(fe, Beach_Background_Screen.class, 304);
        TestSupport.idle(100);
        ((ViewGroup) bg.findViewById(R.id.recy_bgview)).getChildAt(0).performClick();
        // The bundled background comes back as a file path in the "bg_path" extra rather than as a
        // bitmap.
        String path = shadowOf(bg).getResultIntent().getStringExtra("bg_path");
        assertTrue(path.endsWith("Background/bg1.jpg"));
        deliver(fe, bg);
        Bitmap shown = shown(view(R.id.mainbgedit));
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(path)));
        click(R.id.btnimgbackgroung);
        bg = next(fe, Beach_Background_Screen.class, 304);
        bg.findViewById(R.id.btnbgback).performClick();
        deliver(fe, bg);
        // Back on the background screen still delivers a result, but the shown bitmap must be the
        // very same object, not a reload.
        assertSame(shown, shown(view(R.id.mainbgedit)));
        assertFalse(Beach_FirstEditing_Screen.awaitingResult);
    }

    @Test
    public void galleryBackgroundIsCroppedToThreeByFive() throws Exception {
        // A 300x300 image is saved so that the crop is visible: it keeps the full height of 300
        // and trims the width to 300 * 3 / 5 = 180.
        File photo = TestSupport.save(TestSupport.redSquareOnWhite(300, 100), new File(fe.getFilesDir(), "photo.jpg"));
        click(R.id.btnimgbackgroung);
        Beach_Background_Screen bg = next(fe, Beach_Background_Screen.class, 304);
        bg.findViewById(R.id.btnbggallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(bg).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked photo comes back as a file Uri, as a gallery app would return it.
        shadowOf(bg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Beach_Crop_Screen crop = next(bg, Beach_Crop_Screen.class, Beach_Background_Screen.REQUEST_CROP);
        crop.findViewById(R.id.pcb_crop_done).performClick();
        // Results flow back in order: crop to background, then background to the editing screen.
        deliver(bg, crop);
        deliver(fe, bg);
        Bitmap cropped = shown(view(R.id.mainbgedit));
        assertSame(Beach_Crop_Screen.croppedBitmap, cropped);
        assertEquals("180x300", cropped.getWidth() + "x" + cropped.getHeight()); // 3:5 of 300x300
        assertFalse(Beach_Background_Screen.cropPending);
    }

    @Test
    public void adjustSetsOpacityAndBuildsTheFilterChainOnRelease() {
        click(R.id.btnimgadjust);
        TestSupport.idle(100);
        release(view(R.id.sb_opalpha), 128);
        assertEquals(128, ((ImageView) view(R.id.mainimgedit)).getImageAlpha());
        // Read once: the filter chain is later checked on this same processor object.
        Object gpu = field(fe, "imageProcessor");
        release(view(R.id.sb_bright), 90);
        // The filter group is built off the main thread, so the test polls for it instead of
        // checking at once.
        TestSupport.waitFor(() -> field(gpu, "filter") instanceof GPUImageFilterGroup);
        Object first = field(gpu, "filter");
        release(view(R.id.sb_contrast), 75);
        // Each release builds a new group rather than changing the old one, so a different object
        // shows the contrast change has been applied.
        TestSupport.waitFor(() -> field(gpu, "filter") != first);
        // The chain order is contrast, brightness, saturation; saturation stays at 1.0 because its
        // bar is never moved.
        List<GPUImageFilter> chain = ((GPUImageFilterGroup) field(gpu, "filter")).getFilters();
        assertEquals(1.5f, (float) field(chain.get(0), "contrast"), 1e-6);
        assertEquals(0.6f, (float) field(chain.get(1), "brightness"), 1e-6); // 90% held at 80%
        assertEquals(1.0f, (float) field(chain.get(2), "saturation"), 1e-6);
    }

    @Test
    public void flipThenEraseAndCutRoundTripTheCurrentCutOut() {
        // The screen's mainBitmap starts out as the handed-in cut-out, red on the left.
        assertEquals(Color.RED, leftColour(Beach_FirstEditing_Screen.mainBitmap));
        click(R.id.btnimgedit);
        click(R.id.btnimgeditflip);
        assertEquals(Color.BLUE, leftColour(shown(view(R.id.mainimgedit))));
        click(R.id.btnimgediterase);
        Beach_EraseImg_Screen erase = next(fe, Beach_EraseImg_Screen.class, 302);
        TestSupport.idle(600);
        erase.findViewById(R.id.mivFinish).performClick();
        deliver(fe, erase);
        assertSame(Beach_EraseImg_Screen.currentBitmap, shown(view(R.id.mainimgedit)));
        // Blue on the left proves the erase screen was given the flipped image, not the original
        // cut-out.
        assertEquals(Color.BLUE, leftColour(Beach_EraseImg_Screen.currentBitmap));
        assertFalse(Beach_FirstEditing_Screen.awaitingResult);
        click(R.id.btnimgeditcut);
        // The cut screen works on what the erase screen returned, so the flip survives both round
        // trips.
        Beach_FreeHandCut_Screen cut = next(fe, Beach_FreeHandCut_Screen.class, 303);
        TestSupport.idle(300);
        cut.findViewById(R.id.btncuttingdone).performClick();
        deliver(fe, cut);
        assertSame(Beach_FreeHandCut_Screen.resultBitmap, shown(view(R.id.mainimgedit)));
        assertEquals(Color.BLUE, leftColour(Beach_FreeHandCut_Screen.resultBitmap));
        assertFalse(Beach_FirstEditing_Screen.awaitingResult);
    }

    @Test
    public void fingersMoveScaleAndRotateTheCutOut() {
        View image = view(R.id.mainimgedit);
        // Touches on the canvas are in its own coordinates; its centre lies over the cut-out.
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        touch(canvas, ACTION_DOWN, cx, cy);
        touch(canvas, ACTION_MOVE, cx + 30, cy + 20);
        touch(canvas, ACTION_UP, cx + 30, cy + 20);
        // A single finger moves the image by the full drag, 30 by 20.
        assertEquals(30f, image.getTranslationX(), 0.01f);
        assertEquals(20f, image.getTranslationY(), 0.01f);
        cx += 30;
        cy += 20;
        touch(canvas, ACTION_DOWN, cx - 20, cy);
        // The second finger's pointer-down carries its index, 1, in the action's index bits.
        touch(canvas, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy);
        touch(canvas, ACTION_MOVE, cx, cy - 30, cx, cy + 30);
        // The fingers go from 40 px apart on a horizontal line to 60 px apart on a vertical one:
        // 60 / 40 = 1.5 in scale, and 0° to 90° in angle.
        assertEquals(1.5f, image.getScaleX(), 0.01f);
        assertEquals(90f, image.getRotation(), 0.5f);
    }

    @Test
    public void textStickerIsAddedStyledMovedResizedRotatedAndDeleted() {
        click(R.id.btnimgcolor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.text_ADD).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The canvas still has its 3 children, so nothing was added for the empty text.
        assertEquals(3, canvas.getChildCount());
        ((EditText) dialog.findViewById(R.id.EditText_Custom)).setText("Hello");
        dialog.findViewById(R.id.text_ADD).performClick();
        assertFalse(dialog.isShowing());
        // The newest sticker is read from the screen's static selectedText.
        Beach_FirstEditing_Screen.TextStickerView sticker = Beach_FirstEditing_Screen.selectedText;
        assertSame(canvas, sticker.getParent());
        assertEquals("Hello", sticker.getstring());
        TestSupport.idle(100);
        TextView font = (TextView) ((ViewGroup) view(R.id.typeface_view)).getChildAt(1);
        font.performClick();
        assertSame(font.getTypeface(), sticker.textView.getTypeface());
        // The second entry in the font list gives style position 1.
        assertEquals(1, sticker.getfontstyleposition());
        View slider = view(R.id.color_hpicker);
        // The colour bar is split into colorCodes.length equal cells, so x = width * 5.5 / length
        // lands in the middle of the cell at index 5, whose colour the assertion expects.
        touch(slider, ACTION_DOWN, slider.getWidth() * 5.5f / fe.colorCodes.length, 5);
        assertEquals(Color.parseColor("#3F51B5"), sticker.getCurrentTextColor());
        // A second text deselects the first and lies over it; fingers reach them through the window.
        click(R.id.btnimgcolor);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.EditText_Custom)).setText("World");
        dialog.findViewById(R.id.text_ADD).performClick();
        Beach_FirstEditing_Screen.TextStickerView second = Beach_FirstEditing_Screen.selectedText;
        TestSupport.idle(50);
        // Events go through the decor view so that the screen routes them to whichever sticker is
        // under the finger, as a real touch would be.
        View window = fe.getWindow().getDecorView();
        int[] at = new int[2];
        second.textView.getLocationInWindow(at);
        touch(window, ACTION_DOWN, at[0] + 10, at[1] + 10);
        touch(window, ACTION_MOVE, at[0] + 70, at[1] + 100);
        touch(window, ACTION_UP, at[0] + 70, at[1] + 100);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) second.getLayoutParams();
        // A drag of 60 right and 90 down leaves margins of 60,90, so the new sticker started at
        // margin 0,0.
        assertEquals("60,90", lp.leftMargin + "," + lp.topMargin);
        TestSupport.idle(50);
        // The second sticker has moved away, so this tap now reaches the first one, which shows
        // its close handle once selected.
        sticker.textView.getLocationInWindow(at);
        touch(window, ACTION_DOWN, at[0] + 10, at[1] + 10);
        touch(window, ACTION_UP, at[0] + 10, at[1] + 10);
        assertEquals(View.VISIBLE, sticker.findViewById(R.id.close).getVisibility());
        lp = (ViewGroup.MarginLayoutParams) sticker.getLayoutParams();
        View zoom = sticker.findViewById(R.id.zoom);
        touch(zoom, ACTION_DOWN, 200, 200);
        touch(zoom, ACTION_MOVE, 230, 200);
        touch(zoom, ACTION_UP, 230, 200);
        // A 30 px drag on the zoom handle widens the sticker by 2 * 30, from 320 to 380, and moves
        // its left margin from 0 to -30 so that its centre stays put.
        assertEquals(380, lp.width); // grows by twice the drag, about its centre
        assertEquals(-30, lp.leftMargin);
        canvas.getLocationOnScreen(at);
        // The pivot is the sticker's centre in screen coordinates, built from the canvas's
        // position and the sticker's margins.
        float px = at[0] + lp.leftMargin + sticker.getWidth() / 2, py = at[1] + lp.topMargin + sticker.getHeight() / 2;
        View rotate = sticker.findViewById(R.id.rotate);
        touch(rotate, ACTION_DOWN, px + 100, py);
        // The finger moves from 100 px right of the centre to 100 px below it, a quarter turn:
        // 90°.
        touch(rotate, ACTION_MOVE, px, py + 100);
        assertEquals(90f, sticker.getRotation(), 0.01f);
        sticker.findViewById(R.id.close).performClick();
        assertNull(sticker.getParent());
    }

    @Test
    public void tappedStickerIsAddedAndAFingerMovesIt() {
        click(R.id.btnimgsticker);
        TestSupport.idle(100);
        ((ViewGroup) view(R.id.stickerdisplayview)).getChildAt(0).findViewById(R.id._image).performClick();
        View stickers = view(R.id.img_stckview);
        int cx = stickers.getWidth() / 2, cy = stickers.getHeight() / 2;
        assertEquals(255, Color.alpha(pixel(stickers, cx, cy)));
        // The drag is given to the canvas, not to the sticker view, yet it moves the sticker: its
        // opaque centre ends 100 px to the right.
        touch(canvas, ACTION_DOWN, cx, cy);
        touch(canvas, ACTION_MOVE, cx + 100, cy);
        touch(canvas, ACTION_UP, cx + 100, cy);
        assertEquals(0, Color.alpha(pixel(stickers, cx, cy)));
        assertEquals(255, Color.alpha(pixel(stickers, cx + 100, cy)));
    }

    @Test
    public void withoutAStickerFolderTheScreenOpensAndItsStickerPanelIsEmpty() {
        // Mend FE ~257: the screen crashed on opening, as listFiles gave null.
        File folder = new File(fe.getFilesDir(), "BeachAssetsData/Sticker");
        // Its files are deleted first because File.delete does not remove a directory that still
        // holds files.
        for (File sticker : folder.listFiles()) sticker.delete();
        assertTrue(folder.delete());
        // A fresh screen is built so that it opens with the folder already gone.
        fe = Robolectric.buildActivity(Beach_FirstEditing_Screen.class).setup().get();
        click(R.id.btnimgsticker);
        assertEquals(View.VISIBLE, view(R.id.stickerlay).getVisibility());
        assertEquals(0, ((RecyclerView) view(R.id.stickerdisplayview)).getAdapter().getItemCount());
    }

    @Test
    public void doneCapturesTheCanvasAndTheNextScreenOpensAdjustOnTheFirstTap() {
        // The adjust panel is left open before Done, so the capture is taken with a panel showing.
        click(R.id.btnimgadjust);
        click(R.id.btnimgeditdone);
        Bitmap saved = Beach_FirstEditing_Screen.savedBitmap;
        // The capture covers the whole canvas, background included, not only the cut-out.
        assertEquals(canvas.getWidth() + "x" + canvas.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        int cx = saved.getWidth() / 2, cy = saved.getHeight() / 2;
        // 20 px each side of the centre falls in the cut-out's red left half and blue right half.
        assertEquals(Color.RED, saved.getPixel(cx - 20, cy));
        assertEquals(Color.BLUE, saved.getPixel(cx + 20, cy));
        assertEquals(Beach_SecondEditing_Screen.class.getName(),
                shadowOf(fe).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fe.isFinishing());
        // A new instance has to open the adjust panel on its first tap, whatever the finished
        // instance left behind.
        Beach_FirstEditing_Screen again = Robolectric.buildActivity(Beach_FirstEditing_Screen.class).setup().get();
        again.findViewById(R.id.btnimgadjust).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.imgadjstlay).getVisibility());
    }

    @Test
    public void backClosesAPanelThenAsksBeforeDiscarding() {
        click(R.id.btnimgadjust);
        click(R.id.btnimgeditback);
        assertEquals(View.GONE, view(R.id.imgadjstlay).getVisibility());
        // Closing the open panel is all the first back does; no question is asked yet.
        assertNull(ShadowDialog.getLatestDialog());
        click(R.id.btnimgeditback);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog(); // discard the work?
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog posts the button's click to its handler, so the looper must run before its
        // result is visible.
        TestSupport.idle(50);
        assertFalse(ask.isShowing());
        assertFalse(fe.isFinishing());
        click(R.id.btnimgeditback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(50);
        assertTrue(fe.isFinishing());
    }

    /**
     * The cast to T lets callers take the result as ImageView, SeekBar and so on without a cast of
     * their own.
     */
    private <T extends View> T view(int id) {
        return fe.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    /** Builds the screen that `from` started for a result; deliver hands its result back. */
    private static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
        // Takes the next activity started for a result, so it must follow the click that started
        // it, and once for each start.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Class name and request code are compared as one string, so a failure shows both at once.
        assertEquals(type.getName() + requestCode, started.intent.getComponent().getClassName() + started.requestCode);
        // The screen is built from the started intent, so it sees the extras the caller put in.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static void deliver(Activity to, Activity done) {
        assertTrue(done.isFinishing());
        // The child's own intent is passed so that Robolectric can match it to the request code it
        // was started with.
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static Bitmap shown(ImageView view) {
        // Assumes the view holds a BitmapDrawable; any other drawable fails with a
        // ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The colour a little way into the first opaque run of the middle row. */
    private static int leftColour(Bitmap bitmap) {
        // The loop stops one past the first opaque pixel, so the result lies three pixels into the
        // opaque run: for the cut-out, opaque from x 0, it reads x 3. A row with no opaque pixel
        // runs off the bitmap and throws.
        int y = bitmap.getHeight() / 2, x = 0;
        while (Color.alpha(bitmap.getPixel(x++, y)) < 255) ;
        return bitmap.getPixel(x + 2, y);
    }

    private static int pixel(View view, int x, int y) {
        // The view is rendered into a fresh bitmap of its own size, so it must already be laid out
        // with a nonzero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** A user drags the bar to `progress` and lets go. */
    private static void release(SeekBar bar, int progress) {
        // Only the track between the paddings maps to progress.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // With a max of 100, progress 90 lands 90% of the way along the track; the float division
        // keeps the fraction.
        float x = bar.getPaddingLeft() + width * progress / (float) bar.getMax(), y = bar.getHeight() / 2f;
        touch(bar, ACTION_DOWN, x, y);
        touch(bar, ACTION_UP, x, y);
        // A rounding miss in where the touch lands would show up here.
        assertEquals(progress, bar.getProgress());
    }

    /** One touch event with a finger at each (x, y) pair, in the view's coordinates. */
    private static void touch(View view, int action, float... xy) {
        // Coordinates come in x,y pairs, so n is the number of fingers; an odd trailing value is
        // ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both times are 0 and the precisions are 1; pointer ids are 0..n-1, so index and id agree
        // for the pointer-down action.
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch, once the view is done with it.
        event.recycle();
    }

    /** GPUImage and its filters show their filter and values to nothing else. */
    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField searches only the runtime class itself, so the field must be
            // declared there and not in a superclass.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an assertion, not as a checked exception.
            throw new AssertionError(e);
        }
    }
}
