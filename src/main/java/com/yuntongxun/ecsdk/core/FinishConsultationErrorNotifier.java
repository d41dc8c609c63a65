/*
 * Delivers an already-built ECError, together with the consultation argument, to an
 * OnFinishConsultationListener when run. Unlike FinishConsultationNotifier, it does no code
 * conversion, and like it, it writes no log line.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECError;

final class FinishConsultationErrorNotifier implements Runnable {
    final ECDeskManagerImpl owner;
    final ECDeskManager.OnFinishConsultationListener listener;
    final ECError error;
    final String consultationId;

    FinishConsultationErrorNotifier(ECDeskManagerImpl requestManagerImpl, ECDeskManager.OnFinishConsultationListener onFinishConsultationListener, ECError error, String argument) {
        this.owner = requestManagerImpl;
        this.listener = onFinishConsultationListener;
        this.error = error;
        this.consultationId = argument;
    }

    @Override
    public void run() {
        this.listener.onFinishConsultation(this.error, this.consultationId);
    }
}
