/*
 * Handles the user-profile side of the app: account lookups, phone and third-party account
 * binding, collections, fan lists, label lists, profile editing and file uploads, all sent through
 * a lazily created Retrofit User service. Most methods enqueue an asynchronous call and pass the
 * response to the attached UserInterface caller in mCaller, usually skipping the callback when no
 * caller is set. The upload methods instead block and return their result, so they run inside
 * background tasks such as the one in replaceUserInfo, and they post any error display to the
 * foreground handler. Paged lists are loaded synchronously through loadTemplateData, which picks
 * the request by comparing the flag with a fragment class's hash code, and refreshTemplateData
 * reloads page 0 through it. The phone bind and unbind calls share one rule for reading success
 * from a raw JSON string body.
 */
package com.zaltatro.dalvatec.user.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.model.SimpleModelTask;
import com.dalvatec.utils.BitmapUtils;
import com.dalvatec.utils.DialogUtils;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.basics.TemplateModel;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.LoadingDialog;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.home.entity.ReplaceUserInfo;
import com.zaltatro.dalvatec.home.entity.SimpleResult;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.HttpsUtils;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ProgressRequestBody;
import com.zaltatro.dalvatec.http.ProgressRequestListener;
import com.zaltatro.dalvatec.http.RequestMap;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.login.PasswordCodec;
import com.zaltatro.dalvatec.login.model.LoginRequestBase;
import com.zaltatro.dalvatec.message.model.IMModel;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.entity.AllLabelList;
import com.zaltatro.dalvatec.user.entity.BindThirdAccountInfo;
import com.zaltatro.dalvatec.user.entity.ChooseLabelParam;
import com.zaltatro.dalvatec.user.entity.PersonalTag;
import com.zaltatro.dalvatec.user.entity.CollectInfo;
import com.zaltatro.dalvatec.user.entity.EmotionInfo;
import com.zaltatro.dalvatec.user.entity.FansFocusInfo;
import com.zaltatro.dalvatec.user.entity.LabelList;
import com.zaltatro.dalvatec.user.entity.MyAccountBindInfoV130;
import com.zaltatro.dalvatec.user.entity.NewFanNum;
import com.zaltatro.dalvatec.user.entity.PostBindThird;
import com.zaltatro.dalvatec.user.entity.PostUnbindThird;
import com.zaltatro.dalvatec.user.entity.PostUserInfo;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;
import com.zaltatro.dalvatec.user.entity.SimpleUserInfo;
import com.zaltatro.dalvatec.user.entity.UnbindThirdAccountInfo;
import com.zaltatro.dalvatec.user.entity.UserRecommendInfo;
import com.zaltatro.dalvatec.user.entity.VideoStatus;
import com.zaltatro.dalvatec.user.fragment.ChooseLabelFragment;
import com.zaltatro.dalvatec.user.fragment.CollectionFragment;
import com.zaltatro.dalvatec.user.fragment.FansFocusFragment;
import com.zaltatro.dalvatec.user.fragment.GuestFragment;
import com.zaltatro.dalvatec.user.fragment.UserGifsFragment;
import com.zaltatro.dalvatec.utils.ApkInstaller;
import com.zaltatro.dalvatec.utils.DigestUtils;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TemplateModel bound to UserInterface; the inherited mCaller receives results, and getModel
 * reaches sibling models such as HomeModel and IMModel.
 */
public class UserModel extends TemplateModel<UserInterface> {

    /**
     * Built on first use by getUserServer and reused afterwards; read it only through that method,
     * since it is null until then.
     */
    private APIService.User userServer;

    public UserModel(Context context) {
        super(context);
    }

    /**
     * Follow actions are delegated unchanged to HomeModel, so the request and its result handling
     * live in that model.
     */
    public void attentionAdd(int type, int myId, int myFromType, int position, UserRecommendInfo userRecommendInfo) {
        getModel(HomeModel.class).attentionAdd(type, myId, myFromType, position, userRecommendInfo);
    }

    /**
     * Same delegation as attentionAdd; position is a boxed Integer here and is passed through as
     * given, including null.
     */
    public void attentionCancel(int type, int myId, int myFromType, Integer position, UserRecommendInfo userRecommendInfo) {
        getModel(HomeModel.class).attentionCancel(type, myId, myFromType, position, userRecommendInfo);
    }

    //绑定账号手机号
    public void bindOwnerPhoneAccount(String phone, String code) {
        // Sends the phone and verification code; buildToken_datelineParams is called last, after
        // the business fields are in the map.
        RequestMap map = new RequestMap();
        map.put("contact", phone);
        map.put("check_code", code);
        map.buildToken_datelineParams();

        getUserServer().bindPhoneAccount(map).enqueue(new OkHttpCallback<String>() {
            @Override
            protected void onResponseResult(OkHttpData<String> result) {
                // success stays false unless the body parses and its data object has result equal
                // to "success" ignoring case; for example {"data":{"result":"Success"}} gives
                // true, while a missing data object, another value or a parse failure gives false.
                boolean success = false;
                try {
                    JSONObject json = new JSONObject(result.getBody());
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        String ret = data.optString("result");
                        success = "success".equalsIgnoreCase(ret);
                    }
                } catch (Exception e) {
                }
                if (mCaller != null) {
                    // The String body is swapped for the Boolean outcome, so onBooleanResult sees
                    // true or false instead of the raw JSON.
                    mCaller.onBooleanResult(result.replaceBody(success));
                }
            }
        });
    }

    //绑定手机
    public void bindPhone(String phone, String password, String code) {
        RequestMap map = new RequestMap();
        map.put("contact", phone);
        map.put("check_code", code);
        // The password is optional; when given it goes through PasswordCodec.encrypt before it is
        // put in the map, and when null no password field is sent.
        if (password != null) {
            map.put("password", PasswordCodec.encrypt(password));
        }
        map.buildToken_datelineParams();

        getUserServer().bindPhone(map).enqueue(new OkHttpCallback<String>() {
            @Override
            protected void onResponseResult(OkHttpData<String> result) {

                // Same success rule as bindOwnerPhoneAccount: only data.result equal to "success",
                // ignoring case, counts.
                boolean success = false;
                try {
                    JSONObject json = new JSONObject(result.getBody());
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        String ret = data.optString("result");
                        success = "success".equalsIgnoreCase(ret);
                    }
                } catch (Exception e) {
                }
                if (mCaller != null) {
                    mCaller.onBooleanResult(result.replaceBody(success));
                }
            }
        });
    }

    //绑定手机
    public void bindPhoneByKugou(String phone, String code) {
        // A raw HashMap instead of RequestMap, so there is no buildToken_datelineParams step; the
        // session token, id, mid and client version are added by hand.
        HashMap map = new HashMap<>();
        map.put("contact", phone);
        map.put("check_code", code);
        String kugouToken = UserSession.getKugouToken();
        // Without a session token the method returns before any request, so mCaller gets no
        // callback at all in that case.
        if (TextUtils.isEmpty(kugouToken)) {
            return;
        }
        // The same session token is sent under two keys.
        map.put("key1", kugouToken);
        map.put("kugou_token", kugouToken);
        map.put("kugou_id", UserSession.getKugouId());
        map.put("mid", ApkInstaller.getMid());
        map.put("clientver", ApkInstaller.getClientVersion(DalvaTecApplication.getContext()));

        getUserServer().bindPhoneByKugou(map).enqueue(new OkHttpCallback<String>() {
            @Override
            protected void onResponseResult(OkHttpData<String> result) {

                // Same success parsing as the other phone bindings.
                boolean success = false;
                try {
                    JSONObject json = new JSONObject(result.getBody());
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        String ret = data.optString("result");
                        success = "success".equalsIgnoreCase(ret);
                    }
                } catch (Exception e) {
                }
                if (mCaller != null) {
                    mCaller.onBooleanResult(result.replaceBody(success));
                }
            }
        });
    }


    //先更新账号手机号，成功后再绑定
    public void updatePhoneThenBindByKugou(final String phone, final String code) {
        // The task, tagged with this model's hashCode, runs call() in the background and then
        // hands its return value to runInForeground.
        getModelHandler().submitSimpleTask(new SimpleModelTask<OkHttpData<Boolean>>(hashCode()) {
            @Override
            public OkHttpData<Boolean> call() {
                // Starts as an empty result so that a JSONException while building the body still
                // leaves a result for the final return.
                OkHttpData<String> result = new OkHttpData<>();
                try {
                    // The update-mobile request is sent as a JSON body in a direct OkHttp call to
                    // APIService's update URL, outside the Retrofit User service.
                    String json = new LoginRequestBase.LoginRequestBuilder().buildUpdateMobileBody(phone, code);
                    Request request = new Request.Builder()
                            .post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json))
                            .url(APIService.kugou_update_mobile).build();
                    // getHttpData executes the call and returns its data, which is why this step
                    // sits inside the background task.
                    result = OkHttpCallback.getHttpData(DalvaTecHttpManager.getManager().getNormalHttpClient().newCall(request));
                    // On success the flow moves on to the binding request and returns null so
                    // runInForeground stays silent; the binding's own callback then reports
                    // through onBooleanResult.
                    if (result.isSuccessful()) {
                        bindPhoneByKugou(phone, code);
                        return null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on a failed update or a JSON error: the body becomes the Boolean
                // isSuccessful value, false for a failed update.
                return result.replaceBody(result.isSuccessful());
            }

            @Override
            public void runInForeground(OkHttpData<Boolean> result) {
                // A null result means the binding step took over, so nothing is reported here.
                if (result != null) mCaller.onBooleanResult(result);
            }
        });
    }

    //绑定第三方账号
    public void bindThirdAccount(PostBindThird postBind) {
        // app_type is set and the token built on the caller's object before sending, so the passed
        // PostBindThird is changed in place.
        postBind.app_type = "android";
        postBind.bulidToken();

        getUserServer().bindThirdAccount(postBind).enqueue(new OkHttpCallback<BindThirdAccountInfo>() {
            @Override
            protected void onResponseResult(OkHttpData<BindThirdAccountInfo> result) {
                if (mCaller != null) {
                    mCaller.onThirdAccountBound(result);
                }
            }
        });
    }

    /**
     * This single-video cancel echoes callType and position back through onSimpleResult so the
     * caller can tell which row the answer belongs to.
     */
    public void cancelCollect(final int callType, final int position, int id) {
        RequestMap map = new RequestMap();
        map.put("video_id", String.valueOf(id));
        map.buildToken_datelineParams();
        getUserServer().cancelVideoCollect(map).enqueue(new OkHttpCallback<SimpleResult>() {
            @Override
            protected void onResponseResult(OkHttpData<SimpleResult> result) {
                if (mCaller != null) {
                    mCaller.onSimpleResult(callType, position, result);
                }
            }
        });
    }

    //取消收藏
    public void cancelCollect(List<Integer> collectIdList) {
        // An empty list sends nothing; this overload also ignores the response, so the caller gets
        // no result either way.
        if (!collectIdList.isEmpty()) {
            StringBuilder idListPar = new StringBuilder();
            for (int i = 0; i < collectIdList.size(); i++) {
                idListPar.append(collectIdList.get(i)).append(",");
            }
            // Removes the trailing comma; for ids [3, 7] the loop builds "3,7," and this leaves
            // "3,7" as the video_id value.
            idListPar.deleteCharAt(idListPar.lastIndexOf(","));
            RequestMap map = new RequestMap();
            map.put("video_id", idListPar.toString());
            map.buildToken_datelineParams();
            getUserServer().cancelVideoCollect(map).enqueue(new OkHttpCallback<SimpleResult>() {
                @Override
                protected void onResponseResult(OkHttpData<SimpleResult> result) {

                }
            });
        }
    }

    public void getFansList(int from, int page) {
        // Uses the logged-in user's id from UserSession and fixes the last two arguments at 1;
        // loadTemplateData calls the same endpoint with the caller's identity in the fourth slot.
        int userId = UserSession.getUserId();
        getUserServer().attentionList(userId, from, page, 1, 1)
                .enqueue(new OkHttpCallback<FansFocusInfo>() {
                    @Override
                    protected void onResponseResult(OkHttpData<FansFocusInfo> result) {
                        if (mCaller != null) {
                            mCaller.onFansFocusLoaded(result);
                        }
                    }
                });
    }

    public void getHobbyList() {
        getUserServer().getHobbyList().enqueue(new OkHttpCallback<ResultJson<AllLabelList>>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<AllLabelList>> result) {
                // On failure the error text is shown as a toast and the caller is not told.
                if (result.isSuccessful()) {
                    mCaller.onLabelListLoaded(result.getBody().getData());
                } else {
                    ToastHelper.showText(result.getErrorText());
                }
            }
        });
    }

    public void getMyAccountBindInfo() {
        // The caller gets the full bind-info response whether or not it succeeded.
        getUserServer().getMyAccountBindInfoV130()
                .enqueue(new OkHttpCallback<MyAccountBindInfoV130>() {
                    @Override
                    protected void onResponseResult(OkHttpData<MyAccountBindInfoV130> result) {
                        if (mCaller != null) {
                            mCaller.onAccountBindInfoLoaded(result);
                        }
                    }
                });
    }

    private Object newFansNum;

    public void getNewFansNum(int userId) {
        getUserServer().getNewFanNum(userId).enqueue(new OkHttpCallback<ResultJson<NewFanNum>>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<NewFanNum>> result) {
                // Only a successful response reaches the caller, with the unwrapped NewFanNum;
                // failures are dropped.
                if (result.isSuccessful()) {
                    mCaller.onNewFanCount(result.getBody().getData());
                }
            }
        });

    }

    public APIService.User getUserServer() {
        // Lazy creation: the service comes from the app Retrofit instance tied to this model's
        // handler and is kept for later calls.
        if (userServer == null) {
            userServer = DalvaTecHttpManager.getManager().getAppRetrofit(getModelHandler())
                    .create(APIService.User.class);
        }
        return userServer;
    }

    @Override
    public OkHttpData loadTemplateData(int flag, int page, int pageCount, Object extraData) {
        // Each flag is a fragment class's hashCode, so the caller selects a list by passing, for
        // example, FansFocusFragment.class.hashCode(); an unmatched flag falls through to the
        // final null.
        if (flag == FansFocusFragment.class.hashCode()) {
            StatisticsUtils.onEvent(R.string.V100_people_like_me_swipe_refresh);
            // extraData must be an int array holding the user id at index 0 and the identity at
            // index 1.
            int[] ids = (int[]) extraData;
            int userId = ids[0];
            int identity = ids[1];
            OkHttpData okHttpData = OkHttpCallback.
                    getHttpData(getUserServer().attentionList(userId, page, pageCount, identity, 1));
            FansFocusInfo info = (FansFocusInfo) okHttpData.getBody();
            // When a body arrived it is replaced by the list inside it, so the template receives
            // the rows directly; a missing body returns the response unchanged.
            return info != null ? okHttpData.replaceBody(info.data.list) : okHttpData;
        } else if (flag == CollectionFragment.class.hashCode()) {
            OkHttpData okHttpData =
                    OkHttpCallback.getHttpData(getUserServer().collectList(page, pageCount));
            CollectInfo info = (CollectInfo) okHttpData.getBody();
            // Same unwrapping for collections, taking collect_list from the body's data.
            return info != null ? okHttpData.replaceBody(info.data.collect_list) : okHttpData;
        } else if (flag == ChooseLabelFragment.class.hashCode()) {
            // param.tag chooses the source: "tag" and "hobby" both read the hobby list but search
            // the type_1 and type_2 groups, "job" reads the career list, and any other tag returns
            // null.
            ChooseLabelParam param = (ChooseLabelParam) extraData;
            switch (param.tag) {
                case "tag": {
                    OkHttpData httpData = OkHttpCallback.getHttpData(getUserServer().getHobbyList());
                    ResultJson json = (ResultJson) httpData.getBody();
                    if (json != null) {
                        AllLabelList list = (AllLabelList) json.getData();
                        for (LabelList label : list.hobby_list.type_1) {
                            // The group whose id equals param.key supplies the tags; if no group
                            // matches, null is returned instead of the response.
                            if (label.id == param.key) {
                                return httpData.replaceBody(label.tags);
                            }
                        }
                        return null;
                    }
                    return httpData;
                }
                case "hobby": {
                    OkHttpData httpData =
                            OkHttpCallback.getHttpData(getUserServer().getHobbyList());
                    ResultJson json = (ResultJson) httpData.getBody();
                    if (json != null) {
                        AllLabelList list = (AllLabelList) json.getData();
                        for (LabelList label : list.hobby_list.type_2) {
                            if (label.id == param.key) {
                                return httpData.replaceBody(label.tags);
                            }
                        }
                        return null;
                    }
                    return httpData;
                }
                case "job": {
                    OkHttpData httpData =
                            OkHttpCallback.getHttpData(getUserServer().getCareerList());
                    ResultJson json = (ResultJson) httpData.getBody();
                    if (json != null) {
                        // The career endpoint's data is cast straight to a PersonalTag list and
                        // returned without filtering by key.
                        ArrayList<PersonalTag> list = (ArrayList<PersonalTag>) json.getData();
                        return httpData.replaceBody(list);
                    }
                    return httpData;
                }
            }
            return null;
        } else if (flag == UserGifsFragment.class.hashCode()) {
            // Here extraData is the boxed user id; the emotion list comes from IMModel's server,
            // not the User service.
            int userId = (Integer) extraData;
            OkHttpData okHttpData = OkHttpCallback.getHttpData(getModel(IMModel.class).getImServer().
                    getUserEmotionList(userId, page, pageCount));
            ResultJson<EmotionInfo> result = (ResultJson<EmotionInfo>) okHttpData.getBody();
            // Unwraps data.emotion; a null ResultJson body returns the response as is.
            return result != null ? okHttpData.replaceBody(result.getData().emotion) : okHttpData;
        }

        return null;
    }


    //    (自己的或陌生人的)帐户信息
    public void ownerAccount(final int userId) {

        // The same callback serves the current user and others; mCaller is checked once before any
        // caller work.
        getUserServer().ownerAccount(userId).enqueue(new OkHttpCallback<ResultUserInfo>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultUserInfo> result) {
                if (mCaller != null) {
                    // For the current user onOwnUserInfoLoaded fires first and, on success,
                    // profile fields are cached in PreferenceStore; onUserInfoUpdated then fires
                    // for every user, own or not.
                    if (userId == UserSession.getUserId()) {
                        mCaller.onOwnUserInfoLoaded(result);

                        if (result.isSuccessful()) {

                            ResultUserInfo.data user = result.getBody().getData();
                            PreferenceStore.putString("nickName", user.getNickname());
                            PreferenceStore.putInt("findOldAccount", user.getChange_bind_status());
                            // The stored icon prefers the full logo address and falls back to the
                            // thumbnail address when it is empty, so userIcon may hold the
                            // thumbnail.
                            if (!TextUtils.isEmpty(user.getLogo_image_addr())) {
                                PreferenceStore.putString("userIcon", user.getLogo_image_addr());
                            } else {
                                PreferenceStore.putString("userIcon", user.getLogo_thumb_image_addr());
                            }
                            PreferenceStore.putInt("videoCount", user.getVideo_count());
                            PreferenceStore.putInt("local_account_type", user.getLocal_account_type());
                            PreferenceStore.putString("bind_phone", user.kugou_phone);
                            PreferenceStore.putInt("info_score", user.info_score);
                            PreferenceStore.putString("user_gender", user.getGender());
                        }
                    }
                    mCaller.onUserInfoUpdated(result);
                }

            }
        });

    }

    @Override
    public OkHttpData refreshTemplateData(int flag, int pageSize, Object extraData) {
        if (flag == GuestFragment.class.hashCode()) {
            int userId = (Integer) extraData;
            viewAccount(userId);
            return null;
        } else {
            // GuestFragment refreshes asynchronously through viewAccount and returns null, so its
            // data arrives via onUserInfoLoaded. Every other flag reloads page 0 through
            // loadTemplateData with the same page size.
            return loadTemplateData(flag, 0, pageSize, extraData);
        }
    }

    //修改用户信息
    public void replaceUserInfo(final int userId, final ReplaceUserInfo info) {
        // Same as the three-argument form with no loading dialog, so no progress messages are
        // shown.
        replaceUserInfo(userId, info, null);
    }

    public void replaceUserInfo(final int userId, final ReplaceUserInfo info, final LoadingDialog dialog) {
        // The dialog is optional; when given it is shown before the task starts and dismissed in
        // runInForeground.
        if (dialog != null) {
            dialog.show();
            dialog.setMessage("正在上传您的相册。。。");
        }
        // call() runs off the main thread, because uploadImage blocks until the server answers.
        // uploadFailed carries the failure to runInForeground, which then reports it through
        // onUserInfoEdited.
        mModelHandler.submitSimpleTask(new SimpleModelTask<Boolean>() {

            // Set in call() and read in runInForeground; it is the only channel for the failure,
            // since the Boolean returned by call() is not read there.
            boolean uploadFailed;

            @Override
            public Boolean call() {
                // Filled field by field and sent only after all uploads finish; any failed upload
                // returns before the edit request is made.
                PostUserInfo postInfo = new PostUserInfo();

                // A new avatar is uploaded first; its hash, full URL and medium URL fill the three
                // logo fields, following uploadImage's array order md5, url, url_medium, url_low.
                if (info.photoPath != null) {
                    String[] image = uploadImage(new File(info.photoPath));
                    if (image == null) {
                        uploadFailed = true;
                        return true;
                    } else {
                        StatisticsUtils.onEvent(R.string.V100_upload_portrait_success);
                    }
                    postInfo.logo_image_hash = image[0];  //原图md5
                    postInfo.logo_image_addr = image[1];  //原图URL
                    postInfo.logo_thumb_image_addr = image[2]; // 中图URL
                }

                // Album entries that start with "http" are kept as they are; local files are
                // compressed and uploaded and their full URL is collected, so the final list keeps
                // the original order.
                if (info.photo_list != null) {
                    ArrayList<String> fileAddrs = new ArrayList<>();

                    for (String file : info.photo_list) {
                        if (!file.startsWith("http")) {
                            // Compresses the local file toward a limit of 2 * 1024 * 1024 =
                            // 2,097,152 bytes before it is uploaded.
                            BitmapUtils.compressToFile(file, 2 * 1024 * 1024L, true);

                            String[] image = uploadImage(new File(file));
                            if (image == null) {
                                uploadFailed = true;
                                return true;
                            } else {
                                fileAddrs.add(image[1]);
                            }
                        } else {
                            fileAddrs.add(file);
                        }
                    }
                    postInfo.photos = fileAddrs;
                    // The dialog text is changed through the main handler because this code runs
                    // off the main thread.
                    DialogUtils.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) dialog.setMessage("提交您的个人信息。。。");
                        }
                    });
                }

                // An explicit photoUrl is applied after the avatar upload, so it overrides the
                // uploaded logo_image_addr when both are set.
                if (info.photoUrl != null) {
                    postInfo.logo_image_addr = info.photoUrl;
                }
                postInfo.birthday = info.birthday;
                postInfo.gender = info.gender;
                postInfo.nickname = info.nickname;
                postInfo.location = info.location;
                postInfo.description = info.description;
                postInfo.hobbys = info.hobbys;
                postInfo.tags = info.tags;
                // The height field is filled from info.length.
                postInfo.height = info.length;
                postInfo.weight = info.weight;
                postInfo.career = info.career;
                postInfo.from_city = info.from_city;

                // The edit is enqueued asynchronously, so its result reaches onUserInfoEdited
                // through this callback, separately from runInForeground.
                getUserServer().editOwnerAccount(userId, postInfo)
                        .enqueue(new OkHttpCallback<ResultJson<SimpleUserInfo>>() {

                            @Override
                            protected void onResponseResult(OkHttpData<ResultJson<SimpleUserInfo>> result) {
                                if (mCaller != null) mCaller.onUserInfoEdited(result);
                            }
                        });
                // false marks that no upload failed; runInForeground then only dismisses the
                // dialog.
                return false;
            }

            @Override
            public void runInForeground() {
                if (dialog != null) dialog.dismiss();
                // On an upload failure the caller gets a new response carrying only an error text,
                // through the same onUserInfoEdited path as the server's answer.
                if (uploadFailed) {
                    OkHttpData<ResultJson<SimpleUserInfo>> result = new OkHttpData<>();
                    result.replaceErrorText(("上传头像失败，请重试"));
                    mCaller.onUserInfoEdited(result);
                }
            }
        });
    }

    /**
     * Both the builder and the created dialog are made non-cancelable, and touches outside are
     * ignored, so back and outside taps do not close it.
     */
    public void showWarnDialog(Activity activity, String msg) {
        Dialog dialog = DialogFactory.createMessageDialog().setTitle("警告").setTracker(new EventTracker()).setSubtitle(msg)
                .setPositiveButton("我知道了").setCancelable(false).create(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    //解绑手机
    public void unBindPhone(String phone, String code, boolean isSingle) {
        // Sends phone and code; isSingle picks unbindPhone, otherwise unbindPhoneAccount, and both
        // share one callback.
        RequestMap map = new RequestMap();
        map.put("contact", phone);
        map.put("check_code", code);
        map.buildToken_datelineParams();
        (isSingle ? getUserServer().unbindPhone(map) :
                getUserServer().unbindPhoneAccount(map)).enqueue(new OkHttpCallback<String>() {
            @Override
            protected void onResponseResult(OkHttpData<String> result) {

                // Same success rule as the bind methods, reported through onUnbindPhoneResult
                // instead of onBooleanResult.
                boolean success = false;
                try {
                    JSONObject json = new JSONObject(result.getBody());
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        String ret = data.optString("result");
                        success = "success".equalsIgnoreCase(ret);
                    }
                } catch (Exception e) {
                }
                if (mCaller != null) {
                    mCaller.onUnbindPhoneResult(result.replaceBody(success));
                }
            }
        });
    }

    //解绑第三方账号
    public void unbindThirdAccount(PostUnbindThird nbondThird) {
        // The token is built on the passed object before sending, so it is modified in place.
        nbondThird.bulidToken();
        getUserServer().unbindThirdAccount(nbondThird).enqueue(new OkHttpCallback<UnbindThirdAccountInfo>() {
            @Override
            protected void onResponseResult(OkHttpData<UnbindThirdAccountInfo> result) {
                if (mCaller != null) {
                    mCaller.onThirdAccountUnbound(result);
                }
            }
        });
    }

    //上传单张图片
    public int uploadBase64Pic(Activity mActivity, File file, ProgressRequestListener listener, int is200) {
        // Starts as MACHINE_CHECK_OK and becomes MACHINE_CHECK_ERROR on a failed request or
        // MACHINE_CHECK_WARN when a successful reply carries code 10033; the request blocks, so
        // this runs off the main thread.
        int ret = HttpsUtils.MACHINE_CHECK_OK;
        // dateline is in whole seconds; for example 12,345 ms becomes 12.
        long dateline = System.currentTimeMillis() / 1000;
        String md5 = DigestUtils.md5File(file);

        HashMap<String, String> headers = new HashMap<>();
        // md5File can return null, in which case the Content-MD5 header is left out.
        if (md5 != null) {
            headers.put("Content-MD5", md5);
        }
        // Any positive is200 adds the header with value "1"; zero or a negative value leaves it
        // out.
        if (is200 > 0) {
            headers.put("is200", "1");
        }
        // The extension header is always png here, whatever the file's real name.
        headers.put("extName", "png");
        headers.put("uploadThumb", "yes");
        headers.put("dateline", String.valueOf(dateline));
        // The token is added last: getToken receives the map as filled so far, so headers put
        // after this line would not be part of its input.
        headers.put("token", HttpsUtils.getToken(headers));

        // With a listener the file is wrapped in ProgressRequestBody so progress is reported;
        // without one a plain octet-stream body is used.
        RequestBody requestFile = listener == null ? RequestBody.create(MediaType.parse("application/octet-stream"), file) :
                new ProgressRequestBody(MediaType.parse("application/octet-stream"), file, listener);
        final OkHttpData response = OkHttpCallback.getHttpData(getUserServer().uploadBase64Pic(headers, requestFile));
        if (!response.isSuccessful()) {
            // Feedback is posted to the foreground handler because this method runs on a
            // background thread; server codes 10032 and 10033 with an error text open the warning
            // dialog, other errors show a toast, and an empty error text shows a generic
            // upload-failed toast.
            getModelHandler().getForegroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(response.getErrorText())) {
                        if (response.getServerCode() == 10032 || response.getServerCode() == 10033) {
                            showWarnDialog(mActivity, response.getErrorText());
                        } else {
                            ToastHelper.showText(response.getErrorText());
                        }
                    } else {
                        ToastHelper.showText("上传失败");
                    }
                }
            });
            ret = HttpsUtils.MACHINE_CHECK_ERROR;
        } else {
            //验证结果为警告时只提示，不算上传失败
            try {
                // A JSON parse error here is only logged and leaves ret at MACHINE_CHECK_OK.
                JSONObject obj = new JSONObject((String) response.getBody());
                JSONObject body = obj.getJSONObject("data");
                final String msg = body.optString("msg");
                int code = body.optInt("code");
                if (code == 10033) {
                    ret = HttpsUtils.MACHINE_CHECK_WARN;
                    getModelHandler().getForegroundHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showText(msg);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    /**
     * Same header and token scheme as uploadImage but sent to the GIF endpoint; it returns {md5,
     * url} or null on failure, and md5 may be null when hashing failed.
     */
    public String[] uploadGif(Activity mActivity, File file, ProgressRequestListener listener) {
        long dateline = System.currentTimeMillis() / 1000;
        String md5 = DigestUtils.md5File(file);

        HashMap<String, String> headers = new HashMap<>();
        if (md5 != null) {
            headers.put("Content-MD5", md5);
        }
        String filename = file.getName();
        // The extension is the text after the last dot: "a.b.gif" gives "gif", and a name with no
        // dot gives the whole name since lastIndexOf returns -1.
        String extName = filename.substring(filename.lastIndexOf(".") + 1);
        headers.put("extName", extName);
        headers.put("uploadThumb", "yes");
        headers.put("dateline", String.valueOf(dateline));
        headers.put("token", HttpsUtils.getToken(headers));

        RequestBody requestFile = listener == null ? RequestBody.create(MediaType.parse("application/octet-stream"), file) :
                new ProgressRequestBody(MediaType.parse("application/octet-stream"), file, listener);
        final OkHttpData response = OkHttpCallback.getHttpData(getUserServer().uploadGif(headers, requestFile));
        if (response.isSuccessful()) {
            try {
                JSONObject obj = new JSONObject((String) response.getBody());
                JSONObject body = obj.getJSONObject("data");
                // getString throws when url is missing, which lands in the catch and ends in the
                // null return.
                return new String[]{md5, body.getString("url")};
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            // Failure feedback follows the same rules as in uploadBase64Pic.
            getModelHandler().getForegroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(response.getErrorText())) {
                        if (response.getServerCode() == 10032 || response.getServerCode() == 10033) {
                            showWarnDialog(mActivity, response.getErrorText());
                        } else {
                            ToastHelper.showText(response.getErrorText());
                        }
                    } else {
                        ToastHelper.showText("上传失败");
                    }
                }
            });


        }
        return null;
    }

    /**
     * Form without a progress listener, used by replaceUserInfo.
     */
    public String[] uploadImage(File file) {
        return uploadImage(file, null);

    }

    //    上传图片
    public String[] uploadImage(File file, ProgressRequestListener listener) {
        // Blocking upload that returns {md5, url, url_medium, url_low} on success and null
        // otherwise; replaceUserInfo treats null as a failed upload.
        long dateline = System.currentTimeMillis() / 1000;
        String md5 = DigestUtils.md5File(file);

        HashMap<String, String> headers = new HashMap<>();
        if (md5 != null) {
            headers.put("Content-MD5", md5);
        }
        String filename = file.getName();
        String extName = filename.substring(filename.lastIndexOf(".") + 1);
        headers.put("extName", extName);
        headers.put("uploadThumb", "yes");
        headers.put("dateline", String.valueOf(dateline));
        headers.put("token", HttpsUtils.getToken(headers));

        RequestBody requestFile = listener == null ? RequestBody.create(MediaType.parse("application/octet-stream"), file) :
                new ProgressRequestBody(MediaType.parse("application/octet-stream"), file, listener);
        final OkHttpData response = OkHttpCallback.getHttpData(getUserServer().uploadImage(headers, requestFile));
        if (response.isSuccessful()) {
            try {
                JSONObject obj = new JSONObject((String) response.getBody());
                JSONObject body = obj.getJSONObject("data");
                // All three URL keys are required; a missing one throws JSONException and the
                // method returns null without any toast.
                return new String[]{md5, body.getString("url"), body.getString("url_medium"),
                        body.getString("url_low")};
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Unlike the other uploads, only a non-empty error text is shown, as a plain Toast on
            // the model's base context, and no warning dialog is used.
            getModelHandler().getForegroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(response.getErrorText())) {
                        Toast.makeText(getBaseContext(), response.getErrorText(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return null;
    }


    /**
     * callType, position and videoId are echoed back with the status so the caller can match the
     * reply to its row.
     */
    public void videoStatus(final int callType, final int position, final int videoId) {
        getUserServer().videoStatus(videoId).enqueue(new OkHttpCallback<VideoStatus>() {
            @Override
            protected void onResponseResult(OkHttpData<VideoStatus> result) {
                if (mCaller != null) {
                    mCaller.onVideoStatusLoaded(callType, position, videoId, result);
                }
            }
        });
    }

    //获取陌生人的信息
    public void viewAccount(int userId) {
        // Loads another user's profile and passes it on without caching anything, unlike
        // ownerAccount; refreshTemplateData uses it for GuestFragment.
        getUserServer().viewAccount(userId).enqueue(new OkHttpCallback<ResultUserInfo>() {

            @Override
            protected void onResponseResult(OkHttpData<ResultUserInfo> result) {
                if (mCaller != null) {
                    mCaller.onUserInfoLoaded(result);
                }
            }
        });
    }


}
