// Stub, plain stand-in for the IM SDK, not in the tree: DeviceInfo.
package com.yuntongxun.ecsdk.core.setup;

import android.os.Build;

/** Stand-in for the IM SDK device info, which is not in the tree: only the members its callers use. */
public final class DeviceInfo {
    public static String getDeviceNo() {
        return Build.SERIAL;
    }
}
