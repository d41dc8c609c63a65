/*
 * Holds a ready-or-not listener and a numeric result code. run converts the code through
 * StringUtils.toError, reports the error through onResult and then writes a debug log entry.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.util.StringUtils;

final class ReadyOrNotNotifier implements Runnable {
    final ECDeskManagerImpl owner;
    final ECDeskManager.OnReadyOrNotListener listener;
    final int code;

    ReadyOrNotNotifier(ECDeskManagerImpl requestManagerImpl, ECDeskManager.OnReadyOrNotListener onReadyOrNotListener, int code) {
        this.owner = requestManagerImpl;
        this.listener = onReadyOrNotListener;
        this.code = code;
    }

    @Override
    public void run() {
        this.listener.onResult(StringUtils.toError(this.code));
        Logger.debug(ECDeskManagerImpl.TAG, "notify UI success");
    }
}
