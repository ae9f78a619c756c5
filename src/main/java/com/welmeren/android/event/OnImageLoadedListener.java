/*
 * Callback giving a loaded image for a URL, with a success flag.
 */
package com.welmeren.android.event;

import android.graphics.drawable.Drawable;

public interface OnImageLoadedListener {
    public void onImageLoaded(String url, Drawable image, Boolean loaded);
}
