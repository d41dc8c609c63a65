// Stub, plain stand-in for the IM SDK, not in the tree: ECMessageReadNotify.
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;

/** Stand-in for the IM SDK class ECMessageReadNotify, which is not in the tree: only the members its callers use. */
public class ECMessageReadNotify extends ECMessageNotify {
    public ECMessageReadNotify(Parcel in) {
        super(in);
    }
}
