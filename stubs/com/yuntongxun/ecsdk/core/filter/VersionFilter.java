// Stub, plain stand-in for the IM SDK, not in the tree: VersionFilter.
package com.yuntongxun.ecsdk.core.filter;

/** Stand-in for the IM SDK push version filter interface, which is not in the tree: only the members its callers use. */
public interface VersionFilter {
    void onPushMessage(int version, String json, int serial);

    void onVersionUpdate(int version, String data);

    void onNoVersionMessage(String json);

    Object reportVersion();

    void setVersion(int version, int historyVersion);

    void reset();

    void release();
}
