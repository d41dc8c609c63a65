package com.zaltatro.dalvatec.utils;

public class WxUtils {

    /**
     * 判断是否支持某功能
     */
    public static boolean isApiSupported(com.tencent.b.b.h.a_2 api) {
        // True when a() reaches the fixed threshold. Equality counts as supported.
        return api.a() >= 570425345;
    }
}
