package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A picture placed on a StickerView. Its matrix takes the drawable from its own size to where it
 * sits on the view.
 */
public class DrawableSticker {
    private final Drawable drawable;
    private final Matrix matrix = new Matrix();

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // These bounds match the rect getMappedBounds maps. A drawable with no intrinsic size
        // reports -1, giving an empty frame.
        this.drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    public int getWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    public int getHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    public Matrix getMatrix() {
        return this.matrix;
    }

    /**
     * The sticker's frame in view coordinates.
     */
    public RectF getMappedBounds() {
        // For a rotated sticker mapRect gives the axis-aligned box around it, larger than the
        // picture.
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        this.matrix.mapRect(bounds);
        return bounds;
    }

    public void draw(Canvas canvas) {
        // save and restore keep the sticker's matrix from reaching later drawing on the same
        // canvas.
        canvas.save();
        canvas.concat(this.matrix);
        this.drawable.draw(canvas);
        canvas.restore();
    }
}
