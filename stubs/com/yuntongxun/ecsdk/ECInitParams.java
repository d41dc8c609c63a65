// Stub, plain stand-in for the IM SDK, not in the tree: ECInitParams.
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

import java.util.HashMap;

/** Stand-in for the IM SDK login parameters (not in the tree): only the members its callers use. */
public class ECInitParams {
    public enum LoginMode { AUTO, FORCE_LOGIN }

    public enum LoginAuthType { PASSWORD_AUTH }

    private final HashMap<String, Object> initParams = new HashMap<>();

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public void reset() {
        initParams.clear();
    }

    public void setUserid(String userid) {
        initParams.put("userid", userid);
    }

    public void setPwd(String pwd) {
        initParams.put("pwd", pwd);
    }

    public void setAppKey(String appKey) {
        initParams.put("appKey", appKey);
    }

    public void setToken(String token) {
        initParams.put("token", token);
    }

    public void setMode(LoginMode mode) {
        initParams.put("mode", mode);
    }

    public void setAuthType(LoginAuthType authType) {
        initParams.put("authType", authType);
    }

    String getUserid() {
        return (String) initParams.get("userid");
    }

    String getPwd() {
        return (String) initParams.get("pwd");
    }

    LoginMode getMode() {
        LoginMode mode = (LoginMode) initParams.get("mode");
        return mode == null ? LoginMode.AUTO : mode;
    }

    /**
     * Password login needs the user and the password; the service stand-in needs no app key.
     */
    public boolean validate() {
        return !TextUtils.isEmpty(getUserid()) && !TextUtils.isEmpty(getPwd());
    }

    public HashMap<String, Object> getInitParams() {
        return initParams;
    }
}
