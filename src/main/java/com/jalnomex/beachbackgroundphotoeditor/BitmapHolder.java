package com.jalnomex.beachbackgroundphotoeditor;

import android.graphics.Bitmap;

/**
 * Holds a bitmap in a static field, so it stays alive for as long as the class is loaded.
 */
class BitmapHolder {
    /**
     * Shared bitmap, accessible from other classes.
     */
    public static Bitmap bitmap;
}
