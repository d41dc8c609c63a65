package com.zaltatro.dalvatec.login.entity;

/**
 * A token the partner account service gives this app for a user of its sibling app.
 */
public class KugouThirdToken {
    public String third_token;
    public int userid;
}
