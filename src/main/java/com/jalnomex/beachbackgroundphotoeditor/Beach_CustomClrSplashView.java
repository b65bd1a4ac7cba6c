/*
 * Shows a grayscale image and lets the user paint colour back onto it. Strokes use a paint whose
 * shader is the colour bitmap, so wherever the brush passes, original pixels replace gray ones in
 * workBitmap. Beach_ClrSplash_Screen supplies both source bitmaps and the panelOpen flag.
 * setupBitmaps must run before any accepted touch, because the touch handler uses brushPaint and
 * the paths. During a stroke the view previews the path in screen coordinates with a scaled brush;
 * on lift it commits the same path, kept in bitmap coordinates, onto workBitmap. The image matrix
 * positions the picture, and a cached copy of its values maps touches into bitmap space.
 */
package com.jalnomex.beachbackgroundphotoeditor;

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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

@SuppressLint({"AppCompatCustomView"})
public class Beach_CustomClrSplashView extends ImageView {

    // Ratio between displayed image size and bitmap size, applied to the brush width
    static float brushScale;

    // Each unit lifts the touch point by 3 view pixels, so the brush lands above the finger
    // instead of under it.
    int touchOffset = 0;

    // Cached copy of matrix used to map touches; refreshed by fitImage, clampTranslation,
    // refreshPaint and by a lift in mode 1, and it does not follow matrix on its own.
    float[] matrixValues;

    // While false, every measure pass re-reads the view size and refits the image.
    boolean sizeFixed = false;

    boolean brushMode = true;

    boolean flag = false;

    PointF currentPoint = new PointF();

    Context context;

    int counter = 0;

    boolean isDrawing = false;

    PointF lastPoint = new PointF();

    // Modes 1 and 3 make one-finger drags pan the image, and any other value draws; mode 2 falls
    // back to 0 when a second finger lifts.
    int mode = 0;

    float deltaX = 0.0f;

    float deltaY = 0.0f;

    int defaultSize = 25;

    // Pointer count of the previous event; panning moves the image only when this and the current
    // count are both 1, so a finger landing or lifting does not make the picture jump.
    int lastPointerCount = -1;

    int pointerCount = -1;

    // Stroke width in bitmap pixels; the on-screen preview multiplies it by brushScale.
    float brushSize = 70.0f;

    // Extra scale folded into brushScale and the translation clamp; fitImage itself does not apply
    // it.
    float zoom = 1.0f;

    // Where the gesture began, compared on lift to tell a tap from a drag.
    PointF downPoint = new PointF();

    // Limits the hint to one toast per run of refused touches; cleared as soon as a touch is
    // accepted.
    boolean toastShown = false;

    // Colour source sampled through brushPaint's shader; call updateSourceBitmap after replacing
    // it.
    Bitmap colorBitmap;

    Bitmap tempBitmap;

    // Mutable gray copy that the view shows and that strokes paint permanently.
    Bitmap workBitmap;

    Paint brushPaint;

    Canvas drawCanvas;

    // Current stroke in bitmap coordinates, committed on lift.
    Path imagePath;

    Paint grayPaint;

    Paint fillPaint;

    // Current stroke in view coordinates, drawn only as the live preview.
    Path screenPath;

    // Outline of the brush at the finger, rebuilt on each move.
    Path circlePath;

    Paint circlePaint;

    Rect tempRect;

    Canvas tempCanvas;

    BitmapShader bitmapShader;

    Paint srcInPaint;

    Paint brushCopyPaint;

    int viewWidth;

    int viewHeight;

    float imageX;

    float imageY;

    // Displayed image size at zoom 1, set by fitImage; used for brushScale and the translation
    // limits.
    protected float imageWidth;

    protected float imageHeight;

    Matrix matrix;

    public Beach_CustomClrSplashView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        init(context);
        setDrawingCacheEnabled(true);
    }

    // Rebuilds the colour shader from colorBitmap and rescales the stroke, because the old shader
    // still samples the bitmap it was created with.
    void updateSourceBitmap() {
        this.bitmapShader = new BitmapShader(this.colorBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.brushPaint.setShader(this.bitmapShader);
        updateBrushScale();
    }

    private void init(Context context) {
        super.setClickable(true);
        this.context = context;
        this.matrix = new Matrix();
        this.matrixValues = new float[9];
        setImageMatrix(this.matrix);
        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touches are refused, and not consumed, until the tools panel is open.
                if (!Beach_ClrSplash_Screen.panelOpen) {
                    if (!Beach_CustomClrSplashView.this.toastShown) {
                        Beach_CustomClrSplashView.this.toastShown = true;
                        Toast.makeText(context, "Select Tools from bottom", 0).show();
                    }
                    return false;
                }
                Beach_CustomClrSplashView.this.toastShown = false;
                Beach_CustomClrSplashView.this.pointerCount = motionEvent.getPointerCount();
                // The offset is applied before mapping, so the preview and the committed stroke
                // both use the raised point.
                Beach_CustomClrSplashView.this.currentPoint = new PointF(motionEvent.getX(), motionEvent.getY() - ((float) (Beach_CustomClrSplashView.this.touchOffset * 3)));
                // Map the touch point into bitmap coordinates
                // Inverts only scale and translation from matrixValues. This is valid only while
                // matrixValues matches the current matrix and the matrix has no rotation or skew.
                Beach_CustomClrSplashView.this.imageX = (Beach_CustomClrSplashView.this.currentPoint.x - Beach_CustomClrSplashView.this.matrixValues[Matrix.MTRANS_X]) / Beach_CustomClrSplashView.this.matrixValues[Matrix.MSCALE_X];
                Beach_CustomClrSplashView.this.imageY = (Beach_CustomClrSplashView.this.currentPoint.y - Beach_CustomClrSplashView.this.matrixValues[Matrix.MTRANS_Y]) / Beach_CustomClrSplashView.this.matrixValues[Matrix.MSCALE_Y];

                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Preview settings: the stroke is scaled to screen size and the shader follows
                    // the image matrix, so colours line up with the displayed picture.
                    Beach_CustomClrSplashView.this.brushPaint.setStrokeWidth(Beach_CustomClrSplashView.this.brushSize * Beach_CustomClrSplashView.brushScale);
                    Beach_CustomClrSplashView.this.brushPaint.setMaskFilter(null);
                    Beach_CustomClrSplashView.this.brushPaint.getShader().setLocalMatrix(Beach_CustomClrSplashView.this.matrix);
                    Beach_CustomClrSplashView.this.deltaX = 0.0f;
                    Beach_CustomClrSplashView.this.deltaY = 0.0f;
                    Beach_CustomClrSplashView.this.lastPoint.set(Beach_CustomClrSplashView.this.currentPoint);
                    Beach_CustomClrSplashView.this.downPoint.set(Beach_CustomClrSplashView.this.lastPoint);
                    int i = Beach_CustomClrSplashView.this.mode;
                    // In the pan modes no stroke starts, so later moves pan instead of draw.
                    if (i != 1 && i != 3) {
                        Beach_CustomClrSplashView.this.isDrawing = true;
                    }
                    Beach_CustomClrSplashView.this.circlePath.reset();
                    Beach_CustomClrSplashView.this.circlePath.moveTo(Beach_CustomClrSplashView.this.currentPoint.x, Beach_CustomClrSplashView.this.currentPoint.y);
                    Beach_CustomClrSplashView.this.circlePath.addCircle(Beach_CustomClrSplashView.this.currentPoint.x, Beach_CustomClrSplashView.this.currentPoint.y, (Beach_CustomClrSplashView.this.brushSize * Beach_CustomClrSplashView.brushScale) / 2.0f, Path.Direction.CW);
                    Beach_CustomClrSplashView.this.imagePath.moveTo(Beach_CustomClrSplashView.this.imageX, Beach_CustomClrSplashView.this.imageY);
                    Beach_CustomClrSplashView.this.screenPath.moveTo(Beach_CustomClrSplashView.this.currentPoint.x, Beach_CustomClrSplashView.this.currentPoint.y);
                } else if (action != MotionEvent.ACTION_UP) {
                    if (action != MotionEvent.ACTION_MOVE) {
                        if (action == MotionEvent.ACTION_POINTER_UP) {
                            if (Beach_CustomClrSplashView.this.mode == 2) {
                                Beach_CustomClrSplashView.this.mode = 0;
                            }
                        }
                    } else if (Beach_CustomClrSplashView.this.mode == 1 || Beach_CustomClrSplashView.this.mode == 3 || !Beach_CustomClrSplashView.this.isDrawing) {
                        if (Beach_CustomClrSplashView.this.lastPointerCount == 1 && Beach_CustomClrSplashView.this.pointerCount == 1) {
                            Beach_CustomClrSplashView.this.matrix.postTranslate(Beach_CustomClrSplashView.this.currentPoint.x - Beach_CustomClrSplashView.this.lastPoint.x, Beach_CustomClrSplashView.this.currentPoint.y - Beach_CustomClrSplashView.this.lastPoint.y);
                        }
                        Beach_CustomClrSplashView.this.lastPoint.set(Beach_CustomClrSplashView.this.currentPoint);
                    } else {
                        Beach_CustomClrSplashView.this.circlePath.reset();
                        Beach_CustomClrSplashView.this.circlePath.moveTo(Beach_CustomClrSplashView.this.currentPoint.x, Beach_CustomClrSplashView.this.currentPoint.y);
                        Beach_CustomClrSplashView.this.circlePath.addCircle(Beach_CustomClrSplashView.this.currentPoint.x, Beach_CustomClrSplashView.this.currentPoint.y, (Beach_CustomClrSplashView.this.brushSize * Beach_CustomClrSplashView.brushScale) / 2.0f, Path.Direction.CW);
                        Beach_CustomClrSplashView.this.imagePath.lineTo(Beach_CustomClrSplashView.this.imageX, Beach_CustomClrSplashView.this.imageY);
                        Beach_CustomClrSplashView.this.screenPath.lineTo(Beach_CustomClrSplashView.this.currentPoint.x, Beach_CustomClrSplashView.this.currentPoint.y);
                    }
                } else {
                    if (Beach_CustomClrSplashView.this.mode == 1) {
                        // Refreshes the cached values so the next touches map through the panned
                        // matrix.
                        Beach_CustomClrSplashView.this.matrix.getValues(Beach_CustomClrSplashView.this.matrixValues);
                    }
                    // Under 3 pixels of travel on both axes counts as a tap and fires the click
                    // listener.
                    if (((int) Math.abs(Beach_CustomClrSplashView.this.currentPoint.y - Beach_CustomClrSplashView.this.downPoint.y)) < 3 && ((int) Math.abs(Beach_CustomClrSplashView.this.currentPoint.x - Beach_CustomClrSplashView.this.downPoint.x)) < 3) {
                        Beach_CustomClrSplashView.this.performClick();
                    }
                    if (Beach_CustomClrSplashView.this.isDrawing) {
                        // Commit settings: imagePath is already in bitmap pixels, so the raw brush
                        // size applies, and with an identity shader matrix each point takes the
                        // colour at the same position in colorBitmap.
                        Beach_CustomClrSplashView.this.brushPaint.setStrokeWidth(Beach_CustomClrSplashView.this.brushSize);
                        Beach_CustomClrSplashView.this.brushPaint.setMaskFilter(null);
                        Beach_CustomClrSplashView.this.brushPaint.getShader().setLocalMatrix(new Matrix());
                        Beach_CustomClrSplashView.this.drawCanvas.drawPath(Beach_CustomClrSplashView.this.imagePath, Beach_CustomClrSplashView.this.brushPaint);
                    }
                    // Resetting all three paths keeps the next stroke from joining onto this one.
                    Beach_CustomClrSplashView.this.circlePath.reset();
                    Beach_CustomClrSplashView.this.imagePath.reset();
                    Beach_CustomClrSplashView.this.screenPath.reset();
                    Beach_CustomClrSplashView.this.isDrawing = false;
                }
                Beach_CustomClrSplashView.this.lastPointerCount = Beach_CustomClrSplashView.this.pointerCount;
                // Reapplied after every event so pans show at once.
                Beach_CustomClrSplashView.this.setImageMatrix(Beach_CustomClrSplashView.this.matrix);
                Beach_CustomClrSplashView.this.invalidate();
                return true;
            }
        });
    }

    void setupBitmaps() {
        // Needs Beach_ClrSplash_Screen.originalBitmap and grayscaleBitmap to be set; both are
        // copied, so painting only touches the copies.
        this.colorBitmap = Beach_ClrSplash_Screen.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap copy = Bitmap.createBitmap(Beach_ClrSplash_Screen.grayscaleBitmap).copy(Bitmap.Config.ARGB_8888, true);
        this.workBitmap = copy;
        setImageBitmap(copy);
        this.drawCanvas = new Canvas(this.workBitmap);
        this.circlePath = new Path();
        this.imagePath = new Path();
        this.screenPath = new Path();
        Paint paint = new Paint(1);
        this.circlePaint = paint;
        paint.setColor(Color.RED);
        this.circlePaint.setStyle(Paint.Style.STROKE);
        this.circlePaint.setStrokeWidth(5.0f);
        Paint paint2 = new Paint(1);
        this.brushPaint = paint2;
        paint2.setStyle(Paint.Style.STROKE);
        this.brushPaint.setStrokeWidth(this.brushSize);
        this.brushPaint.setStrokeCap(Paint.Cap.ROUND);
        this.brushPaint.setStrokeJoin(Paint.Join.ROUND);
        // Layer type 1 renders this view in software.
        setLayerType(1, null);
        Paint paint3 = new Paint();
        this.fillPaint = paint3;
        paint3.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.WHITE);
        Paint paint4 = new Paint();
        this.srcInPaint = paint4;
        paint4.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.tempBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        this.tempCanvas = new Canvas(this.tempBitmap);
        this.tempRect = new Rect(0, 0, 100, 100);
        // Copy of brushPaint's stroke settings whose shader samples the grayscale bitmap instead
        // of the colour one.
        this.grayPaint = new Paint(this.brushPaint);
        Paint paint5 = this.grayPaint;
        paint5.setColor(Color.RED);
        paint5.setShader(new BitmapShader(Beach_ClrSplash_Screen.grayscaleBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        this.bitmapShader = new BitmapShader(this.colorBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.brushPaint.setShader(this.bitmapShader);
        // Taken after the shader is set, so it carries the colour shader as well.
        this.brushCopyPaint = new Paint(this.brushPaint);
    }

    void updateBrush() {
        try {
            this.brushPaint.setStrokeWidth(this.brushSize * brushScale);
        } catch (Exception e) {
            // brushPaint is not created before setupBitmaps() runs
        }
    }

    // Brush scale is displayed size over bitmap size along the bitmap's longer side, times zoom.
    // Example: a 2000x1000 bitmap shown 1000 wide gives 0.5, so a 70-pixel brush previews 35
    // pixels wide.
    void updateBrushScale() {
        if (Beach_ClrSplash_Screen.originalBitmap.getWidth() > Beach_ClrSplash_Screen.originalBitmap.getHeight()) {
            brushScale = (this.imageWidth / ((float) Beach_ClrSplash_Screen.originalBitmap.getWidth())) * this.zoom;
        } else {
            brushScale = (this.imageHeight / ((float) Beach_ClrSplash_Screen.originalBitmap.getHeight())) * this.zoom;
        }
        this.brushPaint.setStrokeWidth(this.brushSize * brushScale);
        this.brushPaint.setMaskFilter(null);
    }

    // Returns the shift that brings translation f into range for content of size f3 in a view of
    // size f2: [0, f2 - f3] when the content fits, [f2 - f3, 0] when it overflows, 0 when already
    // inside. Example: view 1080, content 800, f 300 gives 280 - 300 = -20; content 1500, f 50
    // gives -50.
    float getFixTranslation(float f, float f2, float f3) {
        float f4;
        float f5 = 0.0f;
        if (f3 <= f2) {
            f4 = f2 - f3;
        } else {
            f4 = 0.0f;
            f5 = f2 - f3;
        }
        return f < f5 ? (-f) + f5 : f > f4 ? (-f) + f4 : 0.0f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float[] values = new float[9];
        this.matrix.getValues(values);
        // Entries 2 and 5 are the x and y translation, truncated to whole pixels.
        int i = (int) values[2];
        int i2 = (int) values[5];
        super.onDraw(canvas);
        float f = (float) i2;
        float f2 = this.imageHeight;
        float f3 = this.zoom;
        float f4 = f + (f2 * f3);
        // When the image top is above the view, the preview drawn below is clipped to the image's
        // columns and to its bottom edge, capped at the view height.
        if (i2 < 0) {
            float f5 = (float) i;
            float f6 = f5 + (this.imageWidth * f3);
            int i3 = this.viewHeight;
            if (f4 > ((float) i3)) {
                f4 = (float) i3;
            }
            canvas.clipRect(f5, 0.0f, f6, f4);
        } else {
            this.drawCanvas.save();
            Canvas canvas2 = this.drawCanvas;
            float f7 = (float) i;
            float f8 = this.imageWidth;
            float f9 = this.zoom;
            float f10 = f + (this.imageHeight * f9);
            int i4 = this.viewHeight;
            if (f10 > ((float) i4)) {
                f10 = (float) i4;
            }
            canvas2.clipRect(f7, f, (f8 * f9) + f7, f10);
            this.drawCanvas.restore();
        }
        // The preview uses the screen-scaled brush and matrix-following shader set on touch down.
        if (this.isDrawing) {
            canvas.drawPath(this.screenPath, this.brushPaint);
            canvas.drawPath(this.circlePath, this.circlePaint);
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        if (!this.sizeFixed) {
            this.viewWidth = MeasureSpec.getSize(i);
            this.viewHeight = MeasureSpec.getSize(i2);
            fitImage();
        }
    }

    void fitImage() {
        Drawable drawable = getDrawable();
        // Skips fitting until a drawable with a non-zero size is set.
        if (drawable != null && drawable.getIntrinsicWidth() != 0 && drawable.getIntrinsicHeight() != 0) {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            // Uniform fit-and-centre. Example: a 2000x1000 bitmap in a 1080x1920 view scales by
            // min(0.54, 1.92) = 0.54 to 1080x540, offset 0 across and 690 down, so imageWidth is
            // 1080 and imageHeight 540.
            float min = Math.min(((float) this.viewWidth) / ((float) intrinsicWidth), ((float) this.viewHeight) / ((float) intrinsicHeight));
            this.matrix.setScale(min, min);
            float f = ((float) this.viewHeight) - (((float) intrinsicHeight) * min);
            float f2 = f / 2.0f;
            float f3 = ((float) this.viewWidth) - (((float) intrinsicWidth) * min);
            float f4 = f3 / 2.0f;
            this.matrix.postTranslate(f4, f2);
            this.imageWidth = ((float) this.viewWidth) - (f4 * 2.0f);
            this.imageHeight = ((float) this.viewHeight) - (f2 * 2.0f);
            setImageMatrix(this.matrix);
            this.matrix.getValues(this.matrixValues);
            // Also rescales the brush, since imageWidth and imageHeight have just changed.
            clampTranslation();
        }
    }

    void clampTranslation() {
        this.matrix.getValues(this.matrixValues);
        float f = this.matrixValues[2];
        float f2 = this.imageWidth;
        float f3 = getFixTranslation(f, (float) this.viewWidth, this.zoom * f2);
        float f4 = this.matrixValues[5];
        float f5 = this.imageHeight;
        float f6 = getFixTranslation(f4, (float) this.viewHeight, this.zoom * f5);
        if (!(f3 == 0.0f && f6 == 0.0f)) {
            this.matrix.postTranslate(f3, f6);
        }
        // Re-read after the shift so touch mapping uses the clamped position.
        this.matrix.getValues(this.matrixValues);
        updateBrushScale();
    }

    void refreshPaint() {
        // Call after changing matrix outside the touch handler so later touches map correctly.
        this.matrix.getValues(this.matrixValues);
    }

    @Override
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        // Recomputes brushScale from the current imageWidth, imageHeight and zoom.
        updateBrushScale();
    }

    public void setOtherColor(int i) {
        // SRC_ATOP tints the colour sampled from colorBitmap with i while keeping its alpha; it
        // affects both the preview and committed strokes, since both use brushPaint.
        this.brushPaint.setColorFilter(new PorterDuffColorFilter(i, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }
}
