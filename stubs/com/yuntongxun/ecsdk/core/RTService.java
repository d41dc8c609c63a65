// Stub, plain stand-in for the IM SDK, not in the tree: RTService.
package com.yuntongxun.ecsdk.core;

import android.content.Context;

/** Stand-in for the IM SDK real-time service (no app job makes calls), which is not in the tree: only the members its callers use. */
public class RTService {
    public static RTService create(Context context) {
        return new RTService();
    }
}
