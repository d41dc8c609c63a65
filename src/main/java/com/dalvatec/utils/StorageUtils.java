package com.dalvatec.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Space on the external storage, in MB.
 */
public class StorageUtils {

    /**
     * Free space usable by the app, or 0 when the storage is not mounted.
     */
    public static double getAvailableSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024d * 1024);
    }

    /**
     * Size of the whole storage, or 0 when it is not mounted.
     */
    public static double getTotalSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getTotalBytes() / (1024d * 1024);
    }
}
