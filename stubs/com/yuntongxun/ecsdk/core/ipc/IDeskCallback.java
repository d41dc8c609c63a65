// Stub, plain stand-in for the IM SDK, not in the tree: IDeskCallback.
package com.yuntongxun.ecsdk.core.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECMcmCmdMessage;

/** Stand-in for the IM SDK desk callback interface (one class for the two desk callback names the core used), which is not in the tree: only the members its callers use. */
public interface IDeskCallback extends IInterface {
    void onRequestResult(int requestId, int errValue) throws RemoteException;

    void onPushCommand(int errValue, ECMcmCmdMessage message) throws RemoteException;

    abstract class Stub extends Binder implements IDeskCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
