package com.zaltatro.dalvatec.login.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalvatec.app_framework.model.ModelTask;
import com.dalvatec.app_framework.model.annotation.HandlerMode;
import com.dalvatec.app_framework.model.annotation.HandlerThreadMode;
import com.dalvatec.utils.ToastHelper;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.NetworkUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.app.LinkTouchMovementMethod;
import com.zaltatro.dalvatec.app.PlatformCredentials;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.login.entity.KugouUserInfoToken;
import com.zaltatro.dalvatec.login.entity.PostThirdLoginByKugou;
import com.zaltatro.dalvatec.login.entity.ResultLoginInfo;
import com.zaltatro.dalvatec.login.model.LoginInterface;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.login.widget.FullVideoView;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.storage.AppDirectory;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.WxUtils;
import com.zaltatro.dalvatec.utils.FileUtils;
import com.dalvatec.utils.SpanBuilder;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login entry page. It plays a looping background video and offers phone/account, QQ and WeChat
 * login. When the com.zaltatro.android package exposes a usable token, a one-tap login panel replaces
 * the agreement text.
 */
public class LoginMainFragment extends BaseDalvatecPageFragment implements View.OnClickListener {

    /**
     * This flag has three states. null means the server switch has not been fetched yet, and true
     * or false is the cached answer. It is set only when parsing succeeds, so after a failed fetch
     * the next tap asks again.
     */
    private Boolean accountLoginEnabled;
    private VideoView videoView;
    private View tokenLayout;
    private TextView protocolText;
    private KugouUserInfoToken userInfoToken;
    private LoginInterface.LoginCallback loginCallback = new LoginInterface.LoginCallback(this) {
        @Override
        public void onThirdLogin(PostThirdLoginByKugou param) {
            // A non-null param selects the old WeChat credentials. When auth completes, it only
            // gains old_openid and is sent as-is.
            startThirdPartyLogin(SHARE_MEDIA.WEIXIN, param);
        }

        @Override
        public void onRegisterResult(OkHttpData<ResultLoginInfo> result) {
            if (result.isSuccessful()) {
                ResultLoginInfo.Data loginData = result.getBody().getData();
                SimpleEditUserInfoFragment fragment = new SimpleEditUserInfoFragment();
                FragmentArgsBuilder.of(fragment).withParcelable("user_info", loginData);
                getPageFragmentHelper().pushPage(fragment);
            }
        }

        @Override
        public void onLoginResult(OkHttpData<ResultLoginInfo> result) {
            getPageHelper().hideLoading();
            if (result.isSuccessful()) {
                ToastHelper.showResource(R.string.loging_success);
                // Any exception while reading the account fields is swallowed after the success
                // toast, leaving the user on this page.
                try {
                    ResultLoginInfo.Data loginData = result.getBody().getData();
                    ResultLoginInfo.Data.AccountInfoBean accountInfo = loginData.account_info;
                    // A profile is complete only with birthday, gender, nickname and at least one
                    // of the two avatar addresses. For example, a nickname and a thumbnail with an
                    // empty birthday still opens the editor.
                    boolean isCompletedInfo = !TextUtils.isEmpty(accountInfo.birthday)
                            && !TextUtils.isEmpty(accountInfo.gender)
                            && !TextUtils.isEmpty(accountInfo.nickname)
                            && (!TextUtils.isEmpty(accountInfo.logo_image_addr)
                            || !TextUtils.isEmpty(accountInfo.logo_thumb_image_addr));
                    // A complete profile skips the editor. The activity is finished so Back does
                    // not return to login.
                    if (isCompletedInfo) {
                        UserSession.clearFirstEditUserInfo();
                        Navigator.startHomepage(getContext());
                        finishActivity();
                        return;
                    }
                    SimpleEditUserInfoFragment fragment = new SimpleEditUserInfoFragment();
                    FragmentArgsBuilder.of(fragment).withParcelable("user_info", loginData);
                    getPageFragmentHelper().pushPage(fragment);
                } catch (Exception ignored) {
                }
            } else {
                ToastHelper.showText(result.getErrorText());
            }
        }

        @Override
        public void onQuickLoginResult(OkHttpData<ResultLoginInfo> infoOkHttpData) {
            getPageHelper().hideLoading();
            if (infoOkHttpData.isSuccessful()) {
                ToastHelper.showResource(R.string.loging_success);
                ResultLoginInfo.Data loginData = infoOkHttpData.getBody().getData();
                // A quick-login result always opens the editor, with no completeness check.
                loginData.isThirdRegister = true;
                SimpleEditUserInfoFragment fragment = new SimpleEditUserInfoFragment();
                FragmentArgsBuilder.of(fragment).withParcelable("user_info", loginData);
                getPageFragmentHelper().pushPage(fragment);
            } else {
                ToastHelper.showText(infoOkHttpData.getErrorText());
            }
        }
    };
    private final UserInterface.UserCallback userCallback = new UserInterface.UserCallback(this) {
        @Override
        public void onBooleanResult(OkHttpData<Boolean> result) {
            if (result.isSuccessful()) {
                stopVideo();
            }
        }
    };

    /**
     * The quick-login panel appears only when three things hold: the com.zaltatro.android package is
     * installed, its metadata has quick_login_version above 0, and its "fanxing" preference
     * decodes to a token with a nonzero kg_userId. Every other outcome shows the agreement prompt.
     */
    private void checkQuickLogin() {
        boolean isQuickLoginEnable = false;
        try {
            ApplicationInfo info = getContext().getPackageManager().getApplicationInfo("com.zaltatro.android", PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            isQuickLoginEnable = bundle != null && bundle.getInt("quick_login_version", 0) > 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!isQuickLoginEnable) {
            showAgreementPrompt();
            return;
        }

        // 读取token
        String tokenJsonData = null;
        try {
            // The preference is read through that package's own context. MODE_MULTI_PROCESS makes
            // the read reload the file, so a value written by the other app is not served from a
            // stale cache.
            Context context = getContext().createPackageContext("com.zaltatro.android", Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences sharedPreferences = context.getSharedPreferences("fanxing", Context.MODE_MULTI_PROCESS);
            // A missing entry, bad Base64 or unparsable JSON leaves no token and falls through to
            // the agreement prompt.
            String info = sharedPreferences.getString("fanxing", "");
            tokenJsonData = new String(Base64.decode(info, Base64.DEFAULT));
        } catch (Exception ignored) {
        }

        if (!TextUtils.isEmpty(tokenJsonData)) {
            Gson gson = new Gson();
            try {
                userInfoToken = gson.fromJson(tokenJsonData, KugouUserInfoToken.class);
            } catch (Exception ignored) {
                userInfoToken = null;
            }
            // A kg_userId of 0 is treated as no signed-in account.
            if (userInfoToken != null && userInfoToken.kg_userId != 0) {
                showUserToken();
                return;
            }
        }
        showAgreementPrompt();
    }

    /**
     * This method and showUserToken set both views every time, so exactly one of the agreement
     * text and the token panel is visible.
     */
    private void showAgreementPrompt() {
        protocolText.setVisibility(View.VISIBLE);
        tokenLayout.setVisibility(View.GONE);

        // A movement method is needed for the clickable spans to receive taps.
        protocolText.setMovementMethod(new LinkTouchMovementMethod());
        protocolText.setText(SpanBuilder.create("登录即代表您已同意")
                .append(" 《服务协议》").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Navigator.startProtocol(getContext(), "http://app.example/documents/User.html");
                    }

                    // The empty override keeps the default link underline and color off; the color
                    // comes from setColor.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }
                }).setColor(Color.WHITE)
                .append("  《隐私政策》").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Navigator.startProtocol(getContext(), "http://app.example/documents/Privacy.html");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }
                }).setColor(Color.WHITE)
                .build());
    }

    private void showUserToken() {
        tokenLayout.setVisibility(View.VISIBLE);
        protocolText.setVisibility(View.GONE);

        SimpleDraweeView draweeView = (SimpleDraweeView) tokenLayout.findViewById(R.id.user_icon);
        draweeView.setImageURI(userInfoToken.kg_img);
        TextView nameView = (TextView) tokenLayout.findViewById(R.id.user_name);
        nameView.setText(SpanBuilder.create("登录您的酷狗账号 ")
                .append(userInfoToken.kg_nickname).setColor(getResources().getColor(R.color.home_red))
                .build());
        TextView protocolView = (TextView) tokenLayout.findViewById(R.id.user_protocol);
        protocolView.setMovementMethod(new LinkTouchMovementMethod());
        // This copy of the agreement text links only the service agreement.
        protocolView.setText(SpanBuilder.create("登录即代表您已同意")
                .append(" 《服务协议》").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Navigator.startProtocol(getContext(), "http://app.example/documents/User.html");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }
                })
                .build());

        // The tap is handled in onClick under login_submit, which opens the token screen with
        // userInfoToken.
        tokenLayout.findViewById(R.id.login_submit).setOnClickListener(this);
    }

    /**
     * Nulling the field makes repeated calls harmless and makes onPause/onResume skip a released
     * view.
     */
    private void stopVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    /**
     * The bundled asset is copied to a cache file off the main thread, and only when that file
     * does not exist yet. The view is then built on the main thread. If the copy fails, the exists
     * check skips playback.
     */
    private void playLoginVideo() {
        final FrameLayout layout = (FrameLayout) findViewById(R.id.login_main_video_layout);
        getModelHandler().submit(new ModelTask.SubmitTask<Void, File>() {
            @Override
            public File run(Void lastData) {
                File cacheDir = AppDirectory.getManager().getCacheTempFile("login_video.mp4");
                if (!cacheDir.exists()) {
                    try {
                        FileUtils.writeStream(cacheDir, getContext().getResources().getAssets().open("login_video.mp4"), false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return cacheDir;
            }
        }).submit(new ModelTask.SubmitTask<File, Void>() {
            @Override
            @HandlerMode(threadMode = HandlerThreadMode.MAIN)
            public Void run(final File lastData) {
                if (lastData.exists()) {
                    videoView = new FullVideoView(getContext());
                    layout.addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // Looping is set here because the MediaPlayer is only reachable once
                            // the video is prepared.
                            mediaPlayer.setLooping(true);
                        }
                    });
                    videoView.setVideoURI(Uri.fromFile(lastData));
                    videoView.start();
                }
                return null;
            }
        }).commit();
    }

    /**
     * QQ keys and one set of WeChat keys are registered before every auth. A null loginInfo picks
     * the new WeChat credentials; a non-null one picks the old. Loading shown here is hidden on
     * error, on cancel, or in onResume.
     */
    private void startThirdPartyLogin(final SHARE_MEDIA platform, final PostThirdLoginByKugou loginInfo) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.showResource(R.string.error_not_network);
            return;
        }
        getPageHelper().showLoadingDialog(false, false);
        // Login with Qq
        PlatformCredentials cre = DalvaTecApplication.getInstance().getCredentials(PlatformCredentials.PlatformType.QQ_LOGIN);
        PlatformConfig.setQQZone(cre.appId, cre.appKey);

        if (loginInfo != null) { // old weixin
            cre = DalvaTecApplication.getInstance().getCredentials(PlatformCredentials.PlatformType.WECHAT_OLD);
            PlatformConfig.setWeixin(cre.appId, cre.appKey);
        } else { // new weixin auth
            cre = DalvaTecApplication.getInstance().getCredentials(PlatformCredentials.PlatformType.WECHAT_NEW);
            PlatformConfig.setWeixin(cre.appId, cre.appKey);
        }

        UMShareAPI shareAPI = UMShareAPI.get(getActivity());
        UMShareConfig uShareConfig = new UMShareConfig();
        uShareConfig.isNeedAuthOnGetUserInfo(true);
        shareAPI.setShareConfig(uShareConfig);
        shareAPI.getPlatformInfo(getActivity(), platform, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                getPageHelper().showLoadingDialog(false, false);
                // The old-WeChat path takes only openid from the auth result.
                if (loginInfo != null) {
                    loginInfo.old_openid = map.get("openid");
                    getModel(LoginModel.class).thirdLoginByKugou(loginInfo);
                } else {
                    loginWithPlatformInfo(share_media, map);
                    Log.e("Ss", "---------onComplete");
                    // Success statistics are recorded only on the new-credentials path.
                    if (share_media == SHARE_MEDIA.WEIXIN) {
                        StatisticsUtils.onEvent(R.string.V100_video_background_page_wechat_login_success);
                    } else if (share_media == SHARE_MEDIA.QQ) {
                        StatisticsUtils.onEvent(R.string.V100_video_background_page_QQ_login_success);
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                getPageHelper().hideLoading();
                showLoginError(share_media, throwable);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastHelper.showText("取消登录");
                getPageHelper().hideLoading();
            }
        });
    }

    private void showLoginError(SHARE_MEDIA platform, Throwable throwable) {
        // A null throwable shows nothing.
        if (throwable == null) {
            return;
        }
        // Only messages containing "2008" get the long toast naming the platform; everything else
        // gets the generic failure text. Platforms outside the switch use the generic app name.
        if (TextUtils.isEmpty(throwable.getMessage()) || !throwable.getMessage().contains("2008")) {
            ToastHelper.showText("登录失败!");
            return;
        }
        String appName = "该应用";
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                appName = "微信";
                break;
            case QQ:
            case QZONE:
                appName = "QQ";
                break;
            case SINA:
                appName = "微博";
                break;
            default:
                break;
        }
        ToastHelper.showLongText("登录失败! 未安装" + appName);
    }

    /**
     * QQ takes openid from "uid". WeChat takes unionid from "uid" and openid from "openid".
     * access_token fills both open_key and key1. Any gender other than the male value, including a
     * missing one, becomes "f". login_type is 3 for QQ and 5 for WeChat. Other platforms send the
     * param with none of these fields set.
     */
    private void loginWithPlatformInfo(SHARE_MEDIA platform, Map<String, String> info) {
        PostThirdLoginByKugou param = new PostThirdLoginByKugou();
        switch (platform) {
            case QQ:
                param.openid = info.get("uid");
                param.unionid = info.get("unionid");
                param.open_key = info.get("access_token");
                param.key1 = info.get("access_token");
                param.login_type = 3;
                param.nickname = info.get("screen_name");
                param.sex = "男".equals(info.get("gender")) ? "m" : "f";
                param.logo_image_addr = info.get("profile_image_url");
                break;
            case WEIXIN: // weixin auth
                param.unionid = info.get("uid");
                param.openid = info.get("openid");
                param.open_key = info.get("access_token");
                param.key1 = info.get("access_token");
                param.login_type = 5;
                param.nickname = info.get("screen_name");
                param.sex = "男".equals(info.get("gender")) ? "m" : "f";
                param.logo_image_addr = info.get("profile_image_url");
                break;
            default:
                break;
        }
        getModel(LoginModel.class).thirdLoginByKugou(platform, param);
    }

    @Override
    protected Animation createAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    @Override
    public void onBaseViewCreate(View contentView, Bundle savedInstanceState) {
        super.onBaseViewCreate(contentView, savedInstanceState);
        getBarHelper().setStatusBarOverlayView(findViewById(R.id.title));
        playLoginVideo();
    }

    @Override
    public void initViewOnAnimEnd(View contentView) {
        findViewById(R.id.login_phone).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_wechat).setOnClickListener(this);

        // onResume checks these fields before rerunning checkQuickLogin, because it can run before
        // this method has assigned them.
        tokenLayout = findViewById(R.id.token_layout);
        protocolText = (TextView) findViewById(R.id.protocol);
        checkQuickLogin();

        Intent intent = getActivity().getIntent();
        // This extra opens account login directly, with the account-login switch passed as false.
        if (intent != null && intent.getBooleanExtra("toMessageLogin", false)) {
            LoginByAccountFragment fragment1 = new LoginByAccountFragment();
            FragmentArgsBuilder.of(fragment1).withBoolean("has_account_login", false);
            getPageFragmentHelper().pushPage(fragment1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded so the share SDK can deliver the QQ/WeChat authorization result
        // to the listener.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_login_main, null);
    }

    @Override
    public void onClick(View v) {
        SHARE_MEDIA platform = null;
        switch (v.getId()) {
            case R.id.login_phone:
                StatisticsUtils.onEvent(R.string.V131_video_background_page_id_click);
                // The first tap fetches the server switch behind a loading dialog. Later taps
                // reuse the cached value.
                if (accountLoginEnabled == null) {
                    getPageHelper().showLoadingDialog(true, true);
                    getModel(LoginModel.class).getLoginServer().achieveSwitchInfo("kugou_account_login").enqueue(new OkHttpCallback<String>() {
                        @Override
                        protected void onResponseResult(OkHttpData<String> result) {
                            getPageHelper().hideLoading();
                            boolean show = false;
                            if (result.isSuccessful()) {
                                String body = result.getBody();
                                try {
                                    JSONObject data = new JSONObject(body).getJSONObject("data");
                                    JSONObject loginSwitch = data.optJSONObject("kugou_account_login");
                                    // Only status 1 enables account login. A missing status, an
                                    // unsuccessful response or a JSON error leaves it false, and
                                    // the account page still opens.
                                    show = loginSwitch != null && loginSwitch.optInt("status", 0) == 1;
                                    accountLoginEnabled = show;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            LoginByAccountFragment fragment = new LoginByAccountFragment();
                            FragmentArgsBuilder.of(fragment).withBoolean("has_account_login", show);
                            getPageFragmentHelper().pushPage(fragment);
                        }
                    });
                } else {
                    LoginByAccountFragment fragment = new LoginByAccountFragment();
                    FragmentArgsBuilder.of(fragment).withBoolean("has_account_login", accountLoginEnabled);
                    getPageFragmentHelper().pushPage(fragment);
                }
                break;
            case R.id.login_qq:
                platform = SHARE_MEDIA.QQ;
                StatisticsUtils.onEvent(R.string.V100_video_background_page_QQ_click);
                break;
            case R.id.login_wechat:
                StatisticsUtils.onEvent(R.string.V100_video_background_page_wechat_click);
                platform = SHARE_MEDIA.WEIXIN;
                // If this check fails, platform is reset so no login starts.
                if (!WxUtils.isApiSupported(WXAPIFactory.createWXAPI(getContext(), null))) {
                    ToastHelper.showText("目前您的微信版本过低或未安装微信，需要安装微信才能使用");
                    platform = null;
                }
                break;
            case R.id.login_submit:
                Navigator.startTokenActivity(getContext(), userInfoToken);
                break;
        }
        // Only the QQ and WeChat branches set platform; phone and submit leave it null.
        if (platform != null) {
            startThirdPartyLogin(platform, null);
        }
    }

    @Override
    public void onDestroy() {
        // Callbacks are unregistered first so no late result touches a page being destroyed.
        loginCallback.unregister();
        userCallback.unregister();
        stopVideo();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This clears any loading indicator still showing when the page returns, for example from
        // the QQ or WeChat authorization screen.
        getPageHelper().hideLoading();
        if (videoView != null) {
            videoView.start();
        }
        if (protocolText != null && tokenLayout != null) {
            // Rechecked on each resume so the quick-login panel reflects token changes made while
            // the user was away.
            checkQuickLogin();
        }
    }
}
