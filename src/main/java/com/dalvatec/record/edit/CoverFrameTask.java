/*
 * Fills in a cover bitmap for each recorded segment that has none, off the main thread, and posts
 * progress per segment to the main thread. call runs extractCovers, and when the task then runs in
 * the foreground the completion listener is told. Segments that already have a cover are kept as
 * they are but still count toward progress.
 */
package com.dalvatec.record.edit;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.dalvatec.app_framework.model.SimpleModelTask;
import com.dalvatec.record.video.entity.MediaPart;
import com.dalvatec.utils.DialogUtils;
import com.dalvatec.utils.VideoUtils;

import java.util.LinkedList;

/**
 * 提取封面任务
 */
public class CoverFrameTask extends SimpleModelTask {
    private final LinkedList<MediaPart> segments;
    private final int height;
    private final int width;
    private ProgressListener progressListener;
    private CompletionListener listener;

    public CoverFrameTask(LinkedList<MediaPart> segments, int height, int width) {
        super(100);
        this.segments = segments;
        this.height = height;
        this.width = width;
    }

    @Override
    public Object call() {
        return extractCovers();
    }

    public Boolean extractCovers() {
        int i = 0;
        for (MediaPart part : segments) {
            // Segments with a cover already set are skipped, so a second run does not decode their
            // frames again.
            if (part.cover == null) {
                Bitmap frame = VideoUtils.getVideoThumbnail(part.getInputPath());
                // Scales the video thumbnail to width by height; OPTIONS_RECYCLE_INPUT lets
                // ThumbnailUtils recycle the source bitmap once the scaled one is made.
                frame = ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                part.cover = frame;
            }
            i++;
            if (progressListener != null) {
                // Progress is the share of segments handled so far in whole percent: with 3
                // segments it goes 33, 66, 100. It is held in a final local so the posted Runnable
                // sees this iteration's value.
                final int progress = i * 100 / segments.size();
                // Listener calls are posted to the main handler because this loop runs on the
                // task's worker thread.
                DialogUtils.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("z", "" + progress);
                        progressListener.onProgress(progress);
                    }
                });
            }
        }
        return false;
    }

    @Override
    public void runInForeground() {
        super.runInForeground();
        // The completion listener runs after the base class's foreground step.
        if (listener != null) {
            listener.onFinished();
        }
    }

    public void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public interface CompletionListener {
        void onFinished();
    }

}
