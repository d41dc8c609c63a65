/*
 * Wraps one MediaMetadataRetriever bound to a single file path. getBitmap reads frames from it
 * until release clears the retriever; after that getBitmap returns null, and release can be called
 * again with no effect.
 */
package com.zaltatro.common.player.coolshotplayer;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Grabs frames of one video file. getBitmap returns null when the file has no frame at that
 * time.
 */
public class BitmapManager {
    private MediaMetadataRetriever retriever;

    public BitmapManager(String path) {
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            // A failed setDataSource frees the retriever before rethrowing, so a constructor that
            // throws leaves nothing open.
            release();
            throw e;
        }
    }

    public Bitmap getBitmap(long positionMs) {
        if (retriever == null) {
            return null;
        }
        // Milliseconds become the microseconds getFrameAtTime takes, so 1500 ms becomes 1500000.
        // OPTION_CLOSEST_SYNC returns the sync frame nearest that time, not the exact frame.
        return retriever.getFrameAtTime(positionMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    public void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            retriever = null;
        }
    }
}
