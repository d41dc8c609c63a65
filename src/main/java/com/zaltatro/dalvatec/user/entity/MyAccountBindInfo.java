/*
 * Holds a code and a DataBean describing the main account and a counted list of linked external
 * accounts.
 */
package com.zaltatro.dalvatec.user.entity;

import java.util.List;

public class MyAccountBindInfo {

    public int code;
    public DataBean data;

    public static class DataBean {

        public int count;
        public MainAccountBean main_account;
        public List<OauthBindListBean> oauth_bind_list;

        public static class MainAccountBean {

            public String contact;
            public int local_account_type;
            public String nickname;
            public String openid;
        }

        /**
         * One linked external account: owner account id, openid, nickname, key, status, type and
         * an int created_at.
         */
        public static class OauthBindListBean {

            public int account_id;
            public int created_at;
            public int key;
            public String oauth_nickname;
            public String openid;
            public int status;
            public int type;
        }
    }
}
