/*
 * Lets a user replace the current account with an older one linked to their WeChat login.
 * findOldAccount2 is the public entry after create. It checks the network and a stored flag, then
 * shows a confirmation dialog. On confirm, authorizeWeixin fetches WeChat user info through the
 * Umeng SDK and sends its openid to the login server's findOldAccount call. A response whose
 * data.result is "success" unbinds push, clears login data and opens the login screen.
 * Authorization errors and cancellation end in toasts, the errors through handleAuthError.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.PageHost;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.utils.NetworkUtils;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.app.PlatformCredentials;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.utils.Navigator;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OldAccountFinder {

    /**
     * Supplies the page helper for the loading dialog and, in findOldAccount2, the Activity that
     * hosts the dialog and the authorization.
     */
    private final PageHost host;

    private OldAccountFinder(PageHost host){
        this.host = host;
    }

    /**
     * Only way to build an instance, since the constructor is private.
     */
    public static OldAccountFinder create(PageHost host){
        return new OldAccountFinder(host);
    }

    /**
     * Shows a non-cancelable loading dialog, then asks the Umeng SDK for WeChat user info; each
     * listener callback hides the loading dialog again.
     */
    private void authorizeWeixin(final Activity activity) {
        host.getPageHelper().showLoadingDialog(false, false);
        // The WECHAT_OLD app id and key are registered before the SDK is used, so this request
        // runs under those credentials.
        PlatformCredentials info = DalvaTecApplication.getInstance().getCredentials(PlatformCredentials.PlatformType.WECHAT_OLD);
        PlatformConfig.setWeixin(info.appId, info.appKey);
        UMShareAPI umShareAPI = UMShareAPI.get(activity);
        final UMShareConfig config = new UMShareConfig();
        // Authorization is required each time user info is fetched, so the user goes through
        // WeChat consent on every attempt.
        config.isNeedAuthOnGetUserInfo(true);
        umShareAPI.setShareConfig(config);
        umShareAPI.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                host.getPageHelper().hideLoading();
                // The openid from the platform info is the only value sent to the server.
                String openid = map.get("openid");
                final LoginModel model = ModelManager.getManager().getModel(activity, LoginModel.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("target_openid", openid);
                model.getLoginServer().findOldAccount(params).enqueue(new OkHttpCallback<String>() {
                    @Override
                    protected void onResponseResult(OkHttpData<String> result) {
                        host.getPageHelper().hideLoading();
                        if (result.isSuccessful()) {
                            try {
                                JSONObject data = new JSONObject(result.getBody()).optJSONObject("data");
                                // Only a data object whose result equals "success", ignoring case,
                                // ends the session; any other body does nothing, and a JSON parse
                                // error is only printed.
                                if (data != null && "success".equalsIgnoreCase(data.optString("result"))) {
                                    // Push is unbound and stored login data cleared before the
                                    // login screen opens, so the user signs in again from an empty
                                    // state.
                                    model.unBindJPush();
                                    model.clearLoginData();
                                    Navigator.startLoginActivity((Context) activity);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A failed HTTP result shows the error text supplied by the response.
                            ToastHelper.showText(result.getErrorText());
                        }
                    }
                });

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                host.getPageHelper().hideLoading();
                handleAuthError(share_media, throwable);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                host.getPageHelper().hideLoading();
                ToastHelper.showText("取消授权");
            }
        });
    }

    /**
     * A null throwable shows nothing. A message containing "2008" picks a long toast naming the
     * platform's app as not installed; for example, WEIXIN_CIRCLE names WeChat, and platforms not
     * listed keep the generic name. Any other message gives a short failure toast.
     */
    private void handleAuthError(SHARE_MEDIA platform, Throwable throwable) {
        if (throwable != null) {
            if (!TextUtils.isEmpty(throwable.getMessage()) && throwable.getMessage().contains("2008")) {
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
                ToastHelper.showLongText("授权失败! 未安装" + appName);
            } else {
                ToastHelper.showText("授权失败!");
            }
        }
    }

    /**
     * Needs a host that is a BaseActivity or a BasePageFragment, because the Activity is taken by
     * one of those two casts.
     */
    public void findOldAccount2() {
        if(!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.showResource(R.string.error_not_network);
            return;
        }
        // A non-zero stored "findOldAccount" value blocks the operation with a toast; the default
        // 0 lets it continue.
        if (PreferenceStore.getInt("findOldAccount", 0) != 0) {
            ToastHelper.showText("您已找回过原账号，无需再进行此操作");
            return;
        }
        final Activity activity;
        if (host instanceof BaseActivity) {
            activity = (Activity) host;
        } else {
            activity = ((BasePageFragment) host).getActivity();
        }
        // Only the confirm callback of the tracker starts authorization; the negative button runs
        // nothing here.
        DialogFactory.createMessageDialog()
                .setSubtitle("获取到旧账号后，将会丢弃当前账号，您确定要这么做吗？")
                .setPositiveButton("确定")
                .setNegativeButton("算了吧")
                .setTracker(new EventTracker() {
                    @Override
                    public void onConfirm() {
                        authorizeWeixin(activity);
                    }
                })
                .create(activity)
                .show();
    }
}
