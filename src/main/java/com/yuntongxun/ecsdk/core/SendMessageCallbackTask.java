/*
 * Delivers a send result to its listener on the UI thread, after
 * IMCallbackDispatcher.onSendMessageComplete has set the message's status and any file URL.
 * Depending on the flag captured before the pending entry was taken, it then removes that entry
 * from ResultDispatcher.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.dispatch.ResultDispatcher;
import com.yuntongxun.ecsdk.core.util.StringUtils;

final class SendMessageCallbackTask implements Runnable {

    final IMCallbackDispatcher owner;
    final ECChatManager.OnSendMessageListener listener;
    final int code;
    final ECMessage message;
    final boolean removePending;
    final int serialNum;

    SendMessageCallbackTask(IMCallbackDispatcher owner, ECChatManager.OnSendMessageListener listener, int code, ECMessage message, boolean removePending, int serialNum) {
        this.owner = owner;
        this.listener = listener;
        this.code = code;
        this.message = message;
        this.removePending = removePending;
        this.serialNum = serialNum;
    }

    @Override
    public final void run() {
        listener.onSendMessageComplete(StringUtils.toError(code), message);
        // removePending holds the value of ResultDispatcher.isFlagged. When it is false, the
        // pending entry is removed here, only after the listener has seen the result.
        if(!removePending)
            ResultDispatcher.remove(serialNum);
    }
}
