/*
 * Publishes a recorded video or GIF by uploading its cover image and media file and then posting
 * the metadata, while also relaying player and editing events to the attached caller. Each upload
 * runs inside a task given to the model handler and reports progress through a ProgressCallback.
 * For videos the bar moves through fixed bands: start, cover transfer, a timed creep while the
 * cover request finishes, video transfer, then full on publish. The ProgressTicker field is shared
 * between the cover-upload listener, which starts it, and the task body, which cancels it on the
 * foreground handler. Picture, GIF and image transfers go through UserModel, while the video file
 * and final publish go through a lazily built Retrofit service.
 */
package com.zaltatro.dalvatec.record.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.dalvatec.api.ProgressCallback;
import com.dalvatec.app_framework.model.SimpleModelTask;
import com.dalvatec.record.model.RecordItem;
import com.dalvatec.record.gif.entity.UploadGif;
import com.dalvatec.record.video.entity.MediaObject;
import com.dalvatec.record.video.entity.UploadVideo;
import com.dalvatec.record.video.model.MediaRecorderInterface;
import com.zaltatro.common.player.coolshotplayer.PlayController;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.TemplateModel;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.HttpsUtils;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ProgressRequestBody;
import com.zaltatro.dalvatec.http.ProgressRequestListener;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.record.entity.UploadVideoInfo;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.utils.DigestUtils;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MediaPublicModel extends TemplateModel<MediaRecorderInterface> {


    public final String TAG = "MediaPublicModel";
    /**
     * Both fields are only stored and returned by their setter and getter pairs; nothing else in
     * this class reads them.
     */
    private PlayController mController;
    private MediaObject mMediaObject;


    /**
     * Bands for publicVideo as fractions of 1: 0 to 0.05 start, 0.05 to 0.2 cover transfer, up to
     * 0.30 by the ticker, 0.30 to 0.99 video transfer, and 1 only once the publish request
     * succeeds.
     */
    private final float START_MAX_PROGRESS = (float) 0.05;
    private final float THUMB_MAX_PROGRESS = (float) 0.2;
    private final float THUMB_END_MAX_PROGRESS = (float) 0.30;
    private final float VIDEO_MAX_PROGRESS = (float) 0.99;


    public MediaPublicModel(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }


    public void setVideo(MediaObject mediaObject) {
        mMediaObject = mediaObject;
    }

    public MediaObject getVideo() {
        return mMediaObject;
    }

    public void setVideoController(PlayController controller) {
        mController = controller;
    }

    public PlayController getVideoController() {
        return mController;
    }

    /**
     * Each of these forwarders passes the event to mCaller only when one is attached; with no
     * caller the event is dropped.
     */
    public void onCutVideoCompletion(PlayController controller) {
        if (mCaller != null) {
            mCaller.onCutVideoCompletion(controller);
        }
    }

    public void onInfo(PlayController controller, int what, int msg) {
        if (mCaller != null) {
            mCaller.onInfo(controller, what, msg);
        }
    }

    public void onError(PlayController controller, int what, int msg) {
        if (mCaller != null) {
            mCaller.onError(controller, what, msg);
        }
    }

    public void onCompressVideoCompletion(PlayController controller) {
        if (mCaller != null) {
            mCaller.onCompressVideoCompletion(controller);
        }
    }

    public void onChangeVoipCompletion() {
        if (mCaller != null) {
            mCaller.onChangeVoipCompletion();
        }
    }


    public void onReverseCompletion(PlayController controller) {
        if (mCaller != null) {
            mCaller.onReverseCompletion(controller);
        }
    }

    public void onMergeCompletion(PlayController controller) {
        if (mCaller != null) {
            mCaller.onMergeCompletion(controller);
        }
    }


    /**
     * Hands a picked thumbnail straight to the caller rather than storing it.
     */
    public void chooseVideoThumbnail(Bitmap thumbnail) {
        if (mCaller != null) {
            mCaller.onVideoThumbnailResult(thumbnail);
        }
    }


    /**
     * Returns UserModel's machine-check code for the picture upload; uploadGif stops when it
     * equals HttpsUtils.MACHINE_CHECK_ERROR.
     */
    private int uploadBase64Pic(Activity activity, File base64Pic, ProgressRequestListener progressRequestListener, int requestType) {
        UserModel modelByCreate = getModel(UserModel.class);
        return modelByCreate.uploadBase64Pic(activity, base64Pic, progressRequestListener, requestType);
    }

    /**
     * @param gif  第一步比例
     * @param item 视频 gif，第一次请求上传
     */
    @SuppressLint("StaticFieldLeak")
    public void uploadGif(final Activity activity, final RecordItem item, final float gif, final int requestType,
                          final ProgressCallback<UploadGif> progressCallback) {

        mModelHandler.submitSimpleTask(new SimpleModelTask<Object>() {

            @Override
            public Object call() {

                // item.description is the picture path and item.value the GIF path; the result
                // object is filled step by step and delivered only if both uploads succeed.
                UploadGif uploadGif = new UploadGif();
                int machine_check = uploadBase64Pic(activity, new File(item.description), new ProgressRequestListener() {
                    @Override
                    public void onRequestProgress(long bytesWritten, long contentLength) {
                        // Maps the picture transfer onto the span from 1 - gif to 1 - gif/2,
                        // scaled to a percentage; with gif = 0.4 a full transfer runs from 60 to
                        // 80.
                        float progress = (bytesWritten * 1f / contentLength) * gif / 2 + (1 - gif);
                        progress *= 100;
                        progressCallback.setProgress(progress);
                    }
                }, requestType);
                // A failed machine check ends the task before the GIF upload starts, closing the
                // dialog and skipping onResult.
                if (machine_check == HttpsUtils.MACHINE_CHECK_ERROR) {
                    progressCallback.dismissDialog();
                    return false;
                }
                uploadGif.machine_check = machine_check;
                String[] gifs = uploadGif(activity, new File(item.value), new ProgressRequestListener() {
                    @Override
                    public void onRequestProgress(long bytesWritten, long contentLength) {
                        // The GIF transfer takes the second half of the span, 1 - gif/2 to 1; with
                        // gif = 0.4 it runs from 80 to 100, so the two phases join without a gap.
                        float progress = (bytesWritten * 1f / contentLength) * gif / 2 + (1 - gif / 2);
                        progress *= 100;
                        progressCallback.setProgress(progress);
                    }
                });
                // A null array means the GIF upload failed, so no result is sent.
                if (gifs == null) {
                    progressCallback.dismissDialog();
                    return false;
                }
                // Index 0 of the returned array holds the hash and index 1 the URL.
                uploadGif.hash_str = gifs[0];
                uploadGif.url = gifs[1];
                progressCallback.onResult(uploadGif);

                return false;
            }
        });

    }


    private String[] uploadGif(Activity activity, File path, ProgressRequestListener progressRequestListener) {
        UserModel userModel = getModel(UserModel.class);
        return userModel.uploadGif(activity, path, progressRequestListener);
    }


    /**
     * Built on first use from the manager's no-timeout Retrofit, so long video uploads are not cut
     * off by a request timeout; later calls reuse the same instance.
     */
    public APIService.Video getVideoServer() {
        if (videoServer == null) {
            videoServer = DalvaTecHttpManager.getManager().getNoneTimeOutAppRetrofit(getModelHandler()).create(APIService.Video.class);
        }
        return videoServer;
    }

    private APIService.Video videoServer;

    /**
     * @param public_video 视频，第一次请求上传
     */
    @SuppressLint("StaticFieldLeak")
    public void publicVideo(final UploadVideo public_video, final RecordItem item, final ProgressCallback<Long> callback) {
        mModelHandler.submitSimpleTask(new SimpleModelTask<Object>() {

            @Override
            public Object call() {
                // Every path through publicVideo starts the bar at 0.05 before any request is
                // made.
                callback.setProgress(START_MAX_PROGRESS);
                //  第一步上传图片
                if (public_video.cover_url == null) {
                    // The cover is uploaded only when cover_url is still null, so a retry that
                    // already has a cover skips straight to the video step.
                    String[] covers = uploadVideoCoverImage(new File(item.description), new ProgressRequestListener() {
                        private boolean started = false;

                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                            // Maps the cover transfer onto 0.05 to 0.2; for example, half the
                            // bytes written gives 0.5 * 0.15 + 0.05 = 0.125.
                            float progress = (bytesWritten * 1f / contentLength) * (THUMB_MAX_PROGRESS - START_MAX_PROGRESS) + START_MAX_PROGRESS;

                            // Once the transfer reaches 0.19, direct updates stop and the ticker
                            // is started once, after 600 ms, to creep toward 0.30 while the server
                            // handles the image; the started flag keeps it from being posted
                            // again.
                            if (progress >= 0.19F && !started) {
                                imageUploadProgressTask.setProgressCallback(callback);
                                imageUploadProgressTask.progress = 0.19F;
                                getModelHandler().getForegroundHandler().postDelayed(imageUploadProgressTask, 600);
                                started = true;
                            } else if (progress <= 0.19F) {
                                callback.setProgress(progress);
                            }
                        }
                    });

                    // Pending ticker runs are removed on both failure and success, so the ticker
                    // cannot keep moving the bar after the cover step ends.
                    if (covers == null) {
                        getModelHandler().getForegroundHandler().removeCallbacks(imageUploadProgressTask);
                        callback.dismissDialog();
                        return false;
                    }
                    getModelHandler().getForegroundHandler().removeCallbacks(imageUploadProgressTask);

                    // The returned array holds the hash at 0, the URL at 1 and the thumbnail URL
                    // at 3.
                    public_video.cover_url = covers[1];
                    public_video.cover_hash = covers[0];
                    public_video.cover_thumb_url = covers[3];
                    // Jumps to 0.30 even if the ticker had not got there, which lines up with the
                    // start of the video band.
                    callback.setProgress(THUMB_END_MAX_PROGRESS);
                } else {
                    // With an existing cover the bar is set to 0.2, and the video band then
                    // reports from 0.30 onward.
                    callback.setProgress(THUMB_MAX_PROGRESS);
                }
                // 第二步上传视频文件
                if (public_video.video_hash == null) {
                    // Skipped when video_hash is already set, so a retried publish does not upload
                    // the file again.
                    UploadVideoInfo uploadVideo = uploadVideo(
                            new File(item.value),
                            new ProgressRequestListener() {
                                @SuppressLint("DefaultLocale")
                                @Override
                                public void onRequestProgress(long bytesWritten, long contentLength) {
                                    // Maps the file transfer onto 0.30 to 0.99, so half the bytes
                                    // written gives 0.5 * 0.69 + 0.30 = 0.645; the clamp below
                                    // keeps the value under 1.
                                    float progress = (bytesWritten * 1f / contentLength) * (VIDEO_MAX_PROGRESS - THUMB_END_MAX_PROGRESS) + THUMB_END_MAX_PROGRESS;
                                    if (progress > VIDEO_MAX_PROGRESS) {
                                        progress = VIDEO_MAX_PROGRESS;
                                    }
                                    callback.setProgress(progress);
                                }
                            });
                    // A null result means hashing or upload failed, and the publish request is
                    // never sent.
                    if (uploadVideo == null) {
                        callback.dismissDialog();
                        return false;
                    }
                    // The server-returned Content-MD5 becomes the video hash sent with the publish
                    // request.
                    public_video.video_hash = uploadVideo.Content_MD5;
                } else {
                    callback.setProgress(VIDEO_MAX_PROGRESS);
                }
                //  第三步
                getVideoServer().publicVideo(public_video).enqueue(new OkHttpCallback<String>("上传失败") {
                    @Override
                    protected void onResultSuccess(OkHttpData<String> httpData) {
                        // Only a successful publish response moves the bar to 1.
                        callback.setProgress(1F);
                        try {
                            Log.e("z", httpData.getBody());
                            JSONObject jsonObject = new JSONObject(httpData.getBody());

                            // The new video id is read from data.video_id in the response body; a
                            // missing field throws JSONException and ends in dismissDialog instead
                            // of onResult.
                            long v_id = jsonObject.getJSONObject("data").getLong("video_id");
                            // Logs a success event per mode_type 0 to 3; any other mode still
                            // delivers the id, just without an event.
                            switch (public_video.mode_type) {
                                case 0:
                                    StatisticsUtils.onEvent(R.string.V136_post_post_lip_success);
                                    break;
                                case 1:
                                    StatisticsUtils.onEvent(R.string.V136_post_post_cappella_success);
                                    break;
                                case 2:
                                    StatisticsUtils.onEvent(R.string.V136_post_post_sing_success);
                                    break;
                                case 3:
                                    StatisticsUtils.onEvent(R.string.V136_post_post_teaching_success);
                                    break;

                            }
                            callback.onResult(v_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.dismissDialog();
                        }
                    }

                    @Override
                    protected void onResultFail(OkHttpData<String> httpData) {
                        super.onResultFail(httpData);
                        // The parent class handles the failure first, then the progress dialog is
                        // closed.
                        callback.dismissDialog();
                    }
                });
                // The task returns as soon as the publish request is enqueued, so the result
                // arrives later through the OkHttp callback.
                return false;
            }
        });
    }

    final UploadVideoInfo uploadVideo(File path, ProgressRequestListener progressRequestListener) {
        // The dateline is in whole seconds and is part of the signed fields.
        long time = System.currentTimeMillis() / 1000;
        // An empty MD5, for example when the file cannot be read, ends the upload with null before
        // any request.
        String videoHash = DigestUtils.md5File(path);
        if (TextUtils.isEmpty(videoHash)) {
            return null;
        }
        Map<String, String> sign = new HashMap<>();
        sign.put("Content-MD5", videoHash);
        sign.put("extName", "mp4");
        sign.put("dateline", time + "");
        // The token is computed from the three entries already in the map, so it must be added
        // after them and they must not change afterwards.
        sign.put("token", HttpsUtils.getToken(sign));
        RequestBody body;
        // A null listener gives a plain file body, and any other gives a body that reports bytes
        // written.
        if (progressRequestListener == null) {
            body = RequestBody.create(MediaType.parse("application/octet-stream"), path);
        } else {
            body = new ProgressRequestBody(MediaType.parse("application/octet-stream"), path, progressRequestListener);
        }
        // getHttpData returns the call's result here for immediate use, and only a successful
        // response yields the UploadVideoInfo; otherwise the method returns null.
        OkHttpData<ResultJson<UploadVideoInfo>> uploadVideoHttpData = OkHttpCallback.getHttpData(getVideoServer().uploadVideo(sign, body));
        return uploadVideoHttpData.isSuccessful() ? uploadVideoHttpData.getBody().getData() : null;
    }

    /**
     * Delegates to UserModel and passes its string array back unchanged; publicVideo reads indexes
     * 0, 1 and 3.
     */
    final String[] uploadVideoCoverImage(File path, ProgressRequestListener progressRequestListener) {
        UserModel modelByCreate = getModel(UserModel.class);
        return modelByCreate.uploadImage(path, progressRequestListener);
    }

    /**
     * A single instance is reused for every publish, and its progress and callback are reset each
     * time the cover listener starts it.
     */
    ProgressTicker imageUploadProgressTask = new ProgressTicker();

    /**
     * Slowly advances the progress from 0.19 towards 0.3 while the cover image request is still pending.
     */
    class ProgressTicker implements Runnable {

        float progress = 0.19F;
        private ProgressCallback progressCallback;

        private ProgressTicker() {
        }

        public void setProgressCallback(ProgressCallback callback) {
            this.progressCallback = callback;
        }

        @Override
        public void run() {
            // Each run adds 0.01 and reposts every 200 ms, so from 0.19 it takes about eleven
            // runs, roughly 2.2 seconds, to reach the cap.
            progress += 0.01F;
            // At the cap the value is pinned to 0.30 and the ticker stops reposting itself, so it
            // never passes the start of the video band.
            if (progress >= THUMB_END_MAX_PROGRESS) {
                progress = THUMB_END_MAX_PROGRESS;
            } else {
                getModelHandler().getForegroundHandler().postDelayed(this, 200);
            }
            // 计算完显示
            progressCallback.setProgress(progress);
        }
    }
}
