/*
 * Downloads one effect file over HTTP on its own thread and reports its local path. Callers
 * construct it with a callback, call setSource with the URL and hash, and then start it. run
 * passes both values to downloadFile, which streams the body into the file AppDirectory assigns to
 * that hash. On success onSuccess gets a one-element list with the absolute path; an IOException
 * leads to onError with an empty string unless interrupt has set the cancel flag. Both callbacks
 * run on this thread, not on the UI thread.
 */
package com.zaltatro.dalvatec.record;

import com.dalvatec.api.DataCallback;
import com.zaltatro.dalvatec.storage.AppDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EffectDownloadThread extends Thread {

    private String url;
    private String hash;
    private final DataCallback<String> callback;
    private volatile boolean cancelled;

    public EffectDownloadThread(DataCallback<String> callback) {
        this.callback = callback;
    }

    private void downloadFile(String hash, String url) throws IOException {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        Response response = null;
        Request request = new Request.Builder().get().url(url).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        // execute blocks this thread until the response arrives; a failure here throws before the
        // try and goes straight to run.
        response = okHttpClient.newCall(request).execute();
        final int BUFFER_SIZE = 1024 * 8;
        byte[] buffer = new byte[BUFFER_SIZE];//缓冲数组8kB
        File effectFile = null;
        boolean completed = false;


        try {
            // Any other response, or a missing body, throws, so run() reports onError.
            if (response.isSuccessful() && response.body() != null) {

                inputStream = response.body().byteStream();
                long total = response.body().contentLength();
                long sum = 0;


                effectFile = AppDirectory.getManager().getEffectFile(hash);

                outputStream = new FileOutputStream(effectFile);
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    sum += len;

                    outputStream.write(buffer, 0, len);
                    // The flag is checked after each 8 KB chunk is written, so a cancel takes
                    // effect only once a read returns; returning here leaves completed false, so
                    // the finally block deletes the partial file and neither callback fires.
                    if (cancelled) {
                        return;
                    }
                }
                outputStream.flush();
                // Set only after flush succeeds, so a failure in any write or in the flush still
                // removes the file.
                completed = true;

                ArrayList<String> urls = new ArrayList<>();
                // The list always holds exactly one path.
                urls.add(effectFile.getAbsolutePath());
                // 下载完成
                callback.onSuccess(urls);
            } else {
                throw new IOException("HTTP " + response.code());
            }
        } finally {
            if (response != null && response.body() != null) {
                response.body().close();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
            }
            // A cut-off file would pass DialogHelper.isDownloaded as a finished effect.
            if (!completed && effectFile != null) {
                effectFile.delete();
            }
        }

    }

    public void setSource(String url, String hash) {
        this.url = url;
        this.hash = hash;
    }


    @Override
    public void interrupt() {
        // The flag is set before interrupting so run() sees it and suppresses onError.
        cancelled = true;
        super.interrupt();
    }

    @Override
    public void run() {
        try {
            downloadFile(hash, url);
        } catch (IOException e) {
            e.printStackTrace();
            // A cancelled download that ends in an IOException is only logged.
            if (!cancelled) {
                callback.onError("");
            }
        }
    }
}
