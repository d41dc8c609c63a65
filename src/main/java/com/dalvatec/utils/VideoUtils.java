/*
 * Reads video metadata: a frame bitmap at a time offset with a bundled placeholder image as
 * fallback, the duration in milliseconds, and the video cache directory path.
 */
package com.dalvatec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.zaltatro.dalvatec.storage.AppDirectory;
import com.dalvatec.draft.ApiProvider;
import com.dalvatec.record.R;
import com.zaltatro.common.player.coolshotplayer.BitmapManager;

import java.io.IOException;

public class VideoUtils {

    public static Bitmap getVideoThumbnail(final String videoPath) {
        return getVideoThumbnailAt(videoPath, 0);
    }

    public static Bitmap getVideoThumbnailAt(final String videoPath, long timeMs) {
        Bitmap bitmap = null;
        BitmapManager bitmapManager = null;
        try {
            // Any exception from opening or decoding is logged and leaves bitmap null, which
            // triggers the fallback below.
            bitmapManager = new BitmapManager(videoPath);
            bitmap = bitmapManager.getBitmap(timeMs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmapManager != null) {
                try {
                    // Released on every path so the decoder is not held after the frame is taken.
                    bitmapManager.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(ApiProvider.getContext().getResources(), R.drawable.dalvatec_img_default_video);
        }

        return bitmap;
    }

    public static String getCachePath() {
        return AppDirectory.getManager().getVideoCachePath();
    }

    /**
     * 以毫秒为单位，返回long类型的时长
     */
    public static long getVideoDuration(String path) throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String durationString;
        try {
            mediaMetadataRetriever.setDataSource(path);
            durationString = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            // Released before parsing, so it is freed even when setDataSource or extraction
            // throws.
            mediaMetadataRetriever.release();
        }
        // A missing duration entry gives null here, and Long.parseLong then throws
        // NumberFormatException.
        return Long.parseLong(durationString);
    }
}
