// Stub, plain stand-in for the IM SDK, not in the tree: VersionFilterImpl.
package com.yuntongxun.ecsdk.core.filter;

import android.content.Context;

import com.yuntongxun.ecsdk.core.MessageConverter;
import com.yuntongxun.ecsdk.core.PushMessageInner;
import com.yuntongxun.ecsdk.core.remote.AidlBinders;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the IM SDK push filter (not in the tree): where a push from the IM up-call
 * becomes an ECMessage (PushMessageInner) and goes to the client, once per message id.
 */
public class VersionFilterImpl implements VersionFilter {
    private final Set<String> delivered = new HashSet<>();
    private int version;
    private int historyVersion;

    public VersionFilterImpl(Context context) {
    }

    /**
     * Parses the push and delivers it once: a push seen again (same id) is dropped.
     */
    @Override
    public synchronized void onPushMessage(int pushVersion, String json, int serial) {
        PushMessageInner push = MessageConverter.parsePushMessage(json);
        if (push == null || !delivered.add(push.msgId)) {
            return;
        }
        version = Math.max(version, pushVersion);
        AidlBinders.getInstance().dispatchMessage(push.toECMessage());
    }

    @Override
    public void onVersionUpdate(int newVersion, String data) {
        version = Math.max(version, newVersion);
    }

    @Override
    public void onNoVersionMessage(String json) {
        onPushMessage(0, json, 0);
    }

    @Override
    public Object reportVersion() {
        return version;
    }

    @Override
    public void setVersion(int newVersion, int history) {
        version = newVersion;
        historyVersion = history;
    }

    @Override
    public synchronized void reset() {
        version = 0;
        historyVersion = 0;
        delivered.clear();
    }

    @Override
    public void release() {
        reset();
    }
}
