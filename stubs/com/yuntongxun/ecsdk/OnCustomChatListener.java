// Stub, plain stand-in for the IM SDK, not in the tree: OnCustomChatListener.
package com.yuntongxun.ecsdk;

/** Stand-in for the IM SDK class OnCustomChatListener, which is not in the tree: only the members its callers use. */
public interface OnCustomChatListener extends OnChatReceiveListener {
    void onReceiveMcmCmdMessage(ECMcmCmdMessage message);
}
