/*
 * Implements GifApi for animated emotions. uploadGif passes the recording segment to
 * MediaPublicModel unchanged. submitGif then publishes the uploaded gif through the user server
 * and, on success, logs two statistics events, shows a toast and reports back.
 */
package com.zaltatro.dalvatec.record.api;

import android.app.Activity;
import android.text.TextUtils;

import com.dalvatec.api.GifApi;
import com.dalvatec.api.ProgressCallback;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.record.model.RecordItem;
import com.dalvatec.record.gif.entity.UploadGif;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;
import com.zaltatro.dalvatec.record.model.MediaPublicModel;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

/**
 * 动态表情API
 */

public class GifApiImpl implements GifApi {
    @Override
    public void uploadGif(Activity activity, RecordItem recordItem, float startTime, int durationMs, final ProgressCallback<UploadGif> callback) {
        MediaPublicModel publicModel = ModelManager.getManager().getModel(activity, MediaPublicModel.class);
        publicModel.uploadGif(activity, recordItem, startTime, durationMs, callback);
    }

    @Override
    public void submitGif(final Activity activity, UploadGif uploadGif, final ProgressCallback callback) {
        UserModel userModel = ModelManager.getManager().getModel(activity, UserModel.class);
        userModel.getUserServer().publicGif(uploadGif).enqueue(new OkHttpCallback<ResultJson<Emotion>>("上传失败") {
            @Override
            protected void onResultSuccess(OkHttpData<ResultJson<Emotion>> data) {
                //统计表情录制完成
                StatisticsUtils.onEvent(R.string.V110_post_done_phiz_success);
                // TextUtils.isEmpty treats null and empty text alike, so either one falls back to
                // the fixed toast text.
                String message = data.getBody().getData().message;
                if (TextUtils.isEmpty(message)) {
                    ToastHelper.showText("录制完成,您可以在个人主页中查看您录制的表情");
                } else {
                    ToastHelper.showText(message);
                }
                //表情上传-成功
                StatisticsUtils.onEvent(R.string.V136_post_post_emoji_success);
                // The callback receives the same UploadGif that was passed in, not the returned
                // Emotion; only the success hook is overridden, so it is never called on failure.
                callback.onResult(uploadGif);
            }
        });
    }
}
