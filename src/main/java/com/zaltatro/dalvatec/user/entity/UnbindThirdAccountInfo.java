/*
 * Holds a code and a DataBean with a single result string.
 */
package com.zaltatro.dalvatec.user.entity;

public class UnbindThirdAccountInfo {

    public int code;
    public DataBean data;

    public static class DataBean {

        public String result;
    }
}
