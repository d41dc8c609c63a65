/*
 * Search response: code, then data with returned and total counts and the SearchUser rows.
 */
package com.zaltatro.dalvatec.home.entity;

import java.util.List;

public class SearchList {

    public int code;
    public DataBean data;

    public class DataBean {

        public int return_num;
        public int total_num;
        public List<SearchUser> search_list;
    }
}
