package com.zaltatro.dalvatec.login.entity;

import com.zaltatro.dalvatec.http.PostJson;

/**
 * Body of POST /show/v1/login/oauth: the platform's open id and key.
 */
public class PostThirdLogin extends PostJson {
    public int login_type;
    public String openid;
    public String open_key;
    public String user_ip;
}
