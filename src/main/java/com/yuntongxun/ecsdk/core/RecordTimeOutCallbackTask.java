/*
 * Reports a recording timeout, with the duration received from the callback, to an
 * OnRecordTimeoutListener on the UI thread. It is posted by
 * IMCallbackDispatcher.onRecordingTimeOut.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;

final class RecordTimeOutCallbackTask implements Runnable {

    final IMCallbackDispatcher owner;
    final ECChatManager.OnRecordTimeoutListener listener;
    final long duration;

    RecordTimeOutCallbackTask(IMCallbackDispatcher owner, ECChatManager.OnRecordTimeoutListener listener, long duration) {
        this.owner = owner;
        this.listener = listener;
        this.duration = duration;
    }

    @Override
    public final void run() {
        listener.onRecordingTimeOut(duration);
    }
}
