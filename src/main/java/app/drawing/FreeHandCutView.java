/*
 * Lets the user trace a freehand outline with a dashed blue stroke and records it in CutState for
 * cutting. A touch down clears CutState.paths, resets the shared static path and seeds a bounding
 * box at the touch point. Each move adds a smoothed curve segment, widens the box and refreshes a
 * 200-pixel zoom snapshot. A touch up closes the outline back to its start and publishes
 * CutState.paths as CutState.finishedCutPaths. The static paint and path are shared by every
 * instance.
 */
package app.drawing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnomex.beachbackgroundphotoeditor.Beach_FreeHandCut_Screen;

import java.util.ArrayList;
import java.util.Iterator;

public class FreeHandCutView extends View implements View.OnTouchListener {
    /**
     * When set, a new stroke is added as a white 6-pixel outline next to the earlier strokes
     * instead of replacing them.
     */
    public static boolean eraseMode = false;
    public static Paint paint;
    public static Path path;
    /**
     * Start point of the current stroke; offsetPath stores its points relative to this point.
     */
    private float offsetX;
    /**
     * Also the start point; finishPath draws a line back to it to close the outline.
     */
    private float lastX;
    private float lastY;
    ImageView imageView;
    /**
     * Last touch point; it serves as the control point of the next curve segment.
     */
    private float prevX;
    private float prevY;
    private Canvas canvas;
    RelativeLayout mainLayout;
    private float offsetY;
    private Path offsetPath;
    Bitmap bitmap;
    ImageView zoomView;
    /**
     * Path and paint pairs that onDraw renders in list order.
     */
    ArrayList<Pair<Path, Paint>> paths = new ArrayList<>();
    Context context;

    @SuppressLint("NewApi")
    public FreeHandCutView(Context context, int width, int height) {
        super(context);
        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        setDrawingCacheEnabled(true);
        initDrawing();
        setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    /**
     * A view that has not been laid out has zero size, and createBitmap then throws.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap createBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(createBitmap));
        return createBitmap;
    }

    private void extendPath(float x, float y) {
        if (Math.abs(x - this.prevX) >= 0.0f || Math.abs(y - this.prevY) >= 0.0f) {
            // Curves toward the midpoint of the previous and new points, with the previous point
            // as control, which smooths the line: going from (10,10) to (20,30), the segment ends
            // at (15,20).
            path.quadTo(this.prevX, this.prevY, (this.prevX + x) / 2.0f, (y + this.prevY) / 2.0f);
            this.offsetPath.quadTo(this.prevX - this.offsetX, this.prevY - this.offsetY, ((x - this.offsetX) + this.prevX - this.offsetX) / 2.0f, ((y - this.offsetY) + this.prevY - this.offsetY) / 2.0f);
            this.prevX = x;
            this.prevY = y;
            // Each call adds another entry holding the same path and paint objects, so the list
            // grows by one entry per move event.
            CutState.paths.add(new Pair<>(path, paint));
        }
    }

    private void startPath(float x, float y) {
        if (eraseMode) {
            Paint erasePaint = new Paint(paint);
            erasePaint.setColor(Color.WHITE);
            erasePaint.setStrokeWidth(6.0f);
            this.paths.add(new Pair<>(path, erasePaint));
        } else {
            // Removing the list from itself empties it, so only the new stroke is drawn.
            this.paths.removeAll(this.paths);
            this.paths.add(new Pair<>(path, paint));
            CutState.paths.add(new Pair<>(path, paint));
        }
        // This path is the same object just added to the list, so the drawn entry shows the new
        // stroke as it grows.
        path.reset();
        this.offsetPath.reset();
        path.moveTo(x, y);
        this.offsetPath.moveTo(0.0f, 0.0f);
        this.offsetX = x;
        this.offsetY = y;
        this.prevX = x;
        this.prevY = y;
        this.lastX = x;
        this.lastY = y;
    }

    private void finishPath() {
        // Shares the list reference rather than copying it, so a later clear of paths also
        // empties finishedCutPaths.
        CutState.finishedCutPaths = CutState.paths;
        // lastX and lastY change only in startPath, so this line closes the shape at the starting
        // touch.
        path.lineTo(this.lastX, this.lastY);
        this.canvas.drawPath(path, paint);
        // A fresh Path object leaves the finished stroke's pairs intact while the next stroke
        // draws into a new path.
        path = new Path();
        this.paths.add(new Pair<>(path, paint));
    }

    public void initDrawing() {
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new DashPathEffect(new float[]{10.0f, 10.0f}, 0.0f));
        this.canvas = new Canvas();
        path = new Path();
        this.offsetPath = new Path();
        this.paths.add(new Pair(path, paint));
        invalidate();
    }

    public void setIb(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setMain(RelativeLayout relativeLayout) {
        this.mainLayout = relativeLayout;
    }

    public void setZoom(ImageView imageView) {
        this.zoomView = imageView;
    }

    // Shows a circular magnified snapshot of the layout around the touch point in zoomView.
    public void updateZoom(float f, float f2) {
        float f3;
        float f4;
        if (f + 100.0f > ((float) this.mainLayout.getWidth())) {
            f3 = (float) (this.mainLayout.getWidth() - 100);
        } else {
            f3 = f;
        }
        if (f2 + 100.0f > ((float) this.mainLayout.getHeight())) {
            f4 = (float) (this.mainLayout.getHeight() - 100);
        } else {
            f4 = f2;
        }
        // Gives the left and top edges of the window. Near the far edge the point is pulled back
        // so a 200-pixel window fits, and any edge under 100 snaps to 0. For a 1080-wide layout,
        // x=1050 gives 980-100=880, x=250 gives 150, and x=150 gives 50, which becomes 0.
        int i = (int) (f3 - 100.0f);
        int i2 = (int) (f4 - 100.0f);
        if (i - 100 < 0) {
            i = 0;
        }
        if (i2 - 100 < 0) {
            i2 = 0;
        }
        this.bitmap = Bitmap.createBitmap(viewToBitmap(this.mainLayout), i, i2, 100 * 2, 100 * 2);
        Bitmap createBitmap = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        BitmapShader bitmapShader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint2 = new Paint();
        paint2.setShader(bitmapShader);
        paint2.setAntiAlias(true);
        // A radius of 100, centred in the 200x200 crop, leaves the corners transparent and gives a
        // round lens.
        new Canvas(createBitmap).drawCircle((float) (this.bitmap.getWidth() / 2), (float) (this.bitmap.getHeight() / 2), (float) (this.bitmap.getWidth() / 2), paint2);
        this.zoomView.setImageBitmap(createBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas2) {
        Iterator<Pair<Path, Paint>> it = this.paths.iterator();
        while (it.hasNext()) {
            Pair<Path, Paint> next = it.next();
            canvas2.drawPath(next.first, next.second);
        }
    }

    @Override
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false while auto crop runs, so these events go unconsumed and nothing is drawn.
        if (Beach_FreeHandCut_Screen.autoCropActive) {
            return false;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int touchX = (int) x;
        int touchY = (int) y;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                CutState.paths.clear();
                startPath(x, y);
                // The bounding box starts as the single truncated touch point and grows only on
                // move events.
                CutState.leftX = touchX;
                CutState.rightX = touchX;
                CutState.topY = touchY;
                CutState.bottomY = touchY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                finishPath();
                invalidate();
                // imageView must be set through setIb before the first touch up.
                this.imageView.setEnabled(true);
                this.bitmap = null;
                break;
            case MotionEvent.ACTION_MOVE:
                extendPath(x, y);
                if (touchX < CutState.leftX) {
                    CutState.leftX = touchX;
                }
                if (touchX > CutState.rightX) {
                    CutState.rightX = touchX;
                }
                if (touchY < CutState.topY) {
                    CutState.topY = touchY;
                }
                if (touchY > CutState.bottomY) {
                    CutState.bottomY = touchY;
                }
                invalidate();
                // Needs mainLayout and zoomView, set through setMain and setZoom, before any move
                // event arrives.
                updateZoom(x, y);
                break;
        }
        // Consuming each event keeps the later move and up events of the gesture coming to this
        // view.
        return true;
    }
}
