// Stub, plain stand-in for the IM SDK, not in the tree: RegisterResult.
package com.yuntongxun.ecsdk.core.jni;

/** Stand-in for the IM SDK registration result, which is not in the tree: only the members its callers use. */
public class RegisterResult {
    public String tokenFlag;
    public String account;
    public String authToken;

    public boolean isNeedToken() {
        return "1".equals(tokenFlag);
    }
}
