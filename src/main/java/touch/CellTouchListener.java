/*
 * Turns touch events on a view into changes of its translation, pivot, scale and rotation. Each
 * event goes first to a MultiTouchDetector, whose ScaleGestureListener packs two-finger motion
 * into a TransformParams for applyTransform. The one-finger drag in onTouch moves the view only
 * while no two-finger gesture is in progress. Both paths read coordinates in the view's own
 * transformed frame, so every applied change feeds back into the next reading.
 */
package touch;

import android.view.MotionEvent;
import android.view.View;

import gesture.MultiTouchDetector;
import gesture.RotationTracker;

/**
 * Lets the user move a view with one finger, and move, scale and rotate it with two.
 * Scale is kept within minScale..maxScale.
 */
public class CellTouchListener implements View.OnTouchListener {
    public float minScale = 0.5f;
    public float maxScale = 2.0f;
    public boolean rotateEnabled = true;
    public boolean translateEnabled = true;
    public boolean scaleEnabled = true;
    /**
     * The finger that drives the one-finger drag; while it is INVALID_POINTER_ID, findPointerIndex
     * gives -1 and moves are skipped.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float lastX;
    private float lastY;
    private MultiTouchDetector scaleDetector = new MultiTouchDetector(new ScaleGestureListener());

    private class TransformParams {
        public float dx;
        public float dy;
        public float maxScaleLimit;
        public float minScaleLimit;
        public float pivotX;
        public float pivotY;
        public float rotationDelta;
        public float scaleFactor;
    }

    /**
     * Measures each move against the focus, angle and span captured in onBegin. Touch coordinates
     * arrive in the view's transformed frame, so once a change is applied the fingers read back
     * nearer those begin values, and the difference left is the change still missing.
     */
    private class ScaleGestureListener extends MultiTouchDetector.Listener {
        private float prevX;
        private float prevY;
        private RotationTracker angleTracker;

        private ScaleGestureListener() {
            this.angleTracker = new RotationTracker();
        }

        @Override
        public boolean onBegin(View view, MultiTouchDetector detector) {
            this.prevX = detector.getFocusX();
            this.prevY = detector.getFocusY();
            // set copies the vector, which matters because the detector refills the same PointF on
            // every event.
            this.angleTracker.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onTransform(View view, MultiTouchDetector detector) {
            TransformParams params = new TransformParams();
            params.scaleFactor = CellTouchListener.this.scaleEnabled ? detector.getScaleFactor() : 1.0f;
            // For example, fingers whose vector went from (100, 0) to (0, 100) give a delta of 90
            // degrees.
            params.rotationDelta = CellTouchListener.this.rotateEnabled ? RotationTracker.delta(this.angleTracker, detector.getCurrentSpanVector()) : 0.0f;
            params.dx = CellTouchListener.this.translateEnabled ? detector.getFocusX() - this.prevX : 0.0f;
            params.dy = CellTouchListener.this.translateEnabled ? detector.getFocusY() - this.prevY : 0.0f;
            // Scale and rotation turn the view around the point that lay between the fingers when
            // the gesture began.
            params.pivotX = this.prevX;
            params.pivotY = this.prevY;
            params.minScaleLimit = CellTouchListener.this.minScale;
            params.maxScaleLimit = CellTouchListener.this.maxScale;
            CellTouchListener.this.applyTransform(view, params);
            // False keeps the detector's reference span at its begin length, in step with the
            // focus and angle kept here.
            return false;
        }
    }


    /**
     * mapVectors applies the view's scale and rotation but not its translation, turning a move in
     * the view's frame into a move of its translation in the parent; at scale 2 a finger move of
     * 10 becomes 20.
     */
    private void translateView(View view, float dx, float dy) {
        float[] temp = new float[2];
        temp[0] = dx;
        temp[1] = dy;
        view.getMatrix().mapVectors(temp);
        view.setTranslationX(view.getTranslationX() + temp[0]);
        view.setTranslationY(view.getTranslationY() + temp[1]);
    }

    /**
     * A new pivot would shift a scaled or rotated view, so the local origin is mapped before and
     * after, and the translation takes back the gap. At scale 2, moving the pivot from (0, 0) to
     * (50, 0) sends the origin from 0 to 50 + 2 × (0 − 50) = −50, so the translation grows by 50.
     */
    private void setPivot(View view, float px, float py) {
        if (view.getPivotX() != px || view.getPivotY() != py) {
            float[] prev = new float[]{0.0f, 0.0f};
            view.getMatrix().mapPoints(prev);
            view.setPivotX(px);
            view.setPivotY(py);
            float[] now = new float[]{0.0f, 0.0f};
            view.getMatrix().mapPoints(now);
            float tx = now[0] - prev[0];
            float ty = now[1] - prev[1];
            view.setTranslationX(view.getTranslationX() - tx);
            view.setTranslationY(view.getTranslationY() - ty);
        }
    }

    private void applyTransform(View view, TransformParams params) {
        setPivot(view, params.pivotX, params.pivotY);
        translateView(view, params.dx, params.dy);
        // A mirrored view (scaleX -1, as some echo copies are) stays mirrored: the scale works on
        // the size only, and as the view's own coordinates are mirrored, so is the measured angle.
        float mirror = Math.signum(view.getScaleX());
        float futureScale = Math.abs(view.getScaleX()) * params.scaleFactor;
        // The combined scale is clamped to [minScaleLimit, maxScaleLimit]. For example, a
        // current scale of 1.8 times a factor of 1.5 gives 2.7, which becomes 2.0. X and Y
        // always get the same size, so the aspect ratio is kept.
        float appliedScale = Math.max(params.minScaleLimit, Math.min(params.maxScaleLimit, futureScale));
        view.setScaleX(mirror * appliedScale);
        view.setScaleY(appliedScale);
        view.setRotation(normalizeAngle(view.getRotation() + mirror * params.rotationDelta));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.scaleDetector.onTouchEvent(view, event);

        if (!this.translateEnabled) {
            return true;
        }
        int action = event.getAction();
        // ANDing with the masked action leaves just the masked action, so the pointer index bits
        // never stop a case from matching.
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This grab point stays fixed during moves: once translateView shifts the view by
                // the difference, the finger lies over the same local point again.
                this.lastX = event.getX();
                this.lastY = event.getY();
                this.activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
                this.activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerIndex = event.findPointerIndex(this.activePointerId);
                if (pointerIndex != -1) {
                    float currentX = event.getX(pointerIndex);
                    float currentY = event.getY(pointerIndex);
                    // During a two-finger gesture the listener already moves the view by the
                    // focus, so the drag stands aside.
                    if (!this.scaleDetector.isInProgress()) {
                        translateView(view, currentX - this.lastX, currentY - this.lastY);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                this.activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int liftedPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (event.getPointerId(liftedPointerIndex) == this.activePointerId) {
                    // The other of the first two pointers takes over and the grab point restarts
                    // under it, so the view does not jump.
                    int newPointerIndex = liftedPointerIndex == 0 ? 1 : 0;
                    this.lastX = event.getX(newPointerIndex);
                    this.lastY = event.getY(newPointerIndex);
                    this.activePointerId = event.getPointerId(newPointerIndex);
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * One wrap is enough, since a rotation in -180..180 plus a delta in that range stays within
     * -360..360; 170 plus 20 gives 190, which is returned as -170.
     */
    private float normalizeAngle(float angle) {
        if (angle > 180.0f) {
            return angle - 360.0f;
        }
        if (angle < -180.0f) {
            return angle + 360.0f;
        }
        return angle;
    }
}
