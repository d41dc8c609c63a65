/*
 * Holds a code and a DataBean with a count and one main account record carrying ids, nickname,
 * bind-change status and account fields; it has no linked-account list.
 */
package com.zaltatro.dalvatec.user.entity;

public class MyAccountBindInfoV130 {

    public int code;
    public DataBean data;

    public static class DataBean {

        public int count;
        public MainAccountBean main_account;

        public static class MainAccountBean {

            public String kugou_id;
            public String openid;
            public int change_bind_status;
            public int local_account_type;
            public String open_nickname;
            public String kugou_account;
            public String kugou_phone;
        }
    }
}
