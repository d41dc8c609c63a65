/*
 * Drives an android.hardware.Camera preview as a SurfaceHolder callback: surfaceCreated marks the
 * surface ready and opens the camera, and surfaceDestroyed releases it. On opening,
 * configureParameters picks frame rate, fps range, preview size, focus, white balance and extra
 * keys and applies them, then configureDisplay queues three NV21 callback buffers, binds a texture
 * or the holder and sets rotation, all before the camera's startPreview runs. Frames reach
 * cameraRender through the buffered preview callback. The static preview size is shared by every
 * instance and can be rewritten while configuring. Any failure while opening shows an error dialog
 * or toast.
 */
package com.dalvatec.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dalvatec.draft.ApiProvider;
import com.dalvatec.utils.DeviceUtils;
import com.dalvatec.utils.EditTextUtils;
import com.dalvatec.utils.Logger;
import com.dalvatec.utils.StringUtils;
import com.zaltatro.common.player.coolshotplayer.CameraHelper;
import com.zaltatro.common.player.coolshotplayer.CameraRender;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CameraPreview implements SurfaceHolder.Callback {

    /**
     * Portrait reference size for computeScale: a 360x640 video gives scale 1.
     */
    public static int referenceWidth = 360;
    public static int referenceHeight = 640;
    /**
     * Requested preview size, static so every instance shares it; configureParameters replaces it
     * with 640x480 when the current size is not listed, or with the camera's current size where
     * DeviceUtils.isS820eModel() holds.
     */
    public static int previewWidth = 1280;
    public static int previewHeight = 720;

    /**
     * Chosen preview rate; 0 until configureParameters picks one, and it keeps its last value when
     * the camera is reopened.
     */
    protected int frameRate;
    protected List<Camera.Size> supportedPreviewSizes;

    private boolean useTexture;
    private Camera camera;
    private Camera.Parameters parameters;
    private SurfaceHolder surfaceHolder;
    private int cameraId;
    private boolean surfaceReady;
    private Activity activity;
    private SurfaceView surfaceView;
    private CameraHelper cameraHelper;
    private CameraRender cameraRender;

    /**
     * Fits a video to the reference frame by the smaller axis ratio: 720x1280 gives min(2.0, 2.0)
     * = 2.0, while 720x1080 gives min(2.0, 1.6875) = 1.6875.
     */
    public static float computeScale(int videoWidth, int videoHeight) {
        float scaleX = videoWidth / (float) referenceWidth;
        float scaleY = videoHeight / (float) referenceHeight;
        return Math.min(scaleX, scaleY);
    }

    /**
     * Null-safe membership test, since some Camera.Parameters feature lists can be null.
     */
    private boolean containsMode(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    /**
     * True only when DeviceUtils.isSdkSupported() holds and exactly two cameras are reported; one
     * or three cameras give false.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean hasDualCameras() {
        return DeviceUtils.isSdkSupported() && 2 == Camera.getNumberOfCameras();
    }

    /**
     * Does nothing while a camera is held, so repeated startPreview calls don't reopen it;
     * stopPreview nulls the field to allow the next open. Id 0 uses Camera.open(), which opens the
     * first back-facing camera. Parameters and display are configured before startPreview so
     * buffers, target and rotation are in place when frames begin.
     */
    private void openCamera() {
        if (camera == null) {
            if (cameraId == 0) {
                camera = Camera.open();
            } else {
                camera = Camera.open(cameraId);
            }
            parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            configureParameters();
            camera.startPreview();
        }
    }

    /**
     * Preference order: continuous-picture only for the few model strings listed, then
     * continuous-video, then auto; returns null when parameters is null or nothing matches, and
     * the caller then leaves the focus mode untouched.
     */
    private String chooseFocusMode() {
        if (parameters != null) {
            List<String> modes = parameters.getSupportedFocusModes();
            if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL.endsWith("MEIZU MX3")) && containsMode(modes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            } else if (containsMode(modes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else if (containsMode(modes, Camera.Parameters.FOCUS_MODE_AUTO)) {
                return Camera.Parameters.FOCUS_MODE_AUTO;
            }
        }
        return null;
    }

    private void configureDisplay() {
        Camera.Size camSize = this.parameters.getPreviewSize();
        // NV21 buffer size for the preview size aligned to 16 pixels
        int nWidth = (camSize.width + 15) / 16 * 16;
        int nHeight = (camSize.height + 15) / 16 * 16;
        // NV21 takes 1.5 bytes per pixel: 1280x720 stays 1280x720 after rounding and gives
        // 1280*3*720/2 = 1382400 bytes, while a height of 1080 rounds up to 1088.
        int videoBufferSize = nWidth * 3 * nHeight / 2;

        // Several queued buffers let the camera fill one while others are still held; with
        // setPreviewCallbackWithBuffer, frames are dropped when no buffer is queued.
        for (int i = 0; i < 3; ++i) {
            camera.addCallbackBuffer(new byte[videoBufferSize]);
        }

        try {
            // Texture mode sends frames to cameraRender's SurfaceTexture; otherwise the holder is
            // bound only when both view and holder are set, and neither target is bound if they
            // are not. An IOException is only printed and configuration continues.
            if (useTexture) {
                camera.setPreviewTexture(cameraRender.getSurfaceTexture());
            } else if (surfaceView != null && surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        camera.setPreviewCallbackWithBuffer(cameraRender);
        cameraRender.setImageSize(previewWidth, previewHeight);
        int displayOrientation = cameraHelper.getCameraDisplayOrientation(activity, cameraId);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraHelper.getCameraInfo(cameraId, cameraInfo);
        boolean flipVertical = false;
        // Front-facing cameras are marked for a vertical flip in the renderer.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            flipVertical = true;
        }
        Logger.debug("xyz", "---flipVertical->" + flipVertical + ";orientation->" + displayOrientation);
        cameraRender.setRotation(displayOrientation, false, flipVertical);
        // Front cameras mirror, so the display angle is reversed: 90 becomes (360 - 90) % 360 =
        // 270, and 0 stays 0 because of the modulo.
        camera.setDisplayOrientation(flipVertical ? (360 - displayOrientation) % 360 : displayOrientation);
    }

    /**
     * With an activity, shows a confirm dialog whose two callbacks both finish the activity, the
     * first after opening permission settings; without one, only a short toast through the host
     * context.
     */
    private void showCameraError() {
        if (activity != null) {
            ApiProvider.getDialogApi().showConfirmDialog(activity, "提示", "关闭", "初始化相机失败~检查是否打开相机权限", "设置", false, new Runnable() {
                @Override
                public void run() {
                    EditTextUtils.openPermissionSettings(activity);
                    activity.finish();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        } else {
            Toast.makeText(ApiProvider.getContext(), "初始化相机失败~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens only once the surface is ready; surfaceCreated calls this again later, so an early
     * call does nothing. Any exception, including Camera.open failing when the camera is in use or
     * not permitted, leads to showCameraError.
     */
    public void startPreview() {
        Logger.debug("CameraSurface", "startPreview->" + this.surfaceReady);
        try {
            if (this.surfaceReady) {
                openCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showCameraError();
        }
    }

    /**
     * Releasing and nulling the camera lets the next openCamera run in full and reapply every
     * parameter; exceptions are printed and swallowed.
     */
    public void stopPreview() {
        Logger.debug("CameraSurface", "stopPreview");
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void configureParameters() {
        if (this.parameters != null) {
            List<Integer> supportedFrameRate = this.parameters.getSupportedPreviewFrameRates();
            if (supportedFrameRate != null) {
                // An exact 25 fps wins; otherwise the list is sorted ascending and scanned from
                // the top for the highest rate at or below 25, so {15, 24, 30} yields 24. If every
                // rate is above 25, frameRate keeps its previous value.
                if (!supportedFrameRate.contains(25)) {
                    Collections.sort(supportedFrameRate);

                    for (int i = supportedFrameRate.size() - 1; i >= 0; --i) {
                        if (supportedFrameRate.get(i) <= 25) {
                            this.frameRate = supportedFrameRate.get(i);
                            break;
                        }
                    }
                } else {
                    this.frameRate = 25;
                }
            }

            // Ranges are in fps times 1000; the first range spanning 25 fps, such as [15000,
            // 30000], is applied and later ones are ignored.
            List<int[]> fpsList = this.parameters.getSupportedPreviewFpsRange();
            if (fpsList != null) {
                for (int index = 0; index < fpsList.size(); ++index) {
                    int[] fps = fpsList.get(index);
                    if (fps[0] <= 25000 && fps[1] >= 25000) {
                        this.parameters.setPreviewFpsRange(fps[0], fps[1]);
                        break;
                    }
                }
            }

            // Zero means no rate was chosen, for example with a null list or only {30}, so 20 is
            // used.
            if (this.frameRate == 0) {
                this.frameRate = 20;
            }
            this.parameters.setPreviewFrameRate(frameRate);
            // Checks that the static size is listed; if it is not, 640x480 is used, and because
            // the fields are static that size also applies to later opens and other instances.
            if (!DeviceUtils.isS820eModel()) {
                boolean supported = false;
                List<Camera.Size> supportedCameraSize = this.parameters.getSupportedPreviewSizes();
                Iterator<Camera.Size> iterator = supportedCameraSize.iterator();
                Camera.Size cameraSize;
                for (; iterator.hasNext(); ) {
                    cameraSize = iterator.next();
                    if (cameraSize.width == previewWidth && cameraSize.height == previewHeight) {
                        supported = true;
                        break;
                    }
                }
                if (!supported) {
                    previewWidth = 640;
                    previewHeight = 480;
                }

                this.parameters.setPreviewSize(previewWidth, previewHeight);
            } else {
                // Keeps the camera's current preview size and copies it into the static fields
                // instead of setting one.
                Camera.Size size = this.parameters.getPreviewSize();
                previewWidth = size.width;
                previewHeight = size.height;
            }
            this.parameters.setPreviewFormat(ImageFormat.NV21);
            String focusMode = this.chooseFocusMode();
            if (StringUtils.isNotEmpty(focusMode)) {
                this.parameters.setFocusMode(focusMode);
            }

            if (containsMode(this.parameters.getSupportedWhiteBalance(), Camera.Parameters.WHITE_BALANCE_AUTO)) {
                this.parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }

            // The stabilization key is set only when the camera reports support as the string
            // "true".
            if ("true".equals(this.parameters.get("video-stabilization-supported"))) {
                this.parameters.set("video-stabilization", "true");
            }

            // Both spellings of the mode key are set to 1 except on the models listed.
            if (!DeviceUtils.modelContainsAny("GT-N7100", "GT-I9308", "GT-I9300")) {
                this.parameters.set("cam_mode", 1);
                this.parameters.set("cam-mode", 1);
            }

            // Parameters are applied before configureDisplay, which reads the chosen preview size
            // to size its buffers.
            this.camera.setParameters(this.parameters);
            this.configureDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.debug("CameraSurface", "surfaceChanged");
        // Only records the holder; size or format changes don't restart the preview.
        surfaceHolder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug("CameraSurface", "surfaceCreated");
        // The holder must be stored before startPreview so configureDisplay can bind it.
        surfaceHolder = holder;
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.debug("CameraSurface", "surfaceDestroyed");
        // Clearing readiness first keeps a later startPreview from reopening on a destroyed
        // surface.
        surfaceReady = false;
        surfaceHolder = null;
        stopPreview();
    }
}
