package com.zaltatro.dalvatec.login;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * How passwords travel between the app and its server: never as typed, but encoded. The app
 * encodes the passwords it sends (login, register, reset, bind) and decodes the cloud IM password
 * the server hands out.
 */
public class PasswordCodec {

    public static String encrypt(String password) {
        return password == null ? null : Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        return encoded == null ? null : new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
