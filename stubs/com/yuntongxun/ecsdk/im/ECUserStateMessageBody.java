// Stub, plain stand-in for the IM SDK, not in the tree: ECUserStateMessageBody.
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/** Stand-in for the IM SDK class ECUserStateMessageBody, which is not in the tree: only the members its callers use. */
public class ECUserStateMessageBody extends ECMessageBody {
    private final String message;

    public ECUserStateMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }
}
