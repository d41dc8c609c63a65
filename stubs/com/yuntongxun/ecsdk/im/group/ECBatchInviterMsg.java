// Stub, plain stand-in for the IM SDK, not in the tree: ECBatchInviterMsg.
package com.yuntongxun.ecsdk.im.group;

import java.util.List;

/** Stand-in for the IM SDK class ECBatchInviterMsg, which is not in the tree: only the members its callers use. */
public class ECBatchInviterMsg extends ECGroupNoticeMessage {
    private List<ECInviteMember> list;

    public void setList(List<ECInviteMember> list) { this.list = list; }
}
