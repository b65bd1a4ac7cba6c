package com.jalnomex.beachbackgroundphotoeditor.Text_sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * An EditText whose text size is the largest, up to the size given by setTextSize, at which the
 * text fits its box. With the size cache on, the size found for a text is kept until the text,
 * the box or the cache (invalidateSizeCache) changes.
 */
public class ResizeTextView extends EditText {
    private float maxTextSize;
    private boolean sizeCacheEnabled;
    // A one-entry cache: the text that was fitted last and its size. The fields have no
    // initialisers, as TextView's constructor already calls the overrides below.
    private String cachedText;
    private float cachedSize;

    public ResizeTextView(Context context) {
        this(context, null);
    }

    public ResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size the view starts with becomes the upper bound for fitting.
        this.maxTextSize = getTextSize();
    }

    public void setEnableSizeCache(boolean enable) {
        this.sizeCacheEnabled = enable;
        invalidateSizeCache();
    }

    /**
     * Forgets the cached size and fits the text again.
     */
    public void invalidateSizeCache() {
        this.cachedText = null;
        fitText();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Only the upper bound is stored, in px (for example, 20 dp at density 3 is 60 px). The
        // size actually shown comes from fitText.
        this.maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        invalidateSizeCache();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        invalidateSizeCache();
    }

    public void setRgbColor(int red, int green, int blue) {
        setTextColor(Color.rgb(red, green, blue));
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        setShadowLayer(radius, dx, dy, color);
    }

    public void clearShadow() {
        setShadowLayer(0, 0, 0, 0);
    }

    /**
     * Horizontal stretch of the glyphs (1 = none) and their horizontal skew (0 = upright).
     */
    public void setScaleSkew(float scale, float skew) {
        setTextScaleX(scale);
        getPaint().setTextSkewX(skew);
        // Stretch and skew change the text's width, so a cached size no longer holds.
        invalidateSizeCache();
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A cached size belongs to the old box, so it is dropped.
        invalidateSizeCache();
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Not laid out yet: the size is found once the view has its box.
        if (width <= 0 || height <= 0) {
            return;
        }
        String text = getText().toString();
        float size;
        // cachedText is null after invalidation, and null never equals the text, so a fresh size
        // is found.
        if (this.sizeCacheEnabled && text.equals(this.cachedText)) {
            size = this.cachedSize;
        } else {
            size = largestFittingSize(text, width, height);
            this.cachedText = text;
            this.cachedSize = size;
        }
        // This calls super in px. Going through the override would replace maxTextSize with the
        // fitted size.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Halves the range between 1 px and the largest size until it is narrower than half a pixel.
     */
    private float largestFittingSize(String text, int width, int height) {
        // Trial sizes are set on a copy, so the view's own paint is left as it is.
        TextPaint paint = new TextPaint(getPaint());
        float low = 1.0f;
        float high = this.maxTextSize;
        // With a bound of 60 px, the gap 59 halves 7 times to about 0.46. low always fits, unless
        // nothing does, in which case 1 px is returned.
        while (high - low > 0.5f) {
            float mid = (low + high) / 2;
            paint.setTextSize(mid);
            if (fits(text, paint, width, height)) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return low;
    }

    private boolean fits(String text, TextPaint paint, int width, int height) {
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (layout.getHeight() > height) {
            return false;
        }
        // A word too long for a line is split inside it; then the text must be smaller.
        for (int i = 0; i < layout.getLineCount() - 1; i++) {
            int end = layout.getLineEnd(i);
            if (!Character.isWhitespace(text.charAt(end - 1)) && !Character.isWhitespace(text.charAt(end))) {
                return false;
            }
        }
        return true;
    }
}
