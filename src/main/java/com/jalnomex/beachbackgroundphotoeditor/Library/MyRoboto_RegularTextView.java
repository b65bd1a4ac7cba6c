/*
 * A text view that sets its typeface in the constructor to Roboto-Regular.ttf, loaded from the
 * app's assets.
 */
package com.jalnomex.beachbackgroundphotoeditor.Library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyRoboto_RegularTextView extends TextView {
    public MyRoboto_RegularTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        applyCustomFont();
    }

    private void applyCustomFont() {

        Context context = getContext();

        // This runs for each instance, so every view built loads the font file again.
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");

        setTypeface(customFont);

    }
}
