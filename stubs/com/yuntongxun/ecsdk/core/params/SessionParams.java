// Stub, plain stand-in for the IM SDK, not in the tree: SessionParams.
package com.yuntongxun.ecsdk.core.params;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the IM SDK session parameters, which is not in the tree: only the members its callers use. */
public class SessionParams {
    private final Map<Integer, Object> values = new HashMap<>();

    public void set(int key, Object value) {
        values.put(key, value);
    }
}
