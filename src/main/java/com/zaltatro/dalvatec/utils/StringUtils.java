/*
 * Two text helpers: an emptiness test that accepts null, and a display form that turns null into
 * an empty string and trims.
 */
package com.zaltatro.dalvatec.utils;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * 文案显示: null 显示为空, 去掉首尾空白
     */
    public static String formatContent(String content) {
        return content == null ? "" : content.trim();
    }
}
