/*
 * Shared state for the cut tool, kept in static fields: bitmaps, touch and bounding coordinates,
 * and path–paint lists.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;

import java.util.ArrayList;

public class CutState {
    public static Bitmap drawBitmap, maskBitmap, eraserBitmap;
    public static Bitmap currentBitmap, previewBitmap, croppedBitmap;
    public static int touchX, touchY;
    public static int leftX, rightX, topY, bottomY;
    public static ArrayList<Pair<Path, Paint>> paths = new ArrayList<Pair<Path, Paint>>();
    public static ArrayList<Pair<Path, Paint>> finishedCutPaths;
    public static ArrayList<Pair<Path, Paint>> erasedPaths = new ArrayList<Pair<Path, Paint>>();

    /**
     * Only eraserSize has an initializer; brushSize starts at the static int default, 0.
     */
    public static int brushSize, eraserSize = 0;

}
