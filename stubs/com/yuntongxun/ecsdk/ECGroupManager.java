// Stub, plain stand-in for the IM SDK, not in the tree: ECGroupManager.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.List;

/** Stand-in for the IM SDK class ECGroupManager, which is not in the tree: only the members its callers use. */
public interface ECGroupManager {

    interface OnCreateGroupListener {
        void onCreateGroupComplete(ECError error, ECGroup group);
    }

    interface OnModifyGroupListener {
        void onModifyGroupComplete(ECError error, ECGroup group);
    }

    interface OnDeleteGroupListener {
        void onDeleteGroupComplete(ECError error, String groupId);
    }

    interface OnSearchPublicGroupsListener {
        void onSearchPublicGroupsComplete(ECError error, List<ECGroup> groups);
    }
}
