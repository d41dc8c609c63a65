package com.zaltatro.dalvatec.login.entity;

import com.zaltatro.dalvatec.http.PostJson;

/**
 * Body of POST /show/v1/push/device/bind and unbind: the push registration id of this device.
 */
public class PostBindJPush extends PostJson {
    public String device_token;

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }
}
