// Stub, plain stand-in for the JPush/JCore SDK, whose Android client is not served: d_2.
package cn.jpush.android;

import android.content.Context;

/** Stand-in for the JPush SDK process state (the context and the app key) (its Android client is not served): only the members its callers use. */
public final class d_2 {
    public static Context e;
    public static String a = "";
}
