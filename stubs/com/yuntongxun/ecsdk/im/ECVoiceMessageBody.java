// Stub, plain stand-in for the IM SDK, not in the tree: ECVoiceMessageBody.
package com.yuntongxun.ecsdk.im;

/** Stand-in for the IM SDK class ECVoiceMessageBody, which is not in the tree: only the members its callers use. */
public class ECVoiceMessageBody extends ECFileMessageBody {
    public ECVoiceMessageBody(String url) {
        setLocalUrl(url);
    }
}
