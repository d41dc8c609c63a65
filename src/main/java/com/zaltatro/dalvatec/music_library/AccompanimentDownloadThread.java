/*
 * A background thread that finds an accompaniment track for a keyword and delivers a local .m4a
 * path through a DataCallback. run searches the catalogue and takes the first hit. If a file named
 * by that hit's hash already exists, its path is reused; otherwise the thread asks a tracker for a
 * download address and streams the file into the download directory. setKeyword must be called
 * before start. interrupt sets a cancelled flag that stops the copy loop, discards the partial
 * file and suppresses onError. Callbacks run on this thread.
 */
package com.zaltatro.dalvatec.music_library;

import android.net.Uri;

import com.dalvatec.api.DataCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.music_library.entity.AccompanimentInfo;
import com.zaltatro.dalvatec.storage.AppDirectory;
import com.zaltatro.dalvatec.utils.DigestUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AccompanimentDownloadThread extends Thread {

    private String keyword;

    private final DataCallback<String> callback;
    private volatile boolean cancelled;

    public AccompanimentDownloadThread(DataCallback<String> callback) {
        this.callback = callback;
    }

    private AccompanimentInfo searchAccompaniment() {
        // Asks for page 1 with 10 results and returns only the first entry of data.lists. An empty
        // list, a non-2xx response, missing keys or a network error all yield null.
        String searchUrl = Uri.parse(APIService.kugou_accsong_search)
                .buildUpon()
                .appendQueryParameter("keyword", keyword)
                .appendQueryParameter("page", String.valueOf(1))
                .appendQueryParameter("pagesize", String.valueOf(10))
                .appendQueryParameter("iscorrection", "1")
                .appendQueryParameter("inputtype", "3")
                .build()
                .toString();

        try {
            OkHttpClient client = DalvaTecHttpManager.getManager().getNormalHttpClient();
            Request request = new Request.Builder()
                    .get().url(searchUrl)
                    .build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    String jsonText = body.string();
                    JSONObject jsonObject = new JSONObject(jsonText);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String listJson = dataObject.getJSONArray("lists").toString();

                    Gson gson = new Gson();
                    // The anonymous TypeToken captures the generic ArrayList<AccompanimentInfo>
                    // type so Gson can build typed elements from the array text.
                    Type listType = new TypeToken<ArrayList<AccompanimentInfo>>() {
                    }.getType();
                    List<AccompanimentInfo> accompanimentList = gson.fromJson(listJson, listType);

                    if (accompanimentList != null && accompanimentList.size() > 0) {
                        // take first one
                        return accompanimentList.get(0);
                    }
                }
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getDownloadUrl(AccompanimentInfo accompaniment) {

        try {
            // The request carries the track hash plus a key computed by DigestUtils.md5Concat from
            // that hash and a fixed string. The method returns the response's url field, or null
            // on any failure.
            Uri accompanimentUrl = Uri.parse(APIService.kugou_music_tracker)
                    .buildUpon()
                    .appendQueryParameter("cmd", "3")
                    .appendQueryParameter("hash", accompaniment.hashKey)
                    .appendQueryParameter("key", DigestUtils.md5Concat(accompaniment.hashKey, "kgcloud"))
                    .appendQueryParameter("with_res_tag", "1")
                    .appendQueryParameter("pid", "12")
                    .build();
            Request request = new Request.Builder().get().url(accompanimentUrl.toString()).build();
            OkHttpClient client = DalvaTecHttpManager.getManager().getNormalHttpClient();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    String jsonText = body.string();
                    // The body arrives wrapped in start and end marker comments; removing the
                    // first of each leaves plain JSON for JSONObject.
                    String fixedJsonText = jsonText.replaceFirst("<!--KG_TAG_RES_START-->", "")
                            .replaceFirst("<!--KG_TAG_RES_END-->", "");
                    JSONObject jsonObject = new JSONObject(fixedJsonText);
                    return jsonObject.getString("url");
                }
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Streams the body in 8 KB chunks to <hash>.m4a and calls onSuccess only when the end of the
     * stream is reached. A non-2xx response or a missing body throws IOException. In every
     * unfinished case, the finally block deletes the partial file.
     */
    private void downloadFile(String hash, String dataAddress) throws IOException {

        Request request = new Request.Builder().get().url(dataAddress).build();
        // This uses a new default OkHttpClient, unlike the shared client used for the search and
        // tracker requests.
        OkHttpClient client = new OkHttpClient();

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
                long progress = 0L;

                destFile = AppDirectory.getManager().getDownloadFile(hash + ".m4a");
                os = new FileOutputStream(destFile);

                while (true) {
                    readByte = is.read(buffer);
                    if (readByte == -1) {
                        os.flush();
                        completed = true;
                        ArrayList<String> urls = new ArrayList<>();
                        urls.add(destFile.getAbsolutePath());
                        callback.onSuccess(urls);
                        break;
                    }
                    progress += readByte;
                    os.write(buffer, 0, readByte);
                    // Checked after each write, so a cancel takes effect at the next chunk
                    // boundary with completed still false, and no callback fires.
                    if(cancelled) {
                        break;
                    }
                }
            } else {
                throw new IOException("HTTP " + response.code());
            }
        } finally {
            if(response.body() != null) {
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
            // Example: a cancel after 3 of 10 chunks leaves completed false, so the 24,576 bytes
            // already written are deleted, and a later run's exists check cannot mistake them for
            // a finished track.
            if (!completed && destFile != null) {
                destFile.delete();
            }
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void interrupt() {
        cancelled = true;
        super.interrupt();
    }

    @Override
    public void run() {
        AccompanimentInfo accompaniment = searchAccompaniment();
        if(accompaniment != null) {
            // The presence of a file for this hash acts as the cache: a hit returns its path
            // without contacting the tracker.
            File file = AppDirectory.getManager().getDownloadFile(accompaniment.hashKey + ".m4a");
            if(file.exists()) {
                List<String> urls = new ArrayList<>();
                urls.add(file.getAbsolutePath());
                callback.onSuccess(urls);
                return;
            }

            String downloadUrl = getDownloadUrl(accompaniment);
            if(downloadUrl != null) {

                try {
                    downloadFile(accompaniment.hashKey, downloadUrl);
                    // Returns after any normal exit from downloadFile, whether it finished or
                    // stopped on cancel, so onError is reached only through failure paths.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // onError is skipped after interrupt, so a cancelled run stays silent. The empty string is
        // the only error detail passed.
        if (!cancelled) {
            callback.onError("");
        }
    }
}
