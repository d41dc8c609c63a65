// Stub, plain stand-in for the JPush/JCore SDK, whose Android client is not served: f.
package cn.jpush.android.c;

import android.util.Log;

/** Stand-in for the JPush SDK logger (its Android client is not served): only the members its callers use. */
public final class f {
    private static final String TAG = "JPush";

    public static void a(String tag, String msg) {
        Log.v(TAG, tag + " " + msg);
    }

    public static void b(String tag, String msg, Throwable t) {
        Log.w(TAG, tag + " " + msg, t);
    }

    public static void c(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public static void e(String tag, String msg) {
        Log.i(TAG, tag + " " + msg);
    }

    public static void g(String tag, String msg) {
        Log.w(TAG, tag + " " + msg);
    }

    public static void h(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }

    public static void i(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }
}
