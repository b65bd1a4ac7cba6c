/*
 * Draws a circular brush preview centred in the view. Its radius comes from shapeRadiusRatio times
 * the static strokeScale of Beach_CustomClrSplashView, so the preview follows the on-screen stroke
 * width at the current zoom. The path and paints come from shapeHolder, and overlayPaint is drawn
 * over basePaint only when filled is false.
 */
package com.jalnomex.beachbackgroundphotoeditor.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import brush.BrushShape;

public class Beach_PaintBrushView extends View {

    public float shapeRadiusRatio;
    public boolean filled = true;
    public BrushShape shapeHolder = new BrushShape(8);

    public Beach_PaintBrushView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setShapeOpacity(float f) {
    }

    public void setShapeRadiusRatio(float f) {
        shapeRadiusRatio = f;
    }

    /**
     * Draws nothing until the view has a nonzero size; while strokeScale is still 0, the radius is
     * 0.
     */
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width != 0 && height != 0) {
            float f = width / 2.0f;
            float f2 = height / 2.0f;
            float radius;
            if(width > height){
                radius = shapeRadiusRatio * (Beach_CustomClrSplashView.strokeScale) / 2.0f;
            }else{
                radius = shapeRadiusRatio * (Beach_CustomClrSplashView.strokeScale) / 2.0f;
            }
            // Grow the view when the brush preview no longer fits
            if(((int) radius)*2 > 150){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                params.height = params.width = ((int)(radius*2))+40;
                params.alignWithParent = true;
                setLayoutParams(params);
            }


            Path path = (Path) this.shapeHolder.path;
            // The shared path is reset each frame, so only the current circle is drawn.
            path.reset();
            path.addCircle(f, f2, radius, Path.Direction.CCW);
            BrushShape h2 = this.shapeHolder;
            canvas.drawPath((Path) h2.path, (Paint) h2.basePaint);
            if (!this.filled) {
                BrushShape h22 = this.shapeHolder;
                canvas.drawPath((Path) h22.path, (Paint) h22.overlayPaint);
            }
        }
    }
}
