// Stub, plain stand-in for the IM SDK, not in the tree: TextChecker.
package com.yuntongxun.ecsdk.core.service.im;

/** Stand-in for the IM SDK text check, which is not in the tree: only the members its callers use. */
public final class TextChecker {
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
