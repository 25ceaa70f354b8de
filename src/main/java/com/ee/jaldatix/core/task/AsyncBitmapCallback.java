package com.ee.jaldatix.core.task;

import android.graphics.Bitmap;

/**
 * Receives a loaded image; bm is null when it could not be loaded.
 */
public interface AsyncBitmapCallback {

    void onComplete(Bitmap bm);
}
