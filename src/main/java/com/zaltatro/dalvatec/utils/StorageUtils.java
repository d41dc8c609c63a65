/*
 * Chooses where files are stored: the external storage root while it is mounted, otherwise the
 * app's private files directory, returned as an absolute path.
 */
package com.zaltatro.dalvatec.utils;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 存储根目录, 以分隔符结尾; 外部存储不可用时用应用私有目录
     */
    public static String getRootDir() {
        File root = isExternalStorageAvailable() ? Environment.getExternalStorageDirectory()
                : ContextHolder.getAppContext().getFilesDir();
        return root.getAbsolutePath() + File.separator;
    }
}
