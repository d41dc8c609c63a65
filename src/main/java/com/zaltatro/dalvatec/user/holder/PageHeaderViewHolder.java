/*
 * Handles taps on the signed-in user's own profile header, sending a user without a session to
 * login and otherwise pushing pages for lists, profile editing, the large icon, drafts and
 * collections. Pages are pushed through getContext() cast to BaseActivity, so the holder's context
 * must be a BaseActivity or those taps throw ClassCastException. The video, follow and fans counts
 * and collections check UserSession, the edit button checks a stored userId instead, and the photo
 * and draft taps check neither.
 */
package com.zaltatro.dalvatec.user.holder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;
import com.zaltatro.dalvatec.user.fragment.CollectionFragment;
import com.zaltatro.dalvatec.user.fragment.DraftBoxFragment;
import com.zaltatro.dalvatec.user.fragment.EditProfileFragment;
import com.zaltatro.dalvatec.user.fragment.FansFocusFragment;
import com.zaltatro.dalvatec.user.fragment.UserBigIconFragment;
import com.zaltatro.dalvatec.utils.ContextHolder;
import com.zaltatro.dalvatec.utils.Navigator;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

public class PageHeaderViewHolder extends UltimateRecyclerviewViewHolder {

    @BindView(R.id.user_photo)
    SimpleDraweeView photoView;

    @BindView(R.id.user_videoNum)
    TextView videoNumView;

    @BindView(R.id.user_fansNum)
    TextView fansNumView;

    @BindView(R.id.user_followNum)
    TextView followNumView;

    @BindView(R.id.user_edit)
    TextView editView;

    /**
     * Profile shown in the header; the photo, video-count and edit taps read it.
     */
    private ResultUserInfo.data user;

    private OnVideoNumClickListener videoNumListener;

    private BaseActivity activity;

    protected PageHeaderViewHolder() {
        super(null);
    }

    @OnClick({R.id.user_videoNum, R.id.user_followNum, R.id.user_fansNum})
    public void onClick(View view) {
        // The session check comes before the switch, so without a session none of the three counts
        // does anything but start login.
        if (!UserSession.hasSession()) {
            Navigator.startLoginActivity(getContext());
            return;
        }
        switch (view.getId()) {
            case R.id.user_videoNum:
                if (videoNumListener != null && user != null) {
                    // With zero videos the tap is swallowed and the listener is never called.
                    if (user.getVideo_count() > 0) {
                        videoNumListener.onVideoNumClick();
                    }
                }
                break;

            case R.id.user_followNum: {
                FansFocusFragment fansFocusFragment = new FansFocusFragment();
                Bundle args = new Bundle();
                // The id comes from UserSession, not from user, so the lists open for the
                // signed-in account even while user is null.
                args.putInt("user_id", UserSession.getUserId());
                args.putInt("list_type_param", 0);
                fansFocusFragment.setArguments(args);
                ((BaseActivity) getContext()).getPageFragmentHelper().pushPage(fansFocusFragment);
                break;
            }

            case R.id.user_fansNum: {
                FansFocusFragment fansFocusFragment = new FansFocusFragment();
                Bundle args = new Bundle();
                args.putInt("user_id", UserSession.getUserId());
                // Same as the follow case except list type 1 instead of 0.
                args.putInt("list_type_param", 1);
                fansFocusFragment.setArguments(args);
                ((BaseActivity) getContext()).getPageFragmentHelper().pushPage(fansFocusFragment);
                break;
            }
        }
    }

    @OnClick(R.id.user_edit)
    public void handlerEdit() {
        // -1 is returned when no userId is stored and is treated as signed out, a test separate
        // from the UserSession check used by the other taps.
        int userId = PreferenceStore.getInt("userId", -1);
        if (userId == -1) {
            Navigator.startLoginActivity(getContext());
        } else {
            BaseActivity activity = (BaseActivity) getContext();
            EditProfileFragment editProfileFragment = new EditProfileFragment();
            // The current user object is passed as a parcelable argument under "user".
            FragmentArgsBuilder.of(editProfileFragment).withParcelable("user", user)
                    .build();
            activity.getPageFragmentHelper().pushPage(editProfileFragment);
        }
    }

    @OnClick(R.id.user_photo)
    public void handlerUserPhoto() {
        // Without user the tap is ignored; there is no session check here.
        if (user != null) {
            UserBigIconFragment fragment = new UserBigIconFragment();
            // An empty or null full-size address falls back to the thumbnail address.
            String logoUrl = TextUtils.isEmpty(user.getLogo_image_addr()) ? user.getLogo_thumb_image_addr() : user.getLogo_image_addr();
            FragmentArgsBuilder.of(fragment).withString("key_user_big_icon", logoUrl)
                    .build();
            ((BaseActivity) getContext()).getPageFragmentHelper().pushPage(fragment);
        }
    }

    /**
     * Opens the draft box with no session check, unlike the collection tap below.
     */
    @OnClick(R.id.user_draft)
    public void gotoDraft() {
        ((BaseActivity) getContext()).getPageFragmentHelper().pushPage(new DraftBoxFragment());
    }

    @OnClick(R.id.user_colection)
    public void gotoCollect() {
        // Only a signed-in user reaches the collection page; others go to login.
        if (UserSession.hasSession()) {
            ((BaseActivity) getContext()).getPageFragmentHelper().pushPage(new CollectionFragment());
        } else {
            // Here login is started from the application context rather than from getContext().
            Navigator.startLoginActivity(ContextHolder.getAppContext());
        }
    }


}
