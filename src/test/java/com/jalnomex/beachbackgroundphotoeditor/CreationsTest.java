/*
 * Robolectric tests of the My Creations list and the picture preview. They cover listing in two
 * columns or showing an empty message, selecting all, none or some, deleting after a yes, sharing
 * through a FileProvider, and the back buttons. Each test gets its own external storage, and the
 * @Before method points Beach_Main_Screen.appDir at a folder there, which saveCreations fills with
 * JPEG files before a screen opens. Screen changes are checked through the intents Robolectric
 * records, and next builds the following screen from the recorded intent.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    private File dir;

    @Before
    public void freshCreationsFolder() {
        // Each test has its own external storage: point the creations folder there. As on a device,
        // Pictures lies inside the external storage (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // appDir is static, so every screen built in this test lists pictures from this folder.
        Beach_Main_Screen.appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + "/BeachBackgroundPhotoEditor";
        dir = new File(Beach_Main_Screen.appDir);
        // The flag is static and would carry over from an earlier test; each test starts with it
        // false.
        Beach_Main_Screen.returningFromPicker = false;
    }

    /**
     * Files are named Beach_0.jpg and so on. The first size argument grows by 10 per file (60, 70,
     * 80), so the preview test can tell the second file by its width of 70.
     */
    private File[] saveCreations(int count) throws IOException {
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            files[i] = TestSupport.save(TestSupport.redSquareOnWhite(60 + i * 10, 20), new File(dir, "Beach_" + i + ".jpg"));
        }
        return files;
    }

    /**
     * Asserts that the last recorded start names the expected screen, then builds that screen from
     * the same intent so it gets its extras.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Each grid cell is a view group whose first child is the thumbnail.
     */
    private static ImageView thumb(GridView grid, int i) {
        return (ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
    }

    private static CheckBox checkBox(GridView grid, int i) {
        return (CheckBox) ((ViewGroup) grid.getChildAt(i).findViewById(R.id.lincheckbox)).getChildAt(0);
    }

    /**
     * Answers the latest confirm dialog with its positive button, then idles so the follow-up work
     * runs before the caller checks files.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
    }

    @Test
    public void mainOpensMyCreationsWhichListsPicturesInTwoColumnsOrSaysNoneAndOpensPreview() throws IOException {
        // The bundled assets are not needed here: skip the first-start copy.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "BeachAssetsData").mkdirs();
        Beach_Main_Screen main = Robolectric.buildActivity(Beach_Main_Screen.class).setup().get();
        main.findViewById(R.id.btn_mycreation).performClick();
        Beach_MyCreate_Screen empty = next(main, Beach_MyCreate_Screen.class);
        // With no saved picture the screen shows only the no-image text; the grid and the
        // selection button are gone.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtnoimage).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.mycreationgrid).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.select_img).getVisibility());

        // Pictures saved after the first list opened show up once the button opens a new list.
        List<File> saved = Arrays.asList(saveCreations(3));
        main.findViewById(R.id.btn_mycreation).performClick();
        Beach_MyCreate_Screen screen = next(main, Beach_MyCreate_Screen.class);
        assertEquals(View.GONE, screen.findViewById(R.id.txtnoimage).getVisibility());
        GridView grid = screen.findViewById(R.id.mycreationgrid);
        assertEquals(2, grid.getNumColumns());
        assertEquals(3, grid.getAdapter().getCount());
        // Layout positions are read only once all three cells show a picture.
        TestSupport.waitFor(() -> thumb(grid, 0).getDrawable() != null && thumb(grid, 1).getDrawable() != null
                && thumb(grid, 2).getDrawable() != null);
        // Two columns: the first two cells share a top, and the third starts a lower row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());

        // Outside selection mode, a tap opens the preview for that cell's path and finishes the
        // list.
        grid.getChildAt(1).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Beach_Preview_Screen.class.getName(), open.getComponent().getClassName());
        // The expected path comes from the screen's own creationPaths, so the test does not rely
        // on the list order matching the save order.
        assertEquals(screen.creationPaths.get(1), open.getStringExtra("imgPath"));
        assertTrue(saved.contains(new File(open.getStringExtra("imgPath"))));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void selectionSelectsAllOrNoneDeletesTheChosenPicturesAndBackLeavesSelectionThenReturnsToMain() throws IOException {
        File[] files = saveCreations(3);
        Beach_MyCreate_Screen screen = Robolectric.buildActivity(Beach_MyCreate_Screen.class).setup().get();
        GridView grid = screen.findViewById(R.id.mycreationgrid);
        // Selection mode shows the delete and select-all buttons and an unticked check box in
        // every cell.
        screen.findViewById(R.id.select_img).performClick();
        TestSupport.idle(150);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_delsel).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgSelAll).getVisibility());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, checkBox(grid, i).getVisibility());
            assertFalse(checkBox(grid, i).isChecked());
        }
        // The select-all button toggles: the first tap ticks every box, and the second clears them
        // all.
        screen.findViewById(R.id.imgSelAll).performClick();
        TestSupport.idle(150);
        for (int i = 0; i < 3; i++) assertTrue(checkBox(grid, i).isChecked());
        screen.findViewById(R.id.imgSelAll).performClick();
        TestSupport.idle(150);
        for (int i = 0; i < 3; i++) assertFalse(checkBox(grid, i).isChecked());

        // Choose two pictures: one by its check box, one by tapping its cell.
        checkBox(grid, 0).performClick();
        grid.getChildAt(2).performClick();
        TestSupport.idle(50);
        // Cells 0 and 2 are chosen, so the path in cell 1 is the one that must survive.
        String kept = (String) screen.creationPaths.get(1);
        screen.findViewById(R.id.img_delsel).performClick();
        yes();
        // After the yes the screen finishes and starts a fresh copy of itself, which lists the one
        // remaining picture.
        assertTrue(screen.isFinishing());
        // Each saved file exists exactly when it is the kept one.
        for (File f : files) assertEquals(f.getPath().equals(kept), f.exists());
        Beach_MyCreate_Screen again = next(screen, Beach_MyCreate_Screen.class);
        GridView left = again.findViewById(R.id.mycreationgrid);
        assertEquals(1, left.getAdapter().getCount());

        again.findViewById(R.id.select_img).performClick();
        TestSupport.idle(150);
        // Back in selection mode only leaves selection: the select button returns, delete and the
        // check boxes hide, and the screen stays open.
        again.onBackPressed();
        TestSupport.idle(100);
        assertEquals(View.VISIBLE, again.findViewById(R.id.select_img).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.img_delsel).getVisibility());
        assertEquals(View.GONE, checkBox(left, 0).getVisibility());
        assertFalse(again.isFinishing());
        // Outside selection mode, the screen's own back button finishes it and opens Main.
        again.findViewById(R.id.btncreationback).performClick();
        TestSupport.idle(100);
        assertTrue(again.isFinishing());
        assertEquals(Beach_Main_Screen.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previewShowsThePictureSharesItThroughTheFileProviderDeletesItAndGoesBack() throws Exception {
        File[] files = saveCreations(2);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Beach_Preview_Screen.class).putExtra("imgPath", files[1].getPath());
        Beach_Preview_Screen preview = Robolectric.buildActivity(Beach_Preview_Screen.class, open).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.display_image)).getDrawable()).getBitmap();
        // Width 70 is that of files[1], and its middle pixel is red, so the preview shows the file
        // named by imgPath.
        assertEquals(70, shown.getWidth());
        int middle = shown.getPixel(35, 35);
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);

        // FileProvider keeps the roots of the first test that used it: forget them.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The share URI must use the app package plus ".provider" as its authority.
        String authority = preview.getPackageName() + ".provider";
        preview.findViewById(R.id.btndisimgshare).performClick();
        Intent started = shadowOf(preview).getNextStartedActivity();
        // The send intent may arrive wrapped in a chooser, in which case the wrapped intent is
        // unpacked.
        Intent send = Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(authority, uri.getAuthority());
        // Registers a FileProvider under the same authority with permission grants on, so the
        // content resolver can open the shared URI.
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(info);
        try (InputStream in = preview.getContentResolver().openInputStream(uri)) {
            // Decoding a picture 70 pixels wide from the URI shows that it resolves to the
            // previewed file.
            assertEquals(70, BitmapFactory.decodeStream(in).getWidth());
        }

        // The preview's back button finishes it and opens My Creations.
        preview.findViewById(R.id.btndisimgback).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Beach_MyCreate_Screen.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        // A new preview is built on the same intent, since the first one has finished.
        preview = Robolectric.buildActivity(Beach_Preview_Screen.class, open).setup().get();
        preview.findViewById(R.id.btndisimgdelte).performClick();
        yes();
        // Only the previewed file is deleted; the other creation stays.
        assertFalse(files[1].exists());
        assertTrue(files[0].exists());
        assertTrue(preview.isFinishing());
        assertEquals(Beach_MyCreate_Screen.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingNeedsAChoiceNoKeepsTheFilesAndDeletingAllLeavesTheEmptyScreen() throws IOException {
        File[] files = saveCreations(2);
        Beach_MyCreate_Screen screen = Robolectric.buildActivity(Beach_MyCreate_Screen.class).setup().get();
        GridView grid = screen.findViewById(R.id.mycreationgrid);
        screen.findViewById(R.id.select_img).performClick();
        TestSupport.idle(150);
        screen.findViewById(R.id.img_delsel).performClick();
        // Delete with nothing ticked shows a toast and opens no confirm dialog.
        assertEquals("Image not selected", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // All, then one unticked: the tick button selects all again rather than none.
        screen.findViewById(R.id.imgSelAll).performClick();
        TestSupport.idle(150);
        // In selection mode a cell tap toggles its box, here unticking cell 0.
        grid.getChildAt(0).performClick();
        TestSupport.idle(50);
        assertFalse(checkBox(grid, 0).isChecked());
        screen.findViewById(R.id.imgSelAll).performClick();
        TestSupport.idle(150);
        assertTrue(checkBox(grid, 0).isChecked() && checkBox(grid, 1).isChecked());

        screen.findViewById(R.id.img_delsel).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // No keeps both files and leaves the screen open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(files[0].exists() && files[1].exists());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.img_delsel).performClick();
        yes();
        // Yes deletes both files, and the restarted screen shows the empty message.
        assertFalse(files[0].exists() || files[1].exists());
        Beach_MyCreate_Screen empty = next(screen, Beach_MyCreate_Screen.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtnoimage).getVisibility());
    }
}
