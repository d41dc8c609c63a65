/*
 * Passes one recording amplitude sample to an OnRecordTimeoutListener on the UI thread. It is
 * posted by IMCallbackDispatcher.onRecordingAmplitude, which passes false to take for these
 * updates.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;

final class RecordAmplitudeCallbackTask implements Runnable {

    final IMCallbackDispatcher owner;
    final ECChatManager.OnRecordTimeoutListener listener;
    final double amplitude;

    RecordAmplitudeCallbackTask(IMCallbackDispatcher owner, ECChatManager.OnRecordTimeoutListener listener, double amplitude) {
        this.owner = owner;
        this.listener = listener;
        this.amplitude = amplitude;
    }

    @Override
    public final void run() {
        listener.onRecordingAmplitude(amplitude);
    }
}
