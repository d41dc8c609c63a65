// Stub, plain stand-in for the IM SDK, not in the tree: ICooperateService.
package com.yuntongxun.ecsdk.core.service;

/** Stand-in for the IM SDK cooperate service interface (no app job uses it), which is not in the tree: only the members its callers use. */
public interface ICooperateService {
}
