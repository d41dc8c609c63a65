/*
 * Process-wide holder for incoming-message hints. addHint records each sender by account id and
 * asks the registered activity to show a hint pop while the page is not marked visible. Screens
 * register with setActivity and report visibility with setPageVisible. Hint views read queued
 * senders through getFirstUser and drop them with removeUser or clearUsers.
 */
package com.zaltatro.dalvatec.message.model;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.zaltatro.dalvatec.basics.BaseDalvatecActivity;
import com.zaltatro.dalvatec.message.view.OnlineHintPopWindow;
import com.zaltatro.dalvatec.receiver.entity.ReceiverData;

public class MessageHintManager
{
    private static MessageHintManager instance;
    /**
     * 5 × 60 × 1000 = 300000 milliseconds.
     */
    public static int hintTimeout = 5*60*1000;//5分钟

    /**
     * Static and keyed by account_id, so a sender who writes twice keeps one entry holding the
     * later data; SparseArray keeps its keys in ascending order.
     */
    private static SparseArray<ReceiverData.FromUserInfoBean> fromUsers = new SparseArray<>();

    private BaseDalvatecActivity activity;
    private OnlineHintPopWindow popWindow;
    private boolean isPageVisible = false;

    private MessageHintManager()
    {
    }

    public static MessageHintManager getInstance()
    {
        if (instance == null)
        {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized ("lock")
            {
                if (instance == null)
                {
                    instance = new MessageHintManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存activity
     * @param activity
     */
    public void setActivity(BaseDalvatecActivity activity)
    {
        this.activity = activity;
    }

    /**
     * 收到消息
     * @param msg
     */
    public synchronized void addHint(ReceiverData.FromUserInfoBean msg)
    {
        fromUsers.put(msg.account_id, msg);
        // The pop is requested only while the page is not marked visible and an activity has been
        // registered, and again for each new message that arrives under those conditions.
        if ((fromUsers.size() == 0 || !isPageVisible) && activity != null)
        {
            activity.showHintPop();
        }
    }

    /**
     * 设置页面可见性
     * @param isVisible
     */
    public void setPageVisible(boolean isVisible)
    {
        this.isPageVisible = isVisible;
    }

    /**
     * 获取确定发送消息的用户
     */
    public ReceiverData.FromUserInfoBean getFirstUser()
    {
        // Because the keys are sorted, the first user is the one with the smallest account id, not
        // the earliest arrival; with no senders the result is null.
        return fromUsers.size() > 0 ? fromUsers.get(fromUsers.keyAt(0)) : null;
    }

    /**
     * 删除用户
     *
     * @param friend
     */
    public void removeUser(ReceiverData.FromUserInfoBean friend)
    {
        fromUsers.remove(friend.account_id);
    }

    public BaseDalvatecActivity getActivity()
    {
        return activity;
    }

    public boolean isPageVisible()
    {
        return isPageVisible;
    }

    /**
     * A sender is waiting and no hint is on screen.
     */
    public boolean hasPendingHint()
    {
        return fromUsers.size() > 0 && !isPageVisible;
    }

    public OnlineHintPopWindow getPopWindow()
    {
        if (popWindow == null)
        {
            // Created once on first request, full width and as tall as its content, then reused.
            popWindow = new OnlineHintPopWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return popWindow;
    }

    /**
     * 清除所有用户信息
     */
    public void clearUsers()
    {
        fromUsers.clear();
    }
}
