// Stub, plain stand-in for the IM SDK, not in the tree: DeskEngine.
package com.yuntongxun.ecsdk.core;

import android.content.Context;

import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.config.EngineConfig;
import com.yuntongxun.ecsdk.core.ipc.IDeskCallback;

/**
 * Stand-in for the IM SDK customer-service (desk) engine, native code that is not in the tree.
 * No app job uses the desk: every request is answered with the core's error result (170013).
 */
final class DeskEngine {
    private static final int NOT_SUPPORTED = 170013;

    static DeskEngine getInstance(Context context, IDeskCallback callback) {
        return new DeskEngine();
    }

    void init(EngineConfig config) {
    }

    void release() {
    }

    static String submitConsultation(String agentId, int duration, int priority, String argument1, String argument2) {
        return ActionResult.error(NOT_SUPPORTED);
    }

    static String submitOperationConsultation(int operateType, String sessionId, String argument1, String argument2, String argument3, String argument4, String argument5) {
        return ActionResult.error(NOT_SUPPORTED);
    }

    static String finishConsultation(String argument) {
        return ActionResult.error(NOT_SUPPORTED);
    }

    static String sendMessage(ECMessage message, String agentId, boolean reCreate) {
        return ActionResult.error(NOT_SUPPORTED);
    }

    static String leaveConsultation(String agentId) {
        return ActionResult.error(NOT_SUPPORTED);
    }

    static String sendAgentCommand(ECDeskManager.ECAgentManagerType type, String sessionId, int operatorType, int cmdId, String extId) {
        return ActionResult.error(NOT_SUPPORTED);
    }
}
