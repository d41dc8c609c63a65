package com.zaltatro.dalvatec.app;

/**
 * The id and key the app holds for one third-party platform (QQ, WeChat).
 */
public class PlatformCredentials {

    public enum PlatformType {
        QQ_LOGIN, QQ_SHARE, WECHAT_OLD, WECHAT_NEW
    }

    public final String appId;
    public final String appKey;

    public PlatformCredentials(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
