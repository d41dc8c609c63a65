// Stub, plain stand-in for the IM SDK, not in the tree: ECNotifyOptions.
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the IM SDK notification options (not in the tree): only the members its callers use. */
public class ECNotifyOptions implements Parcelable {
    private boolean newMsgNotify;
    private int icon;
    private boolean silenceEnable;
    private int[] silenceTime = new int[4];
    private boolean shake;
    private boolean sound;

    public ECNotifyOptions() {
    }

    public void setNewMsgNotify(boolean notify) { this.newMsgNotify = notify; }
    public void setIcon(int icon) { this.icon = icon; }
    public void setSilenceEnable(boolean enable) { this.silenceEnable = enable; }
    public void setSilenceTime(int startHour, int startMinute, int endHour, int endMinute) {
        this.silenceTime = new int[] {startHour, startMinute, endHour, endMinute};
    }
    public void enableShake(boolean shake) { this.shake = shake; }
    public void enableSound(boolean sound) { this.sound = sound; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(newMsgNotify ? 1 : 0);
        dest.writeInt(icon);
    }

    public static final Creator<ECNotifyOptions> CREATOR = new Creator<ECNotifyOptions>() {
        @Override
        public ECNotifyOptions createFromParcel(Parcel in) {
            ECNotifyOptions options = new ECNotifyOptions();
            options.newMsgNotify = in.readInt() == 1;
            options.icon = in.readInt();
            return options;
        }

        @Override
        public ECNotifyOptions[] newArray(int size) {
            return new ECNotifyOptions[size];
        }
    };
}
