// Stub, plain stand-in for the IM SDK, not in the tree: ECMultiDeviceState.
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the IM SDK class ECMultiDeviceState, which is not in the tree: only the members its callers use. */
public class ECMultiDeviceState implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ECMultiDeviceState> CREATOR = new Creator<ECMultiDeviceState>() {
        @Override
        public ECMultiDeviceState createFromParcel(Parcel in) {
            return new ECMultiDeviceState();
        }

        @Override
        public ECMultiDeviceState[] newArray(int size) {
            return new ECMultiDeviceState[size];
        }
    };
}
