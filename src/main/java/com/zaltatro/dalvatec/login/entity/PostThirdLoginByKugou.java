package com.zaltatro.dalvatec.login.entity;

import com.zaltatro.dalvatec.http.PostJson;

/**
 * Body of POST /show/v1/kugou_login/oauth: a QQ or WeChat login as the partner account service saw it (kugou_info is its answer).
 */
public class PostThirdLoginByKugou extends PostJson {
    public String openid;
    public String unionid;
    public String open_key;
    public String key1;
    public int login_type;
    public String nickname;
    public String sex;
    public String logo_image_addr;
    public String old_openid;
    public String kugou_info;
    public String user_ip;
    public String clienttime;
    public String mid;
}
