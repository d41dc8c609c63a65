/*
 * Gives an empty body to every IMCallBack method and ties the listener to a LifecycleOwner through
 * BaseCallback, so a listener can subclass it and override only the results it needs.
 */
package com.zaltatro.dalvatec.message.model;

import android.arch.lifecycle.LifecycleOwner;

import com.dalvatec.app_framework.callback.BaseCallback;
import com.zaltatro.dalvatec.message.entity.Friend;
import com.zaltatro.dalvatec.message.entity.UserSimpleInfo;
import com.zaltatro.dalvatec.message.entity.chat.Chat;
import com.zaltatro.dalvatec.message.entity.chat.EmotionInfo;

import java.util.List;

public class IMCallBackImpl extends BaseCallback implements IMCallBack
{

    /**
     * The owner goes straight to BaseCallback; this class stores nothing of its own.
     */
    public IMCallBackImpl(LifecycleOwner owner)
    {
        super(owner);
    }

    /**
     * Every override here is empty, so a result the subclass does not override is dropped without
     * effect.
     */
    @Override
    public void onMessageSent(boolean isSuccess, Chat chat, boolean needRefresh)
    {

    }

    @Override
    public void onRemarkSaved(String remark)
    {

    }

    @Override
    public void onUserInfoLoaded(UserSimpleInfo userSimpleInfo)
    {

    }

    @Override
    public void onForwardFinished(boolean isSuccess)
    {

    }

    @Override
    public void onStrangersLoaded(List<Friend> friends)
    {

    }

    @Override
    public void onBlackListAdded()
    {

    }

    @Override
    public void onBlackListRemoved()
    {

    }

    @Override
    public void onEmotionsLoaded(EmotionInfo emotionInfo)
    {

    }
}
