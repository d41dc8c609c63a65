/*
 * Implements FaceApi with network requests and the effect downloader. Each request gets its model
 * from ModelManager and enqueues an OkHttpCallback whose hook passes the parsed result on: face
 * resources go to a ProgressCallback, and the activity-resource switch goes to DialogHelper.
 * downloadFace starts a new EffectDownloadThread for each call, so its DataCallback runs on that
 * thread.
 */
package com.zaltatro.dalvatec.record.api;

import android.content.Context;

import com.dalvatec.api.DataCallback;
import com.dalvatec.api.FaceApi;
import com.dalvatec.api.ProgressCallback;
import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.dialog.DialogHelper;
import com.dalvatec.record.video.entity.FaceResource;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.record.EffectDownloadThread;
import com.zaltatro.dalvatec.record.model.MediaPublicModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceApiImpl implements FaceApi {
    @Override
    public void loadFaceResource(Context ctx, final ProgressCallback<FaceResource> callback) {
        MediaPublicModel licenseModel = ModelManager.getManager().getModel(ctx, MediaPublicModel.class);
        // Only the success hook is overridden and null data is dropped, so the callback gets no
        // onResult when the request fails or returns no data.
        licenseModel.getVideoServer().getFaceResource(0, Integer.MAX_VALUE).enqueue(new OkHttpCallback<ResultJson<FaceResource>>() {
            @Override
            protected void onResultSuccess(OkHttpData<ResultJson<FaceResource>> data) {
                FaceResource faceResource = data.getBody().getData();
                if (faceResource != null) {
                    callback.onResult(faceResource);
                }
            }
        });

    }

    @Override
    public void checkActivityResource(BaseActivity activity, String key, DialogHelper.DialogListener dialogListener) {
        LoginModel mediaPublicModel = ModelManager.getManager().getModel(activity, LoginModel.class);
        mediaPublicModel.getLoginServer().achieveSwitchInfo(key).enqueue(new OkHttpCallback<String>() {
            @Override
            protected void onResponseResult(OkHttpData<String> data) {
                // onResponseResult receives every response, so this check is what skips the failed
                // ones.
                if (data.isSuccessful()) {
                    String dataInfo = data.getBody();
                    try {
                        JSONObject jsonObject = new JSONObject(dataInfo);
                        // A missing data object throws and is only logged, so no dialog shows; a
                        // missing activity_resource makes optJSONObject return null, and that null
                        // is still passed to showActivityResource.
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        JSONObject jsonResult = jsonData.optJSONObject("activity_resource");
                        DialogHelper.showActivityResource(activity, jsonResult, dialogListener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        });


    }

    @Override
    public void downloadFace(FaceResource.FaceData faceData, DataCallback<String> downloadResultCallback) {
        // No reference to the thread is kept, so this download cannot be interrupted from here.
        EffectDownloadThread downloadThread = new EffectDownloadThread(downloadResultCallback);
        downloadThread.setSource(faceData.url, faceData.hash);
        downloadThread.start();
    }
}
