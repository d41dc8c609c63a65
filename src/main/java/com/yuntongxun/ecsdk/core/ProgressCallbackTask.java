package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;

/**
 * Carries no result code. msgId is null when no message was stored with the request.
 */
final class ProgressCallbackTask implements Runnable {

    final IMCallbackDispatcher owner;
    final ECChatManager.OnProgressNotifyListener listener;
    final String msgId;
    final int position;
    final int total;

    ProgressCallbackTask(IMCallbackDispatcher owner, ECChatManager.OnProgressNotifyListener listener, String msgId, int position, int total) {
        this.owner = owner;
        this.listener = listener;
        this.msgId = msgId;
        this.position = position;
        this.total = total;
    }

    @Override
    public final void run() {
        listener.onProgress(msgId, position, total);
    }
}
