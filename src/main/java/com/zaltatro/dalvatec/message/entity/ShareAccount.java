package com.zaltatro.dalvatec.message.entity;

/**
 * 用于存储分享账户信息
 */
public class ShareAccount {
    /**
     * The same user fields as MessageInfo's chat partner fields.
     */
    public int userId;              //聊天人ID
    public String userName;         //聊天人昵称
    public String userSipName;      //聊天人呼叫名
    public String userAvatar;       //聊天人头像
}
