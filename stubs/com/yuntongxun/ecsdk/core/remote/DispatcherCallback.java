// Stub, plain stand-in for the IM SDK, not in the tree: DispatcherCallback.
package com.yuntongxun.ecsdk.core.remote;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECMessage;

/** Stand-in for the IM SDK service-to-client callback interface, which is not in the tree: only the members its callers use. */
public interface DispatcherCallback {
    /**
     * state is the ordinal of ECDevice.ECConnectState, reason the code (200 on success).
     */
    void onConnectState(int state, int reason) throws RemoteException;

    void onLogout(int reason) throws RemoteException;

    void onReceivedMessage(ECMessage message) throws RemoteException;
}
