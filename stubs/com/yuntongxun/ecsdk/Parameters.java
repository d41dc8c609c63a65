// Stub, plain stand-in for the IM SDK, not in the tree: Parameters.
package com.yuntongxun.ecsdk;

/** Stand-in for the IM SDK class Parameters, which is not in the tree: only the members its callers use. */
public class Parameters {
    public String inFileName;
}
