package com.dalvatec.api;

import android.content.Context;

/**
 * Single access point through which the host supplies its settings and service implementations.
 */
public interface ApiProvider {
    boolean isDebug();

    boolean isLoggedIn();

    void logout();

    int getPreviewHeight();

    int getPreviewWidth();

    int getRecordHeight();

    int getRecordWidth();

    StatusApi getStatusApi();

    DalvatecMusicLibraryApi getMusicLibraryApi();

    VideoApi getVideoApi();

    ModuleInfoApi getModuleInfoApi();

    FaceApi getFaceApi();

    GifApi getGifApi();

    DialogApi getDialogApi();

    Context getContext();
}
