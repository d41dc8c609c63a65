/*
 * A background thread that resolves a teaching video's play address and downloads the video into
 * the cache directory under its video hash. setVideoInfo must be called before start. run asks the
 * HomePage API for the address using video_hash and video_id, reads data.url and streams the file.
 * It then writes the local path into the same VideoInfo and passes that object to onSuccess.
 * interrupt marks the thread cancelled, which stops the copy, deletes the partial file and
 * suppresses onError.
 */
package com.zaltatro.dalvatec.music_library;

import com.dalvatec.api.DataCallback;
import com.dalvatec.record.music_library.entity.TeachVideoRet;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.storage.AppDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownloadThread extends Thread {

    private final DataCallback<TeachVideoRet.VideoInfo> callback;
    private TeachVideoRet.VideoInfo videoInfo;
    private volatile boolean cancelled;

    public VideoDownloadThread(DataCallback<TeachVideoRet.VideoInfo> callback) {
        this.callback = callback;
    }

    /**
     * Copies in 8 KB chunks. video_path is set on the caller's VideoInfo, and onSuccess is called,
     * only at the end of the stream. A non-2xx response or a missing body throws IOException.
     */
    private void downloadVideo(String url) throws IOException {

        Request request = new Request.Builder().get().url(url).build();
        OkHttpClient client = DalvaTecHttpManager.getManager().getNormalHttpClient();

        Response response = client.newCall(request).execute();

        byte[] buffer = new byte[8192];
        int readByte;

        InputStream is = null;
        FileOutputStream os = null;
        File destFile = null;
        boolean completed = false;
        try {
            if (response.isSuccessful() && (response.body() != null)) {
                ResponseBody body = response.body();
                is = body.byteStream();
                long total = body.contentLength();

                // The cache file is named by video_hash alone, so VideoInfo objects with the same
                // hash write to the same file.
                destFile = AppDirectory.getManager().getCacheDataFile(videoInfo.video_hash);
                os = new FileOutputStream(destFile);

                while (true) {
                    readByte = is.read(buffer);
                    if (readByte == -1) {
                        os.flush();
                        completed = true;
                        videoInfo.video_path = destFile.getPath();
                        List<TeachVideoRet.VideoInfo> urls = new ArrayList<>();
                        urls.add(videoInfo);
                        callback.onSuccess(urls);
                        break;
                    }
                    os.write(buffer, 0, readByte);
                    // A cancel takes effect after the current chunk is written; completed stays
                    // false, so no callback is made.
                    if (cancelled) {
                        break;
                    }
                }
            } else {
                throw new IOException("Unexpected response code " + response.code());
            }
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            // A cut-off file would pass the cache check in loadTeachVideo2 as a finished video.
            if (!completed && destFile != null) {
                destFile.delete();
            }
        }
    }

    public void setVideoInfo(TeachVideoRet.VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    public void interrupt() {
        cancelled = true;
        super.interrupt();
    }

    @Override
    public void run() {

        APIService.HomePage homePageApi = DalvaTecHttpManager.getManager()
                .getAppRetrofit(DalvaTecApplication.getInstance().getGlobalModelHandler())
                .create(APIService.HomePage.class);

        OkHttpData data = OkHttpCallback.getHttpData(homePageApi.getVideoPlayAddress(
                videoInfo.video_hash, videoInfo.video_id));
        // The HTTP result from OkHttpCallback.getHttpData decides the path; when it is
        // unsuccessful, run goes straight to the error report below.
        if (data.isSuccessful()) {
            String info = (String) data.getBody();
            try {
                // Expects {"data":{"url":...}}. A missing key throws JSONException and ends in
                // onError.
                JSONObject jsonObject = new JSONObject(info);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String url = dataObject.getString("url");
                downloadVideo(url);
                // Returns after any normal exit from downloadVideo, whether it finished or was
                // cancelled, so onError follows only a failed request, bad JSON or an IOException.
                return;
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        }
        // onError is skipped once cancelled. data.getErrorText() is reported even when the request
        // succeeded and the failure came later, from JSON parsing or the download.
        if (!cancelled) {
            callback.onError(data.getErrorText());
        }
    }
}
