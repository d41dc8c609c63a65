// Stub, plain stand-in for the native request signer, which no registry serves.
package com.zaltatro.common.player.kugouplayer;

import android.content.Context;

/**
 * Stand-in for the native request signer, with the members NativeParams calls: it keeps the T1
 * value it is given and answers the clock's time in seconds; it holds no signing key, so its T2
 * and P2 signatures are empty.
 */
public final class NativeSigner {

    private static NativeSigner instance;

    private String t1 = "";

    private NativeSigner() {
    }

    public static synchronized NativeSigner getInstance(Context context) {
        if (instance == null) {
            instance = new NativeSigner();
        }
        return instance;
    }

    public int setT1(Object context) {
        t1 = String.valueOf(context);
        return 0;
    }

    public String getT1(Object context) {
        return t1;
    }

    public String getT2(Object context) {
        return "";
    }

    public String getP2(Object context) {
        return "";
    }

    public String getTimeStamp(Object context) {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
