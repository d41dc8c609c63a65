// Stub, plain stand-in for the IM SDK, not in the tree: ECCallMessageBody.
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/** Stand-in for the IM SDK class ECCallMessageBody, which is not in the tree: only the members its callers use. */
public class ECCallMessageBody extends ECMessageBody {
    public enum CallType { VOICE, VIDEO }

    private final String message;
    private CallType callType = CallType.VOICE;

    public ECCallMessageBody(String message) {
        this.message = message;
    }

    public void setCallType(CallType callType) { this.callType = callType; }
}
