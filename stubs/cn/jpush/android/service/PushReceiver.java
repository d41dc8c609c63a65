// Stub, plain stand-in for the JPush/JCore SDK, whose Android client is not served: PushReceiver.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stand-in for the JPush SDK push receiver (its Android client is not served): only the members its callers use. */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
