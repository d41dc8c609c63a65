// Stub, plain stand-in for the IM SDK, not in the tree: EngineRegistry.
package com.yuntongxun.ecsdk.core.registry;

import com.yuntongxun.ecsdk.core.IMService;
import com.yuntongxun.ecsdk.core.config.EngineConfig;

/** Stand-in for the IM SDK engine registry (intercepts no IM event), which is not in the tree: only the members its callers use. */
public class EngineRegistry implements IMService.IMInterceptor {
    private IMService imService;
    private final EngineConfig engine = new EngineConfig();

    public void bindIMService(IMService service) {
        this.imService = service;
    }

    public EngineConfig getEngine() {
        return engine;
    }

    @Override
    public boolean intercept(int nNotifyId, String sData, int nParam1, int nParam2, String sParam3) {
        return false;
    }
}
