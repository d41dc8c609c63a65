// Stub, plain stand-in for the IM SDK, not in the tree: DeviceInfoReporter.
package com.yuntongxun.ecsdk.core.setup;

import android.content.Context;

/** Stand-in for the IM SDK device report, which is not in the tree: only the members its callers use. */
public class DeviceInfoReporter {
    private static boolean reported;

    public DeviceInfoReporter(Context context) {
    }

    public void report() {
        reported = true;
    }

    public static boolean isReported() {
        return reported;
    }

    public static void onReportResult(int result) {
        reported = result == 200;
    }
}
