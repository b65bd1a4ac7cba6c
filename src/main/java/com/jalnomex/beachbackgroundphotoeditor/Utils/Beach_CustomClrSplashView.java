/*
 * Image view for the colour-splash editor. It shows a mutable copy of the screen's display bitmap
 * and paints stroke previews with a brush whose shader samples a copy of the screen's source
 * bitmap. imageMatrix is scaled and centred by fitImageToView on every measure pass and clamped to
 * the view bounds. displayWidth, displayHeight and zoomLevel then feed updateStrokeWidth, which
 * sets the static strokeScale that Beach_PaintBrushView also reads. Touches go to
 * SplashTouchListener. initBitmaps must run after Beach_ClrSplash_Screen has set its bitmaps, and
 * before any stroke-width update, because it creates the paints those use.
 */
package com.jalnomex.beachbackgroundphotoeditor.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.jalnomex.beachbackgroundphotoeditor.Beach_ClrSplash_Screen;

import touch.SplashTouchListener;

@SuppressLint("AppCompatCustomView")
public class Beach_CustomClrSplashView extends ImageView {
    /**
     * sourceBitmap is this view's own mutable copy and backs the brush shader; previewBitmap is a
     * blank 100x100 bitmap made in initBitmaps.
     */
    public Bitmap sourceBitmap, previewBitmap;
    public Bitmap drawBitmap;
    public Canvas bitmapCanvas;
    public Path outlinePath, pathOverlay, tempPath;
    public Paint outlinePaint, brushPaint, fillPaint, shaderPaint;
    public float pivotX, pivotY;
    public float displayWidth, displayHeight;
    /**
     * Static, so every instance and Beach_PaintBrushView share one value: displayed size over
     * source size, times zoomLevel.
     */
    public static float strokeScale;
    public Matrix imageMatrix;
    public float[] matrixValues;

    public PointF lastTouch = new PointF();

    public boolean drawing = false;

    public final PointF startPoint = new PointF();
    /**
     * Both start at -1, a value no Android pointer id takes.
     */
    public int activePointerId = -1;
    public int secondPointerId = -1; // For multi-touch support
    /**
     * Measured in source-bitmap pixels; updateStrokeWidth multiplies it by strokeScale to get the
     * on-screen stroke width.
     */
    public float brushSize = 70f;
    public float zoomLevel = 1.0f;
    public final PointF midPoint = new PointF();
    public boolean zoomed = false;

    public int viewWidth, viewHeight;

    /**
     * Matrix scale type is needed for setImageMatrix to take effect; the matrix is kept in a field
     * so later code can change it and apply it again.
     */
    public Beach_CustomClrSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        imageMatrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new SplashTouchListener(this, context));
        setDrawingCacheEnabled(true);
    }

    /**
     * Copies both bitmaps from Beach_ClrSplash_Screen, so drawing never changes the screen's
     * originals; copy with ARGB_8888 and true gives a mutable bitmap that bitmapCanvas can draw
     * into.
     */
    public final void initBitmaps() {
        sourceBitmap = Beach_ClrSplash_Screen.sourceBitmap.copy(
                Bitmap.Config.ARGB_8888, true);
        drawBitmap = Bitmap.createBitmap(Beach_ClrSplash_Screen.displayBitmap)
                .copy(Bitmap.Config.ARGB_8888, true);
        setImageBitmap(drawBitmap);
        // Canvas backed by the displayed bitmap
        bitmapCanvas = new Canvas(drawBitmap);
        outlinePath = new Path();
        tempPath = new Path();
        pathOverlay = new Path();

        // Paint for outline highlighting
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.RED);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(5f);

        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(brushSize);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Paint for filling area
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        Paint eraserPaint = new Paint();
        eraserPaint.setXfermode(
                new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        previewBitmap = Bitmap.createBitmap(100, 100,
                Bitmap.Config.ARGB_8888);
        Canvas previewCanvas = new Canvas(previewBitmap);
        Rect previewRect = new Rect(0, 0, 100, 100);

        // Built before brushPaint gets its shader, so it takes the stroke settings only and
        // samples the display bitmap instead.
        shaderPaint = new Paint(brushPaint);
        shaderPaint.setColor(0xFFFF0000);
        shaderPaint.setShader(new BitmapShader(
                Beach_ClrSplash_Screen.displayBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        brushPaint.setShader(new BitmapShader(
                sourceBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        new Paint(brushPaint);
    }

    /**
     * Rebuilds the brush shader from the current sourceBitmap, so call it after sourceBitmap is
     * replaced; it also refreshes the stroke width.
     */
    public final void applyShader() {
        BitmapShader shader = new BitmapShader(
                sourceBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        brushPaint.setShader(shader);
        updateStrokeWidth();
    }

    /**
     * Reads the matrix translation each frame. The stroke preview is drawn only while drawing is
     * true, with the brush path first and the red outline on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        float[] values = new float[9];
        imageMatrix.getValues(values);

        // Get current transform values
        int transX = (int) values[Matrix.MTRANS_X];
        int transY = (int) values[Matrix.MTRANS_Y];

        super.onDraw(canvas);

        // The clip comes after super.onDraw, so it limits only the paths drawn below, not the
        // image. Example: transX 0, transY -50, displayHeight 800, zoomLevel 1 and viewHeight 700
        // give a bottom edge of min(750, 700) = 700.
        if (transY < 0) {
            canvas.clipRect(transX, 0, transX + (displayWidth * zoomLevel),
                    ((displayHeight * zoomLevel) + transY > viewHeight
                            ? viewHeight : (displayHeight * zoomLevel) + transY));
        } else {
            bitmapCanvas.save();
            bitmapCanvas.clipRect(transX, transY, transX + (displayWidth
                            * zoomLevel),
                    ((transY + (displayHeight * zoomLevel)) > viewHeight
                            ? viewHeight
                            : transY + (displayHeight * zoomLevel)));
            bitmapCanvas.restore();
        }

        if (drawing) {
            canvas.drawPath(pathOverlay, brushPaint);
            canvas.drawPath(outlinePath, outlinePaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Get this view's measured dimensions
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);  // Width of this view
        // These are the sizes from the parent's specs, which can differ from the measured size
        // when the mode is not EXACTLY.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);  // Height of this view

        // Fit the image to the view dimensions
        fitImageToView();
    }

    /**
     * Scales the drawable uniformly to fit inside the view and centres it, so one axis fills the
     * view and the other gets equal margins. Example: a 1000x500 drawable in an 800x800 view gives
     * scale min(0.8, 1.6) = 0.8, size 800x400, dx 0 and dy 200.
     */
    public void fitImageToView() {
        Drawable drawable = getDrawable();
        // Leaves the matrix untouched when there is no drawable or it reports a zero size, which
        // also avoids dividing by zero below.
        if (drawable == null || drawable.getIntrinsicWidth() == 0 ||
                drawable.getIntrinsicHeight() == 0) {
            return;
        }

        // Get the intrinsic dimensions of the drawable
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        // Calculate the scale to fit the image within the parent view
        float scaleX = (float) viewWidth / drawableWidth;
        float scaleY = (float) viewHeight / drawableHeight;
        float scale = Math.min(scaleX, scaleY); // Maintain aspect ratio

        // Calculate the new dimensions of the image
        float scaledWidth = drawableWidth * scale;
        float scaledHeight = drawableHeight * scale;

        // Apply the scaling to the matrix
        imageMatrix.setScale(scale, scale);

        // Center the image in the view
        float dy = (viewHeight - scaledHeight) / 2f;
        float dx = (viewWidth - scaledWidth) / 2f;
        imageMatrix.postTranslate(dx, dy);

        // Size of the image as displayed
        displayWidth = viewWidth - (2 * dx);
        displayHeight = viewHeight - (2 * dy);

        // Set the updated matrix
        setImageMatrix(imageMatrix);

        // Update the matrix values
        imageMatrix.getValues(matrixValues);
        imageMatrix.getValues(matrixValues);
        float cTransX = matrixValues[Matrix.MTRANS_X];
        float cTransY = matrixValues[Matrix.MTRANS_Y];

        // Check and adjust X translation
        float minTransX = viewWidth - displayWidth * zoomLevel;
        float maxTransX = 0;
        if (displayWidth * zoomLevel <= viewWidth) {
            minTransX = 0;
            maxTransX = viewWidth - displayWidth * zoomLevel;
        }
        float deltaX = 0;
        if (cTransX < minTransX) {
            deltaX = -cTransX + minTransX;
        } else if (cTransX > maxTransX) {
            deltaX = -cTransX + maxTransX;
        }

        // Check and adjust Y translation
        float minTransY = viewHeight - displayHeight * zoomLevel;
        float maxTransY = 0;
        if (displayHeight * zoomLevel <= viewHeight) {
            minTransY = 0;
            maxTransY = viewHeight - displayHeight * zoomLevel;
        }
        // Example: with the 800x400 fit and zoomLevel 2, the zoomed height 800 does not exceed
        // viewHeight 800, so both limits are 0, and cTransY 200 gives deltaY -200.
        float deltaY = 0;
        if (cTransY < minTransY) {
            deltaY = -cTransY + minTransY;
        } else if (cTransY > maxTransY) {
            deltaY = -cTransY + maxTransY;
        }

        // Apply boundary constraints
        if (deltaX != 0 || deltaY != 0) {
            imageMatrix.postTranslate(deltaX, deltaY);
        }

        imageMatrix.getValues(matrixValues);
        updateStrokeWidth();
    }

    /**
     * Scales along the source's longer side; a square source takes the height branch. Example: a
     * 2000x1000 source shown 800 wide at zoomLevel 1 gives 800 / 2000 = 0.4, so brushSize 70 draws
     * 28 pixels wide.
     */
    public void updateStrokeWidth() {
        if (Beach_ClrSplash_Screen.sourceBitmap.getWidth() >
                Beach_ClrSplash_Screen.sourceBitmap.getHeight()) {
            strokeScale = (float) (displayWidth) /
                    Beach_ClrSplash_Screen.sourceBitmap.getWidth() * zoomLevel;
        } else {
            strokeScale = (float) (displayHeight) /
                    Beach_ClrSplash_Screen.sourceBitmap.getHeight() * zoomLevel;
        }
        brushPaint.setStrokeWidth(brushSize * strokeScale);
        brushPaint.setMaskFilter(null);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // updateStrokeWidth uses brushPaint, so initBitmaps must have run before the first size
        // change.
        updateStrokeWidth();
    }

    /**
     * SRC_ATOP paints the colour only where the shader pixels have alpha, so the stroke keeps its
     * shape but takes on the colour; invalidate redraws the preview.
     */
    public void setOtherColor(int color) {
        brushPaint.setColorFilter(new
                PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }
}
