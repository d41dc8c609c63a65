// Stub, plain stand-in for the IM SDK, not in the tree: ECGroup.
package com.yuntongxun.ecsdk.im;

/** Stand-in for the IM SDK class ECGroup, which is not in the tree: only the members its callers use. */
public class ECGroup {
}
