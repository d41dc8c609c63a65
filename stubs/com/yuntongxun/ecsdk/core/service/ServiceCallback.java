// Stub, plain stand-in for the IM SDK, not in the tree: ServiceCallback.
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECMultiDeviceState;
import com.yuntongxun.ecsdk.ECUserState;
import com.yuntongxun.ecsdk.PersonInfo;

import java.util.List;

/** Stand-in for the IM SDK service callback interface, which is not in the tree: only the members its callers use. */
public interface ServiceCallback {
    void onPersonInfoResult(int serial, int result, int version, PersonInfo info) throws RemoteException;

    void onUserStateResult(int serial, int result, ECUserState[] states) throws RemoteException;

    void onRequestResult(int serial, int result) throws RemoteException;

    void onMultiDeviceStateResult(int serial, int result, List<ECMultiDeviceState> states) throws RemoteException;

    void onSetMuteResult(int serial, int result) throws RemoteException;
}
