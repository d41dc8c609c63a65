/*
 * Broadcast action for a pushed command: perform passes the stored int and ECMcmCmdMessage to one
 * listener's onPushCommand. Any RemoteException propagates to DeskCallbackBroadcaster, which runs
 * the action once per registered listener.
 */
package com.yuntongxun.ecsdk.core;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECMcmCmdMessage;
import com.yuntongxun.ecsdk.core.ipc.IDeskCallback;

final class McmCmdBroadcast implements DeskService.BroadcastAction {
    final DeskCallbackBroadcaster owner;
    final int key;
    final ECMcmCmdMessage cmdMsg;

    McmCmdBroadcast(DeskCallbackBroadcaster dcb, int key, ECMcmCmdMessage cmdMsg) {
        this.owner = dcb;
        this.key = key;
        this.cmdMsg = cmdMsg;
    }

    @Override
    public void perform(IDeskCallback listener) throws RemoteException {
        listener.onPushCommand(this.key, this.cmdMsg);
    }
}
