// Stub, plain stand-in for the IM SDK, not in the tree: ECMcmCmdMessage.
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the IM SDK class ECMcmCmdMessage, which is not in the tree: only the members its callers use. */
public class ECMcmCmdMessage implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ECMcmCmdMessage> CREATOR = new Creator<ECMcmCmdMessage>() {
        @Override
        public ECMcmCmdMessage createFromParcel(Parcel in) {
            return new ECMcmCmdMessage();
        }

        @Override
        public ECMcmCmdMessage[] newArray(int size) {
            return new ECMcmCmdMessage[size];
        }
    };
}
