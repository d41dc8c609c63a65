/*
 * Receives desk request results and pushed commands in the client and routes each one to the
 * listener the caller supplied. onRequestResult fetches the pending callback stored for the
 * request id from ResultDispatcher. It then picks the matching static notify method on
 * ECDeskManagerImpl by the listener interface the callback implements, and forwards the owner, the
 * error code and the callback data to it. onPushCommand passes pushed command messages to the
 * owner's chat receive listener.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECMcmCmdMessage;
import com.yuntongxun.ecsdk.OnCustomChatListener;
import com.yuntongxun.ecsdk.core.ipc.IDeskCallback;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.dispatch.ResultDispatcher;

final class DeskEventDispatcher extends IDeskCallback.Stub {
    final ECDeskManagerImpl owner;

    DeskEventDispatcher(ECDeskManagerImpl requestManagerImpl) {
        this.owner = requestManagerImpl;
    }

    @Override
    public void onRequestResult(int requestId, int errValue) {

        // A null entry means no callback is pending for this request id, so the result is logged
        // and dropped.
        ResultDispatcher.PendingCallback item = ResultDispatcher.take(requestId);
        if (item == null) {
            Logger.error(ECDeskManagerImpl.TAG, "notify UI error callback null");
            return;
        }

        // Branches are tested in order and the first matching interface wins. A listener
        // implementing several of these interfaces therefore gets only the earliest one's
        // notification, and a listener matching none is ignored without a log line. The start,
        // finish and satisfaction branches cast the payload to String.
        if (item.listener instanceof ECDeskManager.OnStartConsultationListener) {
            ECDeskManagerImpl.notifyStartConsultationResult(owner, errValue, (String) item.payload, (ECDeskManager.OnStartConsultationListener) item.listener);
        } else if (item.listener instanceof ECDeskManager.OnFinishConsultationListener) {
            ECDeskManagerImpl.notifyFinishConsultationResult(owner, errValue, (String) item.payload, (ECDeskManager.OnFinishConsultationListener) item.listener);
        } else if (item.listener instanceof ECChatManager.OnSendMessageListener) {
            ECDeskManagerImpl.notifySendMessageResult(owner, errValue, item);
        } else if (item.listener instanceof ECDeskManager.OnSubmitSatisfactionListener) {
            ECDeskManagerImpl.notifySubmitSatisfactionResult(owner, errValue, (String) item.payload, (ECDeskManager.OnSubmitSatisfactionListener) item.listener);
        } else if (item.listener instanceof ECDeskManager.OnSendAgentCommandListener) {
            ECDeskManagerImpl.notifyAgentCommandResult(owner, errValue, item);
        } else if (item.listener instanceof ECDeskManager.OnReadyOrNotListener) {
            ECDeskManagerImpl.notifyReadyOrNotResult(owner, errValue, item);
        } else if (item.listener instanceof ECDeskManager.OnAgentEventListener) {
            ECDeskManagerImpl.notifyAgentEventResult(owner, errValue, item);
        } else if (item.listener instanceof ECDeskManager.OnAgentWithUserListener) {
            ECDeskManagerImpl.notifyAgentWithUserResult(owner, errValue, item);
        } else if (item.listener instanceof ECDeskManager.OnUpGradeServiceListener) {
            ECDeskManagerImpl.notifyUpGradeServiceResult(owner, errValue, item);
        } else if (item.listener instanceof ECDeskManager.OnSetReplyListener) {
            ECDeskManagerImpl.notifySetReplyResult(owner, errValue, item);
        }
    }

    @Override
    public void onPushCommand(int errValue, ECMcmCmdMessage msg) {
        // Only a chat receive listener that also implements OnCustomChatListener gets the message.
        // Any other type is logged as a cast error, and a null listener is skipped silently. The
        // first argument is not forwarded.
        if (owner.chatReceiveListener != null) {
            if (owner.chatReceiveListener instanceof OnCustomChatListener) {
                ((OnCustomChatListener) owner.chatReceiveListener).onReceiveMcmCmdMessage(msg);
            } else {
                Logger.error(ECDeskManagerImpl.TAG, "onPushCommand error cast class");
            }
        }
    }
}
