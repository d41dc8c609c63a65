/*
 * Wraps the HTTP endpoints behind the home, user, song, topic and block-list screens, and reports
 * each outcome to the attached HomeInterface caller mCaller or as a toast. Paged lists go through
 * loadTemplateData. It picks an endpoint by an integer type key, fetches it synchronously and
 * swaps the response body for the bare list the adapter consumes. Single actions either enqueue a
 * Retrofit call whose callback handles the response, or submit a SimpleModelTask. In that task,
 * call() runs the blocking request and stores its outcome in a field, and runInForeground() reads
 * that field to update the passed entity and notify the caller. Discovery lists feed their first
 * videos into toPreLoadVideo, which falls through to achievePlayAddress when a play url is still
 * missing.
 */
package com.zaltatro.dalvatec.home.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalvatec.app_framework.model.ModelTask;
import com.dalvatec.app_framework.model.SimpleModelTask;
import com.dalvatec.app_framework.model.annotation.HandlerMode;
import com.dalvatec.coolshotmediaplayer.PlayerManager;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.basics.TemplateModel;
import com.zaltatro.dalvatec.find.entity.AttentionResult;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.find.fragment.FindMainFragmentA;
import com.zaltatro.dalvatec.friend.entity.FriendsList;
import com.zaltatro.dalvatec.home.fragment.FreshListFragment;
import com.zaltatro.dalvatec.home.entity.SearchList;
import com.zaltatro.dalvatec.home.entity.CommentListInfo;
import com.zaltatro.dalvatec.home.entity.MessageNewsCount;
import com.zaltatro.dalvatec.home.entity.PostAsynPhone;
import com.zaltatro.dalvatec.home.entity.PostAttention;
import com.zaltatro.dalvatec.home.entity.PostReport;
import com.zaltatro.dalvatec.home.entity.SimpleResult;
import com.zaltatro.dalvatec.home.fragment.VideoDetailFragment;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ProtocolCallback;
import com.zaltatro.dalvatec.http.RequestMap;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.message.fragment.TabFriendFragment;
import com.zaltatro.dalvatec.message.model.IMModel;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.setting.entity.BlackListInfo;
import com.zaltatro.dalvatec.setting.fragment.BlackListFragment;
import com.zaltatro.dalvatec.song.model.SongModel;
import com.dalvatec.record.music_library.entity.SongListForRecord;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.topic.TopicModel;
import com.zaltatro.dalvatec.user.entity.CommentInfo;
import com.zaltatro.dalvatec.user.entity.ResultVideoInfo;
import com.zaltatro.dalvatec.user.entity.UserRecommendInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.user.entity.VideoListInfo;
import com.zaltatro.dalvatec.user.fragment.UserWorksFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * The type argument HomeInterface is the callback type behind mCaller. Most callbacks check
 * mCaller for null before using it, because no caller may be attached when a response arrives.
 */
public class HomeModel extends TemplateModel<HomeInterface> {

    /**
     * One Retrofit instance is built lazily by whichever getter runs first and then shared by both
     * service proxies below.
     */
    private Retrofit retrofit;
    /**
     * Created on first use by getUserServer and reused for every later request.
     */
    private APIService.User userServer;
    /**
     * Created on first use by getHomeServer and reused by almost every request in this class.
     */
    private APIService.HomePage homePage;
    /**
     * Starts at -1. getCheckBindPhoneCount reads it and counts it down, and setCheckBindPhoneCount
     * resets it.
     */
    private int mCheckBindCount = -1;

    public HomeModel(Context context) {
        super(context);
    }

    /**
     * Builds the shared Retrofit with this model's handler if needed, then creates and caches the
     * HomePage proxy, so repeated calls return the same proxy.
     */
    public APIService.HomePage getHomeServer() {
        if (retrofit == null) {
            retrofit = DalvaTecHttpManager.getManager().getAppRetrofit(getModelHandler());
        }
        if (homePage == null) {
            homePage = retrofit.create(APIService.HomePage.class);
        }
        return homePage;
    }

    /**
     * Same lazy pattern as getHomeServer, but caches the User proxy. Either getter may be the one
     * that creates the shared Retrofit.
     */
    public APIService.User getUserServer() {
        if (retrofit == null) {
            retrofit = DalvaTecHttpManager.getManager().getAppRetrofit(getModelHandler());
        }
        if (userServer == null) {
            userServer = retrofit.create(APIService.User.class);
        }
        return userServer;
    }

    public void requestLicence(Context context, String command) {
        new RequestMap();
    }

    /**
     * Asynchronous version of the discovery-list load, filtered by the gender saved in
     * UserSession. On HTTP failure, the server code, error text and error type go unchanged to
     * callback.fail.
     */
    public void requestRecommendList(final ProtocolCallback<List<FindVideoInfo>> callback) {
        Call<ResultJson<List<FindVideoInfo>>> call = getHomeServer().getFindPageList(UserSession.getSavedGender());
        call.enqueue(new OkHttpCallback<ResultJson<List<FindVideoInfo>>>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<List<FindVideoInfo>>> response) {
                if (response.isSuccessful()) {
                    List<FindVideoInfo> findVideoInfos = response.getBody().getData();
                    // Preloading starts before the list is delivered. With entries A and B, A's
                    // video_list[1] and B's video_list[0] are queued. With a single entry, only
                    // A's index 1 is tried.
                    if (findVideoInfos != null && findVideoInfos.size() > 0) {
                        toPreLoadVideo(1, findVideoInfos.get(0));
                        if (findVideoInfos.size() > 1) {
                            toPreLoadVideo(0, findVideoInfos.get(1));
                        }
                    }
                    // This is reached on HTTP success even when data is null or empty, so
                    // callback.success may receive null or an empty list.
                    callback.success(findVideoInfos);
                } else {
                    callback.fail(response.getServerCode(), response.getErrorText(), response.getErrorType());
                }
            }
        });
    }

    /**
     * A refresh is a load of page index 0 with the same type, page size and target.
     */
    @Override
    public OkHttpData refreshTemplateData(int type, int pageSize, Object target) {
        return loadTemplateData(type, 0, pageSize, target);
    }

    /**
     * Dispatches on type. Some keys are a fragment class's hashCode and the rest are fixed
     * integers, so the caller must pass exactly the same value. target is a String[] with the key
     * at index 0 for the search and topic types, and an Integer id for the comment and works
     * types. When the response has no usable data, the raw response with its wrapper body is
     * returned. When no branch matches, null is returned.
     */
    @Override
    public OkHttpData loadTemplateData(final int type, int pageIndex,
                                          int pageSize, Object target) {
        OkHttpData httpData = null;
        // Only this branch and the block-list branch check isSuccessful before unwrapping. The
        // others unwrap whenever a body is present.
        if (type == FindMainFragmentA.class.hashCode()) {
            httpData = OkHttpCallback.getHttpData(getHomeServer().getFindPageList(UserSession.getSavedGender()));
            if (httpData.isSuccessful()) {
                ResultJson<List<FindVideoInfo>> result = (ResultJson<List<FindVideoInfo>>) httpData.getBody();
                final List<FindVideoInfo> data = result.getData();
                // After replaceBody, the body is the bare List<FindVideoInfo>. Preloading then
                // uses the same index-1-of-first, index-0-of-second rule as requestRecommendList.
                httpData = httpData.replaceBody(data);
                if (data != null && data.size() > 0) {
                    toPreLoadVideo(1, data.get(0));
                    if (data.size() > 1) {
                        toPreLoadVideo(0, data.get(1));
                    }
                }

            }
        } else if (type == TabFriendFragment.class.hashCode()) {
            //好友状态接口
            httpData = OkHttpCallback.getHttpData(getHomeServer().getFriends(UserSession.getUserId(), pageIndex, pageSize));
            // Friends are paged by the current user id from UserSession. The adapter receives the
            // list field of FriendsList.
            ResultJson<FriendsList> friendsListResultJson = (ResultJson<FriendsList>) httpData.getBody();
            if (friendsListResultJson != null && friendsListResultJson.getData() != null) {
                httpData = httpData.replaceBody(friendsListResultJson.getData().list);
            }
        } else if (type == 268435473) {
            //用户搜索接口
            final String searchKey = ((String[]) target)[0];
            httpData = OkHttpCallback.getHttpData(getHomeServer().getSearchList(searchKey, pageIndex, pageSize));
            // This branch casts the body to SearchList itself rather than to a ResultJson wrapper,
            // and unwraps data.search_list.
            SearchList searchList = (SearchList) httpData.getBody();
            if (searchList != null && searchList.data != null) {
                httpData = httpData.replaceBody(searchList.data.search_list);
            }
        } else if (type == FreshListFragment.class.hashCode()) {
            //新鲜接口
            httpData = OkHttpCallback.getHttpData(getHomeServer().getFreshPageList(pageIndex, pageSize));
            ResultJson<VideoListInfo> data = (ResultJson<VideoListInfo>) httpData.getBody();
            if (data != null && data.getData() != null) {
                httpData = httpData.replaceBody(data.getData().video_list);
            }
        } else if (type == 16777234) {
            //话题列表接口
            final String topicName = ((String[]) target)[0];
            // Delegates to TopicModel.getTopicList and returns its OkHttpData without unwrapping
            // it here.
            httpData = ((TopicModel)getModel(TopicModel.class)).getTopicList(topicName, pageIndex, pageSize);
        } else if (type == 268435475) {
            //搜索接口
            final String searchKey = ((String[]) target)[0];
            // A null or empty key loads hot recommendations from SongModel's song server. Any
            // other key runs a song search on the home server.
            if (TextUtils.isEmpty(searchKey)) {
                //热门推荐接口
                httpData = OkHttpCallback.getHttpData(((SongModel) getModel(SongModel.class)).getSongServer().loadHotRecommend(pageIndex, pageSize));
                ResultJson<?> songResultJson = (ResultJson<?>) httpData.getBody();
                if (songResultJson != null) {
                    // Here the whole data object replaces the body, without narrowing it to a list
                    // field.
                    httpData = httpData.replaceBody(songResultJson.getData());
                }
            } else {
                httpData = OkHttpCallback.getHttpData(getHomeServer().loadSongInfoBySearch(searchKey, pageIndex, pageSize));
                ResultJson<SongListForRecord<SongInfo>> songResultJson = (ResultJson<SongListForRecord<SongInfo>>) httpData.getBody();
                if (songResultJson != null && songResultJson.getData() != null) {
                    // A search result is unwrapped to the song list inside SongListForRecord.
                    httpData = httpData.replaceBody(songResultJson.getData().song);
                }
            }
        } else if (type == 0) {
            // The attention feed is requested with a trailing fixed argument of 0. Its body is a
            // ResultVideoInfo, not a ResultJson.
            httpData = OkHttpCallback.getHttpData(getHomeServer().
                    getAttentionPageList(pageIndex, pageSize, 0));
            ResultVideoInfo data = (ResultVideoInfo) httpData.getBody();
            if (data != null && data.getData() != null) {

                // The adapter list is typed Object because it mixes VideoInfo items with one
                // recommend_user card.
                ArrayList<Object> adapterList = new ArrayList<>();
                List<VideoInfo> videoList = data.getData().video_list;
                if (videoList != null) {
                    adapterList.addAll(videoList);
                }
                if (data.getData().recommend_user != null) {
                    if (data.getData().recommend_user.recommend != null && data.getData().recommend_user.recommend.size() > 0) {
                        // The card is inserted at recommend_pos when that index is no greater than
                        // the video count. With 3 videos, pos 2 gives [v0, v1, card, v2], pos 3
                        // appends the card, and pos 5 leaves the card out.
                        int pos = data.getData().recommend_pos;
                        if (pos <= adapterList.size()) {
                            // hasVideoList is false when the feed has no videos, so the card is
                            // then the only item.
                            data.getData().recommend_user.hasVideoList = adapterList.size() > 0;
                            adapterList.add(pos, data.getData().recommend_user);
                        }
                    }
                }
                // The mixed list replaces the body even when it is empty, as long as data was
                // present.
                httpData = httpData.replaceBody(adapterList);
            }
        } else if (type == VideoDetailFragment.class.hashCode()) {
            // target is an Integer video id, unboxed here. It is also captured for the total-count
            // callback below.
            final int videoId = (int) target;
            httpData = OkHttpCallback.getHttpData(getHomeServer().getVideoCommentList(videoId, pageIndex, pageSize));
            ResultJson<CommentListInfo> commentListResultJson = (ResultJson<CommentListInfo>) httpData.getBody();
            if (commentListResultJson != null && commentListResultJson.getData() != null && commentListResultJson.getData().comment != null) {
                httpData = httpData.replaceBody(commentListResultJson.getData().comment);
                // total_num is captured before posting, so the callback reports the count from
                // this page's response.
                final int totalNum = commentListResultJson.getData().total_num;
                // onCommentTotalChanged is posted to the foreground handler, so it runs on that
                // thread rather than the one doing this load.
                mModelHandler.getForegroundHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCaller != null) {
                            mCaller.onCommentTotalChanged(videoId, totalNum);
                        }
                    }
                });
            }
        } else if (type == 1) {
            // The recommend page list is paged only and unwrapped to video_list, like the fresh
            // list.
            httpData = OkHttpCallback.getHttpData(getHomeServer().getRecommendPageList(pageIndex, pageSize));
            ResultJson<VideoListInfo> data = (ResultJson<VideoListInfo>) httpData.getBody();
            if (data != null && data.getData() != null) {
                httpData = httpData.replaceBody(data.getData().video_list);
            }
        } else if (type == UserWorksFragment.class.hashCode()) {
            // target is the Integer account id whose videos are listed through the User service
            // rather than HomePage.
            int accountId = (Integer) target;
            httpData = OkHttpCallback.getHttpData(getUserServer().videoList(accountId, pageIndex, pageSize));
            ResultJson<VideoListInfo> worksJson = (ResultJson<VideoListInfo>) httpData.getBody();
            if (worksJson != null && worksJson.getData() != null) {
                httpData = httpData.replaceBody(worksJson.getData().video_list);
            }
        } else if (type == BlackListFragment.class.hashCode()) {
            //黑名单
            httpData = OkHttpCallback.getHttpData(getModel(IMModel.class).getImServer()
                    .loadBlackList(pageIndex, pageSize));
            ResultJson<BlackListInfo> blackResultJson = (ResultJson<BlackListInfo>) httpData.getBody();
            if (httpData.isSuccessful() && blackResultJson != null && blackResultJson.getData() != null) {
                httpData = httpData.replaceBody(blackResultJson.getData().black_list);
            }
        }

        return httpData;
    }

    /**
     * Posts a share for the video in a background task and then refreshes the video detail.
     * share_num is bumped in memory on HTTP success, whatever the parsed result.
     */
    public void addVideoShare(final VideoInfo videoInfo) {
        mModelHandler.submitSimpleTask(new SimpleModelTask(hashCode()) {
            private OkHttpData<Boolean> result;

            public Boolean requestVideoShare() {
                RequestMap requestMap = new RequestMap();
                requestMap.put("video_id", String.valueOf(videoInfo.video_id));
                requestMap.buildToken_datelineParams();
                OkHttpData httpData = OkHttpCallback.getHttpData(getHomeServer().addVideoShare(requestMap));
                Boolean scucess = null;
                if (httpData.isSuccessful()) {
                    try {
                        // The body is read as a raw JSON string. Any parse or cast exception is
                        // swallowed, leaving scucess null.
                        JSONObject jsonObject = new JSONObject((String) httpData.getBody());
                        JSONObject result = jsonObject.optJSONObject("data");
                        // Three outcomes: true when data.result equals "success" in any letter
                        // case, false for any other value, and null when the data object is
                        // absent.
                        scucess = result != null ? "success".equalsIgnoreCase(result.optString("result")) : null;
                    } catch (Exception e) {
                    }
                }
                // replaceBody keeps the HTTP status and puts the parsed Boolean in as the body.
                // runInForeground reads this field, not the value call() returns.
                result = httpData.replaceBody(scucess);
                return true;
            }

            @Override
            public Object call() {
                return requestVideoShare();
            }

            @Override
            public void runInForeground() {
                // Only HTTP success is checked here, so a reply whose parsed result is false still
                // increments share_num.
                if (result.isSuccessful() && mCaller != null) {
                    videoInfo.share_num++;
                    mCaller.showVideoDetail(videoInfo);
                }
            }
        });
    }

    /**
     * Starts true. clearShowLikeDialog sets it false, and nothing in this class sets it back.
     */
    private boolean isShowLikeDialog = true;

    // type 0 toggles the like state, any other type toggles the collect state
    public void videoOperation(final int position, final VideoInfo videoInfo, final boolean isOperate, final int type) {
        // Picks one of four endpoints from type and isOperate, then parses the reply the same way
        // addVideoShare does.
        mModelHandler.submitSimpleTask(new SimpleModelTask(hashCode()) {
            private OkHttpData<Boolean> result;

            public Boolean requestVideoOperation() {
                RequestMap requestMap = new RequestMap();
                requestMap.put("video_id", String.valueOf(videoInfo.video_id));
                requestMap.buildToken_datelineParams();
                OkHttpData httpData;
                if (type == 0) {
                    // isOperate true adds the like, and false cancels it.
                    if (isOperate) {
                        httpData = OkHttpCallback.getHttpData(getHomeServer().addvideoLike(requestMap));
                    } else {
                        httpData = OkHttpCallback.getHttpData(getHomeServer().cancelVideoLike(requestMap));
                    }
                } else {
                    // The same add-or-cancel choice, made against the collect endpoints.
                    if (isOperate) {
                        httpData = OkHttpCallback.getHttpData(getHomeServer().addvideoCollect(requestMap));
                    } else {
                        httpData = OkHttpCallback.getHttpData(getHomeServer().cancelVideoCollect(requestMap));
                    }
                }
                Boolean scucess = null;
                if (httpData.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) httpData.getBody());
                        JSONObject result = jsonObject.optJSONObject("data");
                        scucess = result != null ? "success".equalsIgnoreCase(result.optString("result")) : null;
                    } catch (Exception e) {
                    }
                }
                result = httpData.replaceBody(scucess);
                return true;
            }

            @Override
            public Object call() {
                return requestVideoOperation();
            }

            @Override
            public void runInForeground() {
                // The entity changes only when HTTP succeeded and the reply parsed to true. A null
                // or false result leaves it untouched.
                if (result.isSuccessful() && result.getBody() !=null && result.getBody()) {
                    if (type == 0) {
                        if (isOperate) {
                            videoInfo.like_status = 1;
                            videoInfo.like_cnt++;
                        } else {
                            videoInfo.like_status = 0;
                            // The count stops at 0: a like_cnt of 0 stays 0 on cancel instead of
                            // going to -1.
                            if (videoInfo.like_cnt >= 1) {
                                videoInfo.like_cnt--;
                            }
                        }
                    } else {
                        if (isOperate) {
                            videoInfo.is_collect = 1;
                            videoInfo.collect_num++;
                            // A toast is shown only when a collect is added. Likes and un-collects
                            // change no text.
                            ToastHelper.showLongText("收藏成功");
                        } else {
                            videoInfo.is_collect = 0;
                            // Floors collect_num at 0 in the same way as like_cnt.
                            if (videoInfo.collect_num >= 1) {
                                videoInfo.collect_num--;
                            }
                        }
                    }
                }
                // The caller is told on every outcome, so the view is redrawn from the entity
                // whether or not it changed.
                if (mCaller != null) {
                    mCaller.showVideoDetail(videoInfo);
                }
            }
        });
    }

    /**
     * Once called, isShowLikeDialog returns false for the rest of this model's life.
     */
    public void clearShowLikeDialog() {
        isShowLikeDialog = false;
    }

    public boolean isShowLikeDialog() {
        return isShowLikeDialog;
    }

    // Returns the current count, then decrements it
    public int getCheckBindPhoneCount() {
        // Post-decrement: after setCheckBindPhoneCount(2), calls return 2, 1, 0, -1 and so on.
        // Without a set, the first call returns -1.
        return mCheckBindCount--;
    }

    /**
     * Overwrites the running count. The next getCheckBindPhoneCount call returns exactly this
     * value.
     */
    public void setCheckBindPhoneCount(int mCheckBindCount) {
        this.mCheckBindCount = mCheckBindCount;
    }

    /**
     * Every field goes into the request as a string, with videoId and type converted through
     * String.valueOf. The full response, success or failure, is handed to onCommentListResult.
     */
    public void sendComment(String account_id, final int videoId, String content, int type) {
        RequestMap requestMap = new RequestMap();
        requestMap.put("to_account_id", account_id);
        requestMap.put("content", content);
        requestMap.put("video_id", String.valueOf(videoId));
        requestMap.put("type", String.valueOf(type));
        requestMap.buildToken_datelineParams();
        Call<ResultJson<CommentInfo>> call = getHomeServer().addComment(requestMap);
        call.enqueue(new OkHttpCallback<ResultJson<CommentInfo>>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<CommentInfo>> response) {
                if (mCaller != null) {
                    mCaller.onCommentListResult(response);
                }
            }
        });
    }

    /**
     * Same parse-to-Boolean pattern as videoOperation, keyed by comment_id instead of video_id.
     */
    public void commentLikeOperate(final CommentInfo comment, final boolean operate) {
        mModelHandler.submitSimpleTask(new SimpleModelTask(hashCode()) {
            private OkHttpData<Boolean> result;

            public Boolean requestCommentLike() {
                RequestMap requestMap = new RequestMap();
                requestMap.put("comment_id", String.valueOf(comment.comment_id));
                requestMap.buildToken_datelineParams();
                OkHttpData httpData;
                if (operate) {
                    httpData = OkHttpCallback.getHttpData(getHomeServer().addCommentLike(requestMap));
                } else {
                    httpData = OkHttpCallback.getHttpData(getHomeServer().cancelCommentLike(requestMap));
                }
                Boolean scucess = null;
                if (httpData.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) httpData.getBody());
                        JSONObject result = jsonObject.optJSONObject("data");
                        scucess = result != null ? "success".equalsIgnoreCase(result.optString("result")) : null;
                    } catch (Exception e) {
                    }
                }
                result = httpData.replaceBody(scucess);
                return true;
            }

            @Override
            public Object call() {
                return requestCommentLike();
            }

            @Override
            public void runInForeground() {
                // A failed request or an unparsed body shows the response's error text. A parsed
                // false changes nothing and shows no toast.
                if (result.isSuccessful() && result.getBody()!=null) {
                    if (result.getBody()) {
                        // operate true sets is_like to 1 and raises like_cnt by one. false sets it
                        // to 0 and lowers like_cnt by one.
                        if (operate) {
                            comment.is_like = 1;
                            comment.like_cnt++;
                        } else {
                            comment.is_like = 0;
                            comment.like_cnt--;
                        }
                    }
                } else {
                    ToastHelper.showText(result.getErrorText());
                }
                if (mCaller != null) {
                    // onCommentAdded receives the comment on every outcome, changed or not.
                    mCaller.onCommentAdded(comment);
                }
            }
        });
    }

    /**
     * Fetches the play address for display, with preloading off, so the foreground step reports to
     * the caller.
     */
    public void achievePlayAddress(int position, VideoInfo videoInfo) {
        achievePlayAddress(position, videoInfo, false);
    }



    /**
     * Runs on the queue tagged 1000. index picks an entry of findVideoInfo.video_list and needs
     * size >= index + 1. For index 1 the list needs at least 2 entries. A known url goes straight
     * to onPlayAddressPreloaded. A missing one is fetched with isPre true, and the fetch reports
     * the url itself.
     */
    public void toPreLoadVideo(final  int index, final FindVideoInfo findVideoInfo) {
        mModelHandler.post(new ModelTask.PostTask() {
            @Override
            @HandlerMode(queueTaskId = 1000)
            public void run() {
                // Called only for its effect; the returned instance is not kept.
                PlayerManager.instance();
                List<VideoInfo> videoList = findVideoInfo.video_list;
                // index must be within video_list. For index 1 the list needs at least 2 entries,
                // otherwise nothing happens.
                if (videoList != null && videoList.size() >= (index + 1)) {
                    VideoInfo videoInfo = videoList.get(index);
                    if (videoInfo != null) {
                        if (!TextUtils.isEmpty(videoInfo.video_url)) {
                            if (mCaller != null) {
                                mCaller.onPlayAddressPreloaded(videoInfo.video_url);
                            }
                        } else {
                            // Position 0 is passed because with isPre true the foreground step
                            // reports nothing. The position only keys the task.
                            achievePlayAddress(0, videoInfo, true);
                        }
                    }
                }

            }
        });
    }

    /**
     * The task is keyed by position, not hashCode(). errorCode stays -1 on success and on a JSON
     * error, and is set only when the HTTP request fails. With isPre true, onPlayAddressPreloaded
     * is called from the background request and the foreground step does nothing.
     */
    public void achievePlayAddress(final int position, final VideoInfo videoInfo, final boolean isPre) {
        mModelHandler.submitSimpleTask(new SimpleModelTask(position) {

            int errorCode = -1;

            public String requestPlayAddress() {
                // The address is looked up by both the video's hash and its id.
                OkHttpData httpData = OkHttpCallback.getHttpData(getHomeServer().getVideoPlayAddress(videoInfo.video_hash, videoInfo.video_id));
                if (httpData.isSuccessful()) {
                    String json = (String) httpData.getBody();
                    try {
                        JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
                        // A missing url key throws and leaves video_url as it was. thumb_url is
                        // optional, and cover_url falls back to its current value.
                        videoInfo.video_url = jsonObject.getString("url");
                        videoInfo.cover_url = jsonObject.optString("thumb_url",videoInfo.cover_url);
                        if (isPre) {
                            // The url passed here is the one just parsed, so the preloader gets
                            // the fresh address.
                            mCaller.onPlayAddressPreloaded(videoInfo.video_url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // Only this branch sets errorCode, and the foreground step compares it with
                    // the three codes below.
                    errorCode = httpData.getServerCode();
                }
                return null;
            }

            @Override
            public Object call() {
                return requestPlayAddress();
            }

            @Override
            public void runInForeground() {
                if (!isPre && mCaller != null) {
                    // These three server codes go to onVideoUnavailable. Every other
                    // outcome, including success (-1), goes to onPlayAddressResult with
                    // whatever url and cover are set.
                    if (errorCode == 10026 || errorCode == 10000 || errorCode == 10006) {
                        mCaller.onVideoUnavailable(position, videoInfo);
                    } else {
                        mCaller.onPlayAddressResult(position, videoInfo, videoInfo.video_url, videoInfo.cover_url);
                    }
                }
            }
        });
    }

    /**
     * Runs two requests in sequence: the video detail, and then the play address using the hash
     * from that detail.
     */
    public void achieveViewDetail(final int position, final int videoId) {
        mModelHandler.submitSimpleTask(new SimpleModelTask(hashCode()) {
            OkHttpData<ResultJson<VideoInfo>> response;

            public Boolean requestVideoDetail() {
                response = OkHttpCallback.getHttpData(getHomeServer().getVideoDetail(videoId));
                if (response.isSuccessful()) {
                    // getBody is used without a null check after success, so a successful reply is
                    // expected to carry a body.
                    VideoInfo data = response.getBody().getData();
                    if (data != null) {
                        OkHttpData httpData = OkHttpCallback.getHttpData(getHomeServer().getVideoPlayAddress(data.video_hash, videoId));
                        if (httpData.isSuccessful()) {
                            String json = (String) httpData.getBody();
                            try {
                                JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
                                // Unlike achievePlayAddress, thumb_url is required here. If it is
                                // missing, video_url is already set but cover_url keeps the
                                // detail's value.
                                data.video_url = jsonObject.getString("url");
                                data.cover_url = jsonObject.getString("thumb_url");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // When the play-address request fails, copyWithoutBody is applied to
                            // the detail response with the play-address response. The detail body
                            // is kept.
                            response.copyWithoutBody(httpData);
                        }
                    }
                }
                return true;
            }

            @Override
            public Object call() {
                return requestVideoDetail();
            }

            @Override
            public void runInForeground() {
                // Both callbacks receive the same response object, and the list callback also gets
                // the position passed in.
                if (mCaller != null) {
                    mCaller.onVideoPageResult(videoId, response);
                    mCaller.onVideoListResult(videoId, response, position);
                }
            }
        });
    }

    /**
     * Sends the ids string with type 2, and forwards the response with no body to onRequestResult
     * unchanged.
     */
    public void blacklistSync(String ids) {
        PostAsynPhone postAsynPhone = new PostAsynPhone();
        postAsynPhone.type = 2;
        postAsynPhone.ids = ids;
        postAsynPhone.bulidToken();
        getHomeServer().blacklistSync(postAsynPhone).enqueue(new OkHttpCallback<Void>() {
            @Override
            protected void onResponseResult(OkHttpData<Void> response) {
                if (mCaller != null) {
                    mCaller.onRequestResult(response);
                }
            }
        });
    }

    /**
     * Succeeds only when the body's data reports success. HTTP status is not checked separately.
     * On success, it shows a toast and closes the given activity through onBackPressed when one is
     * passed.
     */
    public void delVideoShowToast(final Activity activity, final int videoId) {
        RequestMap requestMap = new RequestMap();
        requestMap.put("video_id", String.valueOf(videoId));
        requestMap.buildToken_datelineParams();
        getHomeServer().delVideo(requestMap).enqueue(new OkHttpCallback<SimpleResult>() {
            @Override
            protected void onResponseResult(OkHttpData<SimpleResult> response) {
                if (response.getBody() != null && response.getBody().data != null && response.getBody().data.isScucess()) {
                    ToastHelper.showLongText("删除成功");
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                } else {
                    ToastHelper.showLongText("删除视频失败");
                }
            }
        });
    }


    /**
     * onVideoDeleteResult receives false both for an HTTP failure and for a missing data object.
     */
    public void delVideo(final int position, final int videoType, final int videoId) {
        // Builds the same delete request as delVideoShowToast. Here the result goes to the caller
        // with the position and video type passed back unchanged.
        RequestMap requestMap = new RequestMap();
        requestMap.put("video_id", String.valueOf(videoId));
        requestMap.buildToken_datelineParams();
        getHomeServer().delVideo(requestMap).enqueue(new OkHttpCallback<SimpleResult>() {
            @Override
            protected void onResponseResult(OkHttpData<SimpleResult> response) {
                if (mCaller != null) {
                    // The server's own success flag is forwarded only when HTTP succeeded and a
                    // data object is present.
                    if (response.isSuccessful() && response.getBody() != null && response.getBody().data != null) {
                        mCaller.onVideoDeleteResult(position, videoType, response.getBody().data.isScucess());
                    } else {
                        mCaller.onVideoDeleteResult(position, videoType ,false);
                    }
                }
            }
        });
    }

    /**
     * Follows the recommended user from the account id passed in. position, column and
     * albumContent are only passed back to onRecommendFollow.
     */
    public void attentionAdd(final int position, final int column, final int albumContent, int from_account_id/*自己的account_id*/, final UserRecommendInfo userRecommend) {
        PostAttention attention = new PostAttention();
        attention.from_account_id = from_account_id;
        attention.to_account_id = userRecommend.account_id;
        attention.bulidToken();
        getHomeServer().attentionAdd(attention).enqueue(new OkHttpCallback<ResultJson<AttentionResult>>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<AttentionResult>> response) {
                if (response.isSuccessful()) {
                    // HTTP success alone marks the user as followed. The reply body is not
                    // inspected.
                    userRecommend.is_noticed = 1;
                    if (mCaller != null) {
                        mCaller.onRecommendFollow(position, column, albumContent, userRecommend);
                    }
                } else {
                    // On failure only a toast is shown, and the caller is not notified.
                    ToastHelper.showLongText("关注失败");
                }
            }
        });
    }

    /**
     * Unlike attentionAdd, it succeeds only when the body's data.result equals "success" in any
     * letter case. HTTP status alone is not enough.
     */
    public void attentionCancel(final int position, final int column, final int albumContent, int from_account_id/*自己的account_id*/, final UserRecommendInfo userRecommend) {
        PostAttention attention = new PostAttention();
        attention.from_account_id = from_account_id;
        attention.to_account_id = userRecommend.account_id;
        attention.bulidToken();
        getHomeServer().attentionCancel(attention).enqueue(new OkHttpCallback<SimpleResult>() {
            @Override
            protected void onResponseResult(OkHttpData<SimpleResult> response) {
                if (response != null && response.getBody() != null && response.getBody().data != null && "success".equalsIgnoreCase(response.getBody().data.result)) {
                    // is_noticed is reset to 0 before the caller is told, so onRecommendFollow
                    // sees the updated state.
                    userRecommend.is_noticed = 0;
                    if (mCaller != null) {
                        mCaller.onRecommendFollow(position, column, albumContent, userRecommend);
                    }
                } else {
                    ToastHelper.showLongText("取消关注失败");
                }
            }
        });
    }

    /**
     * videoId is already a string and is sent as is. onWorksDeleted receives the same string back.
     */
    public void deletMyWorks(final String videoId) {
        RequestMap requestMap = new RequestMap();
        requestMap.put("video_id", videoId);
        requestMap.buildToken_datelineParams();
        getHomeServer().delVideo(requestMap).enqueue(new OkHttpCallback<SimpleResult>() {

            @Override
            protected void onResponseResult(OkHttpData<SimpleResult> response) {
                if (response.getBody() != null && response.getBody().data != null && response.getBody().data.isScucess()) {
                    mCaller.onWorksDeleted(videoId);
                } else {
                    // On failure, the server's error text is shown when it is non-empty, otherwise
                    // the fixed failure text.
                    if (TextUtils.isEmpty(response.getErrorText())) {
                        ToastHelper.showLongText("删除视频失败");
                    } else {
                        ToastHelper.showLongText(response.getErrorText());
                    }
                }
            }
        });
    }

    /**
     * Like attentionAdd, but sends the video_id the follow came from and reports by target account
     * id, not by list position.
     */
    public void attentionVideoAdd(int from_account_id/*自己的account_id*/, final int toAccountId, final int video_id) {
        PostAttention attention = new PostAttention();
        attention.from_account_id = from_account_id;
        attention.to_account_id = toAccountId;
        attention.video_id = video_id;
        attention.bulidToken();
        getHomeServer().attentionAdd(attention).enqueue(new OkHttpCallback<ResultJson<AttentionResult>>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<AttentionResult>> response) {
                if (mCaller != null) {
                    // Two callbacks run in order: first a success flag from HTTP status only, then
                    // the full response for the caller to inspect.
                    mCaller.onFollowResult(toAccountId, response.isSuccessful());
                    mCaller.onAttentionResult(toAccountId, response);
                }
            }
        });
    }

    /**
     * Cancels a follow by target account id. Unlike attentionVideoAdd, no video_id is sent.
     */
    public void attentionVideoCancel(int from_account_id/*自己的account_id*/, final int toAccountId) {
        PostAttention attention = new PostAttention();
        attention.from_account_id = from_account_id;
        attention.to_account_id = toAccountId;
        attention.bulidToken();
        getHomeServer().attentionCancel(attention).enqueue(new OkHttpCallback<SimpleResult>() {
            @Override
            protected void onResponseResult(OkHttpData<SimpleResult> response) {
                // When HTTP succeeds but the server does not confirm, the fixed failure text is
                // shown. On HTTP failure the server's error text is shown instead. onUnfollowResult
                // gets true only on a confirmed cancel.
                String msg = "";
                boolean option = false;
                if (response.isSuccessful()) {
                    option = response.getBody() != null && response.getBody().data != null && "success".equalsIgnoreCase(response.getBody().data.result);
                    msg = "取消关注失败";
                } else {
                    msg = response.getErrorText();
                }
                if (!option) {
                    ToastHelper.showText(msg);
                }
                if (mCaller != null) {
                    mCaller.onUnfollowResult(toAccountId, option);
                }
            }
        });
    }

    /**
     * This uses the same attentionCancel endpoint, and on HTTP success it calls onFriendRemoved
     * with the target id.
     */
    public void removeFriend(int from_account_id/*自己的account_id*/, final int toAccountId) {
        // Sends the same body as attentionVideoCancel, and reports through onFriendRemoved instead
        // of onUnfollowResult.
        PostAttention attention = new PostAttention();
        attention.from_account_id = from_account_id;
        attention.to_account_id = toAccountId;
        attention.bulidToken();
        getHomeServer().attentionCancel(attention).enqueue(new OkHttpCallback<SimpleResult>() {
            @Override
            protected void onResponseResult(OkHttpData<SimpleResult> response) {
                // Only HTTP status decides here. The SimpleResult body is not inspected.
                if (response.isSuccessful()) {
                    //success
                    if (mCaller != null) {
                        mCaller.onFriendRemoved(toAccountId);
                    }
                } else {
                    // A failure only shows a toast, and the caller is not notified.
                    ToastHelper.showLongText("取消好友失败");
                }
            }
        });
    }

    /**
     * Fetches unread message counts and hands the body to showMessageCount. After a failure the
     * body may be null.
     */
    public void getMessageNewsCount() {
        Call<MessageNewsCount> call = getHomeServer().getMessageNewsCount();
        call.enqueue(new OkHttpCallback<MessageNewsCount>() {
            @Override
            protected void onResponseResult(OkHttpData<MessageNewsCount> response) {
                if (mCaller != null) {
                    mCaller.showMessageCount(response.getBody());
                }
            }
        });
    }

    /**
     * Reports content against an account, with a video_id when one is given. The outcome is shown
     * only as a toast.
     */
    public void submitReport(final int type, int content_type, final int account_id, int video_id, String content) {
        PostReport postReport = new PostReport();
        postReport.account_id = account_id;
        postReport.content = content;
        postReport.type = type;
        postReport.content_type = content_type;
        // A video_id of 0 means no video, so the field keeps its default value.
        if (video_id != 0) {
            postReport.video_id = video_id;
        }
        postReport.bulidToken();
        getHomeServer().reportAdd(postReport).enqueue(new OkHttpCallback<SimpleResult>() {
            @Override
            protected void onResponseResult(OkHttpData<SimpleResult> response) {
                // Needs HTTP success, a body, a data object and a positive isScucess. Anything
                // else shows the failure toast.
                if (response.isSuccessful() && response.getBody() != null && response.getBody().data != null && response.getBody().data.isScucess()) {
                    ToastHelper.showLongText("举报成功");
                } else {
                    ToastHelper.showLongText("举报失败");
                }
            }
        });
    }

    /**
     * Sends an error report for an API call, with code sent as the type field. It adds no token
     * parameters, and the reply is ignored.
     */
    public void reportError(String api_name, String api_info, int code) {
        RequestMap requestMap = new RequestMap();
        requestMap.put("api_name", api_name);
        requestMap.put("api_info", api_info);
        requestMap.put("type", String.valueOf(code));
        getHomeServer().reportError(requestMap).enqueue(new OkHttpCallback<SimpleResult>() {
            @Override
            protected void onResponseResult(OkHttpData<SimpleResult> response) {
            }
        });
    }

    /**
     * The message id is sent under the key "message". The toasts appear only while a caller is
     * attached.
     */
    public void deleteMessage(int messageId) {
        RequestMap requestMap = new RequestMap();
        requestMap.put("message", String.valueOf(messageId));
        requestMap.buildToken_datelineParams();
        getHomeServer().deleteMessage(requestMap).enqueue(new OkHttpCallback<SimpleResult>() {
            @Override
            protected void onResponseResult(OkHttpData<SimpleResult> response) {
                if (mCaller != null) {
                    if (response.getBody() != null && response.getBody().data != null && response.getBody().data.isScucess()) {
                        ToastHelper.showText("删除成功");
                    } else {
                        ToastHelper.showText("删除失败");
                    }
                }
            }
        });
    }

    /**
     * Marks a fan as seen, from the current session user to toAccountId. No token parameters are
     * added, and the reply is ignored.
     */
    public void hasSeenFan(int toAccountId) {
        RequestMap requestMap = new RequestMap();
        requestMap.put("from_account_id", String.valueOf(UserSession.getUserId()));
        requestMap.put("to_account_id", String.valueOf(toAccountId));
        getHomeServer().hasSeenFan(requestMap).enqueue(new OkHttpCallback<SimpleResult>() {
            @Override
            protected void onResponseResult(OkHttpData<SimpleResult> response) {

            }
        });
    }
    /**
     * Marks an item as seen by seen_id, with token parameters. The empty callback discards the
     * reply.
     */
    public void hasSeen(int id) {
        RequestMap requestMap = new RequestMap();
        requestMap.put("seen_id", String.valueOf(id));
        requestMap.buildToken_datelineParams();
        getHomeServer().hasSeen(requestMap).enqueue(new OkHttpCallback<Void>() {
            @Override
            protected void onResponseResult(OkHttpData<Void> response) {
            }
        });
    }

}
