package com.dalvatec.api;

import android.content.Context;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.dialog.DialogHelper;
import com.dalvatec.record.video.entity.FaceResource;

/**
 * Face resources are delivered through progressCallback; an upload reports its result as a list of
 * strings through dataCallback.
 */
public interface FaceApi {
    void loadFaces(Context context, ProgressCallback<FaceResource> progressCallback);

    void uploadFace(FaceResource.FaceData faceData, DataCallback<String> dataCallback);

    void showFaceDialog(BaseActivity activity, String msg, DialogHelper.DialogListener listener);
}
