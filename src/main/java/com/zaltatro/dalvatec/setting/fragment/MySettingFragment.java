/*
 * Settings page reached from the user center, with rows for account security, privacy permissions,
 * cache clearing, feedback, about us and logout. ButterKnife binds the logout and cache-size texts
 * and routes the row clicks into one switch; binding must happen before refreshCacheSize reads
 * mCacheSize. The logout label and the isLoggedIn flag are recomputed from UserSession on each
 * resume and after each logout click, and the click handler reads that flag to decide whether to
 * tear the session down.
 */
package com.zaltatro.dalvatec.setting.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.login.model.LoginModel;
import com.zaltatro.dalvatec.message.model.MessageHintManager;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.storage.AppDirectory;
import com.zaltatro.dalvatec.user.fragment.MyAccountFragment;
import com.zaltatro.dalvatec.utils.ApkInstaller;
import com.zaltatro.dalvatec.utils.FileUtils;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.view.TitleBarHelper;

import org.json.JSONObject;

/**
 * 用户个人中心 ->设置
 */

public class MySettingFragment extends BaseDalvatecPageFragment implements View.OnClickListener {

    @BindView(R.id.settting_logout)
    TextView settting_logout;//退出登录
    @BindView(R.id.setting_cache_size)
    TextView mCacheSize;//缓存大小

    private LoginModel loginModel;
    /**
     * Cached copy of UserSession.hasSession(), set only by refreshLogoutText; the logout branch
     * reads this value instead of querying the session.
     */
    private boolean isLoggedIn;


    @Override
    protected boolean isArgumentsValid(Bundle bundle) {
        return true;
    }

    @Override
    public void initViewOnAnimEnd(View v) {
        // Binding goes through MySettingFragment_ViewBinding and has to come before anything below
        // reads mCacheSize.
        ButterKnife.bind(this, v);
        loginModel = ModelManager.getManager().getModel(getContext(), LoginModel.class);
        initCacheAndLogin();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_user_mysetting, null);
    }

    private void initCacheAndLogin() {
        refreshCacheSize();
        TitleBarHelper.with(this);
    }

    @OnClick({R.id.setting_safe, R.id.settting_permission, R.id.setting_clear_cache, R.id.settting_feedback, R.id.settting_about_us, R.id.settting_apps,
            R.id.settting_logout})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_safe://账号安全
                StatisticsUtils.onEvent(R.string.V100_settings_safe_click);
                getPageFragmentHelper().pushPage(MyAccountFragment.newInstance());
                break;
            case R.id.settting_permission://权限设置
                StatisticsUtils.onEvent(R.string.V100_settings_privacy_click);
                getPageFragmentHelper().pushPage(new PermissionSettingFragment());
                break;
            case R.id.setting_clear_cache://清除缓存
                StatisticsUtils.onEvent(R.string.V100_settings_clean_cache_click);
                showClearCacheDialog();
                break;
            case R.id.settting_feedback://意见反馈
                StatisticsUtils.onEvent(R.string.V100_settings_advice_click);
                // The install channel id is attached as extra info before the feedback screen
                // opens; any failure, such as a JSONException from put, is only logged.
                try {
                    JSONObject extInfo = new JSONObject();
                    extInfo.put("channel_id", ApkInstaller.getChannelId());
                    FeedbackAPI.setAppExtInfo(extInfo);
                    FeedbackAPI.openFeedbackActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.settting_about_us://关于我们
                StatisticsUtils.onEvent(R.string.V100_settings_about_us_click);
                getPageFragmentHelper().pushPage(new SettingAboutUsFragment());
                break;
            case R.id.settting_logout://退出登录
                StatisticsUtils.onEvent(R.string.V100_settings_logout_click);
                // When logged in, teardown runs in order: remember the last user id, unbind push,
                // log out, clear stored login data, clear message hint users. Either way the label
                // refreshes and the login screen starts, so a logged-out user's tap just opens
                // login.
                if (isLoggedIn) {
                    UserSession.saveLastUserId();
                    loginModel.unBindJPush();
                    loginModel.logout();
                    loginModel.clearLoginData();

                    MessageHintManager.getInstance().clearUsers();

                    ToastHelper.showText("退出登录成功");
                }
                refreshLogoutText();
                Navigator.startLoginActivity(getContext());
                break;
        }
    }

    private void refreshLogoutText() {
        // Falls back to a direct lookup when the bound field is still null, such as an onResume
        // that comes before initViewOnAnimEnd has bound the views.
        if (settting_logout == null) {
            settting_logout = (TextView) findViewById(R.id.settting_logout);
        }
        if (UserSession.hasSession()) {
            isLoggedIn = true;
            settting_logout.setText("退出登录");
        } else {
            isLoggedIn = false;
            settting_logout.setText("重新登录");
        }
    }

    /**
     * 刷新缓存大小
     */
    private void refreshCacheSize() {
        String str = FileUtils.getFormattedDirSizeByPath(AppDirectory.getManager().getCacheDir());
        // An empty or null size string is shown as 0.0MB.
        str = TextUtils.isEmpty(str) ? "0.0MB" : str;
        mCacheSize.setText(str);
    }

    private void showClearCacheDialog() {
        DialogFactory
                .createMessageDialog().setPositiveButton("确定").setNegativeButton("取消")
                .setSubtitle("确定要清除缓存吗？")
                .setTracker(new EventTracker() {
                    @Override
                    public void onConfirm() {
                        // The size label is refreshed only when deletion reports success; on
                        // failure the old size stays and a failure toast shows.
                        if (FileUtils.deleteDirByPath(AppDirectory.getManager().getCacheDir())) {
                            refreshCacheSize();
                            ToastHelper.showText("清除成功");
                        } else {
                            ToastHelper.showText("清除失败");
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }).create(getActivity()).show();

    }


    @Override
    public void onResume() {
        // Runs after super.onResume so that returning from the login screen updates the logout
        // label.
        super.onResume();
        refreshLogoutText();
    }

}
