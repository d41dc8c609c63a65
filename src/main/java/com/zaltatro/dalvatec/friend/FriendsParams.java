package com.zaltatro.dalvatec.friend;

/**
 * Query values FriendsModel reads: userId for followed list, keyword for search.
 */
public class FriendsParams {

    public int userId;
    public String keyword = "";
}
