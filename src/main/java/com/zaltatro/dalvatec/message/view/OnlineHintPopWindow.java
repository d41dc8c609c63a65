/*
 * Shows a pop-up at the top of the screen announcing that a friend came online, with their avatar
 * and a highlighted nickname, and steps through the pending users held by MessageHintManager one
 * at a time. show fills the views, marks the hint visible and posts a 3 second runnable on the
 * activity's decor view. The runnable dismisses the pop-up, removes the shown user and calls show
 * again for the next user from getFirstUser. Clicking the content opens a chat with the user;
 * clicking the avatar opens their space. hide cancels the timer without removing the user.
 */
package com.zaltatro.dalvatec.message.view;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.dalvatec.freso.ImageDraweeView;
import com.dalvatec.record.video.MediaRecorderHost;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.message.model.MessageHintManager;
import com.zaltatro.dalvatec.receiver.entity.ReceiverData;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

/**
 * 上线通知
 */
public class OnlineHintPopWindow extends PopupWindow {

    private final TextView nameView;
    private final ImageDraweeView avatarView;
    private final View greetView;
    private ReceiverData.FromUserInfoBean userInfo;
    private View timerView;

    public OnlineHintPopWindow(int width, int height) {
        super(width, height);
        setAnimationStyle(R.style.online_hint_popwindow_anim_style);
        View content = LayoutInflater.from(MessageHintManager.getInstance().getActivity()).inflate(R.layout.online_hint_pop_window, null, false);
        setContentView(content);
        nameView = (TextView) content.findViewById(R.id.name);
        avatarView = (ImageDraweeView) content.findViewById(R.id.img);
        greetView = content.findViewById(R.id.greet);
        // userInfo is read at click time, so both click handlers act on whichever user show stored
        // last.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  埋点
                StatisticsUtils.onEvent(R.string.V130_Whole_friends_online_click);
                //  隐藏popwindow 进入私聊对话
                dismiss();
                Navigator.showChatPage(MessageHintManager.getInstance().getActivity(), userInfo.account_id,
                        userInfo.nickname, userInfo.logo_image_addr, userInfo.sip_username, true);
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startMineSpace(MessageHintManager.getInstance().getActivity(),userInfo.account_id,userInfo.nickname);
            }
        });
    }

    /**
     * 隐藏popwindow并移除Runnable
     */
    public void hide(){
        dismiss();
        if (timerView != null) {
            timerView.removeCallbacks(runnable);
        }
        // The timer no longer clears the flag, so it is cleared here. The user stays pending and
        // the next onResume shows the hint again.
        MessageHintManager.getInstance().setPageVisible(false);
    }

    /**
     * Recorder screens are skipped outright, which leaves userInfo, the visible flag and the timer
     * unchanged.
     */
    public void show(Activity activity, ReceiverData.FromUserInfoBean userInfo) {
        // 录制页面禁止弹框
        if (activity instanceof MediaRecorderHost) {
            return;
        }
        this.userInfo = userInfo;
        // 用户头像
        avatarView.setImageURI(userInfo.logo_image_addr);
        // 用户名
        String hint = "你的好友" + "<font color='#ff3e77'>" + userInfo.nickname + "</font>" + "上线了哦！";
        nameView.setText(Html.fromHtml(hint));
        MessageHintManager.getInstance().setPageVisible(true);
        View rootView = activity.getWindow().getDecorView();
        timerView = rootView;
        // The pop-up is shown only when the decor view is attached to a window, but the timer is
        // posted either way. The runnable therefore still removes this user and moves on to the
        // next one.
        if (rootView.getWindowToken() != null) {
            showAtLocation(rootView, Gravity.TOP, 0, 0);
        }
        // Removing the old callback first keeps only one pending timer when show is called again
        // before it fires, so each hint gets a fresh 3000 ms.
        rootView.removeCallbacks(runnable);
        rootView.postDelayed(runnable, 3000);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 隐藏弹框
            dismiss();
            // 标记弹框已隐藏
            MessageHintManager.getInstance().setPageVisible(false);
            // 先于getUserInfo调用
            MessageHintManager.getInstance().removeUser(userInfo);
            // 如果还有待显示的用户，继续显示
            ReceiverData.FromUserInfoBean info = MessageHintManager.getInstance().getFirstUser();
            if (info != null) {
                // Calling show again with the manager's activity plays the pending users back to
                // back, each for 3 seconds, until getFirstUser returns null.
                show(MessageHintManager.getInstance().getActivity(), info);
            }
        }
    };
}
