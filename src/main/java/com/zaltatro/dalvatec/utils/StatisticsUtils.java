/*
 * Sends analytics events through MobclickAgent with the application context, resolving the integer
 * argument to the text of a string resource; the second form also sends a label.
 */
package com.zaltatro.dalvatec.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计: 事件 id 为字符串资源的内容
 */
public class StatisticsUtils {

    public static void onEvent(int eventRes) {
        Context context = ContextHolder.getAppContext();
        // getString throws Resources.NotFoundException when eventRes is not a string resource id.
        MobclickAgent.onEvent(context, context.getString(eventRes));
    }

    public static void onEvent(int eventRes, String label) {
        Context context = ContextHolder.getAppContext();
        MobclickAgent.onEvent(context, context.getString(eventRes), label);
    }
}
