/*
 * Delivers the outcome of a message revoke to its listener on the UI thread, posted from
 * IMCallbackDispatcher.onDeleteRevokeOrReadMessage. The code goes through StringUtils.toError, and
 * the message is the payload saved with the request.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.util.StringUtils;

final class RevokeMessageCallbackTask implements Runnable {

    final IMCallbackDispatcher owner;
    final ECChatManager.OnRevokeMessageListener listener;
    final int code;
    final ECMessage message;

    RevokeMessageCallbackTask(IMCallbackDispatcher owner, ECChatManager.OnRevokeMessageListener listener, int code, ECMessage message) {
        this.owner = owner;
        this.listener = listener;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        listener.onRevokeMessage(StringUtils.toError(code), message);
    }
}
