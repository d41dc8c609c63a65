// Stub, plain stand-in for the IM SDK, not in the tree: ECMessageBody.
package com.yuntongxun.ecsdk;

import java.io.Serializable;

/** Stand-in for the IM SDK class ECMessageBody, which is not in the tree: only the members its callers use. */
public abstract class ECMessageBody implements Serializable {
}
