/*
 * Passes an already-built ECError and the consultation argument unchanged to onStartConsultation
 * when run. Unlike StartConsultationNotifier, it does no code conversion and no logging.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECError;

final class StartConsultationErrorNotifier implements Runnable {
    final ECDeskManagerImpl owner;
    final ECDeskManager.OnStartConsultationListener listener;
    final ECError error;
    final String consultationId;

    StartConsultationErrorNotifier(ECDeskManagerImpl requestManagerImpl, ECDeskManager.OnStartConsultationListener startConsultationListener, ECError error, String argument) {
        this.owner = requestManagerImpl;
        this.listener = startConsultationListener;
        this.error = error;
        this.consultationId = argument;
    }

    @Override
    public void run() {
        this.listener.onStartConsultation(this.error, this.consultationId);
    }
}
