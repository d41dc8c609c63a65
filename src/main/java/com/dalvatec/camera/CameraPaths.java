/*
 * Holds process-wide paths for DCIM captures and GIFs in static fields; each setter creates the
 * directory and its parents before storing the path, and both getters return null until their
 * setter has run.
 */
package com.dalvatec.camera;

import java.io.File;

public class CameraPaths {

    private static String dcimDir;
    private static String gifDir;

    public static String getDcimDir() {
        return dcimDir;
    }

    public static void setDcimDir(String dcimDir) {
        File file = new File(dcimDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        CameraPaths.dcimDir = dcimDir;
    }

    public static String getGifDir() {
        return gifDir;
    }

    public static void setGifDir(String gifDir) {
        File file = new File(gifDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        CameraPaths.gifDir = gifDir;
    }
}
