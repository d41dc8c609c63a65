// Stub, plain stand-in for the IM SDK, not in the tree: ECUserState.
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the IM SDK class ECUserState, which is not in the tree: only the members its callers use. */
public class ECUserState implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ECUserState> CREATOR = new Creator<ECUserState>() {
        @Override
        public ECUserState createFromParcel(Parcel in) {
            return new ECUserState();
        }

        @Override
        public ECUserState[] newArray(int size) {
            return new ECUserState[size];
        }
    };
}
