/*
 * Holds an agent-with-user listener, a numeric result code and the pending callback that owns the
 * result payload. run converts the code with StringUtils.toError, hands the error and the payload
 * to onResult, and then logs a debug line.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.dispatch.ResultDispatcher;
import com.yuntongxun.ecsdk.core.util.StringUtils;

final class AgentWithUserNotifier implements Runnable {
    final ECDeskManagerImpl owner;
    final ECDeskManager.OnAgentWithUserListener listener;
    final int code;
    final ResultDispatcher.PendingCallback result;

    AgentWithUserNotifier(ECDeskManagerImpl owner, ECDeskManager.OnAgentWithUserListener listener, int code, ResultDispatcher.PendingCallback result) {
        this.owner = owner;
        this.listener = listener;
        this.code = code;
        this.result = result;
    }


    @Override
    public void run() {
        // The payload is cast to String, so a payload of any other type fails here with
        // ClassCastException, while a null payload reaches the listener as null.
        this.listener.onResult(StringUtils.toError(this.code), (String) this.result.payload);
        Logger.debug(ECDeskManagerImpl.TAG, "notify UI success");
    }
}
