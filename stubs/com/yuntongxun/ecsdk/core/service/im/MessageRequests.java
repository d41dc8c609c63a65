// Stub, plain stand-in for the IM SDK, not in the tree: MessageRequests.
package com.yuntongxun.ecsdk.core.service.im;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.ActionResult;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;

/**
 * Stand-in for the IM SDK native send requests, which are not in the tree. The app sends its
 * messages through its own HTTP server, never through the IM service, so every send is answered
 * with the core's error result (170013).
 */
public final class MessageRequests {
    private static final int NOT_SUPPORTED = 170013;

    public static void init() {
    }

    public static String buildMsgId(String id) {
        return StringUtils.currentTime() + "|" + id;
    }

    public static String extractMsgId(String data) {
        return data;
    }

    public static ActionResult sendText(String to, String text, String userData, boolean anonymity, String apsAlert) {
        return refused();
    }

    public static ActionResult sendGroupText(String to, String text, String userData, boolean anonymity, String atMembers, String apsAlert) {
        return refused();
    }

    public static ActionResult sendLocation(String to, String json, ECMessage.Type type, String userData, boolean anonymity, String options) {
        return refused();
    }

    public static ActionResult sendCmd(String to, String message, String userData, boolean anonymity, String options) {
        return refused();
    }

    public static ActionResult sendState(String to, String message, String userData, boolean anonymity, String options) {
        return refused();
    }

    public static String buildRichTextPreview(ECPreviewMessageBody body, String apsAlert) {
        return "";
    }

    public static String buildImagePreview(ECImageMessageBody body, String apsAlert) {
        return "";
    }

    public static String buildVideoPreview(ECVideoMessageBody body, String apsAlert) {
        return "";
    }

    public static String buildVoice(String apsAlert) {
        return "";
    }

    public static String buildFilePreview(ECFileMessageBody body, String apsAlert) {
        return "";
    }

    public static ActionResult sendFile(String localUrl, String to, String userData, int fileType, boolean anonymity, String preMsgId, String fileName) {
        return refused();
    }

    public static ActionResult newFileRequest(String path, String uuid, String localUrl, int fileType) {
        return refused();
    }

    private static ActionResult refused() {
        return ActionResult.parse(ActionResult.error(NOT_SUPPORTED));
    }
}
