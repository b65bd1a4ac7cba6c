package com.jalnomex.beachbackgroundphotoeditor.Library;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Lays children out left to right and wraps to a new row when the next child would reach the right
 * edge, like a flow layout.
 */
public class Beach_EchoMirrorView extends ViewGroup {
    int screenWidth;


    public Beach_EchoMirrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Beach_EchoMirrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadScreenWidth(context);
    }

    private void loadScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The width used is the full display width, not this view's own width, so row estimates in
        // onMeasure assume the view spans the screen.
        screenWidth = size.x;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        int rollWidth = 0;
        int currentState = 0;
        int currentScreenRoll = 0;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                // The measured width is the sum of the children's widths. For widths 100, 100 it
                // gives 100, then 200.
                maxWidth += child.getMeasuredWidth();

                rollWidth += child.getMeasuredWidth();
                // Integer division counts how many full screen widths the children have used so
                // far. With screenWidth 1080 and child widths 600, 600, the total 1200 gives 1, so
                // the second child starts a new row and adds its height.
                if (rollWidth / screenWidth > currentScreenRoll) {
                    currentScreenRoll++;
                    maxHeight += child.getMeasuredHeight();
                } else {

                    // A child on the same row only raises the height to its own, so each row
                    // counts only its tallest child.
                    maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
                }
                currentState = combineMeasuredStates(currentState,
                        child.getMeasuredState());
            }
        }
        // Check against our minimum height and width
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        // Child states are merged so a child that was too small is reported to the parent. The
        // height state has to be shifted into the height bits.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec,
                currentState), resolveSizeAndState(maxHeight, heightMeasureSpec,
                currentState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // Get the maximum size of the layout
        int maxWidth = getMeasuredWidth();

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();


        // The height used so far ; the width used so far ; the tallest height for the current row
        int h = paddingTop;
        int w = paddingLeft;
        int rh = 0;

        // The right is first pulled to the left to accomodate the padding
        maxWidth -= paddingRight;

        // The height of the layout minus the bottom padding
        int selfHeight = getMeasuredHeight() - paddingBottom;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                // A GONE child is skipped; the visible children after it are still laid out.
                continue;
            }
            // Each child is measured again against the space inside the padding, so it may get a
            // different size here than in onMeasure.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth - paddingLeft, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(selfHeight - paddingTop, MeasureSpec.AT_MOST));

            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();


            // The test uses >=, so a child that would end exactly on the right padding edge also
            // moves to a new row.
            if (w + cw >= maxWidth) { // Return carriage in case the right is met
                w = paddingLeft;
                h += rh;
                rh = 0;
            }

            // Place the child
            child.layout(w, h, w + cw, h + ch);

            // Update the max line height
            if (rh < ch) rh = ch;
            // Advance to the next horizontal position
            w = w + cw;
        }
    }


}
