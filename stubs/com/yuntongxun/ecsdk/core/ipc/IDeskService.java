// Stub, plain stand-in for the IM SDK, not in the tree: IDeskService.
package com.yuntongxun.ecsdk.core.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECMessage;

/** Stand-in for the IM SDK desk service interface (one class for the two desk service names the core used), which is not in the tree: only the members its callers use. */
public interface IDeskService extends IInterface {
    void registerCallback(IDeskCallback listener) throws RemoteException;

    void unregisterCallback(IDeskCallback listener) throws RemoteException;

    String submitConsultation(String agentId, int duration, int priority, String argument1, String argument2) throws RemoteException;

    String submitOperationConsultation(int operateType, String sessionId, String argument1, String argument2, String argument3, String argument4, String argument5) throws RemoteException;

    String finishConsultation(String argument) throws RemoteException;

    String getAgentId() throws RemoteException;

    void setAgentId(String agentId) throws RemoteException;

    String sendMessage(ECMessage message, String agentId, boolean reCreate) throws RemoteException;

    String leaveConsultation(String agentId) throws RemoteException;

    String sendAgentCommand(String mgrType, String sessionId, int operatorType, int cmdId, String extId) throws RemoteException;

    abstract class Stub extends Binder implements IDeskService {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
