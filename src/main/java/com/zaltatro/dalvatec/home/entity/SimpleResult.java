/*
 * Response whose data.result is a status string.
 */
package com.zaltatro.dalvatec.home.entity;

public class SimpleResult {

    public int code;
    public DataBean data;

    public class DataBean {
        public final static String SUCCESS = "success";
        public final static String FAIL = "fail";
        public String result;

        /**
         * Case-insensitive match on "success"; a null result gives false.
         */
        public boolean isScucess() {
            return SUCCESS.equalsIgnoreCase(result);
        }
    }
}
