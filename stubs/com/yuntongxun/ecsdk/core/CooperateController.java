// Stub, plain stand-in for the IM SDK, not in the tree: CooperateController.
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECCooperateManager;
import com.yuntongxun.ecsdk.core.service.ICooperateService;

/** Stand-in for the IM SDK cooperate manager (no app job uses it), which is not in the tree: only the members its callers use. */
public class CooperateController implements ECCooperateManager {
    public CooperateController(ICooperateService service) {
    }
}
