/*
 * Holds a send-message listener, a numeric result code and the ECMessage that was sent. run
 * converts the code through StringUtils.toError, hands the error and that same message object to
 * onSendMessageComplete, then writes a debug log line.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.util.StringUtils;

final class SendMessageNotifier implements Runnable {
    final ECDeskManagerImpl owner;
    final ECChatManager.OnSendMessageListener listener;
    final int code;
    final ECMessage message;

    SendMessageNotifier(ECDeskManagerImpl requestManagerImpl, ECChatManager.OnSendMessageListener onSendMessageListener, int code, ECMessage ecMessage) {
        this.owner = requestManagerImpl;
        this.listener = onSendMessageListener;
        this.message = ecMessage;
        this.code = code;
    }

    @Override
    public void run() {
        this.listener.onSendMessageComplete(StringUtils.toError(this.code), this.message);
        Logger.debug(ECDeskManagerImpl.TAG, "notify UI success");
    }
}
