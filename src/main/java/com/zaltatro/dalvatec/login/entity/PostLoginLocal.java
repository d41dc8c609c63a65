/*
 * Gson builds this body from its fields. Set contact, password and user_ip before bulidToken,
 * because the token covers only the fields as they stand then.
 */
package com.zaltatro.dalvatec.login.entity;

import com.zaltatro.dalvatec.http.PostJson;

/**
 * Body of POST /show/v1/login/local: phone and encoded password.
 */
public class PostLoginLocal extends PostJson {
    public String contact;
    public String password;
    public String user_ip;

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUser_ip(String user_ip) {
        this.user_ip = user_ip;
    }
}
