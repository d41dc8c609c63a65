/*
 * Broadcast action that replays a request result onto one remote listener: perform calls
 * onRequestResult with the stored request id and error value. DeskCallbackBroadcaster runs it once
 * for each registered listener.
 */
package com.yuntongxun.ecsdk.core;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.ipc.IDeskCallback;

final class IntPairBroadcast implements DeskService.BroadcastAction {
    final DeskCallbackBroadcaster owner;
    final int key;
    final int value;

    IntPairBroadcast(DeskCallbackBroadcaster dcb, int key, int value) {
        this.owner = dcb;
        this.key = key;
        this.value = value;
    }

    @Override
    public void perform(IDeskCallback listener) throws RemoteException {
        listener.onRequestResult(this.key, this.value);
    }
}
