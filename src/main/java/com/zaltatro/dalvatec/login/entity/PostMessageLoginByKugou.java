package com.zaltatro.dalvatec.login.entity;

import com.zaltatro.dalvatec.http.PostJson;

/**
 * Body of POST /show/v1/kugou_login/phone: a phone login with its SMS code, after the partner account service accepted it (kugou_info is its answer).
 */
public class PostMessageLoginByKugou extends PostJson {
    public String check_code;
    public String contact;
    public String mid;
    public String clienttime;
    public String kugou_info;
}
