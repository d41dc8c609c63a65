/*
 * Groups two unit enums: data sizes and time spans.
 */
package com.dalvatec.utils;

/**
 * 用来存放各种单位的枚举
 */
public class Units {
    public enum SizeUnit {
        BYTE, KB, MB, GB
    }

    public enum TimeUnit2 {
        MSEC, SEC, MIN, HOUR, DAY
    }
}
