/*
 * Response holder: code, then data with a total count and a list of per-type counts.
 */
package com.zaltatro.dalvatec.home.entity;

import java.util.List;

public class MessageNewsCount {

    public int code;
    public DataBean data;

    public class DataBean {

        public int count;
        public List<CountInfoListBean> count_info_list;

        public class CountInfoListBean {

            public int count;
            public int type;
        }
    }
}
