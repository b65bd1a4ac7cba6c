/*
 * Keeps an ordered list of picture stickers and draws them in list order, so the last one is on
 * top; one selected sticker can be dragged or deleted. A touch down first checks the delete mark
 * of the selected sticker. Otherwise it finds the topmost sticker under the finger, moves it to
 * the end of the list and selects it. Move events then translate that sticker's matrix by the
 * distance the finger travelled. setShowBorder and setShowIcons hide the selection marks, and a
 * new selection turns both on again.
 */
package com.jalnomex.beachbackgroundphotoeditor.ImageStickerClass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

import sticker.DrawableSticker;

/**
 * Draws picture stickers over the canvas. A finger on a sticker selects it and moves it; touches
 * that miss every sticker are not taken, so they reach the views below. The selected sticker gets
 * a border and, with icons shown, a delete mark at its top-left corner.
 */
public class StickerView extends FrameLayout {
    private final ArrayList<DrawableSticker> stickers = new ArrayList<DrawableSticker>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the delete mark in pixels, set to 10 dp: at density 2 it is 20 px, drawn with 4 px
     * strokes.
     */
    private final float iconRadius;
    private DrawableSticker current;
    private boolean showBorder = true;
    private boolean showIcons = true;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default, and without this call the stickers would not be
        // painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        this.iconRadius = 10 * density;
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(2 * density);
        this.borderPaint.setColor(Color.WHITE);
        this.iconPaint.setColor(Color.RED);
        this.iconPaint.setStrokeWidth(2 * density);
    }

    /**
     * Adds the sticker in the middle of the view, scaled to fit half its width and height, and
     * selects it.
     */
    public void addSticker(DrawableSticker sticker) {
        // Example: a 1000x800 view and a 400x200 sticker give min(1.25, 2) = 1.25, so the sticker
        // becomes 500x250 and is placed at (250, 275). The view must already have its size,
        // because with a width of 0 the scale comes out 0.
        float scale = Math.min(getWidth() / 2.0f / sticker.getWidth(), getHeight() / 2.0f / sticker.getHeight());
        sticker.getMatrix().setScale(scale, scale);
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2.0f,
                (getHeight() - sticker.getHeight() * scale) / 2.0f);
        this.stickers.add(sticker);
        this.current = sticker;
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
        invalidate();
    }

    /**
     * Leaves no sticker selected.
     */
    public void deselect() {
        this.current = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DrawableSticker sticker : this.stickers) {
            sticker.draw(canvas);
        }
        if (this.current == null) {
            return;
        }
        RectF bounds = this.current.getMappedBounds();
        if (this.showBorder) {
            canvas.drawRect(bounds, this.borderPaint);
        }
        if (this.showIcons) {
            float d = this.iconRadius / 2;
            canvas.drawCircle(bounds.left, bounds.top, this.iconRadius, this.iconPaint);
            // The paint turns white for the cross and back to red afterwards, so the next circle
            // is red again.
            this.iconPaint.setColor(Color.WHITE);
            canvas.drawLine(bounds.left - d, bounds.top - d, bounds.left + d, bounds.top + d, this.iconPaint);
            canvas.drawLine(bounds.left - d, bounds.top + d, bounds.left + d, bounds.top - d, this.iconPaint);
            this.iconPaint.setColor(Color.RED);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (this.current != null && this.showIcons) {
                    RectF bounds = this.current.getMappedBounds();
                    // The delete mark is checked before any sticker, so a tap on it deletes the
                    // selected sticker even where another sticker lies beneath.
                    if (Math.hypot(x - bounds.left, y - bounds.top) <= this.iconRadius) {
                        this.stickers.remove(this.current);
                        deselect();
                        return true;
                    }
                }
                // The topmost sticker under the finger is taken; it is drawn last from now on.
                DrawableSticker touched = null;
                for (int i = this.stickers.size() - 1; i >= 0 && touched == null; i--) {
                    if (this.stickers.get(i).getMappedBounds().contains(x, y)) {
                        touched = this.stickers.get(i);
                    }
                }
                if (touched == null) {
                    // Not taking the down event lets the touch pass to the views beneath, and this
                    // view then gets nothing more of that gesture.
                    return false;
                }
                // Removing and re-adding the sticker puts it at the end of the list, above the
                // others.
                this.stickers.remove(touched);
                this.stickers.add(touched);
                this.current = touched;
                this.showBorder = true;
                this.showIcons = true;
                this.lastX = x;
                this.lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.current != null) {
                    // Only the change since the last event is applied: going from (100, 100) to
                    // (110, 95) shifts the sticker by (10, -5).
                    this.current.getMatrix().postTranslate(x - this.lastX, y - this.lastY);
                    this.lastX = x;
                    this.lastY = y;
                    invalidate();
                }
                return true;
            // Up and cancel events are consumed with no change, and the sticker stays selected.
            default:
                return true;
        }
    }
}
