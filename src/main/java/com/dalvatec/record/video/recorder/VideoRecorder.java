/*
 * Records camera output either as video segments handed to a PlayController or as GIF frame parts.
 * startRecord and startGifRecord build a part and one RenderSrfTex whose callbacks push encoded
 * video data or raw frames onward. pauseRecord, stopRecord, stopAllRecord and stopGifRecord
 * release that renderer and stamp end times and durations onto the parts. When no accompany track
 * is set, parts are timed with the wall clock; otherwise they use the player position in
 * milliseconds. Before recording starts, the player must be attached with attachPlayer or
 * ensurePlayer, and a camera view plus a media or GIF object must be set. The volatile recording
 * flag is shared with the encoder callback thread.
 */
package com.dalvatec.record.video.recorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.os.Build;
import android.util.Log;

import com.dalvatec.camera.CameraPreview;
import com.dalvatec.camera.PlayerHolder;
import com.dalvatec.record.gif.entity.GifObject;
import com.dalvatec.record.gif.entity.GifPart;
import com.dalvatec.record.video.entity.MediaObject;
import com.dalvatec.record.video.entity.MediaPart;
import com.dalvatec.utils.BitmapUtils;
import com.dalvatec.utils.FileUtils;
import com.dalvatec.utils.Logger;
import com.dalvatec.utils.StringUtils;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.common.player.coolshotplayer.FileSegment;
import com.zaltatro.common.player.coolshotplayer.PlayController;
import com.tencent.ttpic.MyCameraViewTex;
import com.tencent.ttpic.recordervideo.MyRecorder;
import com.tencent.ttpic.recordervideo.RenderSrfTex;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class VideoRecorder {
    public static int videoWidth = 360;
    public static int videoHeight = 640;
    public static int gifWidth = 500;
    public static int gifHeight = 500;
    /**
     * writeFrame divides 1000 by this value, so it must stay positive; at 5 the GIF frame step is
     * 200 ms.
     */
    public static int frameRate = 5;

    /**
     * Video and GIF recording share this single renderer; the start methods only build one when it
     * is null, and releaseRenderer clears it.
     */
    private RenderSrfTex renderer;
    private boolean rendering;
    /**
     * Set by requestScreenShot and consumed by the next preview frame in the video renderer
     * callback.
     */
    private boolean screenShotPending;
    private boolean paused;
    private boolean resolutionProbed;
    private GifObject gifObject;
    private MediaObject mediaObject;
    /**
     * Volatile because the encoder callback thread reads it to end its write-retry loop.
     */
    private volatile boolean recording;
    private MyCameraViewTex cameraView;
    /**
     * Used as a template: startRecord works on a copy, so the startMs it changes does not alter
     * this object.
     */
    private PlayController.VideoRecordParam recordParam;

    private PlayController.OnCompletionListener completionListener;
    private PlayController.OnStartRecordListener startRecordListener;
    private PlayController.OnMergeCompletionListener mergeCompletionListener;
    private PlayController.OnReverseCompletionListener reverseCompletionListener;
    private PlayController.OnErrorListener errorListener;
    private PlayController.OnInfoListener infoListener;
    private PlayController.OnChangeVoipCompletionListener voipCompletionListener;
    private PlayController.OnPostScreenShotListener postScreenShotListener;
    private PlayController.OnPreparedListener preparedListener;

    private Activity activity;
    private final String logTag = "MediaRecorderNativeForPitu";
    private final int mediaType = 1;
    private final int defaultMediaType = 0;
    //录制帧率控制
    private long lastFrameTime = -1;
    private long frameCount = 0;

    /**
     * Its listeners are reapplied from the fields above whenever attachPlayer replaces it.
     */
    private PlayController playerManagerRef = null;

    //录制模式
    private final int MODE_NONE = 0;
    private final int MODE_ONE = 1;

    private final Queue<byte[]> frameQueue = new LinkedList<>();
    private final LinkedList<byte[]> pendingFrames = new LinkedList<>();

    private int partIndex = 0;

    /**
     * Detaches the renderer from the camera view before stopping it, so the view no longer holds a
     * renderer that is being shut down.
     */
    private void releaseRenderer() {
        cameraView.setRenderSrfTex(null);
        if (renderer != null) {
            renderer.stop(null);
            renderer = null;
        }
        rendering = false;
    }

    /**
     * Runs once per recorder. It builds a throwaway renderer at the current reference size with an
     * empty output path. If that renderer reports success, the shared CameraPreview reference size
     * is raised to 540 x 960, which later renderers and player calls use. A FileNotFoundException
     * is only printed, and the flag stays set, so the probe is not retried.
     */
    private void probeResolution() {
        if (!resolutionProbed) {
            resolutionProbed = true;
            try {
                RenderSrfTex r = new RenderSrfTex(CameraPreview.referenceWidth, CameraPreview.referenceHeight, cameraView.getParam(), "");
                if (r.isSuccess()) {
                    CameraPreview.referenceWidth = 540;
                    CameraPreview.referenceHeight = 960;
                }
                r.stop(null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public VideoRecorder(Activity activity) {
        this.activity = activity;
    }

    /**
     * 是否是实时录制
     */
    private boolean isLiveRecord() {
        // Live means there is no accompany track; live parts are timed with
        // System.currentTimeMillis, and the others with the player position.
        return recordParam != null && recordParam.accompany == null;
    }

    /**
     * Returns null when no parameter was set, which makes startRecord return null. Only the listed
     * fields are copied, so startRecord can change the copy's startMs and v_is_hardware.
     */
    private PlayController.VideoRecordParam copyRecordParam() {

        PlayController.VideoRecordParam vrp = null;
        if (recordParam != null) {
            vrp = new PlayController.VideoRecordParam();
            vrp.v_cut_pic_to_fill_target = recordParam.v_cut_pic_to_fill_target;

            vrp.v_use_open_gl = recordParam.v_use_open_gl;
            vrp.r_record_audio = recordParam.r_record_audio;
            vrp.v_bit_rate = recordParam.v_bit_rate;
            vrp.accompany = recordParam.accompany;

            vrp.startMs = recordParam.startMs;
            vrp.endMs = recordParam.endMs;

        }

        return vrp;

    }

    /**
     * 创建一个视频处理对象
     *
     * @param key          视频处理对象的键值
     * @param outputFolder 视频存放的目录
     * @return MediaObject
     */
    public MediaObject createMediaObject(String key, String outputFolder) {

        // A null or empty folder skips directory creation.
        if (StringUtils.isNotEmpty(outputFolder)) {
            File dir = new File(outputFolder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        // An existing object is kept, so the key and folder of later calls are ignored.
        if (mediaObject == null) {
            mediaObject = new MediaObject(key,outputFolder);
        }

        return mediaObject;

    }

    public void attachPlayer() {
        // When the holder's current controller is not ours, it is released before a new one is
        // created. Every stored listener is then reapplied, so listeners set before attachment
        // take effect.
        if (playerManagerRef != PlayerHolder.getInstance().getPlayController()) {
            PlayerHolder.getInstance().releasePlayController();
        }
        playerManagerRef = PlayerHolder.getInstance().createPlayController(activity);
        playerManagerRef.setOnCompletionListener(completionListener);
        playerManagerRef.setOnStartRecordListener(startRecordListener);
        playerManagerRef.setOnMergeCompletionListener(mergeCompletionListener);
        playerManagerRef.setOnReverseCompletionListener(reverseCompletionListener);
        playerManagerRef.setOnErrorListener(errorListener);
        playerManagerRef.setOnInfoListener(infoListener);

        playerManagerRef.setOnChangeVoipCompletionListener(voipCompletionListener);

        playerManagerRef.setOnPostScreenShotListener(postScreenShotListener);
        playerManagerRef.setOnPreparedListener(preparedListener);
    }

    /**
     * 滑动进度条
     */
    public void seekTo(int position) {
        // Seeking is ignored in live mode and when no player is attached.
        if (playerManagerRef != null && !isLiveRecord()) {
            playerManagerRef.seekTo(position);
        }
    }

    /**
     * 设置拍摄参数
     *
     * @param type  0 美颜，1 瘦脸
     * @param param 等级
     */
    public void setEffectLevel(int type, float param) {
        // Type values other than 0 and 1 are ignored.
        if (type == 0) {
            cameraView.setBeautyLevel(param);
        } else if (type == 1) {
            cameraView.setShapeLevel(param);
        }
    }

    /**
     * 设置一个GIF对象。
     *
     * @param gifObject GifObject
     */
    public void setGifObject(GifObject gifObject) {
        this.gifObject = gifObject;
    }

    /**
     * 设置一个视频对象。
     *
     * @param mediaObject MediaObject
     */
    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Each listener setter stores its listener so that attachPlayer can reapply it to a new
     * controller, and forwards it immediately when a controller already exists.
     */
    public void setOnCompletionListener(
            PlayController.OnCompletionListener completionListener) {
        if (playerManagerRef != null) {
            playerManagerRef.setOnCompletionListener(completionListener);
        }
        this.completionListener = completionListener;
    }

    public void setOnErrorListener(PlayController.OnErrorListener errorListener) {
        if (playerManagerRef != null) {
            playerManagerRef.setOnErrorListener(errorListener);
        }
        this.errorListener = errorListener;
    }

    public void setOnInfoListener(PlayController.OnInfoListener infoListener) {
        if (playerManagerRef != null) {
            playerManagerRef.setOnInfoListener(infoListener);
        }
        this.infoListener = infoListener;
    }

    public void setOnMergeCompletionListener(PlayController.OnMergeCompletionListener mergeCompletionListener) {
        if (playerManagerRef != null) {
            playerManagerRef.setOnMergeCompletionListener(mergeCompletionListener);
        }
        this.mergeCompletionListener = mergeCompletionListener;
    }

    public void setOnPostScreenShotListener(PlayController.OnPostScreenShotListener listener) {
        if (playerManagerRef != null) {
            playerManagerRef.setOnPostScreenShotListener(listener);
        }
        this.postScreenShotListener = listener;
    }

    public void setOnPreparedListener(PlayController.OnPreparedListener preparedListener) {
        if (playerManagerRef != null) {
            playerManagerRef.setOnPreparedListener(preparedListener);
        }
        this.preparedListener = preparedListener;
    }

    public void setOnStartRecordListener(PlayController.OnStartRecordListener startRecordListener) {
        if (playerManagerRef != null) {
            playerManagerRef.setOnStartRecordListener(startRecordListener);
        }
        this.startRecordListener = startRecordListener;
    }

    public void setPlaySpeed(PlayController.VIDEO_SPEED speed) {
        if (playerManagerRef != null) {
            // The enum ordinal is passed as the speed index, so the order of the enum constants
            // matters.
            playerManagerRef.setPlaySpeed(speed.ordinal());
        }
    }

    public void setRecordParam(PlayController.VideoRecordParam r) {
        recordParam = r;
    }

    public void setCameraView(MyCameraViewTex cameraView) {
        this.cameraView = cameraView;
    }

    /**
     * Requires an attached player, since playerManagerRef is used without a null check. With
     * noBgMusic both volumes are set to 0; otherwise voice is set to -25 and music to 5.
     */
    public void configureAudio(boolean noBgMusic) {
        playerManagerRef.enableExtendAudioTrack(true);
        if (noBgMusic) {
            playerManagerRef.setPlayVolumeVoice(0);
            playerManagerRef.setPlayVolumeMu(0);
        } else {
            playerManagerRef.setPlayVolumeVoice(-25);
            playerManagerRef.setPlayVolumeMu(5);
        }
    }

    /**
     * Each call starts a new thread. The data is read as ARGB_8888 pixels of width x height and
     * saved as JPEG to both the video-frame path and the cover path. An OutOfMemoryError is
     * swallowed after requesting a GC.
     */
    public void saveScreenShot(final byte[] data, final int width, final int height) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (data != null && data.length > 0 && mediaObject != null) {
                    try {
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
                        BitmapUtils.saveBitmap(bitmap, mediaObject.getOutputVideoFramePath(), Bitmap.CompressFormat.JPEG);
                        BitmapUtils.saveBitmap(bitmap, mediaObject.getCoverJpgPath(), Bitmap.CompressFormat.JPEG);
                        bitmap.recycle();
                        Logger.error("dev", "postScreenShot---- 保存图片成功");
                    } catch (OutOfMemoryError e) {
                        System.gc();
                    }
                }
            }
        }).start();
    }

    public void writeFrame(byte[] data1, long pts) {
        // The first frame always passes because lastFrameTime is -1. At 5 fps the step is 200 ms.
        // After the first frame frameCount is 1, so the next frame is accepted at 200 ms from the
        // first, the next at 400 ms, and so on.
        if (System.currentTimeMillis() - lastFrameTime >= frameCount * (1000 / frameRate)) {
            if (-1 == lastFrameTime) {
                lastFrameTime = System.currentTimeMillis();
            }
            frameCount++;
            // The frame still counts toward pacing when there is no current GIF part; its data is
            // simply dropped.
            if (gifObject != null && gifObject.getCurrentPart() != null) {
                gifObject.getCurrentPart().writeData(data1);
            }
        }
    }

    /**
     * Collects the filePath of each part that FileUtils.isDirectoryPath accepts and merges those
     * files in list order into outpath. Returns false when there is no GIF object.
     */
    public boolean mergeGifParts(String outpath) {
        if (gifObject != null) {
            List<String> slist = new ArrayList<>(0);
            for (GifPart p : gifObject.getGifList()) {
                if (p != null && FileUtils.isDirectoryPath(p.filePath)) {
                    slist.add(p.filePath);
                }
            }
            return FileUtils.mergeFiles(new File(outpath), slist);
        }
        return false;
    }

    /**
     * The GIF size is taken from the static gifWidth and gifHeight at creation time.
     */
    public GifObject createGifObject(String key, String outputFolder) {
        if (StringUtils.isNotEmpty(outputFolder)) {
            File dir = new File(outputFolder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        if (gifObject == null) {
            gifObject = new GifObject(key,gifWidth, gifHeight, outputFolder);
        }
        return gifObject;
    }

    public boolean isPlayerAvailable() {
        return false;
    }

    /**
     * 获取最后一个片段的结束时间，不早于录制参数的起始时间
     */
    public long getRecordedEndMs() {
        // Requires recordParam and mediaObject to be non-null. Example: with startMs 1000, a last
        // part ending at 800 gives 1000, while one ending at 3000 gives 3000.
        long startMs = recordParam.startMs;

        MediaPart lastP = mediaObject.getLastPart();
        if (lastP != null) {
            startMs = lastP.endTime;
            startMs = Math.max(startMs, recordParam.startMs);
        }
        return startMs;
    }

    /**
     * 获取最后一个片段的开始时间
     */
    public long getRecordedStartMs() {
        // Unlike getRecordedEndMs, the start time of the last part is not clamped to startMs.
        long startMs = recordParam.startMs;

        MediaPart lastP = mediaObject.getLastPart();
        if (lastP != null) {
            startMs = lastP.startTime;
        }
        return startMs;
    }


    /**
     * 更新每个视频Part中的当前录制时间
     */
    public void updateCurrentPartTime() {
        // Live parts get the wall-clock time; other parts get the clamped player position from
        // getCurrentPlayTime.
        if (mediaObject != null && playerManagerRef != null) {
            MediaPart currentPart = mediaObject.getCurrentPart();
            if (currentPart != null) {
                if (isLiveRecord()) {
                    currentPart.currentTime = System.currentTimeMillis();
                } else {
                    currentPart.currentTime = getCurrentPlayTime();
                }
            }
        }
    }


    /**
     * 停止录制时候,记录该视频Part中当前录制的-结束时间
     */
    public void finishCurrentPart() {
        if (mediaObject != null) {
            MediaPart currentPart = mediaObject.getCurrentPart();
            if (currentPart != null) {
                // When a current part exists, playerManagerRef and recordParam must be non-null.
                // Unlike pauseRecord, the part's recording flag is left unchanged.
                long PositionMs = playerManagerRef.getPlayPositionMs();

                currentPart.endTime = recordParam.accompany == null ? System.currentTimeMillis() : PositionMs;
                currentPart.duration = (int) (currentPart.endTime - currentPart.startTime);
                currentPart.cutStartTime = 0;
                currentPart.cutEndTime = currentPart.duration;
            }

        }
    }

    /**
     * 获取当前播放位置，不早于最后一个片段的开始时间
     */
    public long getCurrentPlayTime() {
        // Example: a player position of 500 with a last part starting at 2000 returns 2000; with
        // no player the result is 0.
        long currentTime = 0L;
        if (playerManagerRef != null) {
            currentTime = playerManagerRef.getPlayPositionMs();
            long startTime = getRecordedStartMs();
            currentTime = currentTime >= startTime ? currentTime : startTime;
        }
        return currentTime;
    }

    /**
     * 合并多个视频片段
     */
    public void mergeParts() {
        // Each non-null part's source file is added in list order and merged into the object's
        // source video path; nothing happens without a player or media object.
        if (playerManagerRef != null) {
            ArrayList<FileSegment> list = new ArrayList<FileSegment>(0);
            if (mediaObject != null && mediaObject.getMediaParts() != null) {//配置合并的媒体信息
                for (MediaPart p : mediaObject.getMediaParts()) {
                    if (p != null) {
                        list.add(new FileSegment(p.sourceMediaPath));
                    }
                }
                playerManagerRef.mergeFile(mediaObject.getSourceVideoPath(), list, 1, 4);
            }
        }
    }


    public boolean isRecording() {
        return recording;
    }

    /**
     * 开始录制（继续录制）
     *
     * @return 当前视频片段对象
     */
    public MediaPart startRecord() {

        if (playerManagerRef == null || cameraView == null) {
            return null;
        }
        if(mediaObject  == null){
            return null;
        }

        recording = true;
        playerManagerRef.getPlayPositionMs();

        final PlayController.VideoRecordParam recordParam = copyRecordParam();
        if (recordParam == null) {
            return null;
        }

        long startTime;
        // A live part starts at wall-clock time. An accompanied part continues from the recorded
        // end, and the copy's startMs is capped at endMs. Example: with a recorded end of 5000 and
        // endMs 4000, startTime is 5000 and startMs is 4000.
        if (recordParam.accompany == null) {
            startTime = System.currentTimeMillis();
        } else {
            startTime = getRecordedEndMs();
            recordParam.startMs = Math.min(startTime, recordParam.endMs);
        }


        Logger.error(logTag, "startRecord->startTime[" + startTime + "]");

        final MediaPart mediaPart = mediaObject.buildMediaPart(partIndex, ".mp4", startTime);

        Logger.error(logTag, "startRecord->teachVideoStartTime[" + mediaPart.teachVideoStartTime + "]");

        // Only when no renderer exists is one built and player recording started. If a renderer is
        // already present, the new part is returned without either step.
        if (renderer == null) {
            try {
                probeResolution();
                renderer = new RenderSrfTex(CameraPreview.referenceWidth, CameraPreview.referenceHeight, cameraView.getParam(), mediaPart.sourceMediaPath);
                renderer.setOnEncodedListener(new MyRecorder.OnEcodecListener() {
                    // The buffer is reused across callbacks and only grows when a larger encoded
                    // buffer arrives.
                    byte[] data;

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                    public void onEncodecd(MyRecorder recorder, ByteBuffer b, MediaCodec.BufferInfo bufferInfo, int sampleRate) {
                        try {

                            if (data == null || bufferInfo.size > data.length) {
                                data = new byte[bufferInfo.size];
                            }
                            // 2 配置数据，1 关键帧，0 其他帧
                            int type = defaultMediaType;
                            // The flags are compared for equality, so a buffer carrying several
                            // flags falls back to type 0.
                            if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                                type = 2;
                            } else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_SYNC_FRAME) {
                                type = mediaType;
                            }
                            b.get(data, 0, bufferInfo.size);
                            // Retries every 20 ms while the player refuses the data. Clearing
                            // recording from pause or stop ends the loop and drops that buffer.
                            while (recording && !playerManagerRef.writeEncodedData(data, bufferInfo.size, (int) (bufferInfo.presentationTimeUs / 1000), type)) {
                                Log.e("z", "wait_to_write");
                                Thread.sleep(20);
                            }
                            // After codec config data is written, the recorder is given a
                            // timestamp and prepared.
                            if (type == 2) {
                                recorder.addtimeStamp();
                                recorder.prepare();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onGetData(byte[] data1) {
                        // The preview frame is rendered at the reference size that the renderer
                        // was built with.
                        playerManagerRef.render(data1, CameraPreview.referenceWidth, CameraPreview.referenceHeight);

                        // The flag is cleared once the frame has been handed to saveScreenShot,
                        // which works on its own thread.
                        if (screenShotPending) {
                            saveScreenShot(data1, CameraPreview.referenceWidth, CameraPreview.referenceHeight);
                            screenShotPending = false;
                        }
                    }
                });


            } catch (FileNotFoundException e) {
                // Shows a toast asking for storage permission in Settings, and returns null
                // without starting.
                ToastHelper.showText("请在\"设置\"中打开存储权限");
                return null;
            }


            if (renderer != null) {


                // Hardware mode follows the renderer's success result; the player writes to the
                // same part path at the reference size.
                recordParam.v_is_hardware = renderer.isSuccess();
                playerManagerRef.startRecordVideo2(CameraPreview.referenceWidth, CameraPreview.referenceHeight, mediaPart.sourceMediaPath, 4, recordParam);

                // Attaching the renderer makes the camera view feed it frames, which drives the
                // callbacks above.
                cameraView.setRenderSrfTex(renderer);
                rendering = true;
            } else {
                renderer = null;
                ToastHelper.showFormatted("该手机的mediaCodec不支持尺寸" + cameraView.getPreviewWidth() + " * " + cameraView.getPreviewHeight(),
                        1);
            }
        }

        return mediaPart;

    }

    public void pauseRecord() {


        // Cleared before any check, so an encoder write loop exits even when the method returns
        // early.
        recording = false;
        if (playerManagerRef == null || cameraView == null || mediaObject == null) {
            return;
        }

        final MediaPart mediaPart = mediaObject.getCurrentPart();

        // Acts only on a current part that is still marked as recording, so repeated calls do
        // nothing.
        if (mediaPart == null || null != mediaPart && !mediaPart.recording) {
            return;
        }

        playerManagerRef.pauseRecord();
        releaseRenderer();

        // The position is read after the player is paused. Example: start 1000 and end 4500 give
        // duration 3500 and a cut range of 0 to 3500.
        long PositionMs = playerManagerRef.getPlayPositionMs();

        if (isLiveRecord()) {
            PositionMs = System.currentTimeMillis();
        }

        mediaPart.recording = false;
        mediaPart.endTime = PositionMs;
        mediaPart.duration = (int) (mediaPart.endTime - mediaPart.startTime);
        mediaPart.cutStartTime = 0;
        mediaPart.cutEndTime = mediaPart.duration;


        Logger.error(logTag, "pauseRecord->mediaPart.duration[" + mediaPart.duration + "]");
        Logger.error(logTag, "pauseRecord->PositionMs[" + PositionMs + "]");

    }


    /**
     * 每次停止录制时
     */
    public void stopRecord() {

        // Same steps as pauseRecord, except that the player's recording is stopped rather than
        // paused.
        recording = false;
        if (playerManagerRef == null || cameraView == null || mediaObject == null) {
            return;
        }

        final MediaPart mediaPart = mediaObject.getCurrentPart();

        if (mediaPart == null || null != mediaPart && !mediaPart.recording) {
            return;
        }

        playerManagerRef.stopRecord();
        releaseRenderer();

        long PositionMs = playerManagerRef.getPlayPositionMs();

        if (isLiveRecord()) {
            PositionMs = System.currentTimeMillis();
        }

        mediaPart.recording = false;
        mediaPart.endTime = PositionMs;
        mediaPart.duration = (int) (mediaPart.endTime - mediaPart.startTime);
        mediaPart.cutStartTime = 0;
        mediaPart.cutEndTime = mediaPart.duration;

        Logger.error(logTag, "stopRecord->mediaPart.duration[" + mediaPart.duration + "]");
        Logger.error(logTag, "stopRecord->PositionMs[" + PositionMs + "]");

    }

    /**
     * 当视频录制完成时
     */
    public void stopAllRecord() {


        // The player is stopped once; then each part still marked as recording has its end time
        // stamped.
        recording = false;
        if (playerManagerRef == null || cameraView == null || mediaObject == null || mediaObject.getMediaParts() == null) {
            return;
        }
        playerManagerRef.stopRecord();
        releaseRenderer();

        for (MediaPart mediaPart : mediaObject.getMediaParts()) {
            if (mediaPart != null) {
                if (!mediaPart.recording) {
                    continue;
                }

                long PositionMs = playerManagerRef.getPlayPositionMs();

                if (isLiveRecord()) {
                    PositionMs = System.currentTimeMillis();
                }

                mediaPart.recording = false;
                mediaPart.endTime = PositionMs;
                mediaPart.duration = (int) (mediaPart.endTime - mediaPart.startTime);
                mediaPart.cutStartTime = 0;
                mediaPart.cutEndTime = mediaPart.duration;


                File file = new File(mediaPart.sourceMediaPath);

                // File.length returns 0 for an empty or missing file, so such parts are removed
                // through removePart with true.
                if(file.length() < 1){
                    mediaObject.removePart(mediaPart,true);
                }

            }
        }
        long PositionMs = playerManagerRef.getPlayPositionMs();
        Logger.error(logTag, "stopAllRecord->PositionMs[" + PositionMs + "]");

    }

    /**
     * Reattaches when no player exists or when the holder now holds a different controller.
     */
    public void ensurePlayer() {
        if (playerManagerRef == null || PlayerHolder.getInstance().getPlayController() != playerManagerRef) {
            attachPlayer();
        }
    }

    public void onResume() {

        if (cameraView != null) {
            cameraView.onPTResume();
        }
    }

    public void onPause() {

        // Recording is paused before the camera is quit, so the current part gets its end time
        // first.
        pauseRecord();
        if (null != cameraView) {
            cameraView.quitCamera();
            cameraView.onPTPause();
        }

    }
    public void release() {

        // Does nothing without a player. Afterwards playerManagerRef is null, so the null-checked
        // methods become no-ops until attachPlayer is called.
        if(null != playerManagerRef){
            onPause();
            stopAllRecord();
            playerManagerRef.releaseSafe();
            playerManagerRef.setOnPostScreenShotListener(null);
            playerManagerRef = null;
        }

    }


    /**
     * Only the video renderer's frame callback honours this flag; GIF recording ignores it.
     */
    public void requestScreenShot() {
        screenShotPending = true;
    }

    public void noop(){

    }

    public boolean isPaused() {
        return paused;
    }

    public GifPart startGifRecord() {
        if (cameraView == null) {
            return null;
        }
        if (gifObject == null) {
            return null;
        }
        // Resetting the pacing fields makes writeFrame treat the next frame as the first of this
        // part.
        recording = true;
        frameCount = 0;
        lastFrameTime = -1L;
        final GifPart mediaPart = gifObject.buildGifPart(".data", System.currentTimeMillis());
        if (renderer == null) {
            try {
                // The GIF renderer uses the GIF size and an empty path. Its encoded output is
                // ignored, and raw frames go through writeFrame; no player is involved.
                renderer = new RenderSrfTex(gifWidth, gifHeight, cameraView.getParam(), "", false);
                renderer.setOnEncodedListener(new MyRecorder.OnEcodecListener() {
                    @Override
                    public void onEncodecd(MyRecorder recorder, ByteBuffer b,
                                           android.media.MediaCodec.BufferInfo bufferInfo, int sampleRate) {

                    }

                    @Override
                    public void onGetData(byte[] data1) {
                        writeFrame(data1, 0);
                    }
                });
            } catch (FileNotFoundException e) {
                ToastHelper.showText("请在\"设置\"中打开存储权限");
                return null;
            }
            if (renderer != null) {
                cameraView.setRenderSrfTex(renderer);
            } else {
                renderer = null;
                ToastHelper.showFormatted("该手机的mediaCodec不支持尺寸" + cameraView.getPreviewWidth() + " * " + cameraView.getPreviewHeight(),
                        1);
            }
        }
        return mediaPart;
    }


    public void stopGifRecord() {
        // Returns early unless recording is active. The end time and duration are stamped before
        // the renderer is released and the part is stopped.
        if(cameraView == null || !recording){
            return;
        }
        recording = false;
        if (gifObject == null) {
            return;
        }
        GifPart mediaPart = gifObject.getCurrentPart();
        if(mediaPart == null){
            return;
        }
        mediaPart.endTime = System.currentTimeMillis();
        mediaPart.duration = (int) (mediaPart.endTime - mediaPart.startTime);
        releaseRenderer();
        mediaPart.stop();
    }


    /**
     * Keeps the end time of the current GIF part at the wall-clock time while recording.
     */
    public void updateGifPartEnd() {
        if (gifObject != null && isRecording()) {
            GifPart mediaPart = gifObject.getCurrentPart();
            if (mediaPart != null) {
                mediaPart.endTime = System.currentTimeMillis();
            }
        }
    }
}
