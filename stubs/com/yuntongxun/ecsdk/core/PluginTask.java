// Stub, plain stand-in for the IM SDK, not in the tree: PluginTask.
package com.yuntongxun.ecsdk.core;

/** Stand-in for the IM SDK third-party plugin start (the BQMM and red packet plugins are not packaged, so it starts nothing), which is not in the tree: only the members its callers use. */
final class PluginTask implements Runnable {
    private final Object plugin;
    private final String token;

    PluginTask(Object plugin, String token) {
        this.plugin = plugin;
        this.token = token;
    }

    @Override
    public void run() {
    }
}
