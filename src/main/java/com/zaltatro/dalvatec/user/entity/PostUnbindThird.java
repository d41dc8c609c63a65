/*
 * Adds an account type and an openid to PostJson.
 */
package com.zaltatro.dalvatec.user.entity;

import com.zaltatro.dalvatec.http.PostJson;

public class PostUnbindThird extends PostJson {

    public int type;
    public String openid;
}
