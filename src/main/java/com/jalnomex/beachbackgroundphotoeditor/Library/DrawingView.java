/*
 * Paints freehand strokes over a bitmap and keeps undo and redo lists of them, copying their state
 * onto static buttons of Beach_Blur_Screen. The caller hands in the bitmap with setBitmap before
 * the view is sized, because onSizeChanged scales it and builds the canvas that getBitmap draws
 * into. Touches build currentPath. On release the path joins completedPaths together with the
 * paint in use at that moment, and undo and redo move the newest entry between the completed and
 * undone lists. onDraw repaints the bitmap, the completed strokes, the stroke in progress and a
 * circle marking the brush under the finger.
 */
package com.jalnomex.beachbackgroundphotoeditor.Library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.jalnomex.beachbackgroundphotoeditor.Beach_Blur_Screen;
import com.jalnomex.beachbackgroundphotoeditor.R;

import java.util.ArrayList;

public class DrawingView extends View {
    /**
     * drawing path
     */
    private Path currentPath;

    /**
     * Drawing and canvas paint
     */
    private Paint basePaint;
    private Paint strokePaint;

    /**
     * Initial color
     */
    private int paintColor = 0xFF660000;

    /**
     * Canvas
     */
    private Canvas bitmapCanvas;

    /**
     * Canvas bitmap
     */
    private Bitmap bitmap;
    /**
     * array of completed paths
     */

    private ArrayList<Path> completedPaths = new ArrayList<Path>();
    /**
     * completedPaints runs parallel to completedPaths, so entry i is the paint for path i, and
     * undonePaints pairs with undonePaths the same way. Every push or pop touches both lists of a
     * pair so the indexes stay matched.
     */
    private ArrayList<Paint> completedPaints = new ArrayList<Paint>();
    private ArrayList<Path> undonePaths = new ArrayList<Path>();
    private ArrayList<Paint> undonePaints = new ArrayList<Paint>();
    int bitmapHeight;
    int bitmapWidth;
    float lastX, lastY;
    /**
     * brushSize sets the cursor circle's diameter (60 gives a radius of 30) and the width of
     * strokes made with setShaderBrush. strokeWidth is read only by initPaints.
     */
    int brushSize = 60;
    /**
     * Static, so it is shared by every DrawingView. onTouchEvent sets it on each event.
     */
    public static boolean touchActive = true;
    boolean erasing = false;
    private Paint bitmapPaint;
    private Paint cursorPaint;
    private Path cursorPath;
    boolean toastShown = false;
    private int strokeWidth = 10;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }

    /**
     * Draws each completed path with the paint at the same index, then the cursor circle. It
     * serves both the screen canvas and bitmapCanvas.
     */
    private void drawStrokes(Canvas canvas) {
        for (int i = 0; i < completedPaths.size(); i++) {
            canvas.drawPath(completedPaths.get(i), completedPaints.get(i));
        }
        canvas.drawPath(cursorPath, cursorPaint);
    }

    /**
     * Starts a fresh in-progress path and rebuilds the paints from paintColor and strokeWidth.
     * After clearDrawing, a shader brush set earlier is gone until setShaderBrush runs again,
     * while brushSize is kept.
     */
    private void resetState() {
        currentPath = new Path();
        basePaint = new Paint();
        initPaints();
    }

    private void initPaints() {

        strokePaint = new Paint();
        strokePaint.setColor(paintColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();

        cursorPaint = new Paint();
        cursorPath = new Path();

        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(Color.BLUE);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.RED);
        cursorPaint.setStrokeWidth(5);


    }

    public void clearDrawing() {
        completedPaths.clear();
        completedPaints.clear();
        undonePaths.clear();
        undonePaints.clear();
        invalidate();
        // The stacks are already empty here, so the block below disables both undo and redo and
        // tints them with c4.
        resetState();
        // undoButton's enabled state and tint follow whether completed strokes exist, and
        // redoButton's follow whether undone strokes exist. This block runs after every change to
        // the stacks.
        Beach_Blur_Screen.undoButton.setEnabled(!completedPaths.isEmpty());
        Beach_Blur_Screen.redoButton.setEnabled(!undonePaths.isEmpty());
        Beach_Blur_Screen.undoButton.setColorFilter(getResources().getColor(!completedPaths.isEmpty() ? R.color.white : R.color.c4), PorterDuff.Mode.SRC_IN);
        Beach_Blur_Screen.redoButton.setColorFilter(getResources().getColor(undonePaths.isEmpty() ? R.color.c4 : R.color.white), PorterDuff.Mode.SRC_IN);

    }

    /**
     * Replaces strokePaint with a paint whose BitmapShader samples mBitmap, clamped at its edges,
     * so new strokes show that bitmap's pixels at the same view position instead of a flat colour.
     * Any stroke in progress is dropped with the new currentPath. Completed strokes keep their own
     * paints.
     */
    public void setShaderBrush(Bitmap mBitmap, int size) {
        brushSize = size;
        currentPath = new Path();
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        BitmapShader bitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setShader(bitmapShader);
        Beach_Blur_Screen.undoButton.setEnabled(!completedPaths.isEmpty());
        Beach_Blur_Screen.redoButton.setEnabled(!undonePaths.isEmpty());
        Beach_Blur_Screen.undoButton.setColorFilter(getResources().getColor(!completedPaths.isEmpty() ? R.color.white : R.color.c4), PorterDuff.Mode.SRC_IN);
        Beach_Blur_Screen.redoButton.setColorFilter(getResources().getColor(undonePaths.isEmpty() ? R.color.c4 : R.color.white), PorterDuff.Mode.SRC_IN);
    }

    public void undo() {
        if (completedPaths.size() > 0) {
            // Example: after strokes A, B and C, two undos leave completed [A] and undone [C, B].
            // A redo then takes B back, the last stroke undone.
            undonePaths.add(completedPaths.remove(completedPaths.size() - 1));
            undonePaints.add(completedPaints.remove(completedPaints.size() - 1));

            invalidate();
        }
        Beach_Blur_Screen.undoButton.setEnabled(!completedPaths.isEmpty());
        Beach_Blur_Screen.redoButton.setEnabled(!undonePaths.isEmpty());
        Beach_Blur_Screen.undoButton.setColorFilter(getResources().getColor(!completedPaths.isEmpty() ? R.color.white : R.color.c4), PorterDuff.Mode.SRC_IN);
        Beach_Blur_Screen.redoButton.setColorFilter(getResources().getColor(undonePaths.isEmpty() ? R.color.c4 : R.color.white), PorterDuff.Mode.SRC_IN);
    }

    public void redo() {
        if (undonePaths.size() > 0) {
            completedPaths.add(undonePaths.remove(undonePaths.size() - 1));
            completedPaints.add(undonePaints.remove(undonePaints.size() - 1));
            invalidate();
        }
        Beach_Blur_Screen.undoButton.setEnabled(!completedPaths.isEmpty());
        Beach_Blur_Screen.redoButton.setEnabled(!undonePaths.isEmpty());
        Beach_Blur_Screen.undoButton.setColorFilter(getResources().getColor(!completedPaths.isEmpty() ? R.color.white : R.color.c4), PorterDuff.Mode.SRC_IN);
        Beach_Blur_Screen.redoButton.setColorFilter(getResources().getColor(undonePaths.isEmpty() ? R.color.c4 : R.color.white), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setBackgroundColor(int color) {
        invalidate();
    }

    public void setPaintColor(int newColor) {
        paintColor = newColor;
        // A copy of strokePaint takes the color, so completed strokes keep their own paint.
        strokePaint = new Paint(strokePaint);
        strokePaint.setColor(paintColor);
    }

    public void setPaintStrokeWidth(int newStrokeWidth) {
    }

    /**
     * Only stores the bitmap and the target size. onSizeChanged scales the bitmap and builds
     * bitmapCanvas, and onDraw draws the bitmap directly, so this call must come before the view
     * is first sized or drawn.
     */
    public void setBitmap(Bitmap mBitmap, int width, int height) {
        bitmap = mBitmap;
        bitmapHeight = height;
        bitmapWidth = width;
    }

    /**
     * Draws the completed strokes onto the bitmap and returns it.
     */
    public Bitmap getBitmap() {
        // bitmapCanvas exists only after onSizeChanged has run. drawStrokes also paints
        // cursorPath, which is empty once a touch is released. Each call draws the strokes onto
        // the same bitmap again.
        drawStrokes(bitmapCanvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order sets the stacking: background bitmap, completed strokes, the stroke in
        // progress, then the cursor on top.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        drawStrokes(canvas);
        canvas.drawPath(currentPath, strokePaint);
        canvas.drawPath(cursorPath, cursorPaint);


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Replaces bitmap with a copy scaled to the stored size plus one pixel each way, so 720 by
        // 1280 becomes 721 by 1281. The view's own w and h are not used.
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth + 1, bitmapHeight + 1, true);
        bitmapCanvas = new Canvas(bitmap);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchActive = true;
        // Until the screen's toolSelected flag is set, touches are refused and the hint toast shows
        // once per run of refused touches.
        if (!Beach_Blur_Screen.toolSelected) {
            if (!toastShown) {
                toastShown = true;
                Toast.makeText(getContext(), "Select Tools from bottom", Toast.LENGTH_SHORT).show();
            }
            // Returning false, including for ACTION_DOWN, means the view does not claim the
            // gesture, so the later events of that gesture are not sent to it.
            return false;
        }
        toastShown = false;
        // Any accepted touch marks imageTouched and tints toolButton to match.
        Beach_Blur_Screen.imageTouched = true;
        Beach_Blur_Screen.toolButton.setColorFilter(getResources().getColor(Beach_Blur_Screen.imageTouched ? R.color.white : R.color.c4), PorterDuff.Mode.SRC_IN);
        float x = event.getX();
        float y = event.getY();
        lastX = x;
        lastY = y;
        // getAction is compared unmasked, so a second finger's pointer-down or pointer-up falls to
        // default, as does a cancel. These return false without redrawing and leave currentPath as
        // it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath.moveTo(x, y);
                cursorPath.reset();
                cursorPath.addCircle(x, y, brushSize / 2.0F, Path.Direction.CW);
                break;
            case MotionEvent.ACTION_MOVE:
                currentPath.lineTo(x, y);
                cursorPath.reset();
                cursorPath.addCircle(x, y, brushSize / 2.0F, Path.Direction.CW);
                break;
            case MotionEvent.ACTION_UP:
                currentPath.lineTo(x, y);
                // The path object itself and the current strokePaint are stored. currentPath then
                // gets a new Path, so the stored one is never extended. Later strokes share this
                // strokePaint until setPaintColor, setShaderBrush or resetState replaces it.
                completedPaths.add(currentPath);
                completedPaints.add(strokePaint);
                // A new stroke ends the redo history.
                undonePaths.clear();
                undonePaints.clear();
                currentPath = new Path();
                cursorPath.reset();
                Beach_Blur_Screen.undoButton.setEnabled(!completedPaths.isEmpty());
                Beach_Blur_Screen.redoButton.setEnabled(!undonePaths.isEmpty());
                Beach_Blur_Screen.undoButton.setColorFilter(getResources().getColor(!completedPaths.isEmpty() ? R.color.white : R.color.c4), PorterDuff.Mode.SRC_IN);
                Beach_Blur_Screen.redoButton.setColorFilter(getResources().getColor(undonePaths.isEmpty() ? R.color.c4 : R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            default:
                return false;
        }

        invalidate();
        return true;

    }


}
