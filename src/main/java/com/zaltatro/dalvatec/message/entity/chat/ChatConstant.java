/*
 * Collects the integer and string codes the chat layer uses for friend, read, blacklist and
 * greeting flags, message types, list view types, send states and message tabs, plus a check for
 * the system sender id. Many groups reuse 0 and 1, so a value only has meaning alongside its own
 * group.
 */
package com.zaltatro.dalvatec.message.entity.chat;

public class ChatConstant {

    public static final int IS_FRIEND = 0;
    public static final int UN_FRIEND = 1;

    //私信页面拉黑
    public static final int IS_PULL_BLACK = 1;

    //未读?已读
    public static final int UN_READ = 0;
    public static final int IS_READ = 1;

    //是否显示在私信列表
    public static final int IS_SHOW_TAB_MESSAGE = 0;
    public static final int UN_SHOW_TAB_MESSAGE = 1;

    //是否已经打过招呼
    public static final int UN_HI = 0;
    public static final int IS_ALREADY_HI = 1;

    //对方是否被黑名单
    public static final int IS_NORMAL = 0;
    public static final int IS_BLACK = 1;

    //都未知
    public static final int USER_STATUS_NEW = -1;

    //都已经看过
    public static final int USER_STATUS_OLD = 0;

    //对话类型
    public static final int TYPE_MESSAGE = 0;
    /**
     * Message type codes are not contiguous (0, 1, 2, 5, 6, 8, 11), so code must compare against
     * these names and not assume a range.
     */
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_GIF = 2;
    public static final int TYPE_HI = 5;  //打招呼
    public static final int TYPE_CONMENT = 6;  //评论私信
    public static final int TYPE_STRANGER_GIF = 8;
    public static final int TYPE_NEW_CONTENT = 11; //含链接的系统消息

    //是不是消息发送人?
    public static final int IS_SENDER = 1;
    public static final int UN_SENDER = 0;

    //RecycleView TYPE
    public static final int MESSAGE_CHAT = 0x101;
    /**
     * View type codes are distinct values from 0x101 to 0x109, so any new one needs a value that
     * is not yet taken.
     */
    public static final int MESSAGE_CHAT_ME = 0x102;
    public static final int MESSAGE_CHAT_CONTENT = 0x103;
    public static final int MESSAGE_CHAT_TIPS = 0x104;
    public static final int MESSAGE_CHAT_HI = 0x105;
    public static final int MESSAGE_CHAT_SYSTEM_LIKE = 0x106;
    public static final int MESSAGE_CHAT_SYSTEM_SECOND_AUTH = 0x107;
    public static final int MESSAGE_CHAT_CONTENT_ME = 0x109;
    public static final int MESSAGE_WEB_LINK = 0x108;

    /**
     * These are the send states held in Chat.status, which starts at STATUS_CHAT_SEND_OK.
     */
    public static final int STATUS_CHAT_SENDING = 0x001;
    public static final int STATUS_CHAT_SEND_OK = 0x002;
    public static final int STATUS_CHAT_SEND_FAIL = 0x003;

    //MessageFragmentNew type
    public static final int TAB_MESSAGE_ONLINE = 0x1001;
    public static final int TAB_MESSAGE_HI = 0x1002;
    public static final int TAB_MESSAGE_STRANGER = 0x1004;

    public static final int _SYSTEM_ID = -999; //系统消息id
    public static final String _SYSTEM_NAME = "客服小公主"; //系统消息name
    public static final String _SYSTEM_SIP_NAME = "_system_sip_name"; //系统消息hxname
    public static final String HI_TEXT = "[hi]";
    /**
     * HI_SENDER_TEXT begins with HI_TEXT, so a startsWith check on HI_TEXT matches both strings.
     */
    public static final String HI_SENDER_TEXT = "[hi]向对方打招呼";
    public static final String HI_RECEIVE_TEXT = "向你打招呼";
    public static final String GENDER_MAN = "m";
    public static final String GENDER_FEMALE = "f";

    /**
     * 判断消息来源是否是系统消息
     */
    public static boolean isSystemMessage(int userId) {
        // This is an exact int comparison: isSystemMessage(-999) is true, and every other id,
        // including 0, is false.
        return _SYSTEM_ID == userId;
    }

}
