/*
 * Holds a code and a DataBean with a bound account's id, openid, key, status, type and an int
 * created_at stamp.
 */
package com.zaltatro.dalvatec.user.entity;

public class BindThirdAccountInfo {

    public int code;
    public DataBean data;

    public static class DataBean {

        public int account_id;
        public int created_at;
        public int key;
        public String openid;
        public int status;
        public int type;

    }
}
