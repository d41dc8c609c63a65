/*
 * Stores a start-consultation listener, a numeric result code and the consultation argument. run
 * converts the code through StringUtils.toError, passes the error and the argument to
 * onStartConsultation, and then writes a debug log line reporting the notification.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.util.StringUtils;

final class StartConsultationNotifier implements Runnable {
    final ECDeskManagerImpl owner;
    final ECDeskManager.OnStartConsultationListener listener;
    final int code;
    final String consultationId;

    StartConsultationNotifier(ECDeskManagerImpl requestManagerImpl, ECDeskManager.OnStartConsultationListener startConsultationListener, int code, String argument) {
        this.owner = requestManagerImpl;
        this.listener = startConsultationListener;
        this.code = code;
        this.consultationId = argument;
    }

    @Override
    public void run() {
        this.listener.onStartConsultation(StringUtils.toError(this.code), this.consultationId);
        Logger.debug(ECDeskManagerImpl.TAG, "notify UI success");
    }
}
