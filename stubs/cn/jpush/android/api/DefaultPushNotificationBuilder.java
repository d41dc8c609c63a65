// Stub, plain stand-in for the JPush/JCore SDK, whose Android client is not served: DefaultPushNotificationBuilder.
package cn.jpush.android.api;

import android.app.Notification;

import java.util.Map;

/** Stand-in for the JPush SDK default notification builder (builds none) (its Android client is not served): only the members its callers use. */
class DefaultPushNotificationBuilder implements PushNotificationBuilder {
    @Override
    public String getDeveloperArg0() {
        return null;
    }

    @Override
    public Notification buildNotification(Map<String, String> fields) {
        return null;
    }
}
