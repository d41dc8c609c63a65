/*
 * Holds a code and an inner DataBean with return_num and total_num counts and a SearchUser list,
 * plus two list-type constants.
 */
package com.zaltatro.dalvatec.user.entity;

import com.zaltatro.dalvatec.home.entity.SearchUser;

import java.util.List;

public class FansFocusInfo {
    public static final int FOCUS_LIST_TYPE = 0;
    public static final int FANS_LIST_TYPE = 1;

    public int code;
    public DataBean data;

    public class DataBean {

        public int return_num;
        public int total_num;
        public List<SearchUser> list;
    }
}
