package com.zaltatro.dalvatec.login.entity;

/**
 * The partner account service's user after a login: id, token and profile (sex 1 male, 0
 * female, 2 unknown).
 */
public class KugouUserInfo {
    public int userid;
    public String token;
    public String username;
    public String nickname;
    public String pic;
    public int sex;
}
