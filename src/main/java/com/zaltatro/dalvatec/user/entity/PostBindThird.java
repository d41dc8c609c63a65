/*
 * Adds login type, openid, nickname, client IP, app type and key fields to PostJson.
 */
package com.zaltatro.dalvatec.user.entity;

import com.zaltatro.dalvatec.http.PostJson;

public class PostBindThird extends PostJson {

    public int login_type;
    public String openid;
    public String oauth_nickname;
    public String user_ip;
    public String app_type ;
    public String open_key;
}
