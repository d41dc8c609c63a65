// Stub, plain stand-in for the IM SDK, not in the tree: OnChatReceiveListener.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

/** Stand-in for the IM SDK receive listener interface, which is not in the tree. */
public interface OnChatReceiveListener {
    void OnReceivedMessage(ECMessage message);

    void onReceiveMessageNotify(ECMessageNotify notify);

    void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);

    void onOfflineMessageCount(int count);

    int onGetOfflineMessage();

    void onReceiveOfflineMessage(List<ECMessage> messages);

    void onReceiveOfflineMessageCompletion();

    void onServicePersonVersion(int version);

    void onReceiveDeskMessage(ECMessage message);

    void onSoftVersion(String version, int mode);
}
