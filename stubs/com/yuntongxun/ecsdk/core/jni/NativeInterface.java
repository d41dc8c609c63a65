// Stub, plain stand-in for the IM SDK, not in the tree: NativeInterface.
package com.yuntongxun.ecsdk.core.jni;

import com.yuntongxun.ecsdk.core.ActionResult;

/**
 * Stand-in for the IM SDK JNI boundary (native code, not in the tree). Person info is accepted at
 * once, and the calls no app job makes are answered with the core's error result (170013).
 */
public final class NativeInterface {
    private static final int NOT_SUPPORTED = 170013;

    /**
     * The service stand-in raises no core event, so the target is only checked.
     */
    public static void setCallBackParams(Object target, String methodName, String signature) {
        UpCall.find(target, methodName);
    }

    public static String setPersonInfo(String nickName, int sex, String birth, String sign) {
        return ActionResult.error(200);
    }

    public static void reportDeviceToken(String token, String language, String timeZone) {
    }

    public static String getPersonInfo(String user) {
        return ActionResult.error(NOT_SUPPORTED);
    }

    public static String getRedpacketToken() {
        return ActionResult.error(NOT_SUPPORTED);
    }
}
