package gesture;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Follows the first two fingers on a view: their focus (the midpoint), the vector between them and
 * how much its length changed. The listener gets the view with each call. When onTransform returns
 * true the current span becomes the reference for the next scale factor; when it returns false
 * the reference from onBegin (or the last accepted transform) is kept.
 */
public class MultiTouchDetector {

    public abstract static class Listener {
        public abstract boolean onBegin(View view, MultiTouchDetector detector);

        public abstract boolean onTransform(View view, MultiTouchDetector detector);
    }

    private final Listener listener;
    private boolean inProgress;
    private float focusX;
    private float focusY;
    private final PointF currentSpan = new PointF();
    private float previousLength;

    public MultiTouchDetector(Listener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // A lifted finger ends the gesture; with two fingers still down the next move
                // starts a new one from where they are.
                this.inProgress = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
                // read() takes pointer indexes 0 and 1, so a one-finger event must stop here;
                // getX(1) would fail on it.
                if (event.getPointerCount() < 2) {
                    break;
                }
                // Indexes, not ids: with three fingers down only the first two in the event count.
                read(event);
                if (!this.inProgress) {
                    // The reference is taken from the same span, so a scale factor read inside
                    // onBegin is 1.
                    this.previousLength = this.currentSpan.length();
                    // When onBegin returns false the gesture does not start, and the next
                    // two-finger event calls onBegin again with a new reference.
                    this.inProgress = this.listener.onBegin(view, this);
                } else if (this.listener.onTransform(view, this)) {
                    this.previousLength = this.currentSpan.length();
                }
                break;
        }
        // Every event is reported as consumed, whatever the gesture state.
        return true;
    }

    private void read(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        this.focusX = (x0 + x1) / 2.0f;
        this.focusY = (y0 + y1) / 2.0f;
        this.currentSpan.set(x1 - x0, y1 - y0);
    }

    public float getFocusX() {
        return this.focusX;
    }

    public float getFocusY() {
        return this.focusY;
    }

    /**
     * The span length now over the reference span length; 1 while the reference is zero (both
     * fingers on one point).
     */
    public float getScaleFactor() {
        if (this.previousLength == 0.0f) {
            return 1.0f;
        }
        return this.currentSpan.length() / this.previousLength;
    }

    /**
     * The vector from the first finger to the second.
     */
    public PointF getCurrentSpanVector() {
        // This is the detector's own PointF, rewritten on each read; copy it to keep a value.
        return this.currentSpan;
    }

    public boolean isInProgress() {
        return this.inProgress;
    }
}
