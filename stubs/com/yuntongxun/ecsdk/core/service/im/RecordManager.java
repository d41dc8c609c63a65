// Stub, plain stand-in for the IM SDK, not in the tree: RecordManager.
package com.yuntongxun.ecsdk.core.service.im;

/** Stand-in for the IM SDK voice recorder (no app job records voice), which is not in the tree: only the members its callers use. */
public class RecordManager {
    public void start(String id, String path) {
    }

    public void stop() {
    }
}
