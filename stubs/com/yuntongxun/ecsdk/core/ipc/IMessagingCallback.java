// Stub, plain stand-in for the IM SDK, not in the tree: IMessagingCallback.
package com.yuntongxun.ecsdk.core.ipc;

import android.os.RemoteException;

/** Stand-in for the IM SDK messaging callback interface (one class for the two names the core imported), which is not in the tree: only the members its callers use. */
public interface IMessagingCallback {
    void onSendMessageComplete(int serialNum, int reason, String fileUrl) throws RemoteException;

    void onSendOrDownloadResult(int serialNum, boolean isSend, int reason, int progress, String url) throws RemoteException;

    void onDownloadMessageComplete(int serialNum, int reason) throws RemoteException;

    void onProgress(int serialNum, int total, int progress) throws RemoteException;

    void onDeleteRevokeOrReadMessage(int serialNum, int reason) throws RemoteException;

    void onQueryMessageReadStatus(int serialNum, int error, String result) throws RemoteException;

    void onGetSessionsOfTop(int serialNum, int reason, String topContacts) throws RemoteException;

    void onSetContactToTop(int serialNum, int code) throws RemoteException;

    void onGetRedPacketToken(int serial, String token) throws RemoteException;

    void onRecordingComplete(int serialNum) throws RemoteException;

    void onRecordingAmplitude(int serialNum, double amplitude) throws RemoteException;

    void onRecordingTimeOut(int serialNum, long time) throws RemoteException;

    void onChangeVoice(int serialNum, int error) throws RemoteException;

    /** Base for in-process callbacks. */
    abstract class Adapter implements IMessagingCallback {
    }
}
