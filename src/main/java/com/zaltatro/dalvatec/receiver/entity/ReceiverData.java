/*
 * Plain data holder for one received item: video fields, a comment or message payload with sender
 * and receiver account ids and a creation time, and two nested beans of user profile data. All
 * fields are public and it has no logic, so it is filled and read directly by the code that uses
 * it.
 */
package com.zaltatro.dalvatec.receiver.entity;

public class ReceiverData {
    public int video_id;
    public String video_hash;
    public int video_status;
    public String video_cover_url;
    public String intro_url;
    public int has_video;
    public int status;
    public int comment_id;
    public int type;
    public int from_account_id;
    public int to_account_id;
    public String content;
    public long created_at;
    public String message_id;


    /**
     * Both nested beans are created along with the object, so they stay non-null until something
     * assigns null over them.
     */
    public FromUserInfoBean from_user_info = new FromUserInfoBean();
    public SenderUserInfoBean send_user_info=new SenderUserInfoBean();

    public static class FromUserInfoBean {
        public int account_id;
        public String nickname;
        public String logo_image_addr;
        public String logo_thumb_image_addr;
        public int distance;
        public String constellation;
        public String remark_name;
        public String sip_username;
        public int is_fan;
            public int is_noticed;
        public int age;
        public String description;
        public String location_name;
    }

    public static class SenderUserInfoBean {
        public int account_id;
        public String nickname;
        public String logo_image_addr;
        public String logo_thumb_image_addr;
        /**
         * Here distance is a String, while FromUserInfoBean.distance is an int, so copying between
         * the two beans needs a conversion.
         */
        public String distance;
        public String constellation;
        public String remark_name;
        public String sip_username;
        public int is_fan;
        public int is_noticed;
        public int age;
        public String description;
        public String location_name;

    }
}
