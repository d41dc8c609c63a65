// Stub, plain stand-in for the IM SDK, not in the tree: DispatcherCallbackImpl.
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.core.remote.DispatcherCallback;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

/**
 * Stand-in for the IM SDK client side of the service callback (not in the tree): it feeds
 * SdkCore's listeners (connect state, logout, received messages) on the UI thread.
 */
final class DispatcherCallbackImpl implements DispatcherCallback {
    private final SdkCore core;

    DispatcherCallbackImpl(SdkCore core) {
        this.core = core;
    }

    @Override
    public void onConnectState(int state, final int reason) {
        final ECDevice.ECConnectState connectState = ECDevice.ECConnectState.values()[state];
        ECHandlerHelper.postRunnOnUI(new Runnable() {
            @Override
            public void run() {
                ECDevice.OnECDeviceConnectListener listener = core.connectListener;
                if (listener == null) {
                    return;
                }
                if (connectState == ECDevice.ECConnectState.CONNECT_SUCCESS) {
                    listener.onConnect();
                }
                listener.onConnectState(connectState, StringUtils.toError(reason));
            }
        });
    }

    @Override
    public void onLogout(final int reason) {
        ECHandlerHelper.postRunnOnUI(new Runnable() {
            @Override
            public void run() {
                if (core.logoutListener != null) {
                    core.logoutListener.onLogout();
                }
                if (core.logoutResultListener != null) {
                    core.logoutResultListener.onLogout(reason, "");
                }
            }
        });
    }

    @Override
    public void onReceivedMessage(final ECMessage message) {
        ECHandlerHelper.postRunnOnUI(new Runnable() {
            @Override
            public void run() {
                OnChatReceiveListener listener = core.chatReceiveListener;
                if (listener != null) {
                    listener.OnReceivedMessage(message);
                }
            }
        });
    }
}
