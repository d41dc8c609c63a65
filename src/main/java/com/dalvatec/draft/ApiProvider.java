/*
 * Static facade that forwards every call to one HostApi set by init: host video settings such as
 * width, height, frame rate and bit rate, the Context, sub-APIs for dialogs, GIFs, faces, account,
 * publishing, music and statistics, plus login, refresh and offline state. init must run first,
 * since every getter dereferences the field and throws NullPointerException while it is null.
 */
package com.dalvatec.draft;

import android.content.Context;

import com.dalvatec.api.DalvatecMusicLibraryApi;
import com.dalvatec.api.DialogApi;
import com.dalvatec.api.FaceApi;
import com.dalvatec.api.GifApi;
import com.dalvatec.api.HostApi;
import com.dalvatec.api.ModuleInfoApi;
import com.dalvatec.api.StatusApi;
import com.dalvatec.api.VideoApi;

public class ApiProvider {

    private static HostApi api;
    /**
     * Public and writable; within this class only init assigns it, storing the caller's value as
     * given.
     */
    public static boolean apiReady = false;

    public static int getVideoWidth() {
        return api.getVideoWidth();
    }

    /**
     * Each call replaces both the delegate and the flag.
     */
    public static void init(HostApi api, boolean apiReady) {
        ApiProvider.api = api;
        ApiProvider.apiReady = apiReady;
    }

    public static int getVideoHeight() {
        return api.getVideoHeight();
    }

    public static int getFrameRate() {
        return api.getFrameRate();
    }

    public static int getBitRate() {
        return api.getBitRate();
    }

    public static Context getContext() {
        return api.getContext();
    }

    public static DialogApi getDialogApi() {
        return api.getDialogApi();
    }

    public static GifApi getGifApi() {
        return api.getGifApi();
    }

    public static FaceApi getFaceApi() {
        return api.getFaceApi();
    }

    public static ModuleInfoApi getAccountApi() {
        return api.getAccountApi();
    }

    public static VideoApi getPublishApi() {
        return api.getPublishApi();
    }

    public static DalvatecMusicLibraryApi getMusicLibraryApi() {
        return api.getMusicLibraryApi();
    }

    public static StatusApi getStatisticsApi() {
        return api.getStatisticsApi();
    }

    public static boolean isLoggedIn() {
        return api.isLoggedIn();
    }

    public static void refresh() {
        api.refresh();
    }

    public static boolean isOffline() {
        return api.isOffline();
    }
}
