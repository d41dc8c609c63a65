// Stub, plain stand-in: Tencent YouTu licence check, which refuses.
package com.tencent.ytcommon.util;

import android.content.Context;

/**
 * Stand-in for the Tencent YouTu licence check. The licence server and the SDK's signed licence
 * files cannot be had, so every licence is refused, as the SDK refuses one it cannot verify.
 */
public class YTCommonInterface {
    public static final int LICENCE_REFUSED = -1;

    public static int initAuth(Context context, String licence, int type, boolean showLog) {
        return LICENCE_REFUSED;
    }
}
