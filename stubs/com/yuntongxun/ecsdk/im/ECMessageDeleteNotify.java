// Stub, plain stand-in for the IM SDK, not in the tree: ECMessageDeleteNotify.
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;

/** Stand-in for the IM SDK class ECMessageDeleteNotify, which is not in the tree: only the members its callers use. */
public class ECMessageDeleteNotify extends ECMessageNotify {
    private String member;

    public ECMessageDeleteNotify(Parcel in) {
        super(in);
    }

    public String getMember() { return member; }
    public void setMember(String member) { this.member = member; }
}
