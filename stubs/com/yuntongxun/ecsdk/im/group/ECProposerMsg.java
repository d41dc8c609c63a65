// Stub, plain stand-in for the IM SDK, not in the tree: ECProposerMsg.
package com.yuntongxun.ecsdk.im.group;

/** Stand-in for the IM SDK class ECProposerMsg, which is not in the tree: only the members its callers use. */
public class ECProposerMsg extends ECGroupNoticeMessage {
    private String proposer;

    public void setProposer(String proposer) { this.proposer = proposer; }
}
