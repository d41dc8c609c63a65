/*
 * Downloads one song's lyrics and audio for a table row, and reports progress and status back to
 * that row through DownloadTask. loadFromCursor must run before start, since run uses the hash,
 * keyword, duration and request parameters it fills. run first searches for lyrics and stores the
 * first candidate's krc content, then asks a second endpoint for the audio URL and streams the
 * file into the download directory. A lyric error is only printed, while an audio error marks the
 * row failed unless the task was cancelled.
 */
package com.zaltatro.dalvatec.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.RequestMap;
import com.zaltatro.dalvatec.storage.AppDirectory;
import com.zaltatro.dalvatec.utils.DigestUtils;
import com.dalvatec.utils.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LyricDownloadTask extends DownloadTask {

    private String hash;
    private String keyword;
    private long durationMs;
    private String krcContent;
    private String audioId;
    /**
     * Row values under request keys, sent as the used-record report after a finished download.
     */
    private RequestMap requestParams;

    public LyricDownloadTask(ContentResolver resolver, Uri uri, long taskId, String tableName) {
        super(resolver, uri, taskId, tableName);
    }

    @Override
    protected void onProgress(int value) {

    }

    @Override
    protected void loadFromCursor(Cursor cursor) {
        this.hash = cursor.getString(cursor.getColumnIndex("_hash_128"));
        // keyword is the row's file name and becomes the lyric search term.
        this.keyword = cursor.getString(cursor.getColumnIndex("_file_name"));
        this.krcContent = cursor.getString(cursor.getColumnIndex("_krc_content"));
        this.audioId = cursor.getString(cursor.getColumnIndex("_audio_id"));
        this.durationMs = cursor.getLong(cursor.getColumnIndex("_time_length"));
        requestParams = new RequestMap();
        // The time length goes in here as text, while durationMs above holds it as a long.
        requestParams.put("timelength", cursor.getString(cursor.getColumnIndex("_time_length")));
        requestParams.put("sizable_cover", cursor.getString(cursor.getColumnIndex("_cover_url")));
        requestParams.put("start_time", cursor.getString(cursor.getColumnIndex("_start_time")));
        requestParams.put("author_name", cursor.getString(cursor.getColumnIndex("_author_name")));
        requestParams.put("filename", cursor.getString(cursor.getColumnIndex("_file_name")));
        requestParams.put("hash_128", cursor.getString(cursor.getColumnIndex("_hash_128")));
        requestParams.put("audio_name", cursor.getString(cursor.getColumnIndex("_audio_name")));
        requestParams.put("audio_id", cursor.getString(cursor.getColumnIndex("_audio_id")));
        requestParams.put("end_time", cursor.getString(cursor.getColumnIndex("_end_time")));
    }

    @Override
    public void run() {
        // The app client serves the search, lyric and URL requests, while downloadAudio builds its
        // own client.
        OkHttpClient client = DalvaTecHttpManager.getManager().getAppClient();
        try {
            Uri uri = Uri.parse(APIService.lyrice_search).buildUpon()
                    .appendQueryParameter("ver", "1")
                    .appendQueryParameter("man", "no")
                    .appendQueryParameter("client", "mobi")
                    .appendQueryParameter("keyword", keyword)
                    .appendQueryParameter("duration", String.valueOf(durationMs))
                    .appendQueryParameter("hash", hash)
                    .build();
            Response searchResp = client.newCall(new Request.Builder().get().url(uri.toString()).build()).execute();
            if (searchResp.isSuccessful()) {
                JSONArray array = new JSONObject(searchResp.body().string()).getJSONArray("candidates");
                // Only the first candidate is used, and an empty list skips the lyric download.
                if (array.length() > 0) {
                    JSONObject object = array.getJSONObject(0);
                    String accesskey = object.getString("accesskey");
                    int id = object.getInt("id");

                    // This write can be dropped, because updateProgress writes only after more
                    // than 100 ms have passed since start or the last write.
                    updateProgress(10);

                    // A candidate whose id equals 14336409 is not downloaded.
                    if (id != 14336409) {
                        uri = Uri.parse(APIService.lyrice_download).buildUpon()
                                .appendQueryParameter("ver", "1")
                                .appendQueryParameter("client", "mobi")
                                .appendQueryParameter("id", String.valueOf(id))
                                .appendQueryParameter("accesskey", accesskey)
                                .appendQueryParameter("charset", "utf8")
                                .appendQueryParameter("fmt", "krc")
                                .build();
                        Response downlodResp = client.newCall(new Request.Builder().get().url(uri.toString()).build()).execute();
                        if (downlodResp.isSuccessful()) {
                            this.krcContent = new JSONObject(downlodResp.body().string()).getString("content");

                            ContentValues values = new ContentValues();
                            values.put("_krc_content", krcContent);

                            // Written with the skip flag, so the service's observer does not
                            // rescan for this update.
                            updateRecord(values, true);
                        }
                        downlodResp.close();
                    }
                }
            }
            searchResp.close();
        } catch (Exception e) {
            // Any lyric error, network or JSON, is only printed, and the audio step still runs.
            e.printStackTrace();
        }

        // Reached whether or not lyrics were found.
        updateProgress(20);
        try {
            // The key parameter is DigestUtils.md5Concat of the hash and a fixed string.
            Uri uri = Uri.parse(APIService.kugou_music_tracker).buildUpon()
                    .appendQueryParameter("cmd", "3")
                    .appendQueryParameter("hash", hash)
                    .appendQueryParameter("key", DigestUtils.md5Concat(hash, "KEY_SALT_PLACEHOLDER"))
                    .appendQueryParameter("with_res_tag", "1")
                    .appendQueryParameter("pid", "12")
                    .build();
            Response response = client.newCall(new Request.Builder().get().url(uri.toString()).build()).execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                // The body is wrapped in tag comments, which are stripped before JSON parsing.
                json = json.replaceFirst("<!--KG_TAG_RES_START-->", "")
                        .replaceFirst("<!--KG_TAG_RES_END-->", "");
                JSONObject object = new JSONObject(json);
                String url = object.getString("url");

                updateProgress(30);

                downloadAudio(url);
                // Once downloadAudio returns, fail() is skipped, while an exception it throws goes
                // to the catch below and then to fail().
                return;
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A cancelled task writes nothing here, and an uncancelled one writes status -1 or -2
        // through fail() and shows a toast.
        if (!cancelled) {
            fail();
            ToastHelper.showResource(R.string.V134_song_download_fail);
        }
    }

    private void downloadAudio(String url) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(new Request.Builder().get().url(url).build()).execute();

        byte[] buffer = new byte[8192];
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    in = body.byteStream();
                    // contentLength is -1 when the length is unknown, which turns off progress in
                    // the loop below.
                    long total = body.contentLength();
                    long current = 0;

                    // The file is named after the hash, and FileOutputStream truncates any earlier
                    // file of that name.
                    File cacheFile = AppDirectory.getManager().getDownloadFile(hash + ".m4a");
                    fos = new FileOutputStream(cacheFile);
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        current += len;
                        fos.write(buffer, 0, len);
                        // When the length is known, the audio download fills the progress range
                        // from 30 to 100.
                        if (total > 0) {
                            // For example, 4 MB read of 8 MB gives 0.5 × 70 + 30 = 65.
                            updateProgress((int) (current * 70.0F / total + 30.0F));
                        }
                        // Checked after each write, so a cancel returns with a partial file and
                        // without complete().
                        if (cancelled) {
                            return;
                        }
                    }
                    fos.flush();
                    // complete() writes status 200 without the skip flag, so the observer rescans
                    // and drops this task.
                    complete();

                    // Errors from the used-record report are swallowed; one reaching run() would
                    // call fail() and overwrite the finished row.
                    try {
                        requestParams.buildToken_datelineParams();
                        DalvaTecHttpManager.getManager().getAppRetrofit().create(APIService.Song.class)
                                .loadSearchUsedRecord(requestParams).execute();
                    } catch (Exception e) {
                    }

                    ToastHelper.showResource(R.string.V100_musics_music_download_success);
                }
            } else {
                // Caught in run(), which then calls fail() unless the task was cancelled.
                throw new IOException("Unexpected HTTP status " + response.code());
            }
        } finally {
            // Runs on every exit, including cancellation, and close errors are ignored.
            ResponseBody body = response.body();
            if (body != null) {
                body.close();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
