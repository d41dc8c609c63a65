package com.zaltatro.common.player.coolshotplayer;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Camera facts for the preview: the display orientation that shows the picture upright.
 */
public class CameraHelper {

    public void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        Camera.getCameraInfo(cameraId, cameraInfo);
    }

    /**
     * The rotation to pass to Camera.setDisplayOrientation for the activity's current rotation:
     * a back camera mounted at 90 degrees on a portrait screen gives 90, a front one at 270 gives
     * 90 as well, since the front picture is mirrored.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
