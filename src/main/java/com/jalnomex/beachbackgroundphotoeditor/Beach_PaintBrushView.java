/*
 * Draws the circle through CirclePainter in onDraw, with a radius of shapeRadiusRatio times
 * Beach_CustomClrSplashView.brushScale halved, and enlarges its own layout params once the
 * diameter passes 150 px. The setters only store values, so the new size shows up on the next
 * draw.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Round brush-size preview, centred in the view, whose radius follows shapeRadiusRatio scaled by
 * Beach_CustomClrSplashView.brushScale.
 */
public class Beach_PaintBrushView extends View {
    /**
     * The stroke is always drawn; the fill paint is drawn over it only while this is false.
     */
    boolean filled;
    float shapeOpacity;
    float shapeRadiusRatio;
    CirclePainter brushShape;

    
    public Beach_PaintBrushView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.filled = true;
        initShape();
    }

    public void initShape() {
        this.brushShape = new CirclePainter();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Skips drawing until layout has given the view a size.
        if (!(width == 0 || height == 0)) {
            float f = ((float) width) / 2.0f;
            float f2 = ((float) height) / 2.0f;
            // Both branches compute the same value; for example, a ratio of 40 and brushScale of 5
            // give 40 * 5 / 2 = 100 px of radius.
            float f3 = (width > height ? this.shapeRadiusRatio * Beach_CustomClrSplashView.brushScale : this.shapeRadiusRatio * Beach_CustomClrSplashView.brushScale) / 2.0f;
            // With that 100 px radius the diameter 200 exceeds 150, so the view resizes to 240 x
            // 240; this path only enlarges, and its parent must be a RelativeLayout or the cast
            // fails.
            if (((int) f3) * 2 > 150) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.width = (int) (f3 * 2.0f) + 40;
                layoutParams.height = (int) (f3 * 2.0f) + 40;
                layoutParams.alignWithParent = true;
                setLayoutParams(layoutParams);
            }
            this.brushShape.resetCircle(f, f2, f3, Path.Direction.CCW);
            canvas.drawPath(this.brushShape.getPath(), this.brushShape.getStrokePaint());
            if (!this.filled) {
                canvas.drawPath(this.brushShape.getPath(), this.brushShape.getFillPaint());
            }
        }
    }

    public void setShapeOpacity(float f) {
        this.shapeOpacity = f;
    }

    public void setShapeRadiusRatio(float f) {
        this.shapeRadiusRatio = f;
    }
}
