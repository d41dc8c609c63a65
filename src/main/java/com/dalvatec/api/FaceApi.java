package com.dalvatec.api;

import android.content.Context;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.dialog.DialogHelper;
import com.dalvatec.record.video.entity.FaceResource;

/**
 * Face resources are delivered through progressCallback; a download reports the saved file as a list
 * of strings through dataCallback.
 */
public interface FaceApi {
    void loadFaceResource(Context context, ProgressCallback<FaceResource> progressCallback);

    void downloadFace(FaceResource.FaceData faceData, DataCallback<String> dataCallback);

    void checkActivityResource(BaseActivity activity, String key, DialogHelper.DialogListener listener);
}
