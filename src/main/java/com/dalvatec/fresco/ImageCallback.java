package com.dalvatec.fresco;

import android.graphics.Bitmap;

/**
 * Result of an ImageLoader request, told on the main thread. Each hook does nothing unless
 * overridden: fetchBitmap calls onBitmapLoaded (null when the image could not be had),
 * downloadImage calls onDownloadComplete.
 */
public abstract class ImageCallback {

    public void onBitmapLoaded(Bitmap bitmap) {
    }

    public void onDownloadComplete(String imagePath, boolean status) {
    }
}
