// Stub, plain stand-in for the IM SDK, not in the tree: EngineHolder.
package com.yuntongxun.ecsdk.core.engine;

/** Stand-in for the IM SDK engine holder, which is not in the tree: only the members its callers use. */
public final class EngineHolder {
    private static final Engine ENGINE = new Engine();

    public static Engine getEngine() {
        return ENGINE;
    }
}
