// Stub, plain stand-in for the IM SDK, not in the tree: HashUtils.
package com.yuntongxun.ecsdk.core.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stand-in for the IM SDK hash helper (MD5 hex), which is not in the tree: only the members its callers use. */
public final class HashUtils {

    public static String digest(byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
