/*
 * Declares one callback method per kind of login-related outcome. Most of them take an OkHttpData
 * wrapper; the third-login, token, captcha, logout and cleared-data methods take plain values or
 * nothing. LoginCallback implements them all as empty bodies, so a page subclasses it anonymously,
 * passes itself as the LifecycleOwner and overrides only what it listens for. VerifyPhoneFragment,
 * for example, overrides only onVoidResultWithCode and onLoginResult.
 */
package com.zaltatro.dalvatec.login.model;

import android.arch.lifecycle.LifecycleOwner;

import com.dalvatec.app_framework.callback.BaseCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.login.entity.PostThirdLoginByKugou;
import com.zaltatro.dalvatec.login.entity.ResultLoginInfo;
import com.zaltatro.dalvatec.login.entity.VerifyInfo;

/**
 * Callback contract for login requests. Each method receives the result of one request kind.
 */
public interface LoginInterface extends BaseCallback.CallbackContract {
    void onRegisterResult(OkHttpData<ResultLoginInfo> result);
    void onLoginResult(OkHttpData<ResultLoginInfo> result);
    void onQuickLoginResult(OkHttpData<ResultLoginInfo> result);
    void onThirdLogin(PostThirdLoginByKugou param);
    void onTokenReceived(String phone);
    void onVerifyInfo(VerifyInfo verifyInfo);
    void onVoidResult(OkHttpData<Void> result);
    void onVoidResultWithCode(OkHttpData<Void> result, int code);
    void onJPushBound(OkHttpData<Void> result);
    void onBooleanResult(OkHttpData<Boolean> result);
    void onResetResult(OkHttpData<Void> result);
    void onLogoutResult(boolean logoutSuccess);
    void onLoginDataCleared();

    /**
     * No-op adapter: every method is empty, so a caller overrides only the callbacks it needs. The
     * constructor argument goes straight to BaseCallback.
     */
    class LoginCallback extends BaseCallback implements LoginInterface {

        /**
         * The owner is handed unchanged to BaseCallback; VerifyPhoneFragment passes itself here.
         */
        public LoginCallback(LifecycleOwner lifecycle) {
            super(lifecycle);
        }

        @Override
        public void onRegisterResult(OkHttpData<ResultLoginInfo> result) {
        }

        /**
         * Overridden by VerifyPhoneFragment to hide its loading dialog and show an error on
         * failure.
         */
        @Override
        public void onLoginResult(OkHttpData<ResultLoginInfo> result) {
        }

        @Override
        public void onQuickLoginResult(OkHttpData<ResultLoginInfo> result) {
        }

        @Override
        public void onThirdLogin(PostThirdLoginByKugou param) {
        }

        @Override
        public void onTokenReceived(String phone) {
        }

        @Override
        public void onVerifyInfo(VerifyInfo verifyInfo) {
        }

        @Override
        public void onVoidResult(OkHttpData<Void> result) {
        }

        /**
         * Overridden by VerifyPhoneFragment to reset its send-code button when sending fails.
         */
        @Override
        public void onVoidResultWithCode(OkHttpData<Void> result, int code) {
        }

        @Override
        public void onJPushBound(OkHttpData<Void> result) {
        }

        @Override
        public void onBooleanResult(OkHttpData<Boolean> result) {
        }

        @Override
        public void onResetResult(OkHttpData<Void> result) {
        }

        @Override
        public void onLogoutResult(boolean logoutSuccess) {
        }

        @Override
        public void onLoginDataCleared() {
        }
    }
}
