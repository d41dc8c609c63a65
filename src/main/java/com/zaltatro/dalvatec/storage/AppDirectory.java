/*
 * Single enum instance that lays out the app's fixed folders under the storage root and hands out
 * folder and file paths inside them. Its constructor creates the tree and points the camera and
 * player caches into it, but only when the root can be written. Most getters run mkdirs on their
 * folder before returning, so a folder deleted at run time is created again on the next call;
 * getCacheDir and getVideoCachePath return the path without that step. File getters join the
 * folder and the given name with File.separator and create nothing for the file itself.
 */
package com.zaltatro.dalvatec.storage;

import com.dalvatec.camera.CameraPaths;
import com.dalvatec.coolshotmediaplayer.PlayerManager;
import com.zaltatro.dalvatec.utils.FileUtils;
import com.zaltatro.dalvatec.utils.StorageUtils;

import java.io.File;

/**
 * All paths are fixed when the enum loads, from StorageUtils.getRootDir(). No separator is added
 * before "dalvatec", so the root must end with one.
 */
public enum AppDirectory {
    INSTANCE;

    /**
     * Example: a root of "/storage/x/" gives APP_DIR "/storage/x/dalvatec" and CACHE_IMAGE_DIR
     * "/storage/x/dalvatec/.cache/image".
     */
    private final String ROOT_DIR = StorageUtils.getRootDir();
    private final String APP_DIR = ROOT_DIR +"dalvatec";
    private final String DOWNLOAD_DIR = APP_DIR + "/download";
    private final String CACHE_DIR = APP_DIR + "/.cache";
    private final String CACHE_IMAGE_DIR = CACHE_DIR + "/image";
    private final String CACHE_DATA_DIR = CACHE_DIR + "/data";
    private final String CACHE_TEMP_DIR = CACHE_DIR + "/temp";
    /**
     * Public, unlike the other paths; getVideoCachePath returns the same value.
     */
    public final String CACHE_CAMERA    = APP_DIR + "/camera";
    private final String CACHE_MEDIA_DATA = APP_DIR + "/media_cache";
    private final String DRAFT_DIR = APP_DIR + "/draft";
    private final String EFFECT_DIR = APP_DIR +"/effect";



    /**
     * Directories, camera paths and the player cache are set up only if the root (external storage,
     * or the app's own files when it is not mounted) can be written at load time. mkdirs creates
     * missing parents, so the order of these calls does not matter.
     */
    private AppDirectory() {
        if (new File(ROOT_DIR).canWrite()) {
            ensureDirectory(CACHE_IMAGE_DIR);
            ensureDirectory(CACHE_TEMP_DIR);
            ensureDirectory(CACHE_DATA_DIR);
            ensureDirectory(CACHE_DIR);
            ensureDirectory(DOWNLOAD_DIR);
            ensureDirectory(APP_DIR);
            ensureDirectory(CACHE_CAMERA);
            ensureDirectory(DRAFT_DIR);
            ensureDirectory(CACHE_MEDIA_DATA);
            ensureDirectory(EFFECT_DIR);
            // Both camera paths end with a slash, unlike the folder paths here, so callers can
            // append file names directly.
            CameraPaths.setDcimDir(CACHE_CAMERA + "/DCIM/");
            CameraPaths.setGifDir(CACHE_CAMERA + "/gif/");
            PlayerManager.instance().setCacheDirectory(CACHE_MEDIA_DATA);
            // Removes a fixed folder outside the app tree each time the enum loads with a writable
            // root.
            FileUtils.deleteDirByPath("/sdcard/fxErrorLog");
        }
    }

    /**
     * The result of mkdirs is ignored, so a folder that can't be created shows up only when the
     * returned path is used.
     */
    private void ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static AppDirectory getManager() {
        return INSTANCE;
    }

    public String getAppDir() {
        ensureDirectory(APP_DIR);
        return APP_DIR;
    }

    public String getCacheDataDir() {
        ensureDirectory(CACHE_DATA_DIR);
        return CACHE_DATA_DIR;
    }

    public File getCacheDataFile(String fileName) {
        return new File(getCacheDataFilePath(fileName));
    }

    /**
     * Example: fileName "a.json" gives CACHE_DATA_DIR + "/a.json" on Android, and the data folder
     * exists afterwards.
     */
    public String getCacheDataFilePath(String fileName) {
        return getCacheDataDir() + File.separator + fileName;
    }

    /**
     * Returns the path without creating the folder.
     */
    public String getCacheDir() {
        return CACHE_DIR;
    }

    public String getCacheImageDir() {
        ensureDirectory(CACHE_IMAGE_DIR);
        return CACHE_IMAGE_DIR;
    }

    public File getCacheImageFile(String fileName) {
        return new File(getCacheImageFilePath(fileName));
    }

    public String getCacheImageFilePath(String fileName) {
        return getCacheImageDir() + File.separator + fileName;
    }



    public String getCacheTempDir() {
        ensureDirectory(CACHE_TEMP_DIR);
        return CACHE_TEMP_DIR;
    }

    public File getCacheTempFile(String fileName) {
        return new File(getCacheTempFilePath(fileName));
    }

    public String getCacheTempFilePath(String fileName) {
        return getCacheTempDir() + File.separator + fileName;
    }

    public String getDownloadDir() {
        ensureDirectory(DOWNLOAD_DIR);
        return DOWNLOAD_DIR;
    }

    public File getDownloadFile(String fileName) {
        return new File(getDownloadFilePath(fileName));
    }

    public String getDownloadFilePath(String fileName) {
        return getDownloadDir() + File.separator + fileName;
    }

    /**
     * The argument names a subfolder of the draft folder, which is created here. Example: "d1"
     * gives DRAFT_DIR + "/d1".
     */
    public String getDraftDir(String fileName) {
        String dir = DRAFT_DIR + File.separator + fileName;
        ensureDirectory(dir);
        return dir;
    }

    public String getEffectDir() {
        ensureDirectory(EFFECT_DIR);
        return EFFECT_DIR;
    }

    public File getEffectFile(String fileName) {
        return new File(getEffectFilePath(fileName));
    }

    public String getEffectFilePath(String fileName) {
        return getEffectDir() + File.separator + fileName;
    }

    public String getVideoCachePath(){
        return CACHE_CAMERA;
    }
}
