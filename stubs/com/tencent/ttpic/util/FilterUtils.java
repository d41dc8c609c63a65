// Stub, plain stand-in: Tencent ttpic filter library check.
package com.tencent.ttpic.util;

/**
 * Stand-in for the ttpic filter library check; the stand-in camera has no native filter library
 * to load, so there is nothing to check.
 */
public class FilterUtils {
    public static boolean checkLibraryInit() {
        return true;
    }
}
