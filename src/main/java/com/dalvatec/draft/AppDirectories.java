/*
 * Builds the app's directory tree once, in the constructor of its single enum constant: a root,
 * the app folder beneath it, and cache, download, camera, media, draft and effect subfolders. When
 * storage is mounted the constructor creates all of them and registers the camera DCIM and GIF
 * paths with CameraPaths. Most getters call createDirectory before returning, so a folder deleted
 * at runtime is recreated on the next request.
 */
package com.dalvatec.draft;

import android.os.Environment;

import com.dalvatec.camera.CameraPaths;
import com.dalvatec.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Single instance whose paths are fixed when first used; every path hangs off
 * getSDCardPath().
 */
public enum AppDirectories {
    INSTANCE;

    private final String ROOT_DIR;
    private final String APP_DIR;
    private final String DOWNLOAD_DIR;
    private final String CACHE_DIR;
    private final String CACHE_IMAGE_DIR;
    private final String CACHE_DATA_DIR;
    private final String CACHE_TEMP_DIR;
    public final String CACHE_CAMERA;
    private final String CACHE_MEDIA_DATA;
    private final String DRAFT_DIR;
    private final String EFFECT_DIR;

    private AppDirectories() {
        // getSDCardPath is consulted only when storage reports mounted, so its unmounted
        // placeholder text does not become the root here.
        ROOT_DIR = isSDCardEnable() ? getSDCardPath()
                : Environment.getExternalStorageDirectory().getPath() + File.separator;
        // The root is joined without a separator, so it must end with one: "/sdcard/" gives
        // "/sdcard/dalvatec".
        APP_DIR = ROOT_DIR + "dalvatec";
        DOWNLOAD_DIR = APP_DIR + "/download";
        CACHE_DIR = APP_DIR + "/.cache";
        CACHE_IMAGE_DIR = CACHE_DIR + "/image";
        CACHE_DATA_DIR = CACHE_DIR + "/data";
        CACHE_TEMP_DIR = CACHE_DIR + "/temp";
        CACHE_CAMERA = APP_DIR + "/camera";
        CACHE_MEDIA_DATA = APP_DIR + "/media_cache";
        DRAFT_DIR = APP_DIR + "/draft";
        EFFECT_DIR = APP_DIR + "/effect";

        // mkdirs also creates parents, so the first call already creates the app and .cache
        // folders and the later calls for them do nothing. When unmounted nothing is created and
        // CameraPaths stays unset.
        if (isSDCardEnable()) {
            createDirectory(CACHE_IMAGE_DIR);
            createDirectory(CACHE_TEMP_DIR);
            createDirectory(CACHE_DATA_DIR);
            createDirectory(CACHE_DIR);
            createDirectory(DOWNLOAD_DIR);
            createDirectory(APP_DIR);
            createDirectory(CACHE_CAMERA);
            createDirectory(DRAFT_DIR);
            createDirectory(CACHE_MEDIA_DATA);
            createDirectory(EFFECT_DIR);
            // Both paths keep a trailing slash, for example ROOT_DIR + "dalvatec/camera/DCIM/".
            CameraPaths.setDcimDir(CACHE_CAMERA + "/DCIM/");
            CameraPaths.setGifDir(CACHE_CAMERA + "/gif/");
        }
    }

    /**
     * The existence check skips mkdirs for folders already present; the result of mkdirs is not
     * checked.
     */
    private void createDirectory(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * The first access to INSTANCE runs the constructor, which touches the filesystem and may
     * start a process through getSDCardPath, so the first call can be slow.
     */
    public static AppDirectories getManager() {
        return AppDirectories.INSTANCE;
    }

    public static String getSDCardPath() {
        String path;
        if (isSDCardEnable()) {
            Runtime runtime = Runtime.getRuntime();

            BufferedReader reader = null;
            try {
                // Reads the kernel mount table through a shell command; each line is
                // space-separated, with the mount point as the second field.
                Process process = runtime.exec("cat /proc/mounts");
                reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(process.getInputStream())));

                String line;
                while ((line = reader.readLine()) != null) {
                    // the sdcard mount point is the one that holds .android_secure
                    if (line.contains("sdcard") && line.contains(".android_secure")) {
                        // Needs at least five fields; for example "tmpfs
                        // /mnt/sdcard/.android_secure tmpfs ro 0 0" yields parts[1]
                        // "/mnt/sdcard/.android_secure", stripped to "/mnt/sdcard" and returned as
                        // "/mnt/sdcard/".
                        String[] parts = line.split(" ");
                        if (parts.length >= 5) {
                            String mountPoint = parts[1].replace("/.android_secure", "");
                            return mountPoint + File.separator;
                        }
                    }

                }
                // Reached only when no line matched; an early return skips it, while finally still
                // closes the reader.
                process.waitFor();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.close(reader);
            }

            // Fallback when the scan finds nothing or throws.
            path = Environment.getExternalStorageDirectory().getPath() + File.separator;
        } else {
            path = "sdcard unable!";
        }

        return path;
    }

    public static boolean isSDCardEnable() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Like most directory getters, recreates the folder on each call before returning it.
     */
    public String getAppDir() {
        createDirectory(APP_DIR);
        return APP_DIR;
    }

    public String getCacheDataDir() {
        createDirectory(CACHE_DATA_DIR);
        return CACHE_DATA_DIR;
    }

    public File getCacheDataFile(String name) {
        return new File(getCacheDataFilePath(name));
    }

    /**
     * Joins the name with a separator: "a.json" gives APP_DIR + "/.cache/data/a.json"; the file
     * itself is not created.
     */
    public String getCacheDataFilePath(String name) {
        return getCacheDataDir() + File.separator + name;
    }

    /**
     * Returns the path without creating the folder, unlike the neighbouring getters.
     */
    public String getCacheDir() {
        return CACHE_DIR;
    }

    public String getCacheImageDir() {
        createDirectory(CACHE_IMAGE_DIR);
        return CACHE_IMAGE_DIR;
    }

    public File getCacheImageFile(String name) {
        return new File(getCacheImageFilePath(name));
    }

    public String getCacheImageFilePath(String name) {
        return getCacheImageDir() + File.separator + name;
    }

    public String getCacheTempDir() {
        createDirectory(CACHE_TEMP_DIR);
        return CACHE_TEMP_DIR;
    }

    public File getCacheTempFile(String name) {
        return new File(getCacheTempFilePath(name));
    }

    public String getCacheTempFilePath(String name) {
        return getCacheTempDir() + File.separator + name;
    }

    public String getDownloadDir() {
        createDirectory(DOWNLOAD_DIR);
        return DOWNLOAD_DIR;
    }

    public File getDownloadFile(String name) {
        return new File(getDownloadFilePath(name));
    }

    public String getDownloadFilePath(String name) {
        return getDownloadDir() + File.separator + name;
    }

    /**
     * Creates one subfolder per draft on each call; a name containing separators creates nested
     * folders, and a null name becomes "null" through string concatenation.
     */
    public String getDraftDir(String draftName) {
        String dir = DRAFT_DIR + File.separator + draftName;
        createDirectory(dir);
        return dir;
    }

    public String getEffectDir() {
        createDirectory(EFFECT_DIR);
        return EFFECT_DIR;
    }

    public File getEffectFile(String name) {
        return new File(getEffectFilePath(name));
    }

    public String getEffectFilePath(String name) {
        return getEffectDir() + File.separator + name;
    }

    public String getMediaCacheDataDir() {
        createDirectory(CACHE_MEDIA_DATA);
        return CACHE_MEDIA_DATA;
    }

    /**
     * Returns the camera folder without creating it; it exists only if the constructor ran with
     * storage mounted.
     */
    public String getVideoCachePath() {
        return CACHE_CAMERA;
    }
}
