// Stub, plain stand-in for the IM SDK, not in the tree: IMessagingService.
package com.yuntongxun.ecsdk.core.ipc;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.Parameters;

/** Stand-in for the IM SDK messaging service interface, which is not in the tree: only the members its callers use. */
public interface IMessagingService {
    void registerCallback(IMessagingCallback callback) throws RemoteException;

    void unregisterCallback(IMessagingCallback callback) throws RemoteException;

    String sendMessage(ECMessage message) throws RemoteException;

    void cancelSendMessage(int serial) throws RemoteException;

    String deleteMessage(String msgId) throws RemoteException;

    String readMessage(String msgId, String userData, int operation) throws RemoteException;

    String revokeMessage(String msgId, int operation) throws RemoteException;

    String downloadMessage(boolean thumb, ECMessage message) throws RemoteException;

    String queryMessageReadStatus(String groupId, String msgId) throws RemoteException;

    String setSessionToTop(String sessionId, boolean top) throws RemoteException;

    String getSessionsOfTop() throws RemoteException;

    String getRedpacketToken() throws RemoteException;

    String changeVoice(Parameters parameters) throws RemoteException;

    boolean isRecording() throws RemoteException;

    String startVoiceRecording(String path) throws RemoteException;

    boolean stopVoiceRecording() throws RemoteException;
}
