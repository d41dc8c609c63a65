// Stub, plain stand-in for the IM SDK, not in the tree: ECError.
package com.yuntongxun.ecsdk;

/** Stand-in for the IM SDK class ECError, which is not in the tree: only the members its callers use. */
public class ECError {
    public int errorCode;
    public String errorMsg;

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "ECError{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }
}
