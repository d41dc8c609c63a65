// Stub, plain stand-in for the IM SDK, not in the tree: ECTextMessageBody.
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/** Stand-in for the IM SDK class ECTextMessageBody, which is not in the tree: only the members its callers use. */
public class ECTextMessageBody extends ECMessageBody {
    private final String message;
    private boolean isAt;

    public ECTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }
    public void setIsAt(boolean isAt) { this.isAt = isAt; }
    public String getAtMembers() { return null; }
}
