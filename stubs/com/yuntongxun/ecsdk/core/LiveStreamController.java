// Stub, plain stand-in for the IM SDK, not in the tree: LiveStreamController.
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECLiveStreamManager;

/** Stand-in for the IM SDK live stream manager (no app job uses it), which is not in the tree: only the members its callers use. */
public class LiveStreamController implements ECLiveStreamManager {
    public void destory() {
    }
}
