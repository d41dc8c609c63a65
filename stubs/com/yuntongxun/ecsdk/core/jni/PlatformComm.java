// Stub, plain stand-in for the IM SDK, not in the tree: PlatformComm.
package com.yuntongxun.ecsdk.core.jni;

import com.yuntongxun.ecsdk.booter.Alarm;

/** Stand-in for the IM SDK native keep-alive alarm, which is not in the tree: the service stand-in keeps no native connection, so there is nothing to wake. */
public final class PlatformComm {
    public static void resetAlarm() {
    }

    public static void startAlarm(int trigger, Alarm.OnAlarmListener listener) {
    }
}
