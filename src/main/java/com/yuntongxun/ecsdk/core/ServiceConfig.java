/*
 * Static service settings: the server address list, plus intent action and permission names that
 * each start with the host package name from AppInfo. Those strings are computed once, when the
 * class loads, so they keep whatever package name AppInfo returned then.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.core.service.AppInfo;

/**
 * 服务参数配置
 */
public final class ServiceConfig { 

    /**
     * IM 后台服务地址
     */
    public static String[] SERVER_ADDRESSES = {"203.0.113.1:8090", 
            "203.0.113.2:8090"};


    public final static String VOIP_CALL_ACTION = AppInfo.getPackageName() + ".action.VOIP_CALL";
    public final static String MESSAGE_ACTION = AppInfo.getPackageName() + ".action.MESSAGE";
    public final static String NOTIFICATION_CLICK_ACTION = AppInfo.getPackageName() + ".action.NOTIFICATION_CLICK";
    public final static String PERSON_VERSION_ACTION = AppInfo.getPackageName() + ".action.PERSON_VERSION";

    // User permission
    public static final String RECEIVE_MSG_PERMISSION = AppInfo.getPackageName() + ".permission.RECEIVE_MSG";

    // 占位符
    public static String placeholder  = "CCP_NULL";
}
