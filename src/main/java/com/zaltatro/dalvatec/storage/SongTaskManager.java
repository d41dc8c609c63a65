/*
 * Tracks song downloads through the "song" table of a content provider and owns one preview
 * player. Calls that change download state are posted to a background HandlerThread handler, which
 * also runs the content observer. So currSongInfo and the sparse array are read and written only
 * on that thread, while listener callbacks are posted to the main thread. startSongTask writes a
 * row with status 100 and starts the download service. Each provider change then runs onChange,
 * which reads that row and reports either progress or, once the status leaves 100, the final
 * status to the current song's listener. Query and delete methods run on the caller's thread.
 */
package com.zaltatro.dalvatec.storage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import com.dalvatec.app_framework.BaseApplication;
import com.dalvatec.app_framework.content.UriArgs;
import com.zaltatro.dalvatec.download.DownloadService;
import com.zaltatro.dalvatec.provider.DataBaseProvider;
import com.zaltatro.dalvatec.song.DownloadListener;
import com.zaltatro.dalvatec.song.SongPlayer;
import com.zaltatro.dalvatec.song.entity.SongDownloadInfo;
import com.zaltatro.dalvatec.song.entity.SongInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 下载列表管理
 */
public enum SongTaskManager {
    INSTANCE;

    public static final int DEFAULT_KRC = 0x00dac199;

    /**
     * 后台任务队列及主线程回调
     */
    private Handler mBHandler, mFHandler = new Handler(Looper.getMainLooper());
    /**
     * Only stored and returned; nothing in this class acts on its value.
     */
    private int requestTag;
    /**
     * 数据操作ContentResolver
     */
    private ContentResolver resolver;
    /**
     * 歌曲下载进度
     */
    private ContentObserver observer;
    /**
     * The song targeted by the latest startSongTask. It is cleared by cancelLastSong, or when its
     * row leaves status 100, or when another song replaces it.
     */
    private SongInfo currSongInfo;

    /**
     * Runs on the background thread. It clears isLoading there, and the listener hears onFailed on
     * the main thread.
     */
    private void resetLoadingState(SongInfo songInfo) {
        songInfo.isLoading = false;
        final DownloadListener listener = songInfo.getDownloadInfo().getDownloadListener();
        if (listener != null) {
            mFHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed();
                }
            });
        }
    }

    /*======================= 外部请求来的标识 =======================*/
    public static final int REQUEST_FROM_RECORD = 0x000000;//视频录制启动
    public static final int REQUEST_FROM_PREVIEW = 0x000001;//视频预览启动
    public static final int REQUEST_FROM_USER_PERFECT = 0x000002;//个人信息完善
    public static final int REQUEST_FROM_USER_EFFECT = 0x000003;//个人特效选择
    private SongPlayer mPlayer;
    /**
     * The song mPlayer plays.
     */
    private SongInfo playingSong;
    /**
     * Songs whose download was started, keyed by audio_id. onChange syncs each one's status and
     * drops it once its row leaves status 100.
     */
    private SparseArray<SongInfo> songInfoSparseArray = new SparseArray<>();

    public static SongTaskManager getInstance() {
        return INSTANCE;
    }

    SongTaskManager() {
        registerSongObserver();
    }

    /**
     * Fetched lazily from the application context and then reused.
     */
    private ContentResolver getResolver() {
        if (resolver == null) {
            resolver = BaseApplication.getAppContext().getContentResolver();
        }
        return resolver;
    }

    /**
     * Only in-memory state changes; the table row and any running download are left as they are.
     */
    public void cancelLastSong() {
        mBHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currSongInfo != null)
                    resetLoadingState(currSongInfo);
                currSongInfo = null;
            }
        });
    }

    public void clearSongCache() {
        mBHandler.post(new Runnable() {
            @Override
            public void run() {
                songInfoSparseArray.clear();
            }
        });
    }

    /**
     * Runs on the caller's thread. A file is removed only when its row was deleted; if it can't be
     * deleted now, it is marked for deletion when the VM exits.
     */
    public void deleteSongList(ArrayList<SongInfo> songIds) {
        Uri songUri = DataBaseProvider.getTableUri("song");
        ContentResolver resolver = getResolver();
        for (SongInfo songInfo : songIds) {
            int res = resolver.delete(songUri, "_audio_id=?", new String[]{String.valueOf(songInfo.audio_id)});
            if (res > 0) {
                File file = new File(songInfo.loadSongPath());
                if (!file.delete()) {
                    file.deleteOnExit();
                }
            }
        }
    }

    public int getRequestTag() {
        return requestTag;
    }

    //是否正在播放
    public boolean isPlaying() {
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    /**
     * Makes songInfo's downloaded file the one togglePlayback() starts and stops, in place of the
     * one before, unless it is that same song. Its isPlaying follows the player before the
     * listener hears of it.
     */
    public void play(final SongInfo songInfo, final SongPlayer.PlayStateListener listener) {
        // With the same audio_id and a live player, the current player is kept and the new
        // listener is ignored.
        if (mPlayer != null && playingSong != null && playingSong.audio_id == songInfo.audio_id) {
            return;
        }
        // The old player is released before the new one starts, so only one player exists at a
        // time.
        release();
        playingSong = songInfo;
        mPlayer = new SongPlayer(songInfo, mFHandler, new SongPlayer.PlayStateListener() {
            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                songInfo.isPlaying = isPlaying;
                if (listener != null) {
                    listener.onPlayStateChanged(isPlaying);
                }
            }
        });
    }

    /**
     * offset is a page index: rows are skipped in units of count. Example: offset 2 and count 10
     * give LIMIT 20,10, newest time_stamp first. Only rows with status 200 whose file exists are
     * returned, so a page can hold fewer than count songs.
     */
    public List<SongInfo> queryLocalSongList(int offset, int count) {
        ArrayList<SongInfo> songList = new ArrayList<>();
        Uri uri = DataBaseProvider.getTableUri("song");
        Cursor cursor = getResolver().query(uri, null, "status=?", new String[]{
                        String.valueOf(200)},
                String.format(Locale.US, "%s DESC LIMIT %d,%d", "time_stamp", offset * count, count));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SongInfo songInfo = new SongInfo();
                // Only hash_128 is read before the file check; rows whose file is missing are
                // skipped without reading the other columns.
                songInfo.hash_128 = cursor.getString(cursor.getColumnIndex("_hash_128"));
                File file = songInfo.loadSongFile();
                if (file.exists()) {
                    songInfo.audio_id = cursor.getInt(cursor.getColumnIndex("_audio_id"));
                    songInfo.audio_name = cursor.getString(cursor.getColumnIndex("_audio_name"));
                    songInfo.author_name = cursor.getString(cursor.getColumnIndex("_author_name"));
                    songInfo.end_time = cursor.getInt(cursor.getColumnIndex("_end_time"));
                    songInfo.filename = cursor.getString(cursor.getColumnIndex("_file_name"));
                    songInfo.sizable_cover = cursor.getString(cursor.getColumnIndex("_cover_url"));
                    songInfo.start_time = cursor.getInt(cursor.getColumnIndex("_start_time"));
                    songInfo.time_length = cursor.getInt(cursor.getColumnIndex("_time_length"));
                    songList.add(songInfo);
                }
            }
            cursor.close();
        }
        return songList;
    }

    /**
     * Looks up the row by its row id, not by audio_id. It returns {status, audio_id, progress} in
     * projection order, or null when no row or no cursor comes back.
     */
    public int[] querySimpleInfoById(int task_id) {
        int[] ret = null;
        Uri songUri = DataBaseProvider.getTableUri("song");
        Cursor cursor = BaseApplication.getAppContext().getContentResolver()
                .query(ContentUris.withAppendedId(songUri, task_id),
                        new String[]{
                                "status",
                                "_audio_id",
                                "progress"},
                        null,
                        null,
                        null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                ret = new int[]{cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)};
            }
            cursor.close();
        }
        return ret;
    }

    //根据音频ID查询歌曲信息
    public SongInfo querySongInfo(int audio_id) {
        // Returns null only when no row matches. If the row exists but its file is missing, the
        // result has only hash_128 set.
        SongInfo songInfo = null;
        Uri songUri = DataBaseProvider.getTableUri("song");
        Cursor cursor = getResolver().query(songUri, null, "_audio_id=?", new String[]{String.valueOf(audio_id)}, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                songInfo = new SongInfo();
                songInfo.hash_128 = cursor.getString(cursor.getColumnIndex("_hash_128"));
                File file = songInfo.loadSongFile();
                if (file.exists()) {
                    songInfo.audio_id = cursor.getInt(cursor.getColumnIndex("_audio_id"));
                    songInfo.audio_name = cursor.getString(cursor.getColumnIndex("_audio_name"));
                    songInfo.author_name = cursor.getString(cursor.getColumnIndex("_author_name"));
                    songInfo.end_time = cursor.getInt(cursor.getColumnIndex("_end_time"));
                    songInfo.filename = cursor.getString(cursor.getColumnIndex("_file_name"));
                    songInfo.sizable_cover = cursor.getString(cursor.getColumnIndex("_cover_url"));
                    songInfo.start_time = cursor.getInt(cursor.getColumnIndex("_start_time"));
                    songInfo.time_length = cursor.getInt(cursor.getColumnIndex("_time_length"));
                }
            }
            cursor.close();
        }
        return songInfo;
    }

    //根据音频ID查询歌词内容
    public String querySongTaskKrcContent(int audio_id) {
        // Returns the _krc_content column for the first matching row, or null when there is no
        // row, no cursor or any exception.
        Uri songUri = DataBaseProvider.getTableUri("song");
        try {
            Cursor cursor = getResolver().query(songUri, new String[]{"_krc_content"}, "_audio_id=?", new String[]{String.valueOf(audio_id)}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    //根据音频ID查询下载状态
    public int querySongTaskStatus(int audio_id) {
        // Status 200 whose m4a file is missing from the download folder maps to -3. No row or a
        // null cursor gives 0. Example: status 200 with hash "ab" checks download/ab.m4a.
        Uri songUri = DataBaseProvider.getTableUri("song");
        Cursor cursor = getResolver().query(songUri, new String[]{"status", "_hash_128"}, "_audio_id=?", new String[]{String.valueOf(audio_id)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    int status = cursor.getInt(0);
                    if (status == 200) {
                        String hash = cursor.getString(1);
                        File musicFile = AppDirectory.getManager().getDownloadFile(hash + ".m4a");
                        return musicFile.exists() ? status : -3;
                    }
                    return status;
                }
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 订阅数据实时更新
     */
    public void registerSongObserver() {
        // The guard keeps a second call from starting another thread or registering a second
        // observer.
        if (observer == null) {
            final HandlerThread thread = new HandlerThread("Thread-hid-" + hashCode());
            thread.start();
            mBHandler = new Handler(thread.getLooper());
            observer = new ContentObserver(mBHandler) {
                @Override
                public boolean deliverSelfNotifications() {
                    return true;
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    UriArgs args = new UriArgs(uri);
                    // args.id is the row id from the changed URI, so the lookup goes through
                    // querySimpleInfoById rather than by audio_id.
                    int[] simpleInfo = querySimpleInfoById(args.id);
                    if (simpleInfo != null) {
                        final int status = simpleInfo[0];
                        int audioId = simpleInfo[1];
                        final int progress = simpleInfo[2];
                        // Any status other than 100, the value startSongTask writes, is treated as
                        // the end of that download.
                        if (status != 100) {
                            SongInfo songInfo = songInfoSparseArray.get(audioId);
                            if (songInfo != null) {
                                songInfo.getDownloadInfo().syncDownloadStatus();
                                songInfoSparseArray.remove(audioId);
                            }
                        }
                        if (currSongInfo != null && currSongInfo.audio_id == audioId) {
                            if (status != 100) {
                                currSongInfo.isLoading = false;
                                final DownloadListener listener = currSongInfo.getDownloadInfo().getDownloadListener();
                                if (listener != null) {
                                    mFHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A throwing listener is caught here so it can't break
                                            // the main thread's message loop.
                                            try {
                                                listener.onStatusChanged(status);
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                // Cleared after the final status, so later changes to this row are
                                // no longer reported.
                                currSongInfo = null;
                            } else {
                                final DownloadListener listener = currSongInfo.getDownloadInfo().getDownloadListener();
                                if (listener != null) {
                                    mFHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onProgress(progress);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            };
            ContentResolver resolver = getResolver();
            Uri uri = DataBaseProvider.getTableUri("song");
            // notifyForDescendants is true, so changes to single-row URIs under the table also
            // reach onChange.
            resolver.registerContentObserver(uri, true, observer);
        }
    }

    /**
     * playingSong is cleared together with the player. With no player this does nothing.
     */
    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            playingSong = null;
        }
    }

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }


    /**
     * A different pending song gets onFailed first. currSongInfo is set before the early return,
     * so a download already running still reports to this song. The return comes when the download
     * is running, or finished with its file present.
     */
    public void startSongTask(final SongInfo songInfo) {
        mBHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currSongInfo != null && currSongInfo != songInfo) {
                    resetLoadingState(currSongInfo);
                }
                currSongInfo = songInfo;
                final SongDownloadInfo downloadInfo = songInfo.getDownloadInfo();
                downloadInfo.syncDownloadStatus();
                if (downloadInfo.isDownloading() || (downloadInfo.isFinish() && songInfo.loadSongFile().exists())) {
                    return;
                }
                // Cached so onChange can sync this song's status when its row leaves 100.
                songInfoSparseArray.put(songInfo.audio_id, songInfo);
                DownloadService.startTable("song");
                Uri uri = DataBaseProvider.getTableUri("song");
                ContentValues values = new ContentValues();
                values.put("status", 100);
                values.put("time_stamp", System.currentTimeMillis());
                // Status 0, which querySongTaskStatus also returns when no row matches, inserts a
                // full row. Any other status updates only status and time_stamp on the existing
                // row.
                if (downloadInfo.getDownloadStatus() == 0) {
                    values.put("_cover_url", songInfo.sizable_cover);
                    values.put("_file_name", songInfo.filename);
                    values.put("_time_length", songInfo.time_length);
                    values.put("_start_time", songInfo.start_time);
                    values.put("_author_name", songInfo.author_name);
                    values.put("_hash_128", songInfo.hash_128);
                    values.put("_audio_name", songInfo.audio_name);
                    values.put("_end_time", songInfo.end_time);
                    values.put("_audio_id", songInfo.audio_id);
                    getResolver().insert(uri, values);
                } else {
                    getResolver().update(uri, values, "_audio_id=?", new String[]{String.valueOf(songInfo.audio_id)});
                }
            }
        });
    }

    /**
     * Does nothing until play() has created a player.
     */
    public void togglePlayback() {
        if (mPlayer != null) {
            mPlayer.togglePlayback();
        }
    }

    /**
     * Refreshes time_stamp, which orders queryLocalSongList, but only for a song with a non-zero
     * status. No row is ever created here.
     */
    public void updateSongTime(final SongInfo songInfo) {
        mBHandler.post(new Runnable() {
            @Override
            public void run() {
                final SongDownloadInfo downloadInfo = songInfo.getDownloadInfo();
                downloadInfo.syncDownloadStatus();
                Uri uri = DataBaseProvider.getTableUri("song");
                ContentValues values = new ContentValues();
                values.put("time_stamp", System.currentTimeMillis());
                if (downloadInfo.getDownloadStatus() != 0) {
                    getResolver().update(uri, values,
                            "_audio_id=?", new String[]{String.valueOf(songInfo.audio_id)});
                }
            }
        });
    }
}
