/*
 * Runnable that stopVoiceRecording posts when no recording is active. Running it calls the stored
 * listener's onRecordingComplete.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECChatManager;

final class StopRecordingNotifier implements Runnable {

    final MessagingController controller;

    final ECChatManager.OnStopVoiceRecordingListener listener;
    StopRecordingNotifier(MessagingController messagingController, ECChatManager.OnStopVoiceRecordingListener listener) {
        this.controller = messagingController;
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onRecordingComplete();
    }
}
