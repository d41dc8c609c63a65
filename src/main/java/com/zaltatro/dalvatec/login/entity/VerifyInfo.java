package com.zaltatro.dalvatec.login.entity;

/**
 * A captcha from the partner account service: the key to send back with the answer, and the
 * image (verifycode, Base64) or the slide page (url).
 */
public class VerifyInfo {
    public String verifykey;
    public String verifycode;
    public String url;
}
