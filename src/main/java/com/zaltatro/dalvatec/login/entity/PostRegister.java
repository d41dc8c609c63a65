/*
 * Set all four fields before bulidToken, which signs what they hold at that moment. A field left
 * null is not signed.
 */
package com.zaltatro.dalvatec.login.entity;

import com.zaltatro.dalvatec.http.PostJson;

/**
 * Body of POST /show/v1/registration/tel: phone, encoded password and the SMS code.
 */
public class PostRegister extends PostJson {
    public String contact;
    public String password;
    public String check_code;
    public String user_ip;

    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * Takes the already encoded password, not the typed one.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setCheck_code(String check_code) {
        this.check_code = check_code;
    }

    public void setUser_ip(String user_ip) {
        this.user_ip = user_ip;
    }
}
