/*
 * Delivers the outcome of a mark-as-read request to its listener on the UI thread, posted from
 * IMCallbackDispatcher.onDeleteRevokeOrReadMessage. The code goes through StringUtils.toError, and
 * the message is the saved payload.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.util.StringUtils;

final class ReadMessageCallbackTask implements Runnable {

    final IMCallbackDispatcher owner;
    final ECChatManager.OnReadMessageListener listener;
    final int code;
    final ECMessage message;

    ReadMessageCallbackTask(IMCallbackDispatcher owner, ECChatManager.OnReadMessageListener listener, int code, ECMessage message) {
        this.owner = owner;
        this.listener = listener;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        listener.onReadMessageResult(StringUtils.toError(code), message);
    }
}
