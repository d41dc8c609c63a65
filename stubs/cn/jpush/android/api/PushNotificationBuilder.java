// Stub, plain stand-in for the JPush/JCore SDK, whose Android client is not served: PushNotificationBuilder.
package cn.jpush.android.api;

import android.app.Notification;

import java.util.Map;

/** Stand-in for the JPush SDK notification builder interface (its Android client is not served): only the members its callers use. */
public interface PushNotificationBuilder {
    String getDeveloperArg0();

    Notification buildNotification(Map<String, String> fields);
}
