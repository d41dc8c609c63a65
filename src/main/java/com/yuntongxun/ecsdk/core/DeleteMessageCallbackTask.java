/*
 * Delivers the outcome of a message delete to its listener on the UI thread, posted from
 * IMCallbackDispatcher.onDeleteRevokeOrReadMessage. The reason code goes through
 * StringUtils.toError, and the message is the payload saved with the request.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.util.StringUtils;

final class DeleteMessageCallbackTask implements Runnable {

    final IMCallbackDispatcher owner;
    final ECChatManager.OnDeleteMessageListener listener;
    final int code;
    final ECMessage message;

    DeleteMessageCallbackTask(IMCallbackDispatcher owner, ECChatManager.OnDeleteMessageListener listener, int code, ECMessage message) {
        this.owner = owner;
        this.listener = listener;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        listener.onDeleteMessage(StringUtils.toError(code), message);
    }
}
