package com.zaltatro.dalvatec.login;

import com.zaltatro.dalvatec.utils.DigestUtils;

/**
 * How a password travels to the server: never as typed, but as its MD5 digest.
 */
public class PasswordCodec {

    public static String encrypt(String password) {
        return password == null ? null : DigestUtils.md5String(password);
    }
}
