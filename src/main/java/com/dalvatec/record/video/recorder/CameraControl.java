/*
 * Forwards camera operations (exposure, camera switch, tap-to-focus, flash and facing queries) to
 * the camera view held in the inherited value, and does nothing when that view is null. The last
 * known flash and facing results are cached in fields, so they can still be returned after the
 * view is gone.
 */
package com.dalvatec.record.video.recorder;

import android.app.Activity;
import android.view.MotionEvent;

import com.dalvatec.utils.FeatureHolder;
import com.tencent.ttpic.MyCameraViewTex;

public class CameraControl extends FeatureHolder<MyCameraViewTex> {
    private boolean frontCamera;
    private boolean flashOn;

    public CameraControl(final MyCameraViewTex cameraViewTex) {
        super(cameraViewTex);
    }

    public void setExposure(final int progress) {
        if (value != null) {
            value.setExposure(progress);
        }
    }

    public void switchCamera(Activity activity) {
        if (value != null) {
            value.switchCamera(activity);
        }
    }

    public void focusAt(MotionEvent event) {
        if (null != value) {
            value.handleFocusMetering(event);
        }
    }

    /**
     * Returns the cached flash state when there is no view; otherwise the view toggles the flash,
     * and its result is both cached and returned.
     */
    public boolean toggleFlash() {
        if (null == value) {
            return flashOn;
        }
        flashOn = value.toggleFlashMode();
        return flashOn;
    }

    public boolean isFrontCamera() {
        if (value == null) {
            return frontCamera;
        } else {
            frontCamera = value.isFrontCamera();
            return frontCamera;
        }
    }

    /**
     * Returns 0 when no view is held.
     */
    public int getExposureProgress() {
        return (null != value) ? value.getExposureProgress() : 0;
    }
}
