/*
 * Loads the listed native libraries and runs the native initialisation, caching success in a
 * static flag so later calls return at once. Both methods are synchronized on the class, so only
 * one attempt runs at a time, and a failed attempt leaves the flag false so a later call tries
 * again.
 */
package com.zaltatro.common.player.coolshotplayer;

public class LibraryManager {
    /**
     * Loaded in array order; an error on any library stops the loop and leaves the ones after it
     * unloaded.
     */
    static final String[] LIBRARY_ARRAYS = {
            "fdk-aac","x264","rtmp","ffmpeg","liveplayer"
    };

    private static boolean mLibraryLoadSuccess = false;


    public static final synchronized boolean loadLibrary() {
        if (mLibraryLoadSuccess) {
            return mLibraryLoadSuccess;
        }

        try {
            for(String element : LIBRARY_ARRAYS){
                System.loadLibrary(element);
            }
            PlayController.native_init();
            mLibraryLoadSuccess = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            mLibraryLoadSuccess = false;
        } catch (Exception e) {
            e.printStackTrace();
            mLibraryLoadSuccess = false;
        }
        return mLibraryLoadSuccess;
    }

    /**
     * Runs the native initialisation only, without loading the libraries.
     *
     * @return whether the native side is initialised
     */
    public static final synchronized boolean nativeInit() {
        if (mLibraryLoadSuccess) {
            return mLibraryLoadSuccess;
        }
        try {
            PlayController.native_init();
            mLibraryLoadSuccess = true;
        } catch (Exception e) {

        }
        return mLibraryLoadSuccess;
    }
}
