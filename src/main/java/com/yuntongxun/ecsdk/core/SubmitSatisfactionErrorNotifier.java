/*
 * Hands an already-built ECError and the consultation argument to an
 * OnSubmitSatisfactionListener's onSubmitSatisfaction when run. The error object is passed through
 * unchanged, and nothing is logged.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECError;

final class SubmitSatisfactionErrorNotifier implements Runnable {
    final ECDeskManagerImpl owner;
    final ECDeskManager.OnSubmitSatisfactionListener listener;
    final ECError error;
    final String consultationId;

    SubmitSatisfactionErrorNotifier(ECDeskManagerImpl requestManagerImpl, ECDeskManager.OnSubmitSatisfactionListener onSubmitSatisfactionListener, ECError error, String argument) {
        this.owner = requestManagerImpl;
        this.listener = onSubmitSatisfactionListener;
        this.error = error;
        this.consultationId = argument;
    }

    @Override
    public void run() {
        this.listener.onSubmitSatisfaction(this.error, this.consultationId);
    }
}
