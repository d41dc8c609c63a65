/*
 * Base class that stores one value of type T for subclasses, plus two static device checks for
 * camera flash and dual cameras.
 */
package com.dalvatec.utils;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

import com.dalvatec.camera.CameraPreview;

public abstract class FeatureHolder<T> {
    protected T value;

    public FeatureHolder(T obj) {
        this.value = obj;
    }

    /**
     * Scans the system feature list for the camera flash feature; a null manager, null list or
     * null entry counts as absent.
     */
    public static boolean hasFlashFeature(PackageManager packageManager) {
        if (packageManager != null) {
            FeatureInfo[] features = packageManager.getSystemAvailableFeatures();
            if (features != null) {
                for (FeatureInfo f : features) {
                    if (f != null && PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isDeviceSupported() {
        return CameraPreview.hasDualCameras();
    }

}
