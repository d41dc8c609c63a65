// Stub, plain stand-in for the IM SDK, not in the tree: ECGroupManagerImpl.
package com.yuntongxun.ecsdk.core;

import android.content.Context;

import com.yuntongxun.ecsdk.ECGroupManager;

/** Stand-in for the IM SDK group manager (no app job uses groups), which is not in the tree: only the members its callers use. */
public class ECGroupManagerImpl implements ECGroupManager {
    private static ECGroupManagerImpl instance;

    public static synchronized ECGroupManagerImpl getInstance(Context context, Object groupService, SdkCore core) {
        if (instance == null) {
            instance = new ECGroupManagerImpl();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
