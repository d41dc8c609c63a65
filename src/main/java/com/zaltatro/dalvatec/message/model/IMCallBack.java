/*
 * Callback contract through which IMModel reports finished IM work back to its listener: sends,
 * remarks, profile loads, forwards, stranger lists, blacklist changes and emotion pages.
 */
package com.zaltatro.dalvatec.message.model;

import com.dalvatec.app_framework.callback.BaseCallback;
import com.zaltatro.dalvatec.message.entity.Friend;
import com.zaltatro.dalvatec.message.entity.UserSimpleInfo;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.entity.chat.EmotionInfo;

import java.util.List;

public interface IMCallBack extends BaseCallback.CallbackContract {
    /**
     * IMModel passes needRefresh through unchanged from the send request that produced this
     * result.
     */
    void onMessageSent(boolean isSuccess, Chat chat, boolean needRefresh);

    void onRemarkSaved(String remark);

    void onUserInfoLoaded(UserSimpleInfo userSimpleInfo);

    void onForwardFinished(boolean isSuccess);

    void onStrangersLoaded(List<Friend> friends);

    void onBlackListAdded();

    void onBlackListRemoved();

    void onEmotionsLoaded(EmotionInfo emotionInfo);
}
