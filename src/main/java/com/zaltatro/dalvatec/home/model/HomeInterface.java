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
 * Callback contract for the home screen. Every method also has an empty body in HomeCallBack, so a
 * method added here needs a matching empty override there or HomeCallBack stops compiling.
 */
public interface HomeInterface extends BaseCallback.CallbackContract {
    void showLoading();

    void setScrollProgress(float f);

    void selectPage(int i);

    void updateCounts(int i, int i2);

    void onRecommendFollow(int i, int i2, int i3, UserRecommendInfo userRecommendInfo);

    void setRecommendState(int i, int i2, boolean z);

    void onAttentionResult(int i, OkHttpData<ResultJson<AttentionResult>> okHttpData);

    void onVideoListResult(int i, OkHttpData<ResultJson<VideoInfo>> okHttpData, int i2);

    void onVideoLiked(int i, VideoInfo videoInfo);

    void onVideoShared(int i, VideoInfo videoInfo, String str, String str2);

    void setItemLiked(int i, boolean z);

    void showMessageCount(MessageNewsCount messageNewsCount);

    void onRequestResult(OkHttpData<Void> okHttpData);

    void onCommentAdded(CommentInfo commentInfo);

    void showVideoDetail(VideoInfo videoInfo);

    void showToast(String str);

    void setRefreshEnabled(boolean z);

    void onLoadFinished(boolean z, int i);

    void hideLoading();

    void onVideoPageResult(int i, OkHttpData<ResultJson<VideoInfo>> okHttpData);

    void setFollowState(int i, boolean z);

    void onCommentListResult(OkHttpData<ResultJson<CommentInfo>> okHttpData);

    void showError(String str);

    void setLoadMoreEnabled(boolean z);

    void refreshData();

    /**
     * Base class for callers that care about only a few events. Every override here is a no-op, so
     * an event the subclass does not override is dropped without error.
     */
    public static class HomeCallBack extends BaseCallback implements HomeInterface {
        /**
         * The argument is passed straight to BaseCallback; this class keeps no reference of its
         * own.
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
        public void selectPage(int selectpage) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void updateCounts(int selectPage, int Count) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onRecommendFollow(int index, int state, int lieked, UserRecommendInfo data) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void setRecommendState(int index, int state, boolean status) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onAttentionResult(int index, OkHttpData<ResultJson<AttentionResult>> attentionResultOkHttpData) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onVideoListResult(int index, OkHttpData<ResultJson<VideoInfo>> data, int page) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onVideoLiked(int index, VideoInfo videoInfo) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onVideoShared(int index, VideoInfo videoInfo, String type, String shareTitle) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void setItemLiked(int position, boolean islike) {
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
        public void showToast(String data) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void setRefreshEnabled(boolean enable) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onLoadFinished(boolean reachEnd, int previousOffset) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void hideLoading() {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onVideoPageResult(int currentIndex, OkHttpData<ResultJson<VideoInfo>> data) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void setFollowState(int currentPagePosition, boolean islike) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void onCommentListResult(OkHttpData<ResultJson<CommentInfo>> okHttpData) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void showError(String msg) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void setLoadMoreEnabled(boolean enabled) {
        }

        @Override // com.zaltatro.dalvatec.home.model.HomeInterface
        public void refreshData() {
        }
    }
}
