/*
 * Carries an agent-command listener, a numeric result code and the agent manager type. run
 * converts the code through StringUtils.toError and passes the error, with the same manager type
 * echoed back, to onSendAgentCommand. It then logs a debug line.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.util.StringUtils;

final class SendAgentCommandNotifier implements Runnable {
    final ECDeskManagerImpl owner;
    final ECDeskManager.OnSendAgentCommandListener listener;
    final int code;
    final ECDeskManager.ECAgentManagerType agentType;

    SendAgentCommandNotifier(ECDeskManagerImpl requestManagerImpl, ECDeskManager.OnSendAgentCommandListener onSendAgentCommandListener, int code, ECDeskManager.ECAgentManagerType eCAgentManagerType) {
        this.owner = requestManagerImpl;
        this.listener = onSendAgentCommandListener;
        this.agentType = eCAgentManagerType;
        this.code = code;
    }

    @Override
    public void run() {
        this.listener.onSendAgentCommand(StringUtils.toError(this.code), this.agentType);
        Logger.debug(ECDeskManagerImpl.TAG, "notify UI success");
    }
}
