/*
 * Defines uploading a recorded video, with progress reported as a Long, and opening the page of a
 * given video.
 */
package com.dalvatec.api;

import android.app.Activity;

import com.dalvatec.record.model.RecordItem;
import com.dalvatec.record.video.entity.DalvatecVideoInfo;
import com.dalvatec.record.video.entity.UploadVideo;

public interface VideoApi {
    void uploadVideo(Activity activity, UploadVideo uploadVideo, RecordItem item, ProgressCallback<Long> progressCallback);

    void openVideoPage(Activity activity, DalvatecVideoInfo dalvatecVideoInfo);
}
