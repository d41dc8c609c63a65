// Stub, plain stand-in for the IM SDK, not in the tree: ContactSync.
package com.yuntongxun.ecsdk.core.service;

/** Stand-in for the IM SDK contact sync, which is not in the tree: only the members its callers use. */
public final class ContactSync {
    public interface Callback {
        void onSyncComplete(String userId);
    }
}
