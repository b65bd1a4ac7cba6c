/*
 * Static helpers for bitmaps, one preference flag and file cleanup. Constructing an AppUtils
 * stores the context and opens private shared preferences, named after the app's name string, in
 * static fields. The rate-us getter and setter read and write those fields, so they throw a
 * NullPointerException if no instance has been created yet. The bitmap helpers need no setup: one
 * trims fully transparent margins, the other fits an image inside a target box and keeps its
 * aspect ratio.
 */
package app.drawing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.jalnomex.beachbackgroundphotoeditor.R;

import java.io.File;

public class AppUtils {
    public static Context context;
    static SharedPreferences.Editor prefsEditor;
    static SharedPreferences prefs;

    public AppUtils(Context context2) {
        context = context2;
        // Mode 0 is Context.MODE_PRIVATE; each new instance replaces the static prefs and editor.
        prefs = context2.getSharedPreferences(context2.getString(R.string.app_name), 0);
        prefsEditor = prefs.edit();
    }

    /**
     * Integer percentage that truncates: percentOf(50, 200) is 25 and percentOf(1, 3) is 0. A whole
     * of zero throws ArithmeticException, and part * 100 overflows for part above about 21 million.
     */
    public static int percentOf(int part, int whole) {
        return (part * 100) / whole;
    }

    /**
     * Scans pixels from each side for the outermost non-transparent column and row, then crops to
     * that box. A pixel counts as content when its whole ARGB value is non-zero, so a transparent
     * pixel with colour bits set is kept. If every pixel is zero, the left edge stays -1 and
     * createBitmap throws IllegalArgumentException.
     */
    public static Bitmap cropTransparentBorder(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int i = -1;
        for (int i2 = 0; i2 < width && i == -1; i2++) {
            int i3 = 0;
            while (true) {
                if (i3 >= height) {
                    break;
                } else if (bitmap.getPixel(i2, i3) != 0) {
                    i = i2;
                    break;
                } else {
                    i3++;
                }
            }
        }
        int i4 = width - 1;
        int i5 = 0;
        // Zero marks "not found" here; column 0 is scanned last, so an edge at column 0 still ends
        // the loop correctly.
        for (int i6 = i4; i6 >= 0 && i5 == 0; i6--) {
            int i7 = 0;
            while (true) {
                if (i7 >= height) {
                    break;
                } else if (bitmap.getPixel(i6, i7) != 0) {
                    i5 = i6;
                    break;
                } else {
                    i7++;
                }
            }
        }
        int i8 = -1;
        for (int i9 = 0; i9 < height && i8 == -1; i9++) {
            int i10 = 0;
            while (true) {
                if (i10 >= width) {
                    break;
                } else if (bitmap.getPixel(i10, i9) != 0) {
                    i8 = i9;
                    break;
                } else {
                    i10++;
                }
            }
        }
        int i11 = height - 1;
        int i12 = 0;
        for (int i13 = i11; i13 >= 0 && i12 == 0; i13--) {
            int i14 = 0;
            while (true) {
                if (i14 >= width) {
                    break;
                } else if (bitmap.getPixel(i14, i13) != 0) {
                    i12 = i13;
                    break;
                } else {
                    i14++;
                }
            }
        }
        // The crop starts at the left and top edges found and keeps both edge columns and rows; for
        // example, a left of 10 and a right of 50 give a width of 41.
        return Bitmap.createBitmap(bitmap, i, i8, (i5 - i) + 1, (i12 - i8) + 1);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int i, int i2) {
        float width = (float) bitmap.getWidth();
        float f = (float) i;
        float height = (float) bitmap.getHeight();
        float f2 = (float) i2;
        // Shrinks by the side that needs more shrinking and derives the other side from the aspect
        // ratio: a 400x200 bitmap into 100x100 gives 4 >= 2, so the height becomes (100/400)*200 =
        // 50 and the result is 100x50.
        if (width / f >= height / f2) {
            i2 = (int) ((f / ((float) bitmap.getWidth())) * ((float) bitmap.getHeight()));
        } else {
            i = (int) ((f2 / ((float) bitmap.getHeight())) * ((float) bitmap.getWidth()));
        }
        Bitmap createBitmap = Bitmap.createBitmap(i, i2, Bitmap.Config.ARGB_8888);
        float width2 = ((float) i) / ((float) bitmap.getWidth());
        float height2 = ((float) i2) / ((float) bitmap.getHeight());
        float f3 = ((float) i) / 2.0f;
        float f4 = ((float) i2) / 2.0f;
        Matrix matrix = new Matrix();
        // Scaling about the output centre maps the source, drawn centred there, onto the whole
        // output; in the 400x200 example the scale is 0.25, the centre is (50,25), and the draw
        // origin (-150,-75) lands at (0,0).
        matrix.setScale(width2, height2, f3, f4);
        Canvas canvas = new Canvas(createBitmap);
        canvas.setMatrix(matrix);
        // Paint flag 2 is FILTER_BITMAP_FLAG, which turns on bilinear filtering while scaling.
        canvas.drawBitmap(bitmap, f3 - ((float) (bitmap.getWidth() / 2)), f4 - ((float) (bitmap.getHeight() / 2)), new Paint(2));
        return createBitmap;
    }

    public static boolean isRateUsFinished() {
        return prefs.getBoolean("set_RateUsFinish", false);
    }

    public static void setRateUsFinished(boolean finished) {
        prefsEditor.putBoolean("set_RateUsFinish", finished);
        // commit writes synchronously and blocks until the preference file is saved.
        prefsEditor.commit();
    }

    /**
     * Deletes only the direct children; a subdirectory that still holds files is not removed.
     */
    public static void clearDirectory(File file) {
        if (file.exists() && file.isDirectory()) {
            for (String name : file.list()) {
                new File(file, name).delete();
            }
        }
    }
}
