/*
 * Image helpers and a small preference store, all reached through static members. flip and rotate
 * copy a bitmap through a Matrix. rotateByExif reads a content URI's EXIF orientation and hands
 * the bitmap to one of those two. cropToContent trims transparent edges, and isBlank tests whether
 * every pixel is zero. The preference getters and setters use the static prefs and prefsEditor,
 * which only the constructor fills, so an instance must exist before any of them is called.
 */
package app.drawing;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Static, so each new BitmapUtils replaces the context that every caller sees.
     */
    public static Context context;

    public static String prefsName = "SAVED_DATA";
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    /**
     * Building an instance is what sets the shared context, prefs and editor; before that, the
     * instruction-count methods would dereference null.
     */
    public BitmapUtils(Context cntx){
        context = cntx;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

    }

    public static Bitmap flip(Bitmap src, boolean hor, boolean ver) {
        Matrix m = new Matrix();
        // A scale of -1 mirrors an axis. createBitmap moves the transformed bounds back to the
        // origin, so the flipped copy keeps the source size, and the last argument turns on
        // bilinear filtering.
        m.preScale(hor ? -1 : 1, ver ? -1 : 1);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), m, true);
    }

    public static Bitmap rotate(Bitmap src, float degrees) {
        Matrix m = new Matrix();
        // Rotating by 90 or 270 swaps the sides: a 200x100 source gives a 100x200 copy.
        m.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), m, true);
    }

    public static String getRealPathFromUri(Context context, Uri contentUri){
        String[] projection = {MediaStore.Images.Media.DATA};
        // Asks the media store for the file path column of this content URI; a null cursor makes
        // the method return null.
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor != null){
            try {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex(projection[0]));
            } finally {
                // Runs after the return value has been read, so the cursor is closed on every
                // path.
                cursor.close();
            }
        }
        else
            return null;

    }

    public static Bitmap rotateByExif(Context context, Bitmap b, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        ExifInterface exif;
        // The stream constructor of ExifInterface exists from API 24 on; older versions read the
        // tag from the URI's path instead.
        if (Build.VERSION.SDK_INT > 23)
            exif = new ExifInterface(in);
        else
            exif = new ExifInterface(uri.getPath());

        // A missing tag reads as ORIENTATION_NORMAL, which falls to the default case.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        in.close();

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(b, 90);

            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(b, 180);

            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(b, 270);

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return flip(b, true, false);

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return flip(b, false, true);
            // Normal and every other orientation value return b itself, not a copy.
            default:
                return b;
        }
    }

    // Crops away the fully transparent border around the drawn content.
    public static Bitmap cropToContent(Bitmap b) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        int height = b.getHeight();
        int width = b.getWidth();
        boolean found = false;
        // Scans columns from the left, and the first column holding any non-zero pixel becomes
        // left. Any non-zero ARGB value counts as content, including a pixel with alpha 0 but
        // colour bits set.
        for (int i = 0; i < width && !found; i++) {
            for (int j = 0; j < height; j++) {
                if (b.getPixel(i,j) != 0) {
                    found = true;
                    left = i;
                    break;
                }
            }
        }
        found = false;
        // Same column scan, this time from the right edge inward, to find right.
        for (int i = width-1; i >= 0 && !found; i--) {
            for (int j = 0; j < height; j++) {
                if (b.getPixel(i,j) != 0) {
                    found = true;
                    right = i;
                    break;
                }
            }
        }
        found = false;
        // Row scans for top and then bottom; here i is the row, so getPixel takes (j, i).
        for (int i = 0; i < height && !found; i++) {
            for (int j = 0; j < width; j++) {
                if (b.getPixel(j, i) != 0) {
                    found = true;
                    top = i;
                    break;
                }
            }
        }
        found = false;
        // Example: content in columns 3 to 6 and rows 2 to 4 of a 10x10 bitmap gives left 3, right
        // 6, top 2 and bottom 4, so the crop is 4x3.
        for (int i = height-1; i >= 0 && !found; i--) {
            for (int j = 0; j < width; j++) {
                if (b.getPixel(j, i) != 0) {
                    found = true;
                    bottom = i;
                    break;
                }
            }
        }
        // The bounds are inclusive. An all-transparent bitmap leaves every bound at 0, which gives
        // its 1x1 top-left corner. Callers can test isBlank() first.
        return Bitmap.createBitmap(b, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Compares against a newly created bitmap of the same size and config, whose pixels are all
     * zero. sameAs checks size, config and pixel data, so the result is true only if every pixel
     * is 0. Each call allocates a second full-size bitmap.
     */
    public static boolean isBlank(Bitmap inBitmap){

        Bitmap blank = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap.getHeight(), inBitmap.getConfig());

        return inBitmap.sameAs(blank);
    }

    public static void setInstructionCount(int count) {
        // commit writes synchronously. getInstructionCount reads the same key and returns 0 until
        // the first set.
        prefsEditor.putInt("setInstructionCount", count);
        prefsEditor.commit();
    }

    public static int getInstructionCount() {
        return prefs.getInt("setInstructionCount", 0);
    }

    /**
     * Kept under its own key, apart from the plain instruction count; it reads as 0 until first
     * set.
     */
    public static void setAutoInstructionCount(int count) {
        prefsEditor.putInt("setAutoInstructionCount", count);
        prefsEditor.commit();
    }

    public static int getAutoInstructionCount() {
        return prefs.getInt("setAutoInstructionCount", 0);
    }
}
