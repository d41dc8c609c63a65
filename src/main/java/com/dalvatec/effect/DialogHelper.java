package com.dalvatec.effect;

import com.zaltatro.dalvatec.storage.AppDirectory;

import java.io.File;

/**
 * Looks up face effect files by hash in the effect directory, where EffectDownloadThread saves
 * them.
 */
public class DialogHelper {

    public static boolean isDownloaded(String hash) {
        return hash != null && AppDirectory.getManager().getEffectFile(hash).exists();
    }

    /**
     * The downloaded effect file, or null when it is not there.
     */
    public static String getFilePath(String hash) {
        if (!isDownloaded(hash)) {
            return null;
        }
        return AppDirectory.getManager().getEffectFilePath(hash);
    }

    /**
     * The filter the camera opens with for this effect: its downloaded file, or null.
     */
    public static String getFilterName(String hash) {
        return getFilePath(hash);
    }
}
