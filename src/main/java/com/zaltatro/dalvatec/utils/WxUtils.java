package com.zaltatro.dalvatec.utils;

public class WxUtils {

    /**
     * 判断是否支持某功能
     */
    public static boolean isApiSupported(com.tencent.mm.opensdk.openapi.IWXAPI api) {
        // True when getWXAppSupportAPI() reaches the fixed threshold. Equality counts as supported.
        return api.getWXAppSupportAPI() >= 570425345;
    }
}
