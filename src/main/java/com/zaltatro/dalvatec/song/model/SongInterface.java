/*
 * Declares the callbacks through which song data loads report back: tag list, song videos, video
 * changes, hot and single recommendations, and song lists. All of them except onVideoChanged carry
 * the HTTP result wrapped in OkHttpData.
 */
package com.zaltatro.dalvatec.song.model;

import android.arch.lifecycle.LifecycleOwner;

import com.dalvatec.app_framework.callback.BaseCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.song.retrofit.TagList;
import com.zaltatro.dalvatec.topic.TopicInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;

import java.util.List;

public interface SongInterface extends BaseCallback.CallbackContract {
    void onTagListLoaded(OkHttpData<ResultJson<TagList>> data);

    /**
     * Passes the position, song, topic and video list alongside the raw string response.
     */
    void onSongVideosLoaded(OkHttpData<String> data, int position, SongInfo songInfo, TopicInfo topicInfo, List<VideoInfo> videoList);

    void onVideoChanged(VideoInfo videoInfo, String songId);

    void onHotRecommendLoaded(OkHttpData<ResultJson<List<SongInfo>>> data);

    void onSingleRecommendLoaded(OkHttpData<ResultJson<List<SongInfo>>> data);

    void onSongListLoaded(OkHttpData<ResultJson<List<SongInfo>>> data);

    /**
     * Gives every method an empty body, so a caller overrides only the event it handles, as each
     * recommendation holder does with a single method.
     */
    class SongCallback extends BaseCallback implements SongInterface {

        /**
         * The lifecycle owner, such as a page fragment, is passed unchanged to BaseCallback.
         */
        public SongCallback(LifecycleOwner owner) {
            super(owner);
        }

        @Override
        public void onTagListLoaded(OkHttpData<ResultJson<TagList>> data) {
        }

        @Override
        public void onSongVideosLoaded(OkHttpData<String> data, int position, SongInfo songInfo, TopicInfo topicInfo, List<VideoInfo> videoList) {
        }

        @Override
        public void onVideoChanged(VideoInfo videoInfo, String songId) {
        }

        @Override
        public void onHotRecommendLoaded(OkHttpData<ResultJson<List<SongInfo>>> data) {
        }

        @Override
        public void onSingleRecommendLoaded(OkHttpData<ResultJson<List<SongInfo>>> data) {
        }

        @Override
        public void onSongListLoaded(OkHttpData<ResultJson<List<SongInfo>>> data) {
        }
    }
}
