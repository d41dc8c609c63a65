/*
 * Hands a red packet token to its listener on the UI thread, posted from
 * IMCallbackDispatcher.onGetRedPacketToken.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.core.util.StringUtils;

final class GetRedPacketTokenCallbackTask implements Runnable {

    final IMCallbackDispatcher owner;
    final ECChatManager.OnGetRedPacketTokenListener listener;
    final String token;

    GetRedPacketTokenCallbackTask(IMCallbackDispatcher owner, ECChatManager.OnGetRedPacketTokenListener listener, String token) {
        this.owner = owner;
        this.listener = listener;
        this.token = token;
    }

    @Override
    public final void run() {
        // The dispatcher callback carries no result code for this request, so the listener always
        // receives the fixed code 200, which is the value onSendMessageComplete treats as success.
        listener.onGetRedPacketToken(StringUtils.toError(200), token);
    }
}
