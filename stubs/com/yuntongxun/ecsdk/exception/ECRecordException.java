// Stub, plain stand-in for the IM SDK, not in the tree: ECRecordException.
package com.yuntongxun.ecsdk.exception;

/** Stand-in for the IM SDK class ECRecordException, which is not in the tree: only the members its callers use. */
public class ECRecordException extends Exception {
    public ECRecordException(String message) {
        super(message);
    }
}
