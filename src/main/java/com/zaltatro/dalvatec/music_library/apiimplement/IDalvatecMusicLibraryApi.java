/*
 * Implements the music library API used for recording. Song lists, search, random picks,
 * accompaniment and teaching videos come from the network, and downloads are tracked in a local
 * "song" content-provider table. downloadSong parks listeners under a hash of the audio id and
 * writes the row on a background handler thread. A ContentObserver on that table reads each
 * changed row's status and progress, reports progress on the worker thread, and posts success or
 * failure to the main thread. release() must run first to create that machinery, and stop() tears
 * it down. A song counts as finished only when its row has status 200 and "<hash_128>.m4a" exists
 * in the download directory.
 */
package com.zaltatro.dalvatec.music_library.apiimplement;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONReader;
import com.dalvatec.api.DalvatecMusicLibraryApi;
import com.dalvatec.api.DataCallback;
import com.dalvatec.api.ProgressCallback;
import com.dalvatec.app_framework.BaseApplication;
import com.dalvatec.app_framework.content.DatabaseProvider;
import com.dalvatec.app_framework.content.UriArgs;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.record.music_library.callback.SongCallbackListener;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.dalvatec.record.music_library.entity.SongListForRecord;
import com.dalvatec.record.music_library.entity.TeachVideoRet;
import com.zaltatro.dalvatec.dialog.LoadingDialog;
import com.zaltatro.dalvatec.download.DownloadService;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.music_library.AccompanimentDownloadThread;
import com.zaltatro.dalvatec.music_library.VideoDownloadThread;
import com.zaltatro.dalvatec.provider.DataBaseProvider;
import com.zaltatro.dalvatec.song.DownloadListener;
import com.zaltatro.dalvatec.song.entity.SongDownloadInfo;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.storage.AppDirectory;
import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.zaltatro.dalvatec.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

/**
 * Callers must call release() before downloadSong, or no row is written and no listener is ever
 * notified; stop() undoes release() and can be followed by another release().
 */
public class IDalvatecMusicLibraryApi implements DalvatecMusicLibraryApi {
    /**
     * Handler of the background HandlerThread created in release() and nulled in stop(); database
     * writes and observer callbacks run on it, and while it is null the posting helpers silently
     * do nothing.
     */
    private Handler workHandler;
    /**
     * Registered in release() on the song table with descendants, so each row change arrives with
     * the row URI; it is unregistered in stop() but the reference is kept.
     */
    private ContentObserver observer;
    /**
     * The key is the String hashCode of the decimal audio id. downloadSong hashes audio_id and the
     * observer hashes String.valueOf of the stored int, so both must give the same text (audio id
     * 123 gives "123".hashCode() on both sides).
     */
    private final SparseArray<List<SongCallbackListener>> callbacksByHash = new SparseArray<>();
    /**
     * One slot shared by accompaniment and video downloads, so starting either kind interrupts
     * whichever thread was running before.
     */
    private Thread downloadThread;
    /**
     * Parsed from the "defaultSong" asset on first successful load and reused afterwards;
     * selectSong falls back to it whenever no usable random song arrives.
     */
    private SongInfo defaultSong;
    /**
     * Resolved lazily from the application context and then reused by every query, insert, update
     * and delete here.
     */
    private ContentResolver resolver;
    /**
     * Main-looper handler that success and failure callbacks are posted to; it is null before
     * release() and after stop(), and the observer skips posting in that case.
     */
    private Handler mainHandler;


    /**
     * Loaded once from assets and cached. If the audio copy or the lyrics read throws after the
     * JSON parsed, nothing is cached and null is returned. If the JSON itself fails, null is
     * returned.
     */
    private SongInfo getDefaultSong(Activity context) {
        if (this.defaultSong == null) {
            try {
                JSONReader reader = new JSONReader(new InputStreamReader(context.getAssets().open("defaultSong")));
                try {
                    this.defaultSong = reader.readObject(SongInfo.class);
                } finally {
                    reader.close();
                }
                // Uses the same "<hash>.m4a" naming as isDownloaded, so the bundled default song
                // passes the same downloaded check as a fetched one.
                File songFile = AppDirectory.getManager().getDownloadFile(this.defaultSong.hash_128 + ".m4a");
                if (!songFile.exists()) {
                    // The bundled audio is copied only when the file is missing, so later loads
                    // reuse the earlier copy.
                    FileUtils.writeStream(songFile, context.getResources().getAssets().open("default.m4a"), false);
                }
                String krcContent = FileUtils.readText(context.getResources().getAssets().open("defaultkrc"));
                defaultSong.getDownloadInfo().setKrcContent(krcContent);
            } catch (IOException e) {
                e.printStackTrace();
                // Resetting the field makes the next call parse the assets again instead of
                // keeping a half-built song.
                this.defaultSong = null;
            }
        }
        return this.defaultSong;
    }

    /**
     * Moves the song to the front of loadRecommendSongs, which orders finished rows by time_stamp
     * descending; the update is posted to the worker thread and dropped if release() has not run.
     */
    private void updateTimeStamp(final SongInfoForRecord songInfo) {
        if (workHandler != null) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    Uri uri = DataBaseProvider.getTableUri("song");
                    ContentValues values = new ContentValues();
                    values.put("time_stamp", System.currentTimeMillis());
                    getResolver().update(uri, values, "_audio_id=?", new String[]{String.valueOf(songInfo.audio_id)});
                }
            });
        }
    }

  /**
   * Returns 0 when no row exists, the stored status otherwise, and -3 for a status-200 row whose
   * m4a file has been deleted; it runs synchronously on the caller's thread.
   */
  private   int queryStatus(String audioId) {
        Uri uri = DataBaseProvider.getTableUri("song");
        Cursor cursor = getResolver().query(uri, new String[]{"status", "_hash_128"}, "_audio_id=?", new String[]{String.valueOf(audioId)}, null);
        int status = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                status = cursor.getInt(0);
                // a finished row whose file is gone counts as failed
                if (status == 200 && !isDownloaded(cursor.getString(1))) {
                    status = -3;
                }
            }
            cursor.close();
        }
        return status;
    }

    private void insertOrUpdateSong(final SongInfoForRecord song) {
        if (workHandler != null) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The status is read again on the worker thread, so it reflects any row
                    // written since downloadSong checked it.
                    int status = queryStatus(song.audio_id);
                    //防止数据库下载中被刷新为下载初始状态
                    if (status != 100) {
                        // Called before the row is written, on every path that writes one.
                        DownloadService.startTable("song");
                        Uri uri = DataBaseProvider.getTableUri("song");

                        ContentValues values = new ContentValues();
                        //值为0的情况下是未存在该条数据，需要进行insert，其他情况进行update操作
                        if (status == 0) {
                            values.put("status", 100);
                            values.put("time_stamp", System.currentTimeMillis());
                            values.put("_cover_url", song.sizable_cover);
                            values.put("_file_name", song.filename);
                            values.put("_time_length", song.time_length);
                            values.put("_start_time", song.start_time);
                            values.put("_author_name", song.author_name);
                            values.put("_hash_128", song.hash_128);
                            values.put("_audio_name", song.audio_name);
                            values.put("_end_time", song.end_time);
                            values.put("_audio_id", song.audio_id);
                            values.put("_teach_video", song.teach_video);
                            getResolver().insert(uri, values);
                        } else {
                            values.put("status", 100);
                            values.put("time_stamp", System.currentTimeMillis());
                            getResolver().update(uri, values, "_audio_id=?", new String[]{String.valueOf(song.audio_id)});
                        }

                    }
                }
            });
        }
    }

    /**
     * Only checks that "<hash>.m4a" exists in the download directory; a null hash builds the name
     * "null.m4a".
     */
    private boolean isDownloaded(String hash) {
        File toFile = AppDirectory.getManager().getDownloadFile(hash + ".m4a");
        return toFile.exists();
    }

    private ContentResolver getResolver() {
        if (resolver == null)
            this.resolver = BaseApplication.getAppContext().getContentResolver();
        return this.resolver;
    }

    /**
     * Returns whatever getKrcContent finds for the id, which is the row's _krc_content column, or
     * null when there is no row or the query fails.
     */
    @Override
    public String getSongPath(String audioId) {
        String krcContent = getKrcContent(audioId);
        return krcContent;
    }

    @Override
    public void clearCache() {

    }

    /**
     * Creates the worker thread, the observer and the main handler; because of the null check a
     * second call does nothing until stop() clears workHandler.
     */
    @Override
    public void release() {
        Log.d("MusicLibraryApi","onPageCreate");
        if(workHandler==null) {
            HandlerThread handlerThread = new HandlerThread("Thread-SongDownLoad-" + hashCode());
            handlerThread.start();
            workHandler = new Handler(handlerThread.getLooper());
            observer = new ContentObserver(this.workHandler) {
                @Override
                public boolean deliverSelfNotifications() {
                    return true;
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    // The row id is taken from the notified URI, which is a child of the table URI
                    // because descendants were requested at registration.
                    UriArgs uriArgs = new UriArgs(uri);
                    int[] songStatus;
                    String hash;
                    final List<SongCallbackListener> list;
                    synchronized (callbacksByHash) {
                    // getSongRow returns {status, audio_id, progress}; the audio id is turned back
                    // into decimal text to rebuild the key downloadSong used, and a row with no
                    // waiting listeners is ignored.
                    if ((songStatus = getSongRow(uriArgs.id)) != null && (list = callbacksByHash.get(String.valueOf(songStatus[1]).hashCode())) != null) {
                        switch (songStatus[0]) {
                            // Progress is delivered directly on the worker thread, unlike success
                            // and failure, which go through mainHandler.
                            case 100:
                                for (SongCallbackListener listener : list) {
                                    listener.onDownloadProgress(songStatus[2]);
                                }
                                break;
                            case 200:
                                // finished but without a local file: falls through to the failure case
                                if ((hash = getHashById(songStatus[1])) != null) {
                                    if (mainHandler != null)
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                for (SongCallbackListener listener : list) {
                                                    listener.onDownloadSucceeded(AppDirectory.getManager().getDownloadFilePath(hash + ".m4a"));
                                                }
                                            }
                                        });
                                    break;
                                }
                            // Every status other than 100 that does not reach the success break
                            // ends up here, including negative ones and any unknown value, and
                            // every listener gets an empty failure message.
                            default:
                                if (mainHandler != null)
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (SongCallbackListener listener : list) {
                                                listener.onDownloadFailed("");
                                            }
                                        }
                                    });
                        }
                        // Status 100 keeps the listeners for later updates; any other status ends
                        // the wait and the listeners are dropped.
                        if (songStatus[0] != 100) {
                            // Removing the list is safe before the posted runnables run, because
                            // they hold their own reference to it. Any later downloadSong for this
                            // id starts a fresh list.
                            callbacksByHash.remove(String.valueOf(songStatus[1]).hashCode());
                        }
                    }
                    }
                }
            };
            // Assigned before the observer is registered, so it is already set when the first
            // change arrives.
            mainHandler = new Handler(Looper.getMainLooper());
            // This uses DatabaseProvider from the framework package, while the queries here build
            // their URIs with DataBaseProvider.
            getResolver().registerContentObserver(DatabaseProvider.getTableUri("song"), true, observer);
        }
    }

    @Override
    public void loadSongPage(int page, int pageSize, final DataCallback<SongInfoForRecord> callback) {
        DalvaTecHttpManager.getManager().getAppRetrofit(BaseApplication.getAppContext().getModelHandler()).create(APIService.Song.class).loadHotRecommend1(page, pageSize).enqueue(new OkHttpCallback<ResultJson<List<SongInfoForRecord>>>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<List<SongInfoForRecord>>> data) {
                // A successful response with a body passes the body's data on, which may itself be
                // null; any other case reports the HTTP layer's error text.
                if (data.isSuccessful()) {
                    ResultJson<List<SongInfoForRecord>> resultJson;
                    if ((resultJson = data.getBody()) != null) {
                        callback.onSuccess(resultJson.getData());
                        return;
                    }
                }
                callback.onError(data.getErrorText());
            }
        });
    }

    @Override
    public void selectSong(final Activity activity, final ProgressCallback<SongInfoForRecord> callback) {
        // The call is built here but only sent after the loading dialog is shown, so the dialog is
        // up for the whole request.
        Call<ResultJson<SongInfo>> call = ModelManager.getManager().getModel(activity, LoginModel.class).getLoginServer().getRandomSong();
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog cancels the last song task, so a download started below is
        // abandoned.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SongTaskManager.getInstance().cancelLastSong();
            }
        });
        loadingDialog.setMessage("系统正在为您挑选音乐");
        loadingDialog.show();
        call.enqueue(new OkHttpCallback<ResultJson<SongInfo>>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<SongInfo>> response) {
                SongInfo song = null;
                if (response.isSuccessful()) {
                    song = response.getBody().getData();
                }
                // A failed response, a missing song, audio id 0 or an empty hash all fall back to
                // the bundled default song; if that cannot be loaded either, callback is never
                // called.
                if (song == null || song.audio_id == 0 || TextUtils.isEmpty(song.hash_128)) {
                    loadingDialog.dismiss();
                    song = getDefaultSong(activity);
                    if (song != null) {
                        callback.onResult(song.getRecordSongInfo());
                    }
                    return;
                }
                final SongInfo finalSong = song;
                SongDownloadInfo songDownloadInfo = song.getDownloadInfo();
                // The download state is brought up to date first, so a song finished in an earlier
                // session is returned at once with no new task.
                songDownloadInfo.syncDownloadStatus();

                if (songDownloadInfo.isFinish()) {
                    loadingDialog.dismiss();
                    callback.onResult(song.getRecordSongInfo());
                } else {
                    songDownloadInfo.setDownloadListener(new DownloadListener() {
                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onStatusChanged(int status) {
                            // The dialog is dismissed on every status change, including
                            // intermediate ones, while a result is delivered only for 200 or a
                            // negative status.
                            loadingDialog.dismiss();
                            if (status == 200) {
                                callback.onResult(finalSong.getRecordSongInfo());
                                // Removing the listener after a final status stops further status
                                // events from delivering a second result.
                                finalSong.getDownloadInfo().setDownloadListener(null);
                            } else if (status < 0) {
                                SongInfo defaultSong = getDefaultSong(activity);
                                if (defaultSong != null) {
                                    callback.onResult(defaultSong.getRecordSongInfo());
                                }
                                finalSong.getDownloadInfo().setDownloadListener(null);
                            }
                        }

                        @Override
                        public void onFailed() {
                            loadingDialog.dismiss();
                        }
                    });
                    // The task is started only after the listener is set, so no status change can
                    // arrive before it.
                    SongTaskManager.getInstance().startSongTask(song);
                }
            }
        });
    }

    /**
     * Using a song consumes it: its row is deleted and, only if a row was actually removed, its
     * audio file as well.
     */
    @Override
    public void useSong(SongInfoForRecord songInfo) {
        Uri uri = DataBaseProvider.getTableUri("song");
        if (getResolver().delete(uri, "_audio_id=?", new String[]{String.valueOf(songInfo.audio_id)}) > 0) {
            File songFile = new File(songInfo.loadSongPath());
            // If the file cannot be deleted now, deleteOnExit schedules it for deletion when the
            // VM exits.
            if (!songFile.delete()) {
                songFile.deleteOnExit();
            }
        }
    }

    @Override
    public void loadAccompaniment(SongInfoForRecord songInfo, DataCallback<String> callback) {
        // Any running download, accompaniment or video, is interrupted before the new
        // accompaniment thread replaces it.
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
        AccompanimentDownloadThread thread = new AccompanimentDownloadThread(callback);
        // The accompaniment is looked up by the song's filename, not by its audio id or hash.
        thread.setKeyword(songInfo.filename);
        thread.start();
        downloadThread = thread;
    }

    @Override
    public void downloadSong(SongInfoForRecord songInfo, SongCallbackListener downLoadListener) {
        int status = queryStatus(songInfo.audio_id);
        // An already downloaded song completes synchronously on the caller's thread and is moved
        // up in the recommend ordering; no listener is stored in that case.
        if (status == 200) {
            updateTimeStamp(songInfo);
            String songPath = AppDirectory.getManager().getDownloadFilePath(songInfo.hash_128 + ".m4a");

            downLoadListener.onDownloadSucceeded(songPath);
        } else {
            // The map is locked because the observer reads and removes lists on the worker thread;
            // adding the same listener twice makes it receive every callback twice.
            synchronized (callbacksByHash) {
                List<SongCallbackListener> list = callbacksByHash.get(songInfo.audio_id.hashCode());
                if (list == null) {
                    list = new ArrayList<>();
                    callbacksByHash.put(songInfo.audio_id.hashCode(), list);
                }
                list.add(downLoadListener);
            }
            // Every listener that waits gets onDownloadStarted immediately, before the row is
            // written.
            downLoadListener.onDownloadStarted();
            //将数据写入到数据库
            insertOrUpdateSong(songInfo);
        }

    }

    @Override
    public void searchSongs(String keyword, int page, int pageSize, final DataCallback<SongInfoForRecord> callback) {
        DalvaTecHttpManager.getManager().getAppRetrofit(BaseApplication.getAppContext().getModelHandler()).create(APIService.Song.class).loadSongInfoBySearch1(keyword, page, pageSize).enqueue(new OkHttpCallback<ResultJson<SongListForRecord<SongInfoForRecord>>>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<SongListForRecord<SongInfoForRecord>>> dataOkHttpData) {
                ResultJson<SongListForRecord<SongInfoForRecord>> resultJson;
                if ((resultJson = dataOkHttpData.getBody()) != null && resultJson.getData() != null) {
                    List<SongInfoForRecord> songInfo = resultJson.getData().song;
                    callback.onSuccess(songInfo);
                } else {
                    callback.onError(dataOkHttpData.getErrorText());
                }
            }
        });
    }

    @Override
    public void loadTeachVideo2(String audioId, final DataCallback<TeachVideoRet.VideoInfo> callback) {
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }

        DalvaTecHttpManager.getManager().getAppRetrofit(BaseApplication.getAppContext().getModelHandler()).create(APIService.Song.class).loadTeachVideo(audioId).enqueue(new OkHttpCallback<ResultJson<TeachVideoRet>>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<TeachVideoRet>> data) {
                ResultJson<TeachVideoRet> resultJson;
                if ((resultJson = data.getBody()) != null && resultJson.getData() != null) {
                    List<TeachVideoRet.VideoInfo> videoList = resultJson.getData().video_list;
                    if (videoList.size() > 0) {
                        TeachVideoRet.VideoInfo videoInfo = videoList.get(0);
                        String hash = videoInfo.video_hash;
                        File toFile = AppDirectory.getManager().getCacheDataFile(hash);
                        if (!toFile.exists()) {
                            VideoDownloadThread thread = new VideoDownloadThread(callback);
                            thread.setVideoInfo(videoInfo);
                            thread.start();
                            downloadThread = thread;
                        } else {
                            videoInfo.video_path = toFile.getPath();
                            callback.onSuccess(videoList);
                        }
                        return;
                    }
                }
                callback.onError(data.getErrorText());
            }
        });
    }

    /**
     * Reads one row by its primary-key id (the id in the observer's URI) and returns {status,
     * audio_id, progress}, or null when no such row exists.
     */
    public int[] getSongRow(int id) {
        Uri uri = DataBaseProvider.getTableUri("song");
        Cursor cursor = BaseApplication.getAppContext().getContentResolver().query(ContentUris.withAppendedId(uri, id),
                new String[]{"status", "_audio_id", "progress"}, null, null, null);
        int[] scores = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                scores = new int[]{cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)};
            }
            cursor.close();
        }
        return scores;
    }

    /**
     * Returns the row's hash only when its m4a file exists, so a missing row and a missing file
     * both give null.
     */
    public String getHashById(int audioId) {
        Uri uri = DataBaseProvider.getTableUri("song");
        Cursor cursor = getResolver().query(uri, new String[]{"_hash_128"}, "_audio_id=?", new String[]{String.valueOf(audioId)}, null);
        String hash = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                String rowHash = cursor.getString(0);

                if (isDownloaded(rowHash)) {
                    hash = rowHash;
                }
            }
            cursor.close();
        }
        return hash;
    }

    /**
     * Any exception from the query is caught and logged, so the result is the column value or
     * null, never an exception.
     */
    public String getKrcContent(String audioId) {
        Uri uri = DataBaseProvider.getTableUri("song");
        Cursor cursor;
        try {
            cursor = getResolver().query(uri, new String[]{"_krc_content"}, "_audio_id=?", new String[]{String.valueOf(audioId)}, null);
            if (cursor != null) {
                String krcContent = null;
                if (cursor.moveToNext()) {
                    krcContent = cursor.getString(0);
                }
                cursor.close();
                return krcContent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void loadRecommendSongs(int page, int pageSize, DataCallback<SongInfoForRecord> callback) {
        List<SongInfoForRecord> songsList = new ArrayList<>();
        Uri uri = DataBaseProvider.getTableUri("song");
        // The sort string also carries the paging: page 2 with pageSize 10 gives "time_stamp DESC
        // LIMIT 20,10", the 21st to 30th newest finished rows.
        Cursor cursor = getResolver().query(uri, null, "status=?", new String[]{String.valueOf(200)}, String.format(Locale.US, "%s DESC LIMIT %d,%d", "time_stamp", page * pageSize, pageSize));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SongInfoForRecord song = new SongInfoForRecord();
                song.hash_128 = cursor.getString(cursor.getColumnIndex("_hash_128"));
                // Rows whose file is gone are skipped, so a page can hold fewer than pageSize
                // songs; the query and the callback both run on the caller's thread.
                if (isDownloaded(song.hash_128)) {
                    song.audio_id = cursor.getString(cursor.getColumnIndex("_audio_id"));
                    song.audio_name = cursor.getString(cursor.getColumnIndex("_audio_name"));
                    song.author_name = cursor.getString(cursor.getColumnIndex("_author_name"));
                    song.end_time = cursor.getInt(cursor.getColumnIndex("_end_time"));
                    song.filename = cursor.getString(cursor.getColumnIndex("_file_name"));
                    song.sizable_cover = cursor.getString(cursor.getColumnIndex("_cover_url"));
                    song.start_time = cursor.getInt(cursor.getColumnIndex("_start_time"));
                    song.time_length = cursor.getInt(cursor.getColumnIndex("_time_length"));
                    song.teach_video = cursor.getInt(cursor.getColumnIndex("_teach_video"));
                    songsList.add(song);
                }
            }
            cursor.close();
        }
        callback.onSuccess(songsList);
    }

    @Override
    public void pause() {

    }

    /**
     * Teardown order: stop change notifications, drop queued worker tasks and quit the worker
     * looper, forget waiting listeners without notifying them, interrupt any download, then drop
     * queued main-thread results.
     */
    @Override
    public void stop() {
        Log.d("MusicLibraryApi","onPageDestory");
        if (observer != null) {
            getResolver().unregisterContentObserver(observer);
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            // Once quit, this looper's handler can no longer be reused, so workHandler is nulled
            // and the next release() creates a fresh thread.
            workHandler.getLooper().quit();
            workHandler = null;
        }
        synchronized (callbacksByHash) {
            callbacksByHash.clear();
        }
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
        if (mainHandler != null) {
            // Success or failure runnables already posted by the observer are removed here, so
            // their listeners never hear the outcome.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }
}
