/*
 * Holds a finish-consultation listener, a numeric result code and the consultation argument. run
 * converts the code with StringUtils.toError and passes the error and the argument to
 * onFinishConsultation, with no logging afterwards.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.core.util.StringUtils;

final class FinishConsultationNotifier implements Runnable {
    final ECDeskManagerImpl owner;
    final ECDeskManager.OnFinishConsultationListener listener;
    final int code;
    final String consultationId;

    FinishConsultationNotifier(ECDeskManagerImpl requestManagerImpl, ECDeskManager.OnFinishConsultationListener onFinishConsultationListener, int code, String argument) {
        this.owner = requestManagerImpl;
        this.listener = onFinishConsultationListener;
        this.code = code;
        this.consultationId = argument;
    }

    @Override
    public void run() {
        this.listener.onFinishConsultation(StringUtils.toError(this.code), this.consultationId);
    }
}
