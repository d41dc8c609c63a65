// Stub, plain stand-in for the IM SDK, not in the tree: Alarm.
package com.yuntongxun.ecsdk.booter;

/** Stand-in for the IM SDK class Alarm, which is not in the tree: only the members its callers use. */
public class Alarm {
    public interface OnAlarmListener {
        boolean onAlarm(long time);
    }
}
