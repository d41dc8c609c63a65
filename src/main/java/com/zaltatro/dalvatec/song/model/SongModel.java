/*
 * Loads song data for UI callers: recommendation lists, tab names, related videos for a song or
 * tag, lyrics, and local song history. Fire-and-forget methods either enqueue a service call whose
 * callback hands the wrapped response to mCaller, or submit a task to the model handler that
 * fetches in call() and delivers in runInForeground(). loadTemplateData instead returns its result
 * directly, choosing a source by template id: resource ids first, then fragment class hash codes,
 * then the parent class. Every network method goes through one service instance that getSongServer
 * creates on first use.
 */
package com.zaltatro.dalvatec.song.model;

import android.content.Context;
import android.net.Uri;

import com.dalvatec.app_framework.model.ModelTask;
import com.dalvatec.app_framework.model.SimpleModelTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.TemplateModel;
import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.song.fragment.RankFragment;
import com.zaltatro.dalvatec.song.fragment.SearchFragment;
import com.zaltatro.dalvatec.song.fragment.SongWorkFragment;
import com.zaltatro.dalvatec.song.fragment.TabFragment;
import com.dalvatec.record.music_library.entity.SongListForRecord;
import com.zaltatro.dalvatec.song.retrofit.TagList;
import com.zaltatro.dalvatec.topic.TopicInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SongModel extends TemplateModel<SongInterface> {

    /**
     * Created on first call to getSongServer and reused by every request afterwards; read it
     * through that method rather than directly.
     */
    private APIService.Song mSongServer;

    public SongModel(Context context) {
        super(context);
    }

    /**
     * Runs in two phases: call() does the fetch and parsing on the task side, then
     * runInForeground() reports the results, with null song info and the parsed tag info. It is
     * only reached from refreshTemplateData.
     */
    private void achieveRelatedTag(final int tagId, final int page, final int pageSize) {
        mModelHandler.submitSimpleTask(new SimpleModelTask() {

            private OkHttpData<String> response;
            private List<VideoInfo> videoList;
            private TopicInfo info;
            private int total;

            public Boolean fetch() {
                response = OkHttpCallback.getHttpData(getSongServer().loadRelatedTag(tagId, page, pageSize));
                if (response.isSuccessful()) {
                    String body = response.getBody();
                    try {
                        JSONObject data = new JSONObject(body).getJSONObject("data");
                        String tagString = data.getJSONObject("tag_info").toString();
                        Gson gson = new Gson();
                        info = gson.fromJson(tagString, TopicInfo.class);
                        // The total is read from the tag info's count field, whereas
                        // achieveRelatedSong reads total_num from the data object.
                        total = info.count;
                        videoList = gson.fromJson(data.getJSONArray("video_list").toString(), new TypeToken<ArrayList<VideoInfo>>() {
                        }.getType());
                    } catch (JSONException json) {
                        // clearCode makes the caller see a failed response, but fields set before
                        // the exception stay set. For example, if video_list is missing, info and
                        // total are filled and videoList stays null.
                        response.clearCode();
                    }
                }
                // Always true; success or failure is carried by response's code, not by this
                // return value.
                return true;
            }

            @Override
            public Object call() {
                return fetch();
            }

            @Override
            public void runInForeground() {
                // The caller may have been detached by the time the task finishes, so delivery is
                // skipped when mCaller is null.
                if (mCaller != null)
                    mCaller.onSongVideosLoaded(response, total, null, info, videoList);
            }
        });
    }


    public void achieveHotRecommend() {
        getSongServer().loadHotRecommend(0, 0).enqueue(new OkHttpCallback<ResultJson<List<SongInfo>>>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<List<SongInfo>>> response) {
                if (mCaller != null)
                    mCaller.onHotRecommendLoaded(response);
            }
        });
    }

    /**
     * Two requests in sequence: a search by file name and 128-bit hash, then a download of the
     * first candidate's lyric in krc format using its id and accesskey. A non-successful HTTP
     * status in either step closes the body and makes no callback at all; any exception reports a
     * null lyric instead.
     */
    public void achieveLyric(final VideoInfo video) {
        getModelHandler().post(new ModelTask.PostTask() {
            @Override
            public void run() {
                OkHttpClient client = DalvaTecHttpManager.getManager().getAppClient();

                try {
                    Uri requestUri = Uri.parse(APIService.lyrice_search).buildUpon()
                            .appendQueryParameter("ver", "1")
                            .appendQueryParameter("man", "no")
                            .appendQueryParameter("client", "mobi")
                            .appendQueryParameter("keyword", video.file_name)
                            .appendQueryParameter("hash", video.hash_128)
                            .build();

                    Request request = new Request.Builder().get().url(requestUri.toString()).build();
                    Response responseLyrice = client.newCall(request).execute();
                    if (!responseLyrice.isSuccessful()) {
                        // Closing the body releases the response; this branch ends without
                        // notifying the caller.
                        responseLyrice.body().close();
                    } else {
                        String lyriceMsg = responseLyrice.body().string();
                        JSONObject json = new JSONObject(lyriceMsg);
                        // Only the first candidate is used; an empty candidates array throws
                        // JSONException, which the catch below reports as a null lyric.
                        JSONObject candidate = json.getJSONArray("candidates").getJSONObject(0);
                        String accessKey = candidate.getString("accesskey");
                        int id = candidate.getInt("id");
                        // this candidate id is handled as having no lyric
                        if (14336409 == id) {
                            getCaller().onVideoChanged(video, null);
                        } else {
                            Uri downloadUri = Uri.parse(APIService.lyrice_download).buildUpon()
                                    .appendQueryParameter("ver", "1")
                                    .appendQueryParameter("client", "mobi")
                                    .appendQueryParameter("id", String.valueOf(id))
                                    .appendQueryParameter("accesskey", accessKey)
                                    .appendQueryParameter("charset", "utf8")
                                    .appendQueryParameter("fmt", "krc")
                                    .build();

                            request = new Request.Builder().get().url(downloadUri.toString()).build();
                            Response responseDownload = client.newCall(request).execute();
                            if (!responseDownload.isSuccessful()) {
                                responseDownload.body().close();
                            } else {
                                String responseMsg = responseDownload.body().string();
                                JSONObject dataJson = new JSONObject(responseMsg);
                                String content = dataJson.getString("content");
                                // The lyric is stored on the video before the callback, so
                                // listeners holding the same object see it too.
                                video.lyricStr = content;
                                getCaller().onVideoChanged(video, content);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getCaller().onVideoChanged(video, null);
                }
            }
        });
    }

    /**
     * 推荐原声列表
     */
    public void achieveOriginalRecommend() {
        // Uses the same endpoint as achieveRecordRecommend and achieveSingleRecommend, differing
        // only in the third argument (3 here, 2 and 1 there).
        getSongServer().loadSingleRecommend(0, 0, 3)
                .enqueue(new OkHttpCallback<ResultJson<List<SongInfo>>>() {
                    @Override
                    protected void onResponseResult(OkHttpData<ResultJson<List<SongInfo>>> response) {
                        if (mCaller != null) mCaller.onSongListLoaded(response);
                    }
                });
    }

    /**
     * 推荐录制列表
     */
    public void achieveRecordRecommend() {
        getSongServer().loadSingleRecommend(0, 0, 2)
                .enqueue(new OkHttpCallback<ResultJson<List<SongInfo>>>() {
                    @Override
                    protected void onResponseResult(OkHttpData<ResultJson<List<SongInfo>>> response) {
                        // Shares onSongListLoaded with achieveOriginalRecommend, so the callback
                        // itself carries no marker of which list arrived.
                        if (mCaller != null) mCaller.onSongListLoaded(response);
                    }
                });
    }



    /**
     * 获取相关歌曲相关视频
     */
    public void achieveRelatedSong(final int songId, final int page, final int pageSize) {

        // Same two-phase task as achieveRelatedTag, but it reports the parsed song info with null
        // tag info, and the total comes from total_num.
        mModelHandler.submitSimpleTask(new SimpleModelTask() {

            private OkHttpData<String> response;
            private int total;
            private List<VideoInfo> videoList;
            private SongInfo info;


            public Boolean fetch() {
                response = OkHttpCallback.getHttpData(getSongServer().loadRelatedSong(songId, page, pageSize));
                if (response.isSuccessful()) {
                    String body = response.getBody();
                    try {
                        JSONObject data = new JSONObject(body).getJSONObject("data");
                        String audioString = data.getJSONObject("audio").toString();
                        total = data.getInt("total_num");
                        Gson gson = new Gson();
                        info = gson.fromJson(audioString, SongInfo.class);
                        videoList = gson.fromJson(data.getJSONArray("video_list").toString(), new TypeToken<ArrayList<VideoInfo>>() {
                        }.getType());
                    } catch (JSONException json) {
                        // On a parse failure the failure code is set while any fields already
                        // parsed remain for the callback.
                        response.clearCode();
                    }
                }
                return true;
            }

            @Override
            public Object call() {
                return fetch();
            }

            @Override
            public void runInForeground() {
                if (mCaller != null)
                    mCaller.onSongVideosLoaded(response, total, info, null, videoList);
            }
        });
    }

    /**
     * 推荐单曲列表
     */
    public void achieveSingleRecommend() {
        getSongServer().loadSingleRecommend(0, 0, 1)
                .enqueue(new OkHttpCallback<ResultJson<List<SongInfo>>>() {
                    @Override
                    protected void onResponseResult(OkHttpData<ResultJson<List<SongInfo>>> response) {
                        // Unlike the other two recommendation calls, this one reports through its
                        // own callback.
                        if (mCaller != null) mCaller.onSingleRecommendLoaded(response);
                    }
                });
    }


    /**
     * 获取音乐Tab名称
     */
    public void achieveSongTab() {
        getSongServer().loadSongTab().enqueue(new OkHttpCallback<ResultJson<TagList>>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<TagList>> response) {
                if (mCaller != null)
                    mCaller.onTagListLoaded(response);
            }
        });
    }

    /**
     * 删除本地的SongInfo
     *
     * @param songs 歌曲的列表数据
     */
    public void deleteLocalSongInfo(final ArrayList<SongInfo> songs) {

        // The deletion is posted to the model handler with this model's hash code and reports
        // nothing back to the caller.
        mModelHandler.post(new ModelTask.PostTask(hashCode()) {
            @Override
            public void run() {
                SongTaskManager.getInstance().deleteSongList(songs);
            }
        });
    }

    /**
     * The service is built from a client bound to the model handler on the first call; later calls
     * return the same instance.
     */
    public APIService.Song getSongServer() {
        if (mSongServer == null) {
            mSongServer = DalvaTecHttpManager.getManager().getAppRetrofit(getModelHandler()).create(APIService.Song.class);
        }
        return mSongServer;
    }

    /**
     * Resource-id templates are matched by the switch. Fragment pages are matched inside default
     * by comparing the id with each fragment's Class.hashCode in turn, and anything unmatched goes
     * to the parent. Network results have their body replaced by the list unwrapped from
     * ResultJson, or by null when there is no result.
     */
    @Override
    public OkHttpData loadTemplateData(int templateId, int refresh, int page, Object extra) {

        OkHttpData response = null;

        switch (templateId) {
            case R.id.song_hot_rank: {//热门
                OkHttpData<ResultJson<List<SongInfo>>> data = OkHttpCallback.getHttpData(getSongServer().loadHotRecommend(refresh, page));
                ResultJson<List<SongInfo>> result = data.getBody();
                // For example, a body whose data holds 20 songs becomes a response whose body is
                // that 20-item list, keeping the original response status.
                response = data.replaceBody(result == null ? null : result.getData());
                break;
            }
            case R.id.song_history: {
                // History comes from local storage through SongTaskManager, with no network
                // request.
                List<SongInfo> resultList = SongTaskManager.getInstance().queryLocalSongList(refresh, page);
                response = new OkHttpData(resultList);
                break;
            }
            default: {
                int className = TabFragment.class.hashCode();
                //标签页面
                if (templateId == className) {
                    // extra must be a boxed Integer tab id; a null would throw
                    // NullPointerException on unboxing, and another type would throw
                    // ClassCastException.
                    int tabId = (int) extra;
                    OkHttpData<ResultJson<List<SongInfo>>> data = OkHttpCallback.getHttpData(getSongServer().loadSongInfoByTab(tabId, refresh, page));
                    ResultJson<List<SongInfo>> result = data.getBody();
                    response = data.replaceBody(result == null ? null : result.getData());

                    break;
                }

                //排行榜页面
                className = RankFragment.class.hashCode();
                if (templateId == className) {
                    int item = (int) extra;
                    OkHttpData<ResultJson<List<SongInfo>>> data;
                    // An item of 65539 loads the hot recommend list; any other value loads the
                    // fresh rank list with the same paging.
                    if (item == 65539) {//热门
                        data = OkHttpCallback.getHttpData(getSongServer().loadHotRecommend(refresh, page));
                    } else {
                        data = OkHttpCallback.getHttpData(getSongServer().loadFreshRank(refresh, page));
                    }
                    ResultJson<List<SongInfo>> result = data.getBody();
                    response = data.replaceBody(result == null ? null : result.getData());
                    break;
                }

                className = SearchFragment.class.hashCode();
                if (className == templateId) {//搜索页面
                    //解析extra
                    String[] resultData = (String[]) extra;
                    String name = resultData[0];

                    if (name == null) {
                        response = new OkHttpData<>(new ArrayList<>());
                        break;
                    }

                    OkHttpData<ResultJson<SongListForRecord<SongInfo>>> data = OkHttpCallback.getHttpData(getSongServer().loadSongInfoBySearch(name, refresh, page));
                    ResultJson<SongListForRecord<SongInfo>> result = data.getBody();
                    // Both null checks are needed, since either the wrapper or its data can be
                    // absent; the body becomes the song field of the search result.
                    response = data.replaceBody(result == null || result.getData() == null ? null : result.getData().song);
                    break;
                }

                className = SongWorkFragment.class.hashCode();
                if (className == templateId) {
                    // extra is laid out as {type, id}. For example, {2, 57} loads videos related
                    // to song 57, and {1, 57} loads hot videos for tag 57.
                    int[] resultData = (int[]) extra;
                    int id = resultData[1], type = resultData[0];

                    //歌曲相关视频
                    if (type == 2) {
                        OkHttpData<String> data;
                        data = OkHttpCallback.getHttpData(getSongServer().loadRelatedSong(id, refresh, page));
                        // The raw string response is kept as the result, so a failed request, or a
                        // parse failure after clearCode, returns it with its original body.
                        response = data;
                        if (data.isSuccessful()) {
                            String body = data.getBody();
                            try {
                                JSONObject json = new JSONObject(body).getJSONObject("data");
                                // The audio object must be present; if it is missing,
                                // JSONException leads to clearCode even though only video_list
                                // ends up in the body.
                                String video = json.getJSONObject("audio").toString();
                                video = json.getJSONArray("video_list").toString();
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<VideoInfo>>() {
                                }.getType();

                                List<VideoInfo> videos = gson.fromJson(video, listType);
                                response = data.replaceBody(videos);
                            } catch (JSONException e) {
                                // clearCode marks the returned string response as failed.
                                data.clearCode();
                            }
                        }
                        break;
                    }

                    //话题热门视频
                    if (type == 1) {
                        OkHttpData<String> data;

                        data = OkHttpCallback.getHttpData(getSongServer().loadRelatedTag(id, refresh, page));
                        response = data;
                        if (data.isSuccessful()) {
                            String body = data.getBody();
                            try {
                                JSONObject json = new JSONObject(body).getJSONObject("data");
                                String video = json.getJSONArray("video_list").toString();
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<VideoInfo>>() {
                                }.getType();

                                List<VideoInfo> videos = gson.fromJson(video, listType);
                                response = data.replaceBody(videos);
                            } catch (JSONException e) {
                                data.clearCode();
                            }
                        }
                        break;
                    }
                    // A type other than 1 or 2 breaks here with response still null.
                    break;
                }
                // Ids not matched above are handled by TemplateModel.
                response = super.loadTemplateData(templateId, refresh, page, extra);
            }
        }
        return response;
    }


    /**
     * For SongWorkFragment, this starts an asynchronous task and returns null, with results
     * arriving later through onSongVideosLoaded. The incoming page value is passed in the pageSize
     * position, with page 0.
     */
    @Override
    public OkHttpData refreshTemplateData(int templateId, int page, Object extra) {

        int className1 = SongWorkFragment.class.hashCode();
        if (className1 == templateId) {
            int[] resultData = (int[]) extra;
            int id = resultData[1], type = resultData[0];

            //歌曲相关视频
            if (type == 2) {
                achieveRelatedSong(id, 0, page);
            } else if (type == 1) {
                //话题热门视频
                achieveRelatedTag(id, 0, page);
            }
        } else {
            // All other templates reload synchronously through loadTemplateData with refresh set
            // to 0.
            return loadTemplateData(templateId, 0, page, extra);
        }

        return null;
    }
}
