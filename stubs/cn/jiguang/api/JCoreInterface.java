// Stub, plain stand-in for the JPush/JCore SDK, whose Android client is not served: JCoreInterface.
package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;

/** Stand-in for the JCore SDK interface (its Android client is not served): only the members its callers use. */
public class JCoreInterface {
    public static boolean canCallDirect() {
        return true;
    }

    public static void sendAction(Context context, String action, Bundle bundle) {
    }

    public static boolean getRuningFlag() {
        return false;
    }
}
