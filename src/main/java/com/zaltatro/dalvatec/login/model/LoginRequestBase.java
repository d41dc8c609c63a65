package com.zaltatro.dalvatec.login.model;

import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.utils.ApkInstaller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON bodies (and the captcha URL) of the partner account service's calls. Every body
 * carries the app's mid and the client time in seconds; each builder adds its own fields.
 */
public class LoginRequestBase {

    protected JSONObject base() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mid", ApkInstaller.getMid());
        body.put("clienttime", System.currentTimeMillis() / 1000);
        return body;
    }

    public static class LoginRequestBuilder extends LoginRequestBase {

        public String buildPasswordLoginRequest(String account, String password) throws JSONException {
            return base().put("username", account).put("pwd", password).toString();
        }

        /**
         * The same login with the captcha's key and the answer the user gave.
         */
        public String buildVerifiedPasswordLoginRequest(String account, String password, String verifyKey, String code) throws JSONException {
            return base().put("username", account).put("pwd", password)
                    .put("verifykey", verifyKey).put("verifycode", code).toString();
        }

        public String buildVerifyCodeUrl(String url) {
            return url + (url.contains("?") ? "&" : "?") + "mid=" + ApkInstaller.getMid();
        }

        public String buildUserInfoRequest(int userId, String token) throws JSONException {
            return base().put("userid", userId).put("token", token).toString();
        }

        /**
         * businessid: 1 register, 2 bind, 5 login.
         */
        public String buildMobileCodeRequest(String mobile, int reason) throws JSONException {
            return base().put("mobile", mobile).put("businessid", reason).toString();
        }

        public String buildSmsLoginRequest(String mobile, String code) throws JSONException {
            return base().put("mobile", mobile).put("code", code).toString();
        }

        public String buildSmsRegisterRequest(String mobile, String code) throws JSONException {
            return base().put("mobile", mobile).put("code", code).toString();
        }

        public String buildTokenLoginRequest(String thirdToken, int userId) throws JSONException {
            return base().put("third_token", thirdToken).put("userid", userId).toString();
        }

        public String buildThirdTokenRequest(String accessToken, int thirdId) throws JSONException {
            return base().put("access_token", accessToken).put("userid", thirdId).toString();
        }

        /**
         * The logged-in account moves its login phone to mobile, proven by the SMS code.
         */
        public String buildUpdateMobileBody(String mobile, String code) throws JSONException {
            return base().put("userid", UserSession.getKugouId()).put("token", UserSession.getKugouToken())
                    .put("mobile", mobile).put("code", code).toString();
        }
    }

    /**
     * An open-platform login: the platform's open id and access token.
     */
    public abstract static class OpenLoginConfig extends LoginRequestBase {

        protected abstract String platform();

        public String buildOpenLoginRequest(String openId, String accessToken) throws JSONException {
            return base().put("partnerid", platform()).put("openid", openId).put("access_token", accessToken).toString();
        }
    }

    public static class QqLoginConfig extends OpenLoginConfig {
        @Override
        protected String platform() {
            return "qq";
        }
    }

    public static class WeChatLoginConfig extends OpenLoginConfig {
        @Override
        protected String platform() {
            return "wechat";
        }
    }
}
