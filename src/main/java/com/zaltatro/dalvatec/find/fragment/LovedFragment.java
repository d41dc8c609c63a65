/*
 * Reads the other user's id, avatar, nickname and whether the page was opened from chat out of its
 * arguments, then fills both avatars and the title once the enter animation ends. Either button
 * closes the page, and the chat button may also open the chat.
 */
package com.zaltatro.dalvatec.find.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvatec.app_framework.BaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.utils.Navigator;

/**
 * Shown when two users have liked each other: both avatars, and a way into their chat. Opened
 * from the chat itself, the chat button only goes back to it.
 */
public class LovedFragment extends BaseDalvatecPageFragment implements View.OnClickListener {
    private int toUserId;
    private String toUserAvatar;
    private String toUserNickname;
    private boolean fromChat;

    @Override
    protected boolean isArgumentsValid(Bundle args) {
        // Null arguments reject the page. Missing keys fall back to 0, null and false, and the
        // final verdict comes from the base class.
        if (args == null) {
            return false;
        }
        toUserId = args.getInt("_to_user_id");
        toUserAvatar = args.getString("_to_user_avatar");
        toUserNickname = args.getString("_to_user_nickname");
        fromChat = args.getBoolean("_is_from_chat");
        return super.isArgumentsValid(args);
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_find_loved, null);
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        ((SimpleDraweeView) rootView.findViewById(R.id.loved_my_photo)).setImageURI(UserSession.getUserIcon());
        ((SimpleDraweeView) rootView.findViewById(R.id.loved_user_photo)).setImageURI(toUserAvatar);
        ((TextView) rootView.findViewById(R.id.loved_title)).setText(getString(R.string.find_loved_title, toUserNickname));
        rootView.findViewById(R.id.loved_chat).setOnClickListener(this);
        rootView.findViewById(R.id.loved_continue).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The page is popped first for both buttons. When it was opened from chat, popping already
        // leads back there, so a new chat page opens only otherwise, and only when the activity is
        // a BaseActivity.
        popPageOrFinish();
        if (v.getId() == R.id.loved_chat && !fromChat && getActivity() instanceof BaseActivity) {
            Navigator.showChatPage((BaseActivity) getActivity(), toUserId, toUserNickname, toUserAvatar, null);
        }
    }
}
