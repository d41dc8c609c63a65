/*
 * Declares the app's HTTP surface in one holder class: public static URL strings for outside music
 * and login services, and nested Retrofit service interfaces grouped by feature. When the class
 * initializes, the field initializers run first. The static block then passes every public field's
 * value through DalvaTecHttpManager.partnerUrl and writes the result back, so any code that reads
 * a URL, which forces initialization, gets the rewritten value. The interfaces hold no state;
 * Retrofit builds their implementations at runtime, and each method returns a Call that sends
 * nothing until it is executed or enqueued. Paths are resolved against the base URL of whichever
 * Retrofit instance creates the service.
 */
package com.zaltatro.dalvatec.http;

import com.dalvatec.record.gif.entity.UploadGif;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.dalvatec.record.music_library.entity.SongListForRecord;
import com.dalvatec.record.music_library.entity.TeachVideoRet;
import com.dalvatec.record.video.entity.FaceResource;
import com.dalvatec.record.video.entity.UploadVideo;
import com.zaltatro.dalvatec.find.entity.AttentionResult;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.find.entity.PostPosition;
import com.zaltatro.dalvatec.friend.entity.FriendsList;
import com.zaltatro.dalvatec.friend.entity.OnlineList;
import com.zaltatro.dalvatec.home.entity.CommentListInfo;
import com.zaltatro.dalvatec.home.entity.Message;
import com.zaltatro.dalvatec.home.entity.MessageCount;
import com.zaltatro.dalvatec.home.entity.MessageNewsCount;
import com.zaltatro.dalvatec.home.entity.PostAsynPhone;
import com.zaltatro.dalvatec.home.entity.PostAttention;
import com.zaltatro.dalvatec.home.entity.PostReport;
import com.zaltatro.dalvatec.home.entity.SearchList;
import com.zaltatro.dalvatec.home.entity.SimpleResult;
import com.zaltatro.dalvatec.login.entity.CouldAccount;
import com.zaltatro.dalvatec.login.entity.LogoutInfo;
import com.zaltatro.dalvatec.login.entity.PostBindJPush;
import com.zaltatro.dalvatec.login.entity.PostLoginLocal;
import com.zaltatro.dalvatec.login.entity.PostLogout;
import com.zaltatro.dalvatec.login.entity.PostMessageLoginByKugou;
import com.zaltatro.dalvatec.login.entity.PostRegister;
import com.zaltatro.dalvatec.login.entity.PostSendCode;
import com.zaltatro.dalvatec.login.entity.PostThirdLogin;
import com.zaltatro.dalvatec.login.entity.PostThirdLoginByKugou;
import com.zaltatro.dalvatec.login.entity.PostThirdRegister;
import com.zaltatro.dalvatec.login.entity.ResultLoginInfo;
import com.zaltatro.dalvatec.message.entity.PostCollectImage;
import com.zaltatro.dalvatec.message.entity.PostUploadImage;
import com.zaltatro.dalvatec.message.entity.PostUploadMessage;
import com.zaltatro.dalvatec.message.entity.Remark;
import com.zaltatro.dalvatec.message.entity.ReturnMessage;
import com.zaltatro.dalvatec.message.entity.UserSimpleInfo;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;
import com.zaltatro.dalvatec.message.entity.chat.EmotionInfo;
import com.zaltatro.dalvatec.record.entity.UploadVideoInfo;
import com.zaltatro.dalvatec.setting.entity.BlackListInfo;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.song.retrofit.TagList;
import com.zaltatro.dalvatec.topic.TopicSelection;
import com.zaltatro.dalvatec.user.entity.AllLabelList;
import com.zaltatro.dalvatec.user.entity.BindThirdAccountInfo;
import com.zaltatro.dalvatec.user.entity.CollectInfo;
import com.zaltatro.dalvatec.user.entity.CommentInfo;
import com.zaltatro.dalvatec.user.entity.FansFocusInfo;
import com.zaltatro.dalvatec.user.entity.MyAccountBindInfo;
import com.zaltatro.dalvatec.user.entity.MyAccountBindInfoV130;
import com.zaltatro.dalvatec.user.entity.NewFanNum;
import com.zaltatro.dalvatec.user.entity.PersonalTag;
import com.zaltatro.dalvatec.user.entity.PostBindThird;
import com.zaltatro.dalvatec.user.entity.PostPhotos;
import com.zaltatro.dalvatec.user.entity.PostUnbindThird;
import com.zaltatro.dalvatec.user.entity.PostUserInfo;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;
import com.zaltatro.dalvatec.user.entity.ResultVideoInfo;
import com.zaltatro.dalvatec.user.entity.SimpleUserInfo;
import com.zaltatro.dalvatec.user.entity.UnbindThirdAccountInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.user.entity.VideoListInfo;
import com.zaltatro.dalvatec.user.entity.VideoStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Cache;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public final class APIService {

    /**
     * These must stay non-final because the static block rewrites them with Field.set. Field.set
     * on a static final field throws IllegalAccessException, which the block turns into an
     * IllegalStateException during class initialization.
     */
    public static String kugou_music_tracker = "http://trackercdn.musicservice.example/t_music";
    public static String lyrice_search = "http://lyrics.musicservice.example/search";
    public static String lyrice_download = "http://lyrics.musicservice.example/download";
    public static String kugou_login = "http://login.user.musicservice.example/v1/login_by_openplat";
    public static String kugou_verify_code = "http://verifycode.service.musicservice.example/v2/get_img_code_ex";
    public static String kugou_login_pwd = "http://login.user.musicservice.example/v6/login_by_pwd";
    public static String kugou_forget = "http://m.musicservice.example/forget.php?act=html&view=0";
    public static String kugou_mobile_code = "http://verifycode.service.musicservice.example/v4/send_mobile_code";
    public static String kugou_get_user_info = "http://userinfo.user.musicservice.example/get_user_info";
    public static String kugou_login_sms = "http://login.user.musicservice.example/v1/login_by_verifycode";
    public static String kugou_login_token = "http://login.user.musicservice.example/v1/login_by_token";
    public static String kugou_reg_sms = "http://reg.user.musicservice.example/v3/reg_by_mobile_code";
    public static String kugou_update_mobile = "http://update.user.musicservice.example/v2/update_login_mobile";
    public static String kugou_third_token = "http://token.user.musicservice.example/v1/get_third_token";

    /**
     * It stands apart from the group above, but getFields returns it like any other public field,
     * so it is rewritten in the same way.
     */
    public static String kugou_accsong_search = "http://accsongsearch.musicservice.example/accsong_search_v2";

    static {
        // every partner service URL above is answered by the server DalvaTecHttpManager points at
        for (java.lang.reflect.Field field : APIService.class.getFields()) {
            // getFields yields only public fields, so a URL field that is not public keeps its
            // literal value. The loop assumes each public field is a static String: get(null) on
            // an instance field throws NullPointerException, and a non-String value fails the
            // cast. The block must also stay below the declarations, because a public field
            // declared after it would still be null when read, and its own initializer would then
            // overwrite the mapped value.
            try {
                // A null receiver is how reflection addresses a static field. The mapped value
                // replaces the literal, so the mapping runs once per class load rather than on
                // every read.
                field.set(null, DalvaTecHttpManager.partnerUrl((String) field.get(null)));
            } catch (IllegalAccessException e) {
                // Wrapping the checked exception lets it leave the static initializer. The JVM
                // reports it as ExceptionInInitializerError, and any later use of the class fails
                // with NoClassDefFoundError.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Covers account, profile, media upload, collection, emotion and phone or third-party binding
     * endpoints. Paths beginning with a slash replace whatever path the base URL carries and keep
     * only its host; the new-fan path below has no slash and is resolved relative to that path
     * instead.
     */
    public interface User {

        /**
         * Shares its URL with ownerAccount: POST edits the account and GET reads it. accountId is
         * formatted into the path segment, so account 42 gives a URL ending in /account/42.
         */
        @POST("/show/v1/account/{account_id}")
        Call<ResultJson<SimpleUserInfo>> editOwnerAccount(@Path("account_id") int accountId, @Body PostUserInfo postUserInfo);

        /**
         * The reply is decoded straight into ResultUserInfo, not wrapped in ResultJson as
         * editOwnerAccount's reply is.
         */
        @Cache(9527)
        @GET("/show/v1/account/{account_id}")
        Call<ResultUserInfo> ownerAccount(@Path("account_id") int accountId);

        @GET("/show/v1/hobby_tag/all_list")
        Call<ResultJson<AllLabelList>> getHobbyList();

        @GET("/show/v1/career/list")
        Call<ResultJson<ArrayList<PersonalTag>>> getCareerList();

        /**
         * The upload methods take a prebuilt RequestBody, which Retrofit sends unchanged without a
         * converter, plus headers supplied per call. Retrofit rejects a null header map, or a null
         * value inside it, with IllegalArgumentException. The reply is typed as a String for the
         * caller to parse.
         */
        @POST("/show/v1/upload/kgidc/img")
        Call<String> uploadImage(@HeaderMap Map<String, String> headers, @Body RequestBody body);

        @POST("/show/v1/upload/kgidc/m/img")
        Call<String> uploadBase64Pic(@HeaderMap Map<String, String> headers, @Body RequestBody body);

        @POST("/show/v1/upload/kgidc/gif")
        Call<String> uploadGif(@HeaderMap Map<String, String> headers, @Body RequestBody body);

        /**
         * Same endpoint as HomePage.cancelVideoCollect, except that this one decodes the reply
         * into SimpleResult instead of a String.
         */
        @POST("/show/v1/video/del_collect")
        Call<SimpleResult> cancelVideoCollect(@Body Map<String, String> params);

        /**
         * Both paging values are primitives, so they are always sent; a call cannot leave them
         * off.
         */
        @GET("/show/v1/video/collect_list")
        Call<CollectInfo> collectList(@Query("page_index") int page_index, @Query("page_size") int page_size);

        @GET("/show/v1/attention/list")
        Call<FansFocusInfo> attentionList(@Query("account_id") int account_id, @Query("page_index") int page_index, @Query("page_size") int page_size, @Query("list_type") int list_type, @Query("new_client") int new_client);

        /**
         * The two overloads post to the same endpoint. They differ in body type and in reply type,
         * a String here versus a SimpleResult below, so overload resolution on the argument
         * decides which form the caller gets back.
         */
        @POST("/show/v1/emotion/collect")
        Call<String> addEmotionCollect(@Body RequestMap requestMap);

        @POST("/show/v1/emotion/collect")
        Call<SimpleResult> addEmotionCollect(@Body PostCollectImage postAddCollect);

        @POST("/show/v1/emotion/del_collect")
        Call<String> cancelEmotionCollect(@Body RequestMap requestMap);

        @POST("/show/v1/emotion/add")
        Call<ResultJson<Emotion>> publicGif(@Body UploadGif upGifInfo);

        @GET("/show/v1/emotion/detail")
        Call<ResultJson<Emotion>> achieveEmotionDetails(@Query("emotion_id") int emotion_id);

        /**
         * The raw Map type means the body converter is looked up for Map with no key or value
         * types.
         */
        @POST("/show/v1/emotion/del")
        Call<String> deletaEmotion(@Body Map map);

        @GET("/show/v1/oauthbind/list")
        Call<MyAccountBindInfo> getMyAccountBindInfo();

        @POST("/show/v1/oauthbind/del")
        Call<UnbindThirdAccountInfo> unbindThirdAccount(@Body PostUnbindThird postUnbindThird);

        @POST("/show/v1/oauthbind/bind")
        Call<BindThirdAccountInfo> bindThirdAccount(@Body PostBindThird postBindThird);

        /**
         * The phone bind and unbind calls take flat string maps. The caller decides every key;
         * nothing in these declarations fixes which fields are sent.
         */
        @POST("/show/v1/account/tel/bind")
        Call<String> bindPhone(@Body Map<String, String> params);

        @POST("/show/v1/account/tel/unbind")
        Call<String> unbindPhone(@Body Map<String, String> params);

        @POST("/show/v1/account/tel/unbind_for_phone_account")
        Call<String> unbindPhoneAccount(@Body Map<String, String> params);

        @GET("/show/v1/oauthbind/info")
        Call<MyAccountBindInfoV130> getMyAccountBindInfoV130();

        @POST("/show/v1/account/tel/bind_for_phone_account")
        Call<String> bindPhoneAccount(@Body Map<String, String> params);

        /**
         * The body is declared as Object, so Retrofit looks up the request converter for Object
         * rather than for the argument's runtime class. How the body serializes therefore depends
         * on how that converter handles Object.
         */
        @POST("/show/v1/kugou_account/bind/tel")
        Call<String> bindPhoneByKugou(@Body Object obj);

        // 获取新粉丝数量
        @GET("show/v1/attention/is_new")
        Call<ResultJson<NewFanNum>> getNewFanNum(@Query("account_id") int account_id);

        /**
         * The page of videos is chosen by account_id, page_index and page_size, and all three are
         * sent as query text.
         */
        @GET("/show/v1/video_list")
        Call<ResultJson<VideoListInfo>> videoList(@Query("account_id") int account_id,
                                                  @Query("page_index") int page_index, @Query("page_size") int page_size);

        /**
         * The video id goes out as the video_id query value, for example video_id=15.
         */
        @GET("/show/v1/video/video_status")
        Call<VideoStatus> videoStatus(@Query("video_id") int videoId);

        @POST("/show/v1/account/config/set_config")
        Call<String> setPermissionSwitch(@Body Map map);

        @GET("/show/v1/account/config/get_config")
        Call<String> getPermissionSwitch();

        /**
         * Declared with a raw ResultJson, so nothing about the reply's payload type is fixed here.
         */
        @POST("/show/v1/set_default_video")
        Call<ResultJson> setDefaultVideo(@Body Map<String, String> params);
        /**
         * Uses the view_user path instead of the account path that ownerAccount uses, but decodes
         * into the same ResultUserInfo.
         */
        @Cache(9527)
        @GET("/show/v1/account/view_user/{account_id}")
        Call<ResultUserInfo> viewAccount(@Path("account_id") int account_id);

        //图片添加接口
        @POST("/show/v1/photos/add")
        Call<ResultJson> addPhoto(@Body PostPhotos postPhotos);

        //图片删除接口
        @POST("/show/v1/photos/del")
        Call<ResultJson> delPhoto(@Body Map<String, String> params);

    }

    /**
     * Covers switch lookup, random songs, registration, phone and third-party login, logout,
     * push-device binding and password reset.
     */
    public interface Login {

        /**
         * A null name makes Retrofit leave the name parameter out of the query string, rather than
         * send an empty value.
         */
        @GET("/show/v1/switch/info")
        Call<String> achieveSwitchInfo(@Query("name") String name);

        @GET("/show/v1/randomsong/random")
        Call<ResultJson<SongInfo>> getRandomSong();

        /**
         * As with the switch lookup, a null face_hash drops the parameter from the URL.
         */
        @GET("/show/v1/song/random_song")
        Call<ResultJson<SongInfo>> achieveRandomSong(@Query("face_hash") String face_hash);

        @GET("/show/v1/cloud_account/{account_id}")
        Call<ResultJson<CouldAccount>> getCouldAccount(@Path("account_id") int account_id);

        @POST("/show/v1/registration/tel")
        Call<ResultLoginInfo> register(@Body PostRegister postRegister);

        /**
         * This path has no leading slash, so Retrofit resolves it relative to the base URL's path
         * and not from the host root. It reaches the same place as the slash-prefixed paths only
         * when the base URL has no path beyond the host.
         */
        @POST("show/v1/checking/sendcode/tel")
        Call<Void> sendCode(@Body PostSendCode postSendCode);

        /**
         * With Call<Void>, Retrofit discards the reply body, and the caller learns only the status
         * through the Response.
         */
        @POST("/show/v1/kugou_account/sendcode/tel")
        Call<Void> sendCodeByKugou(@Body Map<String, String> params);

        @POST("/show/v1/login/local")
        Call<ResultLoginInfo> loginLocal(@Body PostLoginLocal postLoginLocal);

        @POST("/show/v1/login/oauth")
        Call<ResultLoginInfo> loginThird(@Body PostThirdLogin postThirdLogin);

        @POST("/show/v1/registration/oauth")
        Call<ResultLoginInfo> registerThird(@Body PostThirdRegister postThirdRegister);

        @POST("/show/v1/kugou_login/oauth")
        Call<ResultLoginInfo> loginThirdByKugou(@Body PostThirdLoginByKugou postThirdLoginByKugou);

        @POST("/show/v1/kugou_login/phone")
        Call<ResultLoginInfo> loginMessageByKugou(@Body PostMessageLoginByKugou postMessageLoginByKugou);

        /**
         * As with the other Object-typed bodies, serialization depends on how the converter treats
         * Object.
         */
        @POST("/show/v1/kugou_login/token")
        Call<ResultLoginInfo> loginToken(@Body Object obj);

        @POST("/show/v1/kugou_account/change/kugou_bind")
        Call<String> findOldAccount(@Body Object obj);

        /**
         * The session id is passed per call as the X-Session-ID header. If the token is null,
         * Retrofit sends no such header.
         */
        @POST("/show/v1/logout")
        Call<LogoutInfo> logout(@Body PostLogout postLogout, @Header("X-Session-ID") String token);

        @POST("/show/v1/push/device/bind")
        Call<Void> bindJpush(@Body PostBindJPush postBindJPush);

        /**
         * Like logout, this call takes the session header explicitly, whereas bindJpush above
         * takes none.
         */
        @POST("/show/v1/push/device/unbind")
        Call<Void> unbindJpush(@Body PostBindJPush postBindJPush, @Header("X-Session-ID") String token);

        /**
         * The reset request is another caller-built string map; the reply is left as text.
         */
        @POST("/show/v1/account/password/reset")
        Call<String> reset(@Body Map<String, String> params);
    }

    /**
     * A null searchStr in getTopicList leaves search_str out of the query, while the two int
     * paging values are always present.
     */
    public interface Topic {

        @GET("/show/v1/tag/list")
        Call<ResultJson<TopicSelection>> getTopicList(@Query("search_str") String searchStr, @Query("page_index") int page_index, @Query("page_size") int page_size);

        @POST("/show/v1/tag")
        Call<ResultJson> createTopic(@Body Map map);
    }

    /**
     * Covers the feed, comments, likes, collections, shares, follows, messages, reports and
     * search. The message list and count paths have no leading slash, so they resolve relative to
     * the base URL's path. The friends lookup on another service carries a full https URL, which
     * Retrofit uses as given, ignoring the base URL.
     */
    public interface HomePage {
        /**
         * This undoes a video like, the counterpart of addvideoLike further down, with the reply
         * kept as text.
         */
        @POST("/show/v1/video/dislike")
        Call<String> cancelVideoLike(@Body Map<String, String> params);
        @POST("/show/v1/video/set_excellent")
        Call<SimpleResult> setExcellentVideo(@Body Map<String, String> params);

        /**
         * is_recommend is an int query value like the paging fields, so it is sent on every call.
         */
        @GET("/show/v1/attention_page")
        Call<ResultVideoInfo> getAttentionPageList(@Query("page_index") int page_index,
                                                   @Query("page_size") int page_size, @Query("is_recommend") int is_recommend);

        /**
         * Returns a plain list in ResultJson, with no paging parameters; the set of results is
         * chosen by gender alone.
         */
        @GET("/show/v1/account/recommand")
        Call<ResultJson<List<FindVideoInfo>>> getFindPageList(@Query("gender") int gender);

        @GET("/show/v1/video/recommand")
        Call<ResultJson<VideoListInfo>> getRecommendPageList(@Query("page_index") int page_index,
                                                             @Query("page_size") int page_size);

        @GET("/show/v1/fresh_page")
        Call<ResultJson<VideoListInfo>> getFreshPageList(@Query("page_index") int page_index,
                                                         @Query("page_size") int page_size);

        /**
         * Comments are paged per video: video_id picks the video, and page_index and page_size
         * pick the slice.
         */
        @GET("/show/v1/videocomment/list")
        Call<ResultJson<CommentListInfo>> getVideoCommentList(@Query("video_id") int video_id,
                                                              @Query("page_index") int page_index,
                                                              @Query("page_size") int page_size);

        /**
         * The new comment comes back parsed as CommentInfo, unlike the like and dislike calls
         * below, which return text.
         */
        @POST("/show/v1/videocomment/add")
        Call<ResultJson<CommentInfo>> addComment(@Body Map<String, String> params);

        @POST("/show/v1/videocomment/like")
        Call<String> addCommentLike(@Body Map<String, String> params);

        @POST("/show/v1/videocomment/dislike")
        Call<String> cancelCommentLike(@Body Map<String, String> params);

        /**
         * The delete reply is parsed as SimpleResult.
         */
        @POST("/show/v1/video/del_video")
        Call<SimpleResult> delVideo(@Body Map<String, String> params);

        @POST("/show/v1/video/like")
        Call<String> addvideoLike(@Body Map<String, String> params);

        @POST("/show/v1/video/collect")
        Call<String> addvideoCollect(@Body Map<String, String> params);

        /**
         * Duplicates the endpoint of User.cancelVideoCollect but keeps the reply as a String.
         */
        @POST("/show/v1/video/del_collect")
        Call<String> cancelVideoCollect(@Body Map<String, String> params);

        @POST("/show/v1/video/share")
        Call<String> addVideoShare(@Body Map<String, String> params);

        /**
         * Message deletion takes a caller-built map and returns a SimpleResult.
         */
        @POST("/show/v1/personmessage/delete")
        Call<SimpleResult> deleteMessage(@Body Map<String, String> params);

        @POST("/show/v1/attention/has_seen")
        Call<SimpleResult> hasSeenFan(@Body Map<String, String> params);

        //个人聊天主页加好友
        @POST("/show/v1/otheraccount/oauth_invite")
        Call<SimpleResult> oauthInvite(@Body Map<String, String> params);

        //加关注
        @POST("/show/v1/attention/add")
        Call<ResultJson<AttentionResult>> attentionAdd(@Body PostAttention postAttention);

        //取关
        @POST("/show/v1/attention/cancel")
        Call<SimpleResult> attentionCancel(@Body PostAttention postAttention);

        //异步up 电话本
        @POST("/show/v1/blacklist/sync")
        Call<Void> blacklistSync(@Body PostAsynPhone asyn);

        //查询消息详情
        @GET("show/v1/personmessage/list")
        Call<Message> getMessageList();

        //新消息页面数据接口
        @GET("show/v1/personmessage/pagelist")
        Call<Message> getMessageList(@Query("page_index") int page_index,
                                     @Query("page_size") int page_size, @Query("type") int type);

        //获取点赞，粉丝，评论动态新消息条数
        @GET("show/v1/personmessage/count")
        Call<MessageNewsCount> getMessageNewsCount();

        /**
         * This endpoint and reportAdd below share a prefix: this one takes a free-form map, and
         * reportAdd takes a typed PostReport.
         */
        @POST("/show/v1/report/error")
        Call<SimpleResult> reportError(@Body Map<String, String> params);

        @POST("/show/v1/report/add")
        Call<SimpleResult> reportAdd(@Body PostReport postReport);

        //获取sina好友(返回string json,request.type()——get)
        @GET("https://api.weibo.com/2/friendships/friends.json")
        Call<String> getSinaFriendsList(@Query("access_token") String access_token, @Query("uid") String uid, @Query("count") int count, @Query("cursor") int cursor);

        /**
         * A null video_hash is dropped from the query, while video_id is always sent.
         */
        @GET("/show/v1/video/play_url")
        Call<String> getVideoPlayAddress(@Query("video_hash") String video_hash, @Query("video_id") int video_id);

        /**
         * Call<Void> here too, so only the status of the has-seen update reaches the caller.
         */
        @POST("/show/v1/account/has_seen")
        Call<Void> hasSeen(@Body Map<String, String> params);

        //搜索主播链接接口
        @GET("/show/v1/account/search")
        Call<SearchList> getSearchList(@Query("search_str") String search_str, @Query("page_index") int page_index,
                                       @Query("page_size") int page_size);

        /**
         * Identical in path, parameters and reply type to Song.loadSongInfoBySearch.
         */
        @GET("/show/v1/song/search")
        Call<ResultJson<SongListForRecord<SongInfo>>> loadSongInfoBySearch(@Query("search_str") String search_str, @Query("page_index") int page_index,
                                        @Query("page_size") int page_size);

        @GET("/show/v1/video/video_detail")
        Call<ResultJson<VideoInfo>> getVideoDetail(@Query("video_id") int video_id);

        /**
         * The friend list is paged per account with the same three query values used elsewhere.
         */
        @GET("/show/v1/attention/friend")
        Call<ResultJson<FriendsList>> getFriends(
                @Query("account_id") int account_id,
                @Query("page_index") int page_index,
                @Query("page_size") int page_size
        );

        /**
         * Takes no parameters, so every call builds the same URL.
         */
        @GET("/show/v1/message/send/private/message/check_count")
        Call<ResultJson<MessageCount>> getMessageCount();

        /**
         * Position updates post a typed PostPosition, and the reply is a raw ResultJson.
         */
        @POST("/show/v1/account/position")
        Call<ResultJson> uploadPosition(@Body PostPosition postPosition);
    }

    /**
     * uploadMessage and sendPrivateMessage take the same PostUploadMessage and return
     * ReturnMessage but post to different paths, so choosing between them picks the server route,
     * not the payload. getUserEmotionList spells out the user entity's EmotionInfo in full,
     * because the simple name refers to the chat EmotionInfo that is imported.
     */
    public interface IM{
        //发送消息给服务器
        @POST("/show/v1/message/send/private/message")
        Call<ReturnMessage> uploadMessage(@Body PostUploadMessage uploadMessage);
        //发送文字消息
        @POST("/show/v1/message/send/private/message/server")
        Call<ReturnMessage> sendPrivateMessage(@Body PostUploadMessage uploadMessage);

        //发送图片消息
        @POST("/show/v1/message/send/private/img_json/server")
        Call<ReturnMessage> sendPrivateImage(@Body PostUploadImage uploadImage);

        //获取雷达列表
        @GET("/show/v1/online/list")
        Call<ResultJson<OnlineList>> getStrangerList(@Query("account_id") int accountId, @Query("page_index") int pageIndex,
                                                     @Query("page_size") int pageSize, @Query("gender") int gender);

        //获取（聊天界面）自定义表情
        @GET("/show/v1/emotion/chat_emotions")
        @Cache(9527)
        Call<ResultJson<EmotionInfo>> getChatEmotionList(@Query("page_index") int pageIndex, @Query("page_size") int pageSize);

        //获取个人信息
        @GET("/show/v1/account/simple_info")
        Call<UserSimpleInfo> getUserSimpleInfo(@Query("account_id") int accountId);

        //获取主播表情包
        @GET("/show/v1/emotion/list")
        Call<ResultJson<com.zaltatro.dalvatec.user.entity.EmotionInfo>> getUserEmotionList(@Query("account_id") int accountId, @Query("page_index") int pageIndex, @Query("page_size") int pageSize);

        /**
         * The remark reply is parsed into Remark inside ResultJson.
         */
        @POST("/show/v1/attention/remark")
        Call<ResultJson<Remark>> remark(@Body Map<String, String> params);

        /**
         * The blacklist add and delete calls both take caller-built maps and return SimpleResult.
         */
        @POST("/show/v1/blacklist/delete_black_list")
        Call<SimpleResult> deleteBlackList(@Body Map<String, String> params);

        @POST("/show/v1/blacklist/add_black_list")
        Call<SimpleResult> addBlackList(@Body Map<String, String> params);

        /**
         * The blacklist is paged with page_index and page_size, and both are always sent.
         */
        @GET("/show/v1/blacklist/get_black_list")
        Call<ResultJson<BlackListInfo>> loadBlackList(@Query("page_index") int page_index,
                                  @Query("page_size") int page_size);
    }

    /**
     * Song lists come from hot recommendations, fresh ranks, tags, single recommendations, search
     * and related lookups, with two usage-count posts at the end.
     */
    public interface Song {
        /**
         * This method and loadHotRecommend1 send the identical GET and differ only in the element
         * type the list is decoded into, SongInfo or SongInfoForRecord. The two search methods
         * below are paired in the same way.
         */
        @Cache(9527)
        @GET("/show/v1/song/hot_recommend")
        Call<ResultJson<List<SongInfo>>> loadHotRecommend(@Query("page_index") int page_index, @Query("page_size") int page_size);

        @Cache(9527)
        @GET("/show/v1/song/hot_recommend")
        Call<ResultJson<List<SongInfoForRecord>>> loadHotRecommend1(@Query("page_index") int page_index, @Query("page_size") int page_size);

        @GET("/show/v1/song/fresh_rank")
        Call<ResultJson<List<SongInfo>>> loadFreshRank(@Query("page_index") int page_index, @Query("page_size") int page_size);

        /**
         * Takes no parameters, so every call builds the same URL.
         */
        @Cache(9529)
        @GET("/show/v1/song/show_tag")
        Call<ResultJson<TagList>> loadSongTab();

        /**
         * tag_id selects the tag, and the paging values then select a slice of its songs.
         */
        @GET("/show/v1/song/song_by_tag")
        Call<ResultJson<List<SongInfo>>> loadSongInfoByTab(@Query("tag_id") int tag_id, @Query("page_index") int page_index, @Query("page_size") int page_size);

        /**
         * list_type is an extra int query value, so it is present on every request.
         */
        @Cache(9527)
        @GET("/show/v1/song/single_recommend")
        Call<ResultJson<List<SongInfo>>> loadSingleRecommend(@Query("page_index") int page_index, @Query("page_size") int page_size,
                                    @Query("list_type") int list_type);

        @GET("/show/v1/song/search")
        Call<ResultJson<SongListForRecord<SongInfo>>> loadSongInfoBySearch(@Query("search_str") String search_str, @Query("page_index") int page_index,
                                        @Query("page_size") int page_size);

        @GET("/show/v1/song/search")
        Call<ResultJson<SongListForRecord<SongInfoForRecord>>> loadSongInfoBySearch1(@Query("search_str") String search_str, @Query("page_index") int page_index,
                                                                  @Query("page_size") int page_size);

        /**
         * audio_id is a String here but an int in loadRelatedSong. Retrofit turns query values
         * into text either way, so an id of 7 goes out as audio_id=7 in both.
         */
        @GET("/show/v1/song/teach_video_list")
        Call<ResultJson<TeachVideoRet>> loadTeachVideo(@Query("audio_id") String audio_id);

        @GET("/show/v1/video/related_video")
        Call<String> loadRelatedSong(@Query("audio_id") int audio_id, @Query("page_index") int page_index, @Query("page_size") int page_size);

        /**
         * The Java parameter page_num is sent under the query name page_index, because the
         * annotation, not the parameter name, sets the wire name; page_num 2 yields page_index=2.
         */
        @GET("/show/v1/video/tag")
        Call<String> loadRelatedTag(@Query("tag_id") int tag_id, @Query("page_index") int page_num, @Query("page_size") int page_size);

        /**
         * Because the reply is Void, only the HTTP status tells the caller whether the record was
         * accepted.
         */
        @POST("/show/v1/song/used_record")//歌曲录制统计数据
        Call<Void> loadUsedRecord(@Body Map<String,String> params);

        @POST("/show/v1/song/search_used_record")//歌曲被搜索时统计数据
        Call<Void> loadSearchUsedRecord(@Body Map<String,String> params);
    }

    /**
     * Covers face resources, raw video upload and video publishing.
     */
    public interface Video {

        /**
         * getFaceResource pages the face-resource list with page_index and page_size.
         */
        @GET("/show/v1/faceresource/list")
        @Cache(9527)
        Call<ResultJson<FaceResource>> getFaceResource(@Query("page_index") int page_index, @Query("page_size") int page_size);

        /**
         * Like the image uploads, the RequestBody goes out unchanged with per-call headers. Unlike
         * them, the reply is decoded into UploadVideoInfo rather than left as a String.
         */
        @POST("/show/v1/upload/kgidc/video")
        Call<ResultJson<UploadVideoInfo>> uploadVideo(@HeaderMap Map<String, String> headers, @Body RequestBody body);

        /**
         * Publishing sends a typed UploadVideo body and returns the reply as text.
         */
        @POST("/show/v1/video/post_video")
        Call<String> publicVideo(@Body UploadVideo uploadVideo);

    }
}
