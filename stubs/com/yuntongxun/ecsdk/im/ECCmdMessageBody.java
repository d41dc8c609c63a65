// Stub, plain stand-in for the IM SDK, not in the tree: ECCmdMessageBody.
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/** Stand-in for the IM SDK class ECCmdMessageBody, which is not in the tree: only the members its callers use. */
public class ECCmdMessageBody extends ECMessageBody {
    /** Offline push rule; sent on the wire as ordinal + 1. */
    public enum OfflineRule { PUSH, NOT_PUSH }

    public boolean isSave;
    public boolean isSyncMsg;
    public boolean isHint;
    private final String message;
    private OfflineRule offlineRule = OfflineRule.PUSH;

    public ECCmdMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }
    public OfflineRule getOfflineRule() { return offlineRule; }
    public void setOffLineRule(OfflineRule rule) { this.offlineRule = rule; }
    public void setIsSave(boolean isSave) { this.isSave = isSave; }
    public void setIsSyncMsg(boolean isSyncMsg) { this.isSyncMsg = isSyncMsg; }
    public void setIsHint(boolean isHint) { this.isHint = isHint; }

    public OfflineRule parserRule(int value) {
        return value == 2 ? OfflineRule.NOT_PUSH : OfflineRule.PUSH;
    }
}
