// Stub, plain stand-in for the JPush/JCore SDK, whose Android client is not served: c_2.
package cn.jpush.android.c;

import android.content.Context;

/** Stand-in for the JPush SDK rich push resource paths (its Android client is not served): only the members its callers use. */
public final class c_2 {
    public static String b(Context context, String messageId) {
        return "";
    }

    public static String a(String path) {
        return path;
    }
}
