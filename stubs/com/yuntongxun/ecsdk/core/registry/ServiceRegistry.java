// Stub, plain stand-in for the IM SDK, not in the tree: ServiceRegistry.
package com.yuntongxun.ecsdk.core.registry;

import com.yuntongxun.ecsdk.core.RTService;

/** Stand-in for the IM SDK service registry, which is not in the tree: only the members its callers use. */
public class ServiceRegistry {
    private RTService rtService;

    public void bindRTService(RTService service) {
        this.rtService = service;
    }
}
