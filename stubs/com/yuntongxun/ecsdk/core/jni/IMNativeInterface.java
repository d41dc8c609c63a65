// Stub, plain stand-in for the IM SDK, not in the tree: IMNativeInterface.
package com.yuntongxun.ecsdk.core.jni;

import com.yuntongxun.ecsdk.core.ActionResult;

import java.lang.reflect.Method;

/**
 * Stand-in for the IM SDK JNI boundary of the IM service (native code, not in the tree). The
 * service stand-in (AidlBinders) hands each received push to the core through the up-call the
 * core registered; the message operations no app job makes are answered with the core's error
 * result (170013).
 */
public final class IMNativeInterface {
    private static final int NOT_SUPPORTED = 170013;

    private static Object callbackObject;
    private static Method callbackMethod;

    public static void setIMCallBackParams(Object target, String methodName, String signature) {
        callbackObject = target;
        callbackMethod = UpCall.find(target, methodName);
    }

    /**
     * The core's IM up-call (onIMServiceCallBack), as the native side makes it: event 0 is a push
     * message, with its version and serial.
     */
    public static Object onIMServiceCallBack(int id, String data, int param1, int param2, String param3) {
        return UpCall.invoke(callbackObject, callbackMethod, id, data, param1, param2, param3);
    }

    public static String operateMessage(String version, String userData, int operation) {
        return ActionResult.error(NOT_SUPPORTED);
    }

    public static String queryMessageReceipt(String groupId, String msgId) {
        return ActionResult.error(NOT_SUPPORTED);
    }

    public static String setTopContact(String contact, boolean top) {
        return ActionResult.error(NOT_SUPPORTED);
    }

    public static void cancelSendMessage(int serial) {
    }

    public static String getTopContact() {
        return ActionResult.error(NOT_SUPPORTED);
    }

    public static String getRedpacketToken() {
        return ActionResult.error(NOT_SUPPORTED);
    }
}
