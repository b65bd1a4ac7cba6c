/*
 * Stand-in for SimpleCropView's com.isseiaoki.simplecropview.CropImageView, which the registry does
 * not serve. It is not the library: only the members Beach_Crop_Screen calls. An ImageView that
 * shows a crop frame of a fixed ratio, the largest one centred on the image; a finger drags the
 * frame, and getCroppedBitmap() cuts the frame's pixels out of the bitmap.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private int ratioX = 1, ratioY = 1;
    /** The crop frame in bitmap pixels. */
    private final RectF frame = new RectF();
    private float lastX, lastY;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Locks the frame to ratioX wide by ratioY tall. */
    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        resetFrame();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        resetFrame();
        super.setImageBitmap(bm);
    }

    /** The pixels inside the crop frame, or null when no bitmap is set. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, Math.round(frame.left), Math.round(frame.top),
                Math.round(frame.width()), Math.round(frame.height()));
    }

    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (w * ratioY > h * ratioX) {
            w = Math.round(h * ratioX / ratioY);
        } else {
            h = Math.round(w * ratioY / ratioX);
        }
        float left = Math.round((bitmap.getWidth() - w) / 2), top = Math.round((bitmap.getHeight() - h) / 2);
        frame.set(left, top, left + w, top + h);
        invalidate();
    }

    /** The frame in view pixels, through the matrix that the ImageView draws the image with. */
    private RectF frameOnView() {
        float scale = (float) getDrawable().getIntrinsicWidth() / bitmap.getWidth();
        RectF r = new RectF(frame.left * scale, frame.top * scale, frame.right * scale, frame.bottom * scale);
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF r = frameOnView();
        canvas.drawRect(0, 0, getWidth(), r.top, dimPaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dimPaint);
        canvas.drawRect(r, framePaint);
    }

    /** A finger moves the frame over the image; it stays inside the bitmap. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Only ACTION_MOVE shifts the frame, and its size stays fixed; SimpleCropView's
        // CropImageView also resizes the frame from its corner handles.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float viewPerPixel = frameOnView().width() / frame.width();
            float dx = (event.getX() - lastX) / viewPerPixel, dy = (event.getY() - lastY) / viewPerPixel;
            dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
            dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
            frame.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
