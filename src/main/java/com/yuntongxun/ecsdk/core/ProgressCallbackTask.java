/*
 * Forwards a transfer progress update (the message id plus the total and progress counts) to its
 * listener on the UI thread. It is posted by IMCallbackDispatcher.onProgress, which supplies a
 * null id when no message was saved with the request.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;

final class ProgressCallbackTask implements Runnable {

    final IMCallbackDispatcher owner;
    final ECChatManager.OnProgressNotifyListener listener;
    final String msgId;
    final int total;
    final int progress;

    ProgressCallbackTask(IMCallbackDispatcher owner, ECChatManager.OnProgressNotifyListener listener, String msgId, int total, int progress) {
        this.owner = owner;
        this.listener = listener;
        this.msgId = msgId;
        this.total = total;
        this.progress = progress;
    }

    @Override
    public final void run() {
        listener.onProgress(msgId, total, progress);
    }
}
