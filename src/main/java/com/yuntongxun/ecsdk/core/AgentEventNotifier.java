/*
 * Holds an agent-event listener and a numeric result code until run is called. run then turns the
 * code into an error object through StringUtils.toError, passes it to onAgentResult and writes a
 * debug log line.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.util.StringUtils;

final class AgentEventNotifier implements Runnable {
    final ECDeskManagerImpl owner;
    final ECDeskManager.OnAgentEventListener listener;
    final int code;

    AgentEventNotifier(ECDeskManagerImpl owner, ECDeskManager.OnAgentEventListener listener, int code) {
        this.owner = owner;
        this.listener = listener;
        this.code = code;
    }

    @Override
    public void run() {
        this.listener.onAgentResult(StringUtils.toError(this.code));
        Logger.debug(ECDeskManagerImpl.TAG, "notify UI success");
    }
}
