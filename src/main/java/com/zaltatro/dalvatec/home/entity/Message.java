/*
 * Response wrapper for a message list: code, then data with a count and MessageBean entries. It
 * also defines TYPE_ codes for message kinds. Each bean carries sender and receiver ids, content,
 * a video cover and id, a status, the sender's profile in FromUserInfoBean, and newCount.
 */
package com.zaltatro.dalvatec.home.entity;

import java.util.List;

public class Message {

    /**
     * 关注
     */
    public static final int TYPE_FOCUS = 1;
    /**
     * 视频下架
     */
    public static final int TYPE_VIDEO_OFF_SHELF = 5;
    /**
     * 表情下架
     */
    public static final int TYPE_EMOTION_OFF_SHELF = 16;
    public static final int TYPE_BE_DELETE = 13;
    /**
     * 新的朋友
     */
    public static final int TYPE_FRIEND = 11;
    /**
     * 朋友消息
     */
    public static final int TYPE_FRIEND_MESSAGE = 14;
    /**
     * 我的消息
     */
    public static final int TYPE_MY_MESSAGE = 15;

    /**
     * 系统
     */
    public static final int TYPE_SYSTEM = 7;
    /**
     * 系统——Android
     */
    public static final int TYPE_SYSTEM_ANDROID = 8;
    /**
     * 系统——被关注
     */
    public static final int TYPE_SYSTEM_BE_FOCUS = 19;
    /**
     * 系统——二次认证
     */
    public static final int TYPE_SYSTEM_SECOND_AUTH = 20;
    /**
     * 上线提醒
     */
    public static final int TYPE_ONLINE_HINT = 17;
    /**
     * 拍摄提醒
     */
    public static final int TYPE_RECORD_GUIDE = 21;
    public static final int TYPE_SYSTEM_10_HELLO = 22;

    public int code;
    public DataBean data;


    public static class DataBean {
        public int count;
        public List<MessageBean> message;

        /**
         * Raw Comparable: comparing with anything other than a MessageBean throws
         * ClassCastException.
         */
        public static class MessageBean implements Comparable {
            public String content;
            public String content_name;
            public int created_at;
            public int from_account_id;
            public int status;
            public int to_account_id;
            public int type;
            public String video_cover_url;
            public int video_id;
            public int message_id;
            public FromUserInfoBean from_user_info;
            public int _id;
            public int newCount;

            @Override
            public int compareTo(Object another) {
                MessageBean tmp = (MessageBean) another;
                // Newer first: if this.created_at is 100 and the other's is 200, it returns 1, so
                // this sorts after; equal times give 0.
                return tmp.created_at > this.created_at ? 1 : tmp.created_at == this.created_at ? 0 : -1;
            }

            /**
             * Non-static inner class, so each instance is tied to an enclosing MessageBean
             * instance.
             */
            public class FromUserInfoBean {
                public String logo_image_addr;
                public String logo_thumb_image_addr;
                public String nickname;
                public int is_noticed;
                public int is_fan;
            }
        }
    }
}
