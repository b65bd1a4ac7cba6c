/*
 * Splits its width evenly among the colours given to setColors, paints each as a full-height cell
 * and outlines the selected cell in white. A touch maps the finger's x position to a cell, and the
 * listener is called only when that cell changes.
 */
package com.jalnomex.beachbackgroundphotoeditor.Library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of equal colour cells side by side. Touching or sliding along it picks the cell under
 * the finger and tells the listener; the picked cell is outlined.
 */
public class ColorSlider extends View {

    public interface ColorListener {
        void onColorSelected(int position, int color);
    }

    private final Paint cellPaint = new Paint();
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until setColors is called; while empty, nothing is drawn and touches are consumed
     * without calling the listener.
     */
    private int[] colors = new int[0];
    private int selection = -1;
    private ColorListener listener;

    public ColorSlider(Context context) {
        this(context, null);
    }

    public ColorSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.selectionPaint.setStyle(Paint.Style.STROKE);
        this.selectionPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /**
     * Outlines the cell at position without telling the listener; -1 outlines none.
     */
    public void setSelection(int position) {
        this.selection = position;
        invalidate();
    }

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.colors.length == 0) {
            return;
        }
        // A float width keeps the cells filling the whole view: 7 cells on 300 px are about 42.86
        // px each.
        float cellWidth = (float) getWidth() / this.colors.length;
        for (int i = 0; i < this.colors.length; i++) {
            this.cellPaint.setColor(this.colors[i]);
            canvas.drawRect(i * cellWidth, 0, (i + 1) * cellWidth, getHeight(), this.cellPaint);
        }
        if (this.selection >= 0 && this.selection < this.colors.length) {
            // The outline is pulled in by half its stroke width so all of it stays inside the
            // cell.
            float inset = this.selectionPaint.getStrokeWidth() / 2;
            this.selectionPaint.setColor(Color.WHITE);
            canvas.drawRect(this.selection * cellWidth + inset, inset, (this.selection + 1) * cellWidth - inset, getHeight() - inset, this.selectionPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Every action is consumed so the view keeps receiving the gesture, but only down and move
        // events pick a cell.
        if (this.colors.length == 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            return true;
        }
        // Example: 6 colours on 300 px with x = 130 give 130 * 6 / 300 = 2.6, which truncates to
        // cell 2. A finger slid past either end is clamped to the first or last cell.
        int position = (int) (event.getX() * this.colors.length / getWidth());
        position = Math.max(0, Math.min(this.colors.length - 1, position));
        // Sliding within one cell calls the listener once, not on every move.
        if (position != this.selection) {
            setSelection(position);
            if (this.listener != null) {
                this.listener.onColorSelected(position, this.colors[position]);
            }
        }
        return true;
    }
}
