// Stub, plain stand-in for the JPush/JCore SDK, whose Android client is not served: d_2.
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.data.c_2;

/** Stand-in for the JPush SDK notification task (shows nothing) (its Android client is not served): only the members its callers use. */
final class d_2 implements Runnable {
    private final Context context;
    private final c_2 message;

    d_2(Context context, c_2 message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
    }
}
