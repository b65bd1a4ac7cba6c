/*
 * Extends RatingBarView with per-instance state: a RatingTask slot, a Handler bound to the
 * constructing thread's Looper, and a random UUID string fixed at construction.
 */
package com.jalnomex.beachbackgroundphotoeditor.RatingLib;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.UUID;

import rating.RatingBarView;
import rating.RatingTask;

public class ScaleRatingBar extends RatingBarView {

    public RatingTask ratingTask;
    public Handler handler = new Handler();
    public final String token = UUID.randomUUID().toString();

    public ScaleRatingBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

}
