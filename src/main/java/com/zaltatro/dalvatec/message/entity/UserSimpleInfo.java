/*
 * Models a response with a code and a DataBean holding one user's profile and follow flags.
 */
package com.zaltatro.dalvatec.message.entity;

public class UserSimpleInfo{

    public int code;
    /**
     * data starts as an empty DataBean, so reading it before it is filled gives zeros and nulls
     * rather than a NullPointerException.
     */
    public DataBean data = new DataBean();

    public class DataBean {

        public int account_id;
        public String sip_username;
        public int age;
        public String logo_image_addr;
        public String gender;
        public int is_fan;
        public int is_noticed;
        public String constellation;
        public String nickname;
        public String remark_name;
        public int distance;
        public String from_city_name;
        public String location_name;
        public int notice_send;  //用戶是否上传過我的关注
        public int fan_send; // 用戶是否上传過我的粉丝
    }
}
