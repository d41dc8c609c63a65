/*
 * Defines the home-screen callbacks through which results and UI requests are delivered. Several
 * network results arrive as the raw OkHttpData wrapper, usually around a ResultJson payload,
 * together with the id or position they belong to. Other methods ask the receiver to change UI
 * state. The nested HomeCallBack implements every method with an empty body on top of
 * BaseCallback, which is built from a LifecycleOwner, so a caller can subclass it and override
 * only the callbacks it needs.
 */
package com.zaltatro.dalvatec.home.model;

import android.arch.lifecycle.LifecycleOwner;

import com.dalvatec.app_framework.callback.BaseCallback;
import com.zaltatro.dalvatec.find.entity.AttentionResult;
import com.zaltatro.dalvatec.home.entity.MessageNewsCount;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.user.entity.CommentInfo;
import com.zaltatro.dalvatec.user.entity.UserRecommendInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;

/**
 * Extending BaseCallback.CallbackContract lets any implementation be passed wherever that contract
 * is expected.
 */
public interface HomeInterface extends BaseCallback.CallbackContract {
    void showLoading();

    void setScrollProgress(float progress);

    void onFriendRemoved(int accountId);

    void onCommentTotalChanged(int videoId, int total);

    void onRecommendFollow(int position, int column, int albumContent, UserRecommendInfo userRecommendInfo);

    void onVideoDeleteResult(int position, int videoType, boolean success);

    /**
     * The whole OkHttpData wrapper is passed rather than an unpacked result, so checking success
     * or failure is left to the receiver; accountId says which account the response concerns.
     */
    void onAttentionResult(int accountId, OkHttpData<ResultJson<AttentionResult>> okHttpData);

    /**
     * Besides the video id this carries a list position, unlike onVideoPageResult, which has the
     * same payload type but no position.
     */
    void onVideoListResult(int videoId, OkHttpData<ResultJson<VideoInfo>> okHttpData, int position);

    /**
     * Shares the leading int requestKey with onPlayAddressResult, so both outcomes for a video can
     * be keyed the same way.
     */
    void onVideoUnavailable(int requestKey, VideoInfo videoInfo);

    void onPlayAddressResult(int requestKey, VideoInfo videoInfo, String videoUrl, String coverUrl);

    void onFollowResult(int accountId, boolean success);

    void showMessageCount(MessageNewsCount messageNewsCount);

    /**
     * Typed OkHttpData<Void>, so only the outcome of the request is reported and there is no
     * payload body.
     */
    void onRequestResult(OkHttpData<Void> okHttpData);

    void onCommentAdded(CommentInfo commentInfo);

    void showVideoDetail(VideoInfo videoInfo);

    void onPlayAddressPreloaded(String videoUrl);

    void setRefreshEnabled(boolean enabled);

    void onGuideStateChanged(boolean show, int guideFlags);

    void onFeedPageChanged();

    void onVideoPageResult(int videoId, OkHttpData<ResultJson<VideoInfo>> okHttpData);

    void onUnfollowResult(int accountId, boolean success);

    void onCommentListResult(OkHttpData<ResultJson<CommentInfo>> okHttpData);

    void onWorksDeleted(String videoId);

    void selectMessageTab(boolean isMessage);

    void refreshData();

    /**
     * Every override below has an empty body, so a subclass overrides just the callbacks it needs
     * and all others are silently ignored. Some parameter names differ from the interface, which
     * has no effect on overriding.
     */
    public static class HomeCallBack extends BaseCallback implements HomeInterface {
        /**
         * The LifecycleOwner goes straight to BaseCallback; this class keeps no state of its own.
         */
        public HomeCallBack(LifecycleOwner lifecycleOwner) {
            super(lifecycleOwner);
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void showLoading() {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void setScrollProgress(float progress) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onFriendRemoved(int accountId) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onCommentTotalChanged(int videoId, int total) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onRecommendFollow(int position, int column, int albumContent, UserRecommendInfo data) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onVideoDeleteResult(int position, int videoType, boolean success) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onAttentionResult(int accountId, OkHttpData<ResultJson<AttentionResult>> attentionResultOkHttpData) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onVideoListResult(int videoId, OkHttpData<ResultJson<VideoInfo>> data, int position) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onVideoUnavailable(int requestKey, VideoInfo videoInfo) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onPlayAddressResult(int requestKey, VideoInfo videoInfo, String videoUrl, String coverUrl) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onFollowResult(int accountId, boolean success) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void showMessageCount(MessageNewsCount count) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onRequestResult(OkHttpData<Void> data) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onCommentAdded(CommentInfo commentInfo) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void showVideoDetail(VideoInfo data) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onPlayAddressPreloaded(String videoUrl) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void setRefreshEnabled(boolean enable) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onGuideStateChanged(boolean show, int guideFlags) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onFeedPageChanged() {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onVideoPageResult(int videoId, OkHttpData<ResultJson<VideoInfo>> data) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onUnfollowResult(int accountId, boolean success) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onCommentListResult(OkHttpData<ResultJson<CommentInfo>> okHttpData) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onWorksDeleted(String videoId) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void selectMessageTab(boolean isMessage) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void refreshData() {
        }
    }
}
