// Stub, plain stand-in for the IM SDK, not in the tree: EngineConfig.
package com.yuntongxun.ecsdk.core.config;

/** Stand-in for the IM SDK engine config, which is not in the tree: only the members its callers use. */
public class EngineConfig {
}
