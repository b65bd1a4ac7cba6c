/*
 * Robolectric tests drive the home screen from its start button through the photo-source dialog. A
 * gallery pick or a camera shot must open the free-hand cut screen with the photo. Closing the
 * dialog or cancelling must leave the screen as it was, and the media permission answer decides
 * whether a picker starts at all. Each test builds the screen, clicks through choose, reads the
 * intent the screen started and hands a result back with receiveResult. Static flags on several
 * screens and FileProvider's root cache outlive a test, so resetFlags clears them before each one,
 * and the Gallery provider answers the screen's media queries.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;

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
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Extra key under which the permission request intent carries the asked names;
     * answerPermission reads it and sends the same array back beside the results.
     */
    private static final String EXTRA_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The gallery's media provider: answers a picked content uri with the photo's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Each gallery test sets this before registering the provider; it is static because
         * Robolectric creates the provider instance itself.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Ignores the query's arguments and returns one row: a DATA column holding path, or,
            // when path is null, only an _id column holding 7, so a caller looking for the file
            // path finds no DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{path == null ? "_id" : MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path == null ? 7 : path});
            return cursor;
        }
        @Override public String getType(Uri u) { return "image/png"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void resetFlags() throws Exception {
        // Static state carries over between tests in one process; returningFromPicker is a Boolean
        // object, and the tests compare it with Boolean.TRUE and Boolean.FALSE.
        Beach_Main_Screen.returningFromPicker = Boolean.FALSE;
        Beach_Main_Screen.skipNextAppOpenAd = false;
        Beach_FirstEditing_Screen.awaitingResult = false;
        Beach_SecondEditing_Screen.hasPickedImage = false;
        Beach_FreeHandCut_Screen.autoCropActive = false;
        Beach_FreeHandCut_Screen.sourceBitmap = null;
        Beach_FreeHandCut_Screen.activity = null;
        // as on a device, the shared storage root (the FileProvider's external-path) holds Pictures
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // FileProvider keeps the roots it read first, i.e. the temp folders of an earlier test
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so it is opened by reflection and read with a null
        // receiver; emptying it makes the provider read its roots again against this test's
        // storage directory.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private Beach_Main_Screen main() {
        // setup() runs create, start and resume, so the layout and its click listeners are in
        // place before any click.
        return Robolectric.buildActivity(Beach_Main_Screen.class).setup().get();
    }

    /** Taps start, then the given choice of dialog_photoinit; returns the dialog. */
    private Dialog choose(Beach_Main_Screen main, int choice) {
        // The dialog must be showing before the choice is clicked; callers get it back to check
        // whether the choice closed it.
        main.findViewById(R.id.btn_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(choice).performClick();
        return dialog;
    }

    /** Builds the cut screen the way Main started it and checks that it shows the red square on white. */
    private void assertCutScreenShowsPhoto(Beach_Main_Screen main, String path) {
        // getNextStartedActivity consumes the intent, so this must run before anything else reads
        // the started activities.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Beach_FreeHandCut_Screen.class.getName(), started.getComponent().getClassName());
        assertEquals(path, started.getStringExtra("fc_isFromMain"));
        assertEquals(Boolean.TRUE, Beach_Main_Screen.returningFromPicker);
        Beach_FreeHandCut_Screen cut = Robolectric.buildActivity(Beach_FreeHandCut_Screen.class, started).setup().get();
        // Polls until the cut screen's image view holds a BitmapDrawable, because the photo is not
        // yet shown when setup returns.
        TestSupport.waitFor(() -> ((ImageView) cut.findViewById(R.id.cutimageview)).getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) ((ImageView) cut.findViewById(R.id.cutimageview)).getDrawable()).getBitmap();
        // The thresholds leave room for JPEG loss and scaling: the centre must stay strongly red,
        // and the pixel at (2, 2), inside the white margin, must stay near white.
        int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2), corner = shown.getPixel(2, 2);
        assertTrue(Color.red(middle) > 220 && Color.green(middle) < 40 && Color.blue(middle) < 40);
        assertTrue(Color.red(corner) > 220 && Color.green(corner) > 220 && Color.blue(corner) > 220);
        assertFalse(cut.isFinishing());
    }

    @Test
    public void galleryPickOpensTheCutScreenWithThePickedPhoto() throws Exception {
        // With the permission already granted, no permission request is started, so the first
        // started activity is the picker itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File photo = TestSupport.save(TestSupport.redSquareOnWhite(400, 200),
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.png"));
        Gallery.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        Beach_Main_Screen main = main();

        choose(main, R.id.btn_gallery);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Starting the picker sets the flag that ReminderAndAdsTest shows suppresses the next
        // app-open ad.
        assertTrue(Beach_Main_Screen.skipNextAppOpenAd);

        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertCutScreenShowsPhoto(main, photo.getAbsolutePath());
    }

    @Test
    public void cameraPhotoWrittenThroughTheFileProviderOpensTheCutScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Beach_Main_Screen main = main();

        choose(main, R.id.btn_camera);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(Beach_Main_Screen.skipNextAppOpenAd);
        // The camera must receive a content uri from the app's own FileProvider authority, the
        // package name plus ".provider".
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(main.getPackageName() + ".provider", output.getAuthority());
        // The screen sets photoTimestamp when it starts the camera, so the expected name is only
        // known after choose.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "temp" + Beach_Main_Screen.photoTimestamp + ".jpg");
        // A uri path ending in /Pictures/ shows the provider mapped the file under the storage
        // root set in resetFlags.
        assertTrue(output.getPath().endsWith("/Pictures/" + file.getName()));

        // Writes through the content resolver as a camera app would, so the bytes land in the file
        // the provider maps the uri to.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            TestSupport.redSquareOnWhite(400, 200).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The camera result carries no data intent, so the screen must use the file it chose
        // before starting the camera.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertCutScreenShowsPhoto(main, file.getAbsolutePath());
    }

    @Test
    public void closingTheDialogOrCancellingThePickerLeavesMainAsItWas() {
        // The camera permission is granted so that the second choice starts the camera at once,
        // not a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Beach_Main_Screen main = main();

        Dialog dialog = choose(main, R.id.btn_close);
        // The close choice dismisses the dialog and starts nothing.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        choose(main, R.id.btn_camera);
        // A cancelled camera must neither start the cut screen nor set returningFromPicker.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(Boolean.FALSE, Beach_Main_Screen.returningFromPicker);
        assertFalse(main.isFinishing());
    }

    /** The system's permission dialog answers the gallery's request; returns what Main started then. */
    private Intent answerPermission(Beach_Main_Screen main, int answer) {
        // Without the permission, the gallery choice starts Robolectric's permission request
        // activity. The answer goes back as RESULT_OK with the asked names and a one-element
        // results array, and null is returned when the screen then starts nothing.
        choose(main, R.id.btn_gallery);
        Intent dialog = shadowOf(main).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.getAction());
        String[] asked = dialog.getStringArrayExtra(EXTRA_NAMES);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked[0]);
        shadowOf(main).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra(EXTRA_NAMES, asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void deniedOrDismissedMediaPermissionStartsNoPickerAndAllowingItStartsOne() {
        // The permission is denied up front so that each gallery click asks again instead of
        // opening the picker.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Beach_Main_Screen main = main();

        assertNull(answerPermission(main, PackageManager.PERMISSION_DENIED));
        // A denied answer must not set the flag, since no picker was launched.
        assertFalse(Beach_Main_Screen.skipNextAppOpenAd);
        // A dismissed permission dialog answers with no results at all.
        choose(main, R.id.btn_gallery);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        // When the third request is granted, the same click path ends at the picker.
        assertEquals(Intent.ACTION_PICK, answerPermission(main, PackageManager.PERMISSION_GRANTED).getAction());
    }

    @Test
    public void pickedImageWithoutAFilePathSaysLoadFailedAndStartsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // With a null path the Gallery cursor has no DATA column, so the screen cannot turn the
        // picked uri into a file.
        Gallery.path = null;
        Robolectric.setupContentProvider(Gallery.class, "media");
        Beach_Main_Screen main = main();

        choose(main, R.id.btn_gallery);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("Load Image failed. Try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The failed load leaves returningFromPicker FALSE, as a cancelled camera does.
        assertEquals(Boolean.FALSE, Beach_Main_Screen.returningFromPicker);
    }

    @Test
    public void myCreationsAndThePrivacyPageOpen() {
        Beach_Main_Screen main = main();

        main.findViewById(R.id.btn_mycreation).performClick();
        Intent creations = shadowOf(main).getNextStartedActivity();
        assertEquals(Beach_MyCreate_Screen.class.getName(), creations.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(Beach_MyCreate_Screen.class, creations).setup().get().isFinishing());

        main.findViewById(R.id.btn_privacy).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Beach_Privacy_Screen.class.getName(), privacy.getComponent().getClassName());
        Beach_Privacy_Screen page = Robolectric.buildActivity(Beach_Privacy_Screen.class, privacy).setup().get();
        // The privacy page loads a bundled asset page into its WebView; the shadow records the
        // last url loaded.
        assertEquals("file:///android_asset/JIT_privacypolicy.html",
                shadowOf((WebView) page.findViewById(R.id.wvprivacy)).getLastLoadedUrl());
        // The page's own back button must finish it.
        page.findViewById(R.id.btnprvback).performClick();
        assertTrue(page.isFinishing());
    }
}
