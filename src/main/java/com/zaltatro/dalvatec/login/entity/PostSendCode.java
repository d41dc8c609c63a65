package com.zaltatro.dalvatec.login.entity;

import com.zaltatro.dalvatec.http.PostJson;

/**
 * Body of POST show/v1/checking/sendcode/tel: the phone and why the code is sent (1 register,
 * 2 bind, 4 unbind, 5 reset).
 */
public class PostSendCode extends PostJson {
    public String contact;
    public int reason;

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
