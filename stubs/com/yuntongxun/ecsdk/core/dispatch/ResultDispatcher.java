// Stub, plain stand-in for the IM SDK, not in the tree: ResultDispatcher.
package com.yuntongxun.ecsdk.core.dispatch;

import com.yuntongxun.ecsdk.core.ActionResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Stand-in for the IM SDK result dispatcher (the pending callbacks of accepted requests, by serial number), which is not in the tree: only the members its callers use. */
public final class ResultDispatcher {

    public static final class PendingCallback {
        public final Object payload;
        public final Object listener;

        public PendingCallback(Object payload, Object listener) {
            this.payload = payload;
            this.listener = listener;
        }
    }

    private static final Map<Integer, PendingCallback> PENDING = new HashMap<>();
    private static final Set<Integer> FLAGGED = new HashSet<>();

    public static synchronized void enqueue(ActionResult result, PendingCallback callback) {
        PENDING.put(result.getSerial(), callback);
    }

    public static synchronized PendingCallback take(int serial) {
        return take(serial, true);
    }

    /**
     * With remove false the entry stays for a later result of the same request.
     */
    public static synchronized PendingCallback take(int serial, boolean remove) {
        return remove ? PENDING.remove(serial) : PENDING.get(serial);
    }

    public static synchronized boolean isFlagged(int serial) {
        return FLAGGED.contains(serial);
    }

    public static synchronized void remove(int serial) {
        PENDING.remove(serial);
        FLAGGED.remove(serial);
    }

    public static synchronized void clear() {
        PENDING.clear();
        FLAGGED.clear();
    }
}
