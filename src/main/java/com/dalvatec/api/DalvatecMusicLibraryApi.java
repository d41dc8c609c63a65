/*
 * Defines a music-library service: paging, searching and recommending songs, choosing, using and
 * downloading one, fetching its accompaniment path and teaching videos, plus cache clearing and
 * pause, stop and release calls. List results come back through DataCallback. Extending
 * LifecycleObserver lets an implementation be registered with a Lifecycle.
 */
package com.dalvatec.api;

import android.app.Activity;

import com.dalvatec.record.music_library.callback.SongCallbackListener;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.dalvatec.record.music_library.entity.TeachVideoRet;

public interface DalvatecMusicLibraryApi extends android.arch.lifecycle.LifecycleObserver {

    void loadSongPage(int page, int pageSize, DataCallback<SongInfoForRecord> dataCallback);

    void selectSong(Activity activity, ProgressCallback<SongInfoForRecord> callback);

    void useSong(SongInfoForRecord songInfo);

    void loadAccompaniment(SongInfoForRecord songInfo, DataCallback<String> dataCallback);

    void downloadSong(SongInfoForRecord songInfo, SongCallbackListener listener);

    void searchSongs(String songName, int musicTypeId, int page, DataCallback<SongInfoForRecord> dataCallback);

    void loadTeachVideo2(String songId, DataCallback<TeachVideoRet.VideoInfo> dataCallback);

    void clearCache();

    void loadRecommendSongs(int page, int pageSize, DataCallback<SongInfoForRecord> dataCallback);

    void pause();

    void stop();

    void release();

    String getSongPath(String songId);
}
