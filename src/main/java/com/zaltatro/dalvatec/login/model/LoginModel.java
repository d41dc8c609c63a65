/*
 * Runs the app's login, registration, logout and push-binding requests against the app server and
 * an external account service, and reports outcomes to the LoginInterface caller held in mCaller.
 * App-server requests use the Retrofit service from getLoginServer and are either enqueued with
 * OkHttpCallback or run synchronously with OkHttpCallback.getHttpData inside tasks posted to the
 * model handler. External-account requests are built with LoginRequestBase builders and sent
 * through a plain OkHttpClient. A successful login normally ends in saveLoginData, which writes
 * the session fields to PreferenceStore and restarts location and IM, and then in bindJPush;
 * clearLoginData blanks those same fields. Several external-account flows are chained: one task
 * fetches account data and returns null, and a follow-up such as loginKugouByToken or
 * loginByMessage exchanges that data for an app session and reports the result.
 */
package com.zaltatro.dalvatec.login.model;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dalvatec.app_framework.model.ModelTask;
import com.dalvatec.app_framework.model.SimpleModelTask;
import com.dalvatec.app_framework.model.annotation.HandlerMode;
import com.dalvatec.app_framework.model.annotation.HandlerThreadMode;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.utils.NetworkUtils;
import com.google.gson.Gson;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.app.LocationManager;
import com.zaltatro.dalvatec.basics.TemplateModel;
import com.zaltatro.dalvatec.dialog.CommentDialog;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.HttpsUtils;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.RequestMap;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.login.PasswordCodec;
import com.zaltatro.dalvatec.login.entity.CouldAccount;
import com.zaltatro.dalvatec.login.entity.KugouThirdToken;
import com.zaltatro.dalvatec.login.entity.KugouUserInfo;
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
import com.zaltatro.dalvatec.login.entity.VerifyInfo;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.storage.AppDirectory;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.utils.ApkInstaller;
import com.zaltatro.dalvatec.utils.Base64Utils;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.zaltatro.dalvatec.utils.FileUtils;
import com.dalvatec.utils.Logger;
import com.zaltatro.dalvatec.yuntx.ImConnectionManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class LoginModel extends TemplateModel<LoginInterface> {
    public static final int REASON_BIND = 2;
    public static final int REASON_KUGOU_BIND = 2;
    public static final int REASON_KUGOU_LOGIN = 5;
    public static final int REASON_KUGOU_REGISTER = 1;
    public static final int REASON_REGISTER = 1;
    public static final int REASON_RESEND = 3;
    public static final int REASON_RESET = 5;
    public static final int REASON_UNBIND = 4;

    /**
     * Retrofit service for the app's login endpoints. It stays null until getLoginServer first
     * builds it and is reused afterwards, so code should go through getLoginServer rather than
     * read this field.
     */
    private APIService.Login login;

    public LoginModel(Context context) {
        super(context);
    }

    /**
     * Builds the service once, from the app Retrofit bound to this model's handler, and caches it
     * in login for later calls.
     */
    public APIService.Login getLoginServer() {
        if (login == null) {
            login = DalvaTecHttpManager.getManager().getAppRetrofit(getModelHandler()).create(APIService.Login.class);
        }
        return login;
    }

    /**
     * Registers a local account. The password is encoded with PasswordCodec before sending, the
     * user IP is attached, and bulidToken is called once all fields are filled in. The contact is
     * kept final so the posted task can store it under "phone" on success.
     */
    public void registerLocal(final String contact, String check_code, String password) {
        PostRegister register = new PostRegister();
        register.setContact(contact);
        register.setPassword(PasswordCodec.encrypt(password));
        register.setCheck_code(check_code);
        register.setUser_ip(NetworkUtils.getUserIp(true));
        register.bulidToken();
        Call<ResultLoginInfo> call = getLoginServer().register(register);
        call.enqueue(new OkHttpCallback<ResultLoginInfo>() {
            @Override
            protected void onResponseResult(final OkHttpData<ResultLoginInfo> obj) {
                // Saving the session and binding JPush are posted to the model handler. The caller
                // is notified right after posting, so onRegisterResult can run before saveLoginData
                // has stored the session.
                mModelHandler.post(new ModelTask.PostTask(hashCode()) {
                    @Override
                    public void run() {
                        // saveLoginData runs even for a failed response. It does nothing when the
                        // body or its data is null, so a failure without data leaves the stored
                        // session as it was.
                        saveLoginData(obj.getBody());
                        if (obj.isSuccessful()) {
                            PreferenceStore.putString("phone", contact);
                            bindJPush();
                        }
                    }
                });
                if (mCaller != null) {
                    mCaller.onRegisterResult(obj);
                }
            }
        });
    }

    /**
     * The registration id is captured before the request. It is saved in onResponseResult without
     * checking isSuccessful, and the response is passed to onJPushBound.
     */
    public void bindJPush() {
        final String registrationID = JPushInterface.getRegistrationID(ContextHolder.getAppContext());
        PostBindJPush postBindJPush = new PostBindJPush();
        postBindJPush.setDevice_token(registrationID);
        postBindJPush.bulidToken();
        // Sent through the app Retrofit service. Unlike unBindJPush, no session id is passed as a
        // separate argument.
        Call<Void> postCall = getLoginServer().bindJpush(postBindJPush);
        postCall.enqueue(new OkHttpCallback<Void>() {
            @Override
            protected void onResponseResult(OkHttpData<Void> okHttpData) {
                PreferenceStore.putString("jpush_id", registrationID);
                if (mCaller != null) {
                    mCaller.onJPushBound(okHttpData);
                }
            }

        });
    }

    /**
     * Password login for a local account. It follows registerLocal step for step; only the request
     * type and the callback, onLoginResult, differ.
     */
    public void login(final String contact, String password) {
        PostLoginLocal loginLocal = new PostLoginLocal();
        loginLocal.setContact(contact);
        loginLocal.setPassword(PasswordCodec.encrypt(password));
        loginLocal.setUser_ip(NetworkUtils.getUserIp(true));
        loginLocal.bulidToken();
        Call<ResultLoginInfo> call = getLoginServer().loginLocal(loginLocal);
        call.enqueue(new OkHttpCallback<ResultLoginInfo>() {
            @Override
            protected void onResponseResult(final OkHttpData<ResultLoginInfo> obj) {
                mModelHandler.post(new ModelTask.PostTask(hashCode()) {
                    @Override
                    public void run() {
                        saveLoginData(obj.getBody());
                        if (obj.isSuccessful()) {
                            PreferenceStore.putString("phone", contact);
                            bindJPush();
                        }
                    }
                });
                if (mCaller != null) {
                    mCaller.onLoginResult(obj);
                }
            }
        });
    }

    /**
     * Resets the password with a RequestMap instead of a typed body. The new password is encoded
     * the same way as at login, and buildToken_datelineParams is called only after the three
     * entries are in place.
     */
    public void resetPassword(String contact, String check_code, String password) {
        RequestMap requestMap = new RequestMap();
        requestMap.put("new_password", PasswordCodec.encrypt(password));
        requestMap.put("contact", contact);
        requestMap.put("check_code", check_code);
        requestMap.buildToken_datelineParams();
        Call<String> call = getLoginServer().reset(requestMap);
        call.enqueue(new OkHttpCallback<String>() {
            @Override
            protected void onResponseResult(OkHttpData<String> okHttpData) {
                // The result is true only when the body parses and data.result equals "success"
                // ignoring case. For example {"data":{"result":"SUCCESS"}} gives true, while
                // {"data":{}} or a body that fails to parse gives false.
                boolean result = false;
                try {
                    JSONObject object = new JSONObject(okHttpData.getBody());
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        result = "success".equalsIgnoreCase(data.optString("result"));
                    }
                } catch (Exception e) {
                    // an unreadable body counts as a failed reset
                }
                if (mCaller != null) {
                    // replaceBody hands the caller the parsed boolean in place of the raw string
                    // body.
                    mCaller.onBooleanResult(okHttpData.replaceBody(result));
                }
            }
        });
    }

    /**
     * Logs out on the server only when a session id is stored. With none, nothing is sent and the
     * caller gets no callback.
     */
    public void logout() {
        // The session id is read before posting, so the task uses the session of this moment even
        // if clearLoginData empties the stored value before the task runs.
        final String sessionId = UserSession.getSessionIdOrNull();
        if (!TextUtils.isEmpty(sessionId)) {
            mModelHandler.post(new ModelTask.PostTask(hashCode()) {
                @Override
                public void run() {
                    PostLogout logout = new PostLogout();
                    logout.bulidToken();
                    // The session id goes to the logout call as its own argument, not inside the
                    // PostLogout body.
                    Call<LogoutInfo> call = getLoginServer().logout(logout, sessionId);
                    OkHttpData<LogoutInfo> okHttpData = OkHttpCallback.getHttpData(call);
                    // onLogoutResult fires only when a body came back; a request that returns no
                    // body produces no callback.
                    if (okHttpData.getBody() != null) {
                        if (mCaller != null) {
                            mCaller.onLogoutResult(okHttpData.getBody().isLogoutSucess());
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the local session: IM is logged out and the SDK uninitialised, the comment message
     * count is reset, and every PreferenceStore key that saveLoginData writes is blanked or
     * removed. "phone" and "jpush_id" are not touched here.
     */
    public void clearLoginData() {
        ImConnectionManager.logout();
        ECDevice.unInitial();
        CommentDialog.messageCount = null;
        PreferenceStore.putString("sessionId", "");
        PreferenceStore.putString("kugouToken", "");
        PreferenceStore.putString("nickName", "");
        PreferenceStore.putString("userIcon", "");
        PreferenceStore.putString("sip_username", "");
        PreferenceStore.putString("sip_password", "");
        PreferenceStore.putString("user_gender", "");
        // userId is set to -1 rather than removed, so readers get -1 instead of the default they
        // pass.
        PreferenceStore.putInt("userId", -1);
        PreferenceStore.remove("kugouId");
        PreferenceStore.remove("local_account_type");
        PreferenceStore.remove("bind_phone");
        PreferenceStore.remove("firstEditUserInfo");
        PreferenceStore.remove("black_switch");
        PreferenceStore.remove("distance_switch");
        PreferenceStore.remove("location_switch");
        if (mCaller != null) {
            // Only scheduled if a caller exists at this moment. onLoginDataCleared runs on the main
            // thread 800 ms later, not immediately.
            mModelHandler.postDelayed(new ModelTask.PostTask() {
                @Override
                @HandlerMode(threadMode = HandlerThreadMode.MAIN)
                public void run() {
                    mCaller.onLoginDataCleared();
                }
            }, 800);
        }

    }

    /**
     * Fetches a verification challenge from the external account service. failure is the empty
     * result of the password login that led here, or null when called through sendVerifyCode().
     */
    private void sendVerifyCode(final OkHttpData<ResultLoginInfo> failure) {
        getModelHandler().submitSimpleTask(new SimpleModelTask<OkHttpData<ResultLoginInfo>>(hashCode()) {
            // Set in the background step only when the request succeeds and parses; onPostExecute
            // reports it afterwards.
            private VerifyInfo verifyInfo;

            @Override
            public OkHttpData<ResultLoginInfo> call() {
                return doInBackground();
            }

            @Override
            public void runInForeground(OkHttpData<ResultLoginInfo> data) {
                onPostExecute(data);
            }

            public OkHttpData<ResultLoginInfo> doInBackground() {
                OkHttpClient client = DalvaTecHttpManager.getManager().getNormalHttpClient();
                LoginRequestBase.LoginRequestBuilder builder = new LoginRequestBase.LoginRequestBuilder();
                String verifyCodeUrl = builder.buildVerifyCodeUrl(APIService.kugou_verify_code);
                Request.Builder requestBuilder = new Request.Builder().url(verifyCodeUrl).get();
                okhttp3.Call call = client.newCall(requestBuilder.build());
                OkHttpData<String> okHttpData = OkHttpCallback.getHttpData(call);
                try {
                    if (okHttpData.isSuccessful()) {
                        // Returning null here means the caller receives only onVerifyInfo, with no
                        // onLoginResult.
                        verifyInfo = HttpsUtils.parseKugouData(okHttpData.getBody(), VerifyInfo.class);
                        return null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On an unsuccessful request or a parse error, failure.copyWithoutBody is given
                // this verify-code response before failure is returned, so the login result that
                // gets reported reflects this request. When failure is null, null is returned and
                // nothing is reported for the error.
                if (failure != null) {
                    failure.copyWithoutBody(okHttpData);
                }
                return failure;
            }

            public void onPostExecute(OkHttpData<ResultLoginInfo> result) {
                // Either callback can be skipped: result is null after a successful fetch, and
                // verifyInfo is null when the fetch failed.
                if (result != null) {
                    getCaller().onLoginResult(result);
                }

                if (verifyInfo != null) {
                    getCaller().onVerifyInfo(verifyInfo);
                }
            }
        });
    }

    /**
     * Password login with no verification code; the null verify_key selects the plain password
     * request body.
     */
    public void loginByKugou(String kugou_account, String kugou_password) {
        loginByKugou(kugou_account, kugou_password, null, null);
    }

    /**
     * Password login at the external account service, followed by an exchange for an app session
     * in loginKugouByToken. Any non-null verify_key, even with a null code, selects
     * buildVerifiedPasswordLoginRequest.
     */
    public void loginByKugou(final String kugou_account, final String kugou_password, final String verify_key, final String code) {
        SimpleModelTask<OkHttpData<ResultLoginInfo>> task = new SimpleModelTask<OkHttpData<ResultLoginInfo>>(hashCode()) {

            public OkHttpData<ResultLoginInfo> doInBackground() {
                OkHttpClient client = DalvaTecHttpManager.getManager().getNormalHttpClient();
                LoginRequestBase.LoginRequestBuilder builder = new LoginRequestBase.LoginRequestBuilder();
                // Starts empty so the paths below that skip the app-server exchange still return a
                // non-null result object.
                OkHttpData<ResultLoginInfo> resultLoginInfoOkHttpData = new OkHttpData<>();
                try {
                    String requireBody = verify_key == null ? builder.buildPasswordLoginRequest(kugou_account, kugou_password) : builder.buildVerifiedPasswordLoginRequest(kugou_account, kugou_password, verify_key, code);
                    Request.Builder requestBuilder = new Request.Builder().url(APIService.kugou_login_pwd).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requireBody));
                    okhttp3.Call call = client.newCall(requestBuilder.build());
                    OkHttpData<String> okHttpData = OkHttpCallback.getHttpData(call);
                    String body = okHttpData.getBody();
                    if (okHttpData.isSuccessful()) {
                        if (body != null) {
                            KugouUserInfo kugouUserInfo = HttpsUtils.parseKugouData(body, KugouUserInfo.class);
                            if (kugouUserInfo != null) {
                                resultLoginInfoOkHttpData = loginKugouByToken(kugouUserInfo, body);
                                // The session is saved and push bound only when the app server
                                // accepts the exchanged user info.
                                if (resultLoginInfoOkHttpData.isSuccessful()) {
                                    saveLoginData(resultLoginInfoOkHttpData.getBody());
                                    bindJPush();
                                }
                            }
                        }
                        // This is also reached when the body is null or parses to no user info; in
                        // that case the empty result from above is what gets reported.
                        return resultLoginInfoOkHttpData;
                    } else {
                        int serverCode = okHttpData.getServerCode();
                        // For these two server codes the request is handed to sendVerifyCode with
                        // the empty result. This task returns null, so only the verify task
                        // reports, through onVerifyInfo or onLoginResult.
                        if (serverCode == 30709 || serverCode == 30791) {
                            sendVerifyCode(resultLoginInfoOkHttpData);
                        } else if (serverCode == 30768) {
                            JSONObject object = new JSONObject(body);
                            String data = object.getString("data");
                            getCaller().onTokenReceived(data);
                        } else {
                            // Any other server code is reported as the external response with its
                            // body cleared and retyped to ResultLoginInfo.
                            return okHttpData.replaceBody(null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON errors, whether from parsing here or thrown by loginKugouByToken, are
                    // recorded in the result by checkAndSetErrorInfo, so the caller still gets
                    // onLoginResult.
                    OkHttpCallback.checkAndSetErrorInfo(resultLoginInfoOkHttpData, e);
                    return resultLoginInfoOkHttpData;
                }
                return null;
            }

            public void onPostExecute(OkHttpData<ResultLoginInfo> data) {
                if (data != null) {
                    mCaller.onLoginResult(data);
                }
            }

            @Override
            public OkHttpData<ResultLoginInfo> call() {
                return doInBackground();
            }

            @Override
            public void runInForeground(OkHttpData<ResultLoginInfo> data) {
                onPostExecute(data);
            }

        };
        getModelHandler().submitSimpleTask(task);
    }

    /**
     * Passes no phone, so the phone is fetched with an extra request through achieveKugouPhone.
     */
    public String parseBodyAsString(String body) throws JSONException {
        return parseBodyAsString(body, null);
    }

    /**
     * Returns only the data object of a response, re-serialised with a "phone" field added: the
     * given phone, or one looked up when phone is null. For example {"data":{"a":1}} with phone
     * "555" gives the data object holding "a":1 and "phone":"555". A missing or null data gives
     * null, and a body that is not JSON or a data value that is not an object throws
     * JSONException.
     */
    public String parseBodyAsString(String body, String phone) throws JSONException {
        JSONObject jsonObject = new JSONObject(body);
        String data = null;
        if (!jsonObject.isNull("data")) {
            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
            if (phone == null) {
                // This branch makes a blocking network request, so it must run off the main
                // thread, as it does in the background tasks here that call it.
                jsonObjectData.put("phone", achieveKugouPhone(jsonObjectData.toString()));
            } else {
                jsonObjectData.put("phone", phone);
            }
            data = jsonObjectData.toString();
        }
        return data;
    }

    /**
     * Looks up the account's login mobile by sending the userid and token from the given user JSON
     * to the user-info endpoint. A parse error, an unsuccessful request or a missing login_mobile
     * all yield an empty string rather than null, so parseBodyAsString still writes a "phone" key.
     */
    private String achieveKugouPhone(String userInfo) {
        try {
            KugouUserInfo kugouUserInfo = new Gson().fromJson(userInfo, KugouUserInfo.class);
            if (kugouUserInfo != null) {
                LoginRequestBase.LoginRequestBuilder builder = new LoginRequestBase.LoginRequestBuilder();
                String requireBody = builder.buildUserInfoRequest(kugouUserInfo.userid, kugouUserInfo.token);
                OkHttpClient okHttpClient = DalvaTecHttpManager.getManager().getNormalHttpClient();
                Request.Builder requestBuilder = new Request.Builder().post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), requireBody)).url(APIService.kugou_get_user_info);
                okhttp3.Call call = okHttpClient.newCall(requestBuilder.build());
                OkHttpData<String> okHttpData = OkHttpCallback.getHttpData(call);
                if (okHttpData.isSuccessful()) {
                    String body = okHttpData.getBody();
                    String phone = new JSONObject(body).getJSONObject("data").getString("login_mobile");
                    Logger.debug("LoginModel", phone);
                    return phone;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    //发送短信验证码
    public void sendCodeByKugou(final String mobile, final int reason) {
        // Requests an SMS code from the external account service for mobile, with reason placed in
        // the request body, and reports the businessid from the reply together with the response
        // status.
        SimpleModelTask<OkHttpData<Void>> task = new SimpleModelTask<OkHttpData<Void>>(hashCode()) {

            // Stays 0 unless the request succeeds. A successful reply without businessid in data
            // gives 5.
            private int businessId;

            public OkHttpData<Void> doInBackground() {
                OkHttpClient client = DalvaTecHttpManager.getManager().getNormalHttpClient();
                OkHttpData<String> okHttpData = new OkHttpData<>();
                try {
                    LoginRequestBase.LoginRequestBuilder builder = new LoginRequestBase.LoginRequestBuilder();
                    String requireBody = builder.buildMobileCodeRequest(mobile, reason);
                    Request.Builder requestBuilder = new Request.Builder().url(APIService.kugou_mobile_code).post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), requireBody));
                    okhttp3.Call call = client.newCall(requestBuilder.build());
                    okHttpData = OkHttpCallback.getHttpData(call);
                    if (okHttpData.isSuccessful()) {
                        JSONObject object = new JSONObject(okHttpData.getBody());
                        JSONObject jsonObject = object.getJSONObject("data");
                        // If data is missing on success, getJSONObject throws, the exception is
                        // caught, and businessId keeps 0 while the response still counts as
                        // successful.
                        businessId = jsonObject.optInt("businessid", 5);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The body is always dropped; the caller reads the status from data and the id
                // from businessId.
                return okHttpData.replaceBody(null);
            }

            public void onPostExecute(OkHttpData<Void> data) {
                if (mCaller != null) {
                    mCaller.onVoidResultWithCode(data, businessId);
                }
            }

            @Override
            public OkHttpData<Void> call() {
                return doInBackground();
            }

            @Override
            public void runInForeground(OkHttpData<Void> data) {
                onPostExecute(data);
            }
        };
        getModelHandler().submitSimpleTask(task);
    }

    /**
     * Asks the app server, not the external service, to send a code to contact. reason is sent
     * unchanged, and the outcome reaches onVoidResult.
     */
    public void sendCode(String contact, int reason) {
        PostSendCode postSendCode = new PostSendCode();
        postSendCode.setContact(contact);
        postSendCode.setReason(reason);
        postSendCode.bulidToken();
        Call<Void> postCall = getLoginServer().sendCode(postSendCode);
        postCall.enqueue(new OkHttpCallback<Void>() {
            @Override
            protected void onResponseResult(OkHttpData<Void> okHttpData) {
                if (mCaller != null) {
                    mCaller.onVoidResult(okHttpData);
                }
            }

        });
    }

    //登录酷狗账号
    public void loginBySms(String phone, String sms) {
        // Logs in with phone and SMS code at the external service, then hands the returned data,
        // tagged with phone, to loginByMessage. loginByMessage runs as its own task and reports
        // onLoginResult.
        SimpleModelTask<OkHttpData<ResultLoginInfo>> task = new SimpleModelTask<OkHttpData<ResultLoginInfo>>(hashCode()) {

            public OkHttpData<ResultLoginInfo> doInBackground() {
                OkHttpData<String> okHttpData = new OkHttpData<>();
                try {
                    LoginRequestBase.LoginRequestBuilder builder = new LoginRequestBase.LoginRequestBuilder();
                    String requireBody = builder.buildSmsLoginRequest(phone, sms);
                    OkHttpClient client = DalvaTecHttpManager.getManager().getNormalHttpClient();
                    Request.Builder requestBuilder = new Request.Builder().post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), requireBody)).url(APIService.kugou_login_sms);
                    okhttp3.Call call = client.newCall(requestBuilder.build());
                    okHttpData = OkHttpCallback.getHttpData(call);
                    if (okHttpData.isSuccessful()) {
                        // The known phone is passed, so parseBodyAsString adds it without making
                        // the extra lookup request.
                        String data=parseBodyAsString(okHttpData.getBody(),phone);
                        loginByMessage(phone, sms,data);
                        // Returning null keeps this task silent; loginByMessage delivers the final
                        // result.
                        return null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unsuccessful request or a JSON error returns the external response with no
                // body, and that goes to onLoginResult.
                return okHttpData.replaceBody(null);
            }

            public void onPostExecute(OkHttpData<ResultLoginInfo> result) {
                if(result!=null){
                    mCaller.onLoginResult(result);
                }

            }

            @Override
            public OkHttpData<ResultLoginInfo> call() {
                return doInBackground();
            }

            @Override
            public void runInForeground(OkHttpData<ResultLoginInfo> result) {
                onPostExecute(result);
            }

        };
        getModelHandler().submitSimpleTask(task);
    }

    /**
     * Same chain as loginBySms, except that the first request registers the phone at the external
     * service before loginByMessage creates the app session.
     */
    public void registerKugouBySms(String phone, String sms) {
        SimpleModelTask<OkHttpData<ResultLoginInfo>> task = new SimpleModelTask<OkHttpData<ResultLoginInfo>>(hashCode()) {

            public OkHttpData<ResultLoginInfo> doInBackground() {
                OkHttpData<String> okHttpData = new OkHttpData<>();
                try {
                    LoginRequestBase.LoginRequestBuilder builder = new LoginRequestBase.LoginRequestBuilder();
                    String requireBody = builder.buildSmsRegisterRequest(phone, sms);
                    OkHttpClient client = DalvaTecHttpManager.getManager().getNormalHttpClient();
                    Request.Builder requestBuilder = new Request.Builder().post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), requireBody)).url(APIService.kugou_reg_sms);
                    okhttp3.Call call = client.newCall(requestBuilder.build());
                    okHttpData = OkHttpCallback.getHttpData(call);
                    if (okHttpData.isSuccessful()) {
                        String data = parseBodyAsString(okHttpData.getBody(), phone);
                        loginByMessage(phone, sms, data);
                        return null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return okHttpData.replaceBody(null);
            }

            public void onPostExecute(OkHttpData<ResultLoginInfo> result) {
                if (result != null) {
                    mCaller.onLoginResult(result);
                }
            }

            @Override
            public OkHttpData<ResultLoginInfo> call() {
                return doInBackground();
            }

            @Override
            public void runInForeground(OkHttpData<ResultLoginInfo> result) {
                onPostExecute(result);
            }

        };
        getModelHandler().submitSimpleTask(task);
    }

    /**
     * Logs in with a third-party access token in three blocking steps: getThirdToken exchanges it
     * at the external service, the returned third_token and userid log in there, and
     * loginKugouByToken turns the result into an app session. Unlike the other tasks, this one is
     * submitted to the application's global model handler.
     */
    public void loginByToken(final String accessToken, final int thirdId) {
        SimpleModelTask<OkHttpData<ResultLoginInfo>> task = new SimpleModelTask<OkHttpData<ResultLoginInfo>>(hashCode()) {

            public OkHttpData<ResultLoginInfo> doInBackground() {
                // A null token skips straight to the empty failure result below.
                KugouThirdToken thirdToken = getThirdToken(accessToken, thirdId);
                OkHttpData<String> okHttpData = new OkHttpData<>();
                OkHttpData<ResultLoginInfo> resultLoginInfoOkHttpData;
                if (thirdToken != null) {
                    try {
                        LoginRequestBase.LoginRequestBuilder builder = new LoginRequestBase.LoginRequestBuilder();
                        String requireBody = builder.buildTokenLoginRequest(thirdToken.third_token, thirdToken.userid);
                        OkHttpClient client = DalvaTecHttpManager.getManager().getNormalHttpClient();
                        Request.Builder requestBuilder = new Request.Builder().post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), requireBody)).url(APIService.kugou_login_token);
                        okhttp3.Call call = client.newCall(requestBuilder.build());
                        okHttpData = OkHttpCallback.getHttpData(call);
                        if (okHttpData.isSuccessful()) {
                            String body = okHttpData.getBody();
                            KugouUserInfo kugouUserInfo = HttpsUtils.parseKugouData(body, KugouUserInfo.class);
                            if (kugouUserInfo != null) {
                                resultLoginInfoOkHttpData = loginKugouByToken(kugouUserInfo, body);
                                if (resultLoginInfoOkHttpData.isSuccessful()) {
                                    ResultLoginInfo loginInfo = resultLoginInfoOkHttpData.getBody();
                                    saveLoginData(loginInfo);
                                    // These fields are set after saveLoginData has stored the
                                    // session, so they only change what onLoginResult receives:
                                    // the data is marked as a third-party registration and carries
                                    // the external nickname and picture.
                                    if (loginInfo.getData() != null) {
                                        loginInfo.getData().isThirdRegister = true;
                                        loginInfo.getData().account_info.nickname = kugouUserInfo.nickname;
                                        loginInfo.getData().account_info.logo_image_addr = kugouUserInfo.pic;
                                    }
                                    bindJPush();
                                }
                                // Once user info has parsed, the exchange result is returned
                                // whether or not it succeeded.
                                return resultLoginInfoOkHttpData;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when the token lookup fails, the login request fails or parses to
                // nothing, or JSON throws. The caller then gets the last external response without
                // a body, or an empty OkHttpData when no request was made.
                resultLoginInfoOkHttpData = okHttpData.replaceBody(null);
                return resultLoginInfoOkHttpData;
            }

            public void onPostExecute(OkHttpData<ResultLoginInfo> result) {
                if (result != null) {
                    mCaller.onLoginResult(result);
                }
            }

            @Override
            public OkHttpData<ResultLoginInfo> call() {
                return doInBackground();
            }

            @Override
            public void runInForeground(OkHttpData<ResultLoginInfo> result) {
                onPostExecute(result);
            }

        };
        DalvaTecApplication.getInstance().getGlobalModelHandler().submitSimpleTask(task);
    }

    /**
     * Returns the parsed third-party token, or null on an unsuccessful request or a JSON error.
     */
    private KugouThirdToken getThirdToken(String access_token, int third_id) {
        try {
            LoginRequestBase.LoginRequestBuilder builder = new LoginRequestBase.LoginRequestBuilder();
            String requireBody = builder.buildThirdTokenRequest(access_token, third_id);
            OkHttpClient okHttpClient = DalvaTecHttpManager.getManager().getNormalHttpClient();
            Request.Builder requestBuilder = new Request.Builder().post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), requireBody)).url(APIService.kugou_third_token);
            okhttp3.Call call = okHttpClient.newCall(requestBuilder.build());
            OkHttpData okHttpData = OkHttpCallback.getHttpData(call);
            if (okHttpData.isSuccessful()) {
                return HttpsUtils.parseKugouData((String) okHttpData.getBody(), KugouThirdToken.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the form for getLoginServer().loginToken from the external user info and runs it
     * synchronously. kugouInfo is the raw external response; parseBodyAsString reduces it to its
     * data object with a looked-up phone, which adds a second blocking request.
     */
    private OkHttpData<ResultLoginInfo> loginKugouByToken(KugouUserInfo kugouUserInfo, String kugouInfo) throws JSONException {
        Map<String, String> map = new HashMap<>();
        map.put("kugou_account", kugouUserInfo.username);
        map.put("kugou_id", String.valueOf(kugouUserInfo.userid));
        map.put("kugou_token", kugouUserInfo.token);
        map.put("logo_image_addr", kugouUserInfo.pic);
        map.put("mid", ApkInstaller.getMid());
        map.put("nickname", kugouUserInfo.nickname);
        // Seconds since the epoch as text; for example 12345678 ms becomes "12345".
        map.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
        // sex 1 maps to "m", any other value except 2 maps to "f", and 2 leaves the field out.
        if (kugouUserInfo.sex != 2) {
            map.put("sex", kugouUserInfo.sex == 1 ? "m" : "f");
        }
        map.put("kugou_info", parseBodyAsString(kugouInfo));
        Call<ResultLoginInfo> call = getLoginServer().loginToken(map);
        OkHttpData<ResultLoginInfo> httpData = OkHttpCallback.getHttpData(call);
        return httpData;
    }

    //通过短信验证码登录 若需要phone则用 parseBodyAsString
    public void loginByMessage(String mobile, String key, String kugou_info) {
        // Creates the app session from an SMS check: mobile and key are sent as contact and
        // check_code, and kugou_info is the data string built by parseBodyAsString. The caller
        // gets onLoginResult whether or not the request succeeds.
        SimpleModelTask<OkHttpData<ResultLoginInfo>> task = new SimpleModelTask<OkHttpData<ResultLoginInfo>>(hashCode()) {

            public OkHttpData<ResultLoginInfo> doInBackground() {
                PostMessageLoginByKugou postMessageLoginByKugou = new PostMessageLoginByKugou();
                postMessageLoginByKugou.check_code = key;
                postMessageLoginByKugou.contact = mobile;
                postMessageLoginByKugou.mid = ApkInstaller.getMid();
                postMessageLoginByKugou.clienttime = String.valueOf(System.currentTimeMillis() / 1000);
                postMessageLoginByKugou.kugou_info = kugou_info;
                Call<ResultLoginInfo> postCall = getLoginServer().loginMessageByKugou(postMessageLoginByKugou);
                OkHttpData<ResultLoginInfo> okHttpData = OkHttpCallback.getHttpData(postCall);
                if (okHttpData.isSuccessful()) {
                    saveLoginData(okHttpData.getBody());
                    bindJPush();
                }
                return okHttpData;
            }

            public void onPostExecute(OkHttpData<ResultLoginInfo> data){
                if(mCaller!=null){
                    mCaller.onLoginResult(data);
                }
            }

            @Override
            public OkHttpData<ResultLoginInfo> call() {
                return doInBackground();
            }

            @Override
            public void runInForeground(OkHttpData<ResultLoginInfo> data) {
                onPostExecute(data);
            }

        };
        getModelHandler().submitSimpleTask(task);
    }

    /**
     * Stores the session from a login response and restarts location and the IM connection for the
     * new user. A null response or null data does nothing.
     */
    private void saveLoginData(ResultLoginInfo loginInfo) {
        if (loginInfo != null) {
            ResultLoginInfo.Data data = loginInfo.getData();
            if (data != null) {
                PreferenceStore.putString("sessionId", data.session_id);
                PreferenceStore.putString("kugouToken", data.kugou_token);
                PreferenceStore.putInt("userId", data.user_id);
                PreferenceStore.putString("kugouId", data.account_info.kugou_id);
                PreferenceStore.putString("sip_username", data.account_info.sip_username);
                PreferenceStore.putString("sip_password", data.account_info.sip_password);
                PreferenceStore.putString("bind_phone", data.account_info.contact);
                PreferenceStore.putInt("local_account_type", data.account_info.local_account_type);
                // Gender is handed to UserSession rather than written to PreferenceStore here.
                UserSession.initGenderFromServer(data.account_info.gender);
                UserSession.setUserGender(data.account_info.gender);
                LocationManager.getInstance().restartLocating();
                // IM is logged out and the SDK uninitialised before init with FORCE_LOGIN, so the
                // connection starts again under the new account instead of keeping the previous
                // one.
                ImConnectionManager.logout();
                ECDevice.unInitial();
                ImConnectionManager.getInstance().init(ContextHolder.getAppContext(), ECInitParams.LoginMode.FORCE_LOGIN);
                UserModel model = (UserModel) getModel(UserModel.class);
                model.ownerAccount(data.user_id);
            }
        }
    }

    /**
     * Stores a session obtained elsewhere and runs the same restart steps as saveLoginData, but
     * sets local_account_type to 7 and leaves the token, sip and bind_phone fields untouched. A
     * null userId becomes 0, "42" becomes 42, and a non-numeric string throws
     * NumberFormatException from Integer.valueOf.
     */
    public void saveSession(String sessionId, String userId, String kugouId) {
        Integer id = userId == null ? 0 : Integer.valueOf(userId).intValue();
        PreferenceStore.putString("sessionId", sessionId);
        PreferenceStore.putInt("userId", id.intValue());
        PreferenceStore.putString("kugouId", kugouId);
        PreferenceStore.putInt("local_account_type", 7);
        LocationManager.getInstance().restartLocating();
        ImConnectionManager.logout();
        ECDevice.unInitial();
        ImConnectionManager.getInstance().init(ContextHolder.getAppContext(), ECInitParams.LoginMode.FORCE_LOGIN);
        UserModel model = (UserModel) getModel(UserModel.class);
        model.ownerAccount(id);
    }

    /**
     * Unbinds push only when a session id is stored. The session and registration ids are read on
     * the calling thread; the request then runs synchronously in a posted task, and its result
     * goes to onResetResult.
     */
    public void unBindJPush() {
        final String sessionId = UserSession.getSessionIdOrNull();
        if (!TextUtils.isEmpty(sessionId)) {
            final String registrationID = JPushInterface.getRegistrationID(ContextHolder.getAppContext());
            mModelHandler.post(new ModelTask.PostTask(hashCode()) {
                @Override
                public void run() {
                    PostBindJPush postBindJPush = new PostBindJPush();
                    postBindJPush.setDevice_token(registrationID);
                    postBindJPush.bulidToken();
                    Call<Void> postCall = getLoginServer().unbindJpush(postBindJPush, sessionId);
                    OkHttpData<Void> httpData = OkHttpCallback.getHttpData(postCall);
                    if (mCaller != null) {
                        mCaller.onResetResult(httpData);
                    }
                }
            });
        }
    }

    /**
     * Logs in at the app server with external-account data already in params. user_ip, clienttime
     * and mid are filled in here, overwriting any values params already had.
     */
    public void thirdLoginByKugou(final PostThirdLoginByKugou params) {
        SimpleModelTask<OkHttpData<ResultLoginInfo>> task = new SimpleModelTask<OkHttpData<ResultLoginInfo>>(hashCode()) {

            @Override
            public OkHttpData<ResultLoginInfo> call() {
                return doInBackground();
            }

            @Override
            public void runInForeground(OkHttpData<ResultLoginInfo> result) {
                onPostExecute(result);
            }

            public OkHttpData<ResultLoginInfo> doInBackground() {
                params.user_ip = NetworkUtils.getUserIp(true);
                params.clienttime = String.valueOf(System.currentTimeMillis() / 1000);
                params.mid = ApkInstaller.getMid();
                Call<ResultLoginInfo> call = getLoginServer().loginThirdByKugou(params);
                OkHttpData<ResultLoginInfo> okHttpData = OkHttpCallback.getHttpData(call);
                if (okHttpData.isSuccessful()) {
                    ResultLoginInfo loginInfo = okHttpData.getBody();
                    if (loginInfo != null) {
                        ResultLoginInfo.Data data = loginInfo.getData();
                        // On success the response is changed before saving: it is marked as a
                        // third-party registration, and user_name and picture are copied from
                        // params.
                        data.isThirdRegister = true;
                        data.account_info.user_name = params.nickname;
                        data.account_info.logo_image_addr = params.logo_image_addr;
                    }
                    saveLoginData(okHttpData.getBody());
                    bindJPush();
                } else if (okHttpData.getServerCode() == 10043) {
                    getCaller().onThirdLogin(params);
                }
                return okHttpData;
            }

            public void onPostExecute(OkHttpData<ResultLoginInfo> result) {
                if (mCaller != null) {
                    mCaller.onLoginResult(result);
                }
            }
        };
        getModelHandler().submitSimpleTask(task);
    }

    /**
     * Logs in at the external service with the openid and open_key in params, stores the returned
     * data in params.kugou_info, and calls thirdLoginByKugou(params), whose task reports the final
     * result.
     */
    public void thirdLoginByKugou(SHARE_MEDIA platform, final PostThirdLoginByKugou params) {
        SimpleModelTask<OkHttpData<ResultLoginInfo>> task = new SimpleModelTask<OkHttpData<ResultLoginInfo>>(hashCode()) {

            @Override
            public OkHttpData<ResultLoginInfo> call() {
                return doInBackground();
            }

            @Override
            public void runInForeground(OkHttpData<ResultLoginInfo> result) {
                onPostExecute(result);
            }

            public OkHttpData<ResultLoginInfo> doInBackground() {
                String requireBody = "";
                try {
                    // Only QQ and WEIXIN have a request config; the platform enum selects which
                    // LoginRequestBase config builds the body.
                    switch (platform) {
                        case QQ:
                            LoginRequestBase.QqLoginConfig qqLoginConfig = new LoginRequestBase.QqLoginConfig();
                            requireBody = qqLoginConfig.buildOpenLoginRequest(params.openid, params.open_key);
                            break;
                        case WEIXIN:
                            LoginRequestBase.WeChatLoginConfig weChatLoginConfig = new LoginRequestBase.WeChatLoginConfig();
                            requireBody = weChatLoginConfig.buildOpenLoginRequest(params.openid, params.open_key);
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                OkHttpData<String> okHttpData = null;
                try {
                    OkHttpClient okHttpClient = DalvaTecHttpManager.getManager().getNormalHttpClient();
                    Request.Builder requestBuilder = new Request.Builder().post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), requireBody)).url(APIService.kugou_login);
                    okhttp3.Call call = okHttpClient.newCall(requestBuilder.build());
                    okHttpData = OkHttpCallback.getHttpData(call);
                    if (okHttpData.isSuccessful()) {
                        // No phone is passed, so the phone lookup request runs inside this task.
                        params.kugou_info=parseBodyAsString(okHttpData.getBody());
                        thirdLoginByKugou(params);
                        // Returning null hands reporting to the task started by
                        // thirdLoginByKugou(params).
                        return null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return okHttpData.replaceBody(null);
            }

            public void onPostExecute(OkHttpData<ResultLoginInfo> result) {
                if (result != null) {
                    mCaller.onLoginResult(result);
                }
            }
        };
        getModelHandler().submitSimpleTask(task);
    }

    public void sendVerifyCode() {
        sendVerifyCode(null);
    }

    /**
     * Logs in with a third-party account at the app server and, when the server answers 10006,
     * registers it instead. For registration the profile picture is downloaded to the cache,
     * uploaded through UserModel, and the register request is sent. needRegister decides whether
     * the caller gets onQuickLoginResult (register branch) or onLoginResult.
     */
    public void thirdLogin(final PostThirdLogin loginParams, final PostThirdRegister registerParams) {
        SimpleModelTask<Boolean> task = new SimpleModelTask<Boolean>(hashCode()) {

            // Shared between the background step and runInForeground. It holds the last response,
            // which is the register response when the register branch ran.
            private OkHttpData<ResultLoginInfo> result;
            private boolean needRegister;

            public Boolean doInBackground() {
                loginParams.user_ip = NetworkUtils.getUserIp(true);
                loginParams.bulidToken();
                result = OkHttpCallback.getHttpData(getLoginServer().loginThird(loginParams));
                if (result.isSuccessful()) {
                    saveLoginData(result.getBody());
                    bindJPush();
                } else if (result.getServerCode() == 10006) {
                    needRegister = true;
                    registerParams.user_ip = NetworkUtils.getUserIp(true);
                    // The cache file is named by the Base64 of the picture URL, so the same URL
                    // always maps to the same path.
                    String filePath = AppDirectory.getManager().getCacheDataFilePath(Base64Utils.encodeBase64(registerParams.logo_image_addr.getBytes()));
                    boolean suc = FileUtils.downloadFile(registerParams.logo_image_addr, filePath);
                    if (suc) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            UserModel model = (UserModel) getModel(UserModel.class);
                            String[] results = model.uploadImage(file);
                            // If the download or upload fails, registration goes ahead with
                            // whatever logo fields registerParams already had.
                            if (results != null) {
                                registerParams.logo_image_hash = results[0];
                                registerParams.logo_image_addr = results[1];
                            }
                        }
                    }
                    result = OkHttpCallback.getHttpData(getLoginServer().registerThird(registerParams));
                    if (result.isSuccessful()) {
                        // Account fields are overwritten with the registered nickname and picture
                        // before saving, so the data the caller receives carries the values that
                        // were sent.
                        ResultLoginInfo.Data.AccountInfoBean accountInfo = result.getBody().getData().account_info;
                        if (accountInfo != null) {
                            accountInfo.logo_image_addr = registerParams.logo_image_addr;
                            accountInfo.nickname = registerParams.nickname;
                            accountInfo.user_name = registerParams.nickname;
                        }
                        saveLoginData(result.getBody());
                        bindJPush();
                    }
                }
                // The Boolean is always true; the outcome is read from result and needRegister in
                // runInForeground.
                return true;
            }

            @Override
            public Boolean call() {
                return doInBackground();
            }

            @Override
            public void runInForeground() {
                if (mCaller != null) {
                    if (needRegister) {
                        mCaller.onQuickLoginResult(result);
                    } else {
                        mCaller.onLoginResult(result);
                    }
                }
            }
        };
        mModelHandler.submitSimpleTask(task);
    }

    /**
     * Requests a cloud account for the given gender, stores its sip credentials, and starts the IM
     * connection with initAuto. Nothing is reported to the caller, and a failed request or an
     * empty body leaves the stored credentials unchanged.
     */
    public void initCouldAccount(int gender) {
        Call<ResultJson<CouldAccount>> couldAccountCall = getLoginServer().getCouldAccount(gender);
        couldAccountCall.enqueue(new OkHttpCallback<ResultJson<CouldAccount>>() {
            @Override
            protected void onResponseResult(OkHttpData<ResultJson<CouldAccount>> okHttpData) {
                if (okHttpData.isSuccessful()) {
                    if (okHttpData.getBody() != null) {
                        CouldAccount couldAccount = okHttpData.getBody().getData();
                        PreferenceStore.putString("sip_username", couldAccount.sip_username);
                        PreferenceStore.putString("sip_password", couldAccount.sip_password);
                        ImConnectionManager.getInstance().initAuto(getApplicationContext());
                    }
                }
            }
        });
    }
}
