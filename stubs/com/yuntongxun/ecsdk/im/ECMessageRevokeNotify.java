// Stub, plain stand-in for the IM SDK, not in the tree: ECMessageRevokeNotify.
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;

/** Stand-in for the IM SDK class ECMessageRevokeNotify, which is not in the tree: only the members its callers use. */
public class ECMessageRevokeNotify extends ECMessageNotify {
    private String revoker;

    public ECMessageRevokeNotify(Parcel in) {
        super(in);
    }

    public void setRevoker(String revoker) { this.revoker = revoker; }
}
