package com.zaltatro.dalvatec.login.entity;

import java.io.Serializable;

/**
 * The account signed in to the sibling app, read from its shared preferences for one-tap login:
 * user id, avatar, nickname and its access token.
 */
public class KugouUserInfoToken implements Serializable {
    public int kg_userId;
    public String kg_img;
    public String kg_nickname;
    public String kg_token;
}
