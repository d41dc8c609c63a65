/*
 * Summarises a conversation for a message list: who the other person is, plus the latest message
 * with its type, time and status. getInfoFormChat builds one from a Chat, taking the profile of
 * whichever side is not the signed-in user.
 */
package com.zaltatro.dalvatec.message.entity;

import com.google.gson.annotations.Expose;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;
import com.zaltatro.dalvatec.provider.UserSession;

public class MessageInfo {
    @Expose(serialize = false)
    public int id;
    public int userId;              //聊天人ID
    public String userName;         //聊天人昵称
    public String userSipName;      //聊天人呼叫名
    public String userAvatar;       //聊天人头像

    public long created_at;         //聊天消息创建时间
    public String message;          //最新聊天消息
    public int type;                //聊天消息类型
    /**
     * Defaults to 2 until set; getInfoFormChat overwrites it with the chat's status.
     */
    public int status = 2;          //聊天消息状态
    public int userType;
    public String userRemarkName;
    public int unreadNum;
    public boolean isNewUser = false;
    /**
     * Starts as a new Emotion, so it is not null unless replaced.
     */
    public Emotion emotion = new Emotion();
    public String gender;         //性别
    public int age;               //年龄
    public String constellation;  //星座
    public int distance;          //距离
    public String location_name;  //位置名称
    public int not_fan;           //是否关注
    public int not_noticed;       //是否被关注

    public static MessageInfo getInfoFormChat(Chat chat) {
        MessageInfo info = new MessageInfo();
        info.created_at = chat.created_at;
        info.message = chat.message;
        info.type = chat.type;
        info.status = chat.status;
        // If the signed-in user sent the chat, the other person is the receiver; otherwise it is
        // the sender. userType, unreadNum, userRemarkName, isNewUser and emotion are not set here
        // and keep their defaults.
        if (chat.senderUserInfo.userId == UserSession.peekUserId()) {
            info.userId = chat.receiverUserInfo.userId;
            info.userAvatar = chat.receiverUserInfo.userAvatar;
            info.userName = chat.receiverUserInfo.userName;
            info.userSipName = chat.receiverUserInfo.userSipName;
            info.gender = chat.receiverUserInfo.gender;
            info.age = chat.receiverUserInfo.age;
            info.constellation = chat.receiverUserInfo.constellation;
            info.distance = chat.receiverUserInfo.distance;
            info.location_name = chat.receiverUserInfo.location_name;
            // The flags are inverted into the not_ fields: is_fan true gives not_fan 0, false
            // gives 1, and is_notice maps to not_noticed the same way.
            info.not_fan = chat.receiverUserInfo.is_fan ? 0 : 1;
            info.not_noticed = chat.receiverUserInfo.is_notice ? 0 : 1;
        } else {
            info.userId = chat.senderUserInfo.userId;
            info.userAvatar = chat.senderUserInfo.userAvatar;
            info.userName = chat.senderUserInfo.userName;
            info.userSipName = chat.senderUserInfo.userSipName;
            info.gender = chat.senderUserInfo.gender;
            info.age = chat.senderUserInfo.age;
            info.constellation = chat.senderUserInfo.constellation;
            info.distance = chat.senderUserInfo.distance;
            info.location_name = chat.senderUserInfo.location_name;
            info.not_fan = chat.senderUserInfo.is_fan ? 0 : 1;
            info.not_noticed = chat.senderUserInfo.is_notice ? 0 : 1;
        }
        return info;
    }

}
