package com.dalvatec.api;

import android.content.Context;

/**
 * Single access point through which the host supplies its settings and service implementations.
 */
public interface HostApi {
    boolean isOffline();

    boolean isLoggedIn();

    void refresh();

    int getVideoHeight();

    int getVideoWidth();

    int getFrameRate();

    int getBitRate();

    StatusApi getStatisticsApi();

    DalvatecMusicLibraryApi getMusicLibraryApi();

    VideoApi getPublishApi();

    ModuleInfoApi getAccountApi();

    FaceApi getFaceApi();

    GifApi getGifApi();

    DialogApi getDialogApi();

    Context getContext();
}
