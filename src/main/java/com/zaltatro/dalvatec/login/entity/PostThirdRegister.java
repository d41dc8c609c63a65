package com.zaltatro.dalvatec.login.entity;

import com.zaltatro.dalvatec.http.PostJson;

/**
 * Body of POST /show/v1/registration/oauth: the platform account and the profile it brings.
 */
public class PostThirdRegister extends PostJson {
    public int login_type;
    public String openid;
    public String open_key;
    public String user_ip;
    public String nickname;
    public String gender;
    public String logo_image_addr;
    public String logo_image_hash;
}
