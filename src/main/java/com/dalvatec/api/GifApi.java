/*
 * Defines uploading a recorded item as a GIF from a start time, then submitting the returned
 * UploadGif, each reporting through ProgressCallback.
 */
package com.dalvatec.api;

import android.app.Activity;

import com.dalvatec.record.model.RecordItem;
import com.dalvatec.record.gif.entity.UploadGif;

public interface GifApi {
    void uploadGif(Activity activity, RecordItem recordItem, float startTime, int from, ProgressCallback<UploadGif> progressCallback);

    void submitGif(Activity activity, UploadGif uploadGif, ProgressCallback<UploadGif> progressCallback);
}
