/*
 * Keeps the paints and the path used to draw a circle: a black stroke paint 8 pixels wide for the
 * outline, a gray fill paint whose alpha callers can change, and one reusable Path. resetCircle
 * clears the path and adds one circle, so callers call it before each draw. The getters return the
 * same mutable objects every time, so a change made through one is seen by every caller.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

public class CirclePainter {

    private Paint strokePaint;
    private Paint fillPaint;
    private Path circlePath;
    Shader shader;
    public CirclePainter(){

        this.shader = new Shader();
        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(8);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(Color.GRAY);
        fillPaint.setStrokeWidth(8);
        fillPaint.setStyle(Paint.Style.FILL);



        circlePath = new Path();

    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public Path getPath() {
        return circlePath;
    }

    public void resetCircle(float x_pos, float y_pos, float radius, Path.Direction direction){
        circlePath.reset();
        circlePath.addCircle(x_pos, y_pos, radius, direction);
    }

    public void setFillAlpha(int alpha){
        fillPaint.setAlpha(alpha);
    }
}
