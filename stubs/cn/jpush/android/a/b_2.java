// Stub, plain stand-in for the JPush/JCore SDK, whose Android client is not served: b_2.
package cn.jpush.android.a;

import android.content.Context;

/** Stand-in for the JPush SDK report of a shown notification (nothing is reported) (its Android client is not served): only the members its callers use. */
public final class b_2 {
    public static void a(String messageId, int code, Context context) {
    }
}
