/*
 * Runs on the UI thread to report recording completion to the controller's stopVoiceListener. The
 * field is checked again here because it can change between posting and running, and it is then
 * set to null so that a listener hears completion only once.
 */
package com.yuntongxun.ecsdk.core;

final class RecordCompleteCallbackTask implements Runnable {

    final IMCallbackDispatcher owner;

    RecordCompleteCallbackTask(IMCallbackDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if(owner.owner.stopVoiceListener == null)
            return;
        owner.owner.stopVoiceListener.onRecordingComplete();
        owner.owner.stopVoiceListener = null;
    }
}
