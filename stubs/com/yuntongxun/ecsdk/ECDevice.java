// Stub, plain stand-in for the IM SDK, not in the tree: ECDevice.
package com.yuntongxun.ecsdk;

import android.content.Context;

import com.yuntongxun.ecsdk.core.ECCoreManager;
import com.yuntongxun.ecsdk.core.SdkCore;
import com.yuntongxun.ecsdk.core.remote.AidlBinders;
import com.yuntongxun.ecsdk.core.service.AppInfo;
import com.yuntongxun.ecsdk.core.setup.YuntxAuthParameters;

/**
 * Stand-in for the IM SDK entry point (ECDevice, not in the tree), over the in-tree core: it
 * starts ECCoreManager, hands SdkCore the service stand-in (AidlBinders) and forwards each call to
 * SdkCore.
 */
public final class ECDevice {

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public enum ECConnectState { CONNECT_FAILED, CONNECTING, CONNECT_SUCCESS }

    public enum AndroidDeviceType { ANDROID_PHONE, ANDROID_PAD, ANDROID_LINE }

    public enum NotifyMode { NOT_NOTIFY, IN_NOTIFY }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onConnectState(ECConnectState state, ECError error);

        void onDisconnect(ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public interface OnLogoutResultListener {
        void onLogout(int code, String message);
    }

    public interface OnLogInfoListener {
        void onLogInfo(String info);
    }

    public interface OnGetOnlineMultiDeviceListener {
        void onGetOnlineMultiDevice(ECError error);
    }

    public interface OnSetPresenceListener {
        void onSetPresence(ECError error);
    }

    public interface OnSetPersonInfoListener {
        void onSetPersonInfoComplete(ECError error, int version);
    }

    public interface OnGetPersonInfoListener {
        void onGetPersonInfoComplete(ECError error, PersonInfo info);
    }

    public interface OnSetDisturbListener {
        void onResult(ECError error);
    }

    public interface OnGetUsersStateListener {
        void onGetUsersState(ECError error);
    }

    private static Context context;
    private static boolean initialized;
    private static boolean coreStarted;

    /**
     * Starts the core (once per process), binds the client to the service stand-in and builds the
     * managers; the listener hears onInitialized, or onError when the core cannot start.
     */
    public static synchronized void initial(Context ctx, InitListener listener) {
        try {
            context = ctx.getApplicationContext();
            AppInfo.init(context);
            if (!coreStarted) {
                coreStarted = ECCoreManager.init();
            }
            SdkCore core = SdkCore.getInstance(context);
            core.setDispatcher(AidlBinders.getInstance());
            core.init();
            initialized = true;
        } catch (RuntimeException e) {
            listener.onError(e);
            return;
        }
        listener.onInitialized();
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void unInitial() {
        if (context != null) {
            SdkCore.getInstance(context).destroy();
        }
        initialized = false;
    }

    public static void login(ECInitParams params) {
        SdkCore.getInstance(context).login(new YuntxAuthParameters(params.getUserid(), params.getPwd(),
                params.getMode().ordinal()));
    }

    public static void logout(OnLogoutListener listener) {
        SdkCore.getInstance(context).setLogoutListener(NotifyMode.NOT_NOTIFY, listener);
    }

    public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
        SdkCore.getInstance(context).setChatReceiveListener(listener);
    }

    public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        SdkCore.getInstance(context).setConnectListener(listener);
    }

    public static void setPersonInfo(PersonInfo info, OnSetPersonInfoListener listener) {
        SdkCore.getInstance(context).setPersonInfo(info, listener);
    }

    public static ECChatManager getECChatManager() {
        return SdkCore.getInstance(context).getChatManager();
    }
}
