/*
 * Reports a read-status query to its listener on the UI thread, posted from
 * IMCallbackDispatcher.onQueryMessageReadStatus. The code is converted with StringUtils.toError,
 * and the two id lists are passed through.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.core.util.StringUtils;

import java.util.ArrayList;

final class QueryReadStatusCallbackTask implements Runnable {

    final IMCallbackDispatcher owner;
    final ECChatManager.OnQueryMessageReadStatusListener listener;
    final int code;
    /**
     * Lists of ids taken from the "haveread" and "unread" keys. Either list may be null when its
     * key was absent or parsing failed, and the listener receives it as is.
     */
    final ArrayList readList;
    final ArrayList unreadList;

    QueryReadStatusCallbackTask(IMCallbackDispatcher owner, ECChatManager.OnQueryMessageReadStatusListener listener, int code, ArrayList readList, ArrayList unreadList) {
        this.owner = owner;
        this.listener = listener;
        this.code = code;
        this.readList = readList;
        this.unreadList = unreadList;
    }

    @Override
    public final void run() {
        listener.onQueryMessageReadStatusResult(StringUtils.toError(code), readList, unreadList);

    }
}
