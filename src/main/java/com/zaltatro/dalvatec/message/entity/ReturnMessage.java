/*
 * Models a response with a code and a data block. The block carries a result string, a
 * message_info with sender, receiver, time, type and body, and four relationship flags.
 */
package com.zaltatro.dalvatec.message.entity;

public class ReturnMessage {

    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";

    public int code;
    public DataBean data;

    public class DataBean {

        public String result;
        public MessageInfoBean message_info;
        public int is_noticed;   //是否被关注
        public int is_fan;    // 是否关注
        public int black;     // 是否拉黑
        public int pulled_black; //我是否被拉黑

        /**
         * Matches result against SUCCESS without regard to case, so "SUCCESS" or "Success" count;
         * a null or any other result gives false.
         */
        public boolean isScucess(){
            if(SUCCESS.equalsIgnoreCase(result)){
                return true;
            }else{
                return false;
            }
        }

        public class MessageInfoBean {
            public int from_account_id;
            public int to_account_id;
            public int created_at;
            public int type;        //消息类型
            public BodyBean body;

            public class BodyBean {
                public String message;
                public String replacement;
                public String is_sensitive; //是否敏感词
            }
        }
    }
}
