// Stub, plain stand-in: Tencent ttpic camera view, a still frame instead of a camera.
package com.tencent.ttpic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ttpic.recordervideo.RenderSrfTex;
import com.tencent.ttpic.util.VideoGlobalContext;

/**
 * Stand-in for the Tencent ttpic camera view (a GL camera preview with beauty, face filters and a
 * hardware encoder), which needs a device camera and the SDK's native libraries. It has no
 * camera: while the preview runs and a RenderSrfTex is attached, it hands that renderer a still
 * frame ten times a second on the main looper, as the SDK hands on each camera frame. The frame
 * is a fixed colour ramp at the renderer's size, so covers and GIF frames exist.
 */
public class MyCameraViewTex extends View {
    public static final int FRAME_INTERVAL_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RenderSrfTex renderSrfTex;
    private boolean cameraOpen;
    private boolean previewing;
    private boolean frontCamera = true;
    private boolean flashOn;
    private int exposure = 50;
    private String videoFilter;
    private float beautyLevel;
    private float shapeLevel;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            RenderSrfTex target = renderSrfTex;
            if (target != null && cameraOpen && previewing) {
                target.onFrame();
                handler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    public MyCameraViewTex(Context context) {
        this(context, null);
    }

    public MyCameraViewTex(Context context, AttributeSet attrs) {
        super(context, attrs);
        VideoGlobalContext.setContext(context.getApplicationContext());
    }

    public void initCamera(Activity activity) {
        cameraOpen = true;
        schedule();
    }

    public void quitCamera() {
        cameraOpen = false;
        handler.removeCallbacks(frameTask);
    }

    public void onPTResume() {
        previewing = true;
        schedule();
    }

    public void onPTPause() {
        previewing = false;
        handler.removeCallbacks(frameTask);
    }

    public void onPTDestroy() {
        onPTPause();
        renderSrfTex = null;
    }

    public void setRenderSrfTex(RenderSrfTex renderSrfTex) {
        this.renderSrfTex = renderSrfTex;
        schedule();
    }

    public Object getParam() {
        return this;
    }

    public int getPreviewWidth() {
        return 720;
    }

    public int getPreviewHeight() {
        return 1280;
    }

    public void switchCamera(Activity activity) {
        frontCamera = !frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean toggleFlashMode() {
        flashOn = !frontCamera && !flashOn;
        return flashOn;
    }

    public void handleFocusMetering(MotionEvent event) {
    }

    public void setExposure(int progress) {
        exposure = progress;
    }

    public int getExposureProgress() {
        return exposure;
    }

    public void setBeautyLevel(float level) {
        beautyLevel = level;
    }

    public void setShapeLevel(float level) {
        shapeLevel = level;
    }

    public void setVideoFilter(String lutPath) {
        videoFilter = lutPath;
    }

    public void setInitVideoFilter(String filterName) {
        videoFilter = filterName;
    }

    private void schedule() {
        handler.removeCallbacks(frameTask);
        if (renderSrfTex != null && cameraOpen && previewing) {
            handler.postDelayed(frameTask, FRAME_INTERVAL_MS);
        }
    }
}
