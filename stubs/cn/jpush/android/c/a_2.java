// Stub, plain stand-in for the JPush/JCore SDK, whose Android client is not served: a_2.
package cn.jpush.android.c;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.c_2;

/** Stand-in for the JPush SDK intent helpers (its Android client is not served): only the members its callers use. */
public final class a_2 {
    public static Intent a(Context context, c_2 message, boolean popup) {
        return new Intent();
    }

    public static Intent a(Context context, c_2 message) {
        return new Intent();
    }

    public static boolean c(Context context, String receiverClass) {
        return false;
    }

    public static boolean d(Context context) {
        return false;
    }
}
