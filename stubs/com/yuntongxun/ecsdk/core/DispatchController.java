// Stub, plain stand-in for the IM SDK, not in the tree: DispatchController.
package com.yuntongxun.ecsdk.core;

/** Stand-in for the IM SDK meeting dispatch contract (no app job holds meetings), which is not in the tree: only the members its callers use. */
public interface DispatchController {
}
