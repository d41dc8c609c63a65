/*
 * Fans each desk callback event out to every client registered in the current DeskService's
 * RemoteCallbackList. Each IDeskCallback method wraps its arguments in a BroadcastAction, and
 * broadcast applies that action to each registered listener in turn.
 */
package com.yuntongxun.ecsdk.core;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECMcmCmdMessage;
import com.yuntongxun.ecsdk.core.ipc.IDeskCallback;
import com.yuntongxun.ecsdk.core.log.Logger;

final class DeskCallbackBroadcaster extends IDeskCallback.Stub {
    /**
     * Synchronized because a RemoteCallbackList allows only one active
     * beginBroadcast/finishBroadcast pair at a time. When no DeskService instance exists, the
     * event is dropped.
     */
    private synchronized void broadcast(DeskService.BroadcastAction action) {
        RemoteCallbackList callbackList = DeskService.instance == null ? null : DeskService.instance.listenerList;
        if (callbackList != null) {
            int listenerCount = callbackList.beginBroadcast();
            for (int i = 0; i < listenerCount; i++) {
                try {
                    try {
                        // A RemoteException from one listener is ignored and a RuntimeException is
                        // only logged, so the loop still reaches the remaining listeners.
                        action.perform((IDeskCallback) callbackList.getBroadcastItem(i));
                    } catch (RemoteException e) {
                    } catch (RuntimeException e2) {
                        Logger.error(DeskService.TAG, "Caught RuntimeException in broadcast", e2);
                    }
                } catch (Throwable th) {
                    // Any other throwable still closes the broadcast before it propagates, so the
                    // list is not left stuck mid-broadcast.
                    callbackList.finishBroadcast();
                    throw th;
                }
            }
            callbackList.finishBroadcast();
        }
    }

    @Override
    public void onRequestResult(int rid, int err) {
        broadcast(new IntPairBroadcast(this, rid, err));
    }

    @Override
    public void onPushCommand(int rid, ECMcmCmdMessage msg) {
        broadcast(new McmCmdBroadcast(this, rid, msg));
    }
}
