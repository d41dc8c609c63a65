/*
 * Handles taps on a guest profile header: the photo opens a large-icon page, the video count
 * notifies a listener, and the follow and fans counts open a FansFocusFragment for userId. Each
 * page is pushed through the stored activity's page fragment helper, so activity must be set
 * before any of those taps. User and videoNumListener are null-checked, and a null one just makes
 * the tap do nothing.
 */
package com.zaltatro.dalvatec.user.holder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;
import com.zaltatro.dalvatec.user.fragment.FansFocusFragment;
import com.zaltatro.dalvatec.user.fragment.UserBigIconFragment;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

public class GuestHeaderViewHolder extends UltimateRecyclerviewViewHolder {

    @BindView(R.id.user_photo)
    SimpleDraweeView photoView;

    @BindView(R.id.user_videoNum)
    TextView videoNumView;

    @BindView(R.id.user_fansNum)
    TextView fansNumView;

    @BindView(R.id.user_followNum)
    TextView followNumView;

    @BindView(R.id.user_summary)
    TextView user_summary;

    /**
     * Read by GuestHeaderCallback, which tests it together with the event source.
     */
    boolean initialized;

    private ResultUserInfo.data user;

    private OnVideoNumClickListener videoNumListener;

    /**
     * Id sent to the follow and fans lists; it is kept apart from user, so those two taps still
     * work while user is null.
     */
    private int userId;

    private BaseActivity activity;

    protected GuestHeaderViewHolder(){
        super(null);
    }

    @OnClick({R.id.user_photo, R.id.user_videoNum, R.id.user_followNum, R.id.user_fansNum})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_photo:
                if (user != null) {
                    UserBigIconFragment fragment = new UserBigIconFragment();
                    // TextUtils.isEmpty treats null and "" alike, so a missing full-size logo
                    // address falls back to the thumbnail address.
                    String logoUrl = TextUtils.isEmpty(user.getLogo_image_addr()) ? user.getLogo_thumb_image_addr() : user.getLogo_image_addr();
                    FragmentArgsBuilder.of(fragment).withString("key_user_big_icon", logoUrl)
                            .build();
                    activity.getPageFragmentHelper().pushPage(fragment);
                }
                break;

            case R.id.user_videoNum:
                if (videoNumListener != null && user != null) {
                    // A count of zero or less leaves the tap unanswered, so the listener never
                    // fires for a user with no videos.
                    if (user.getVideo_count() > 0) {
                        videoNumListener.onVideoNumClick();
                    }
                }
                break;

            case R.id.user_followNum: {
                FansFocusFragment fansFocusFragment = new FansFocusFragment();
                Bundle args = new Bundle();
                args.putInt("user_id", userId);
                // The follow-count tap sends list type 0 and the fans-count tap below sends 1; the
                // two cases differ only in this value.
                args.putInt("list_type_param", 0);
                fansFocusFragment.setArguments(args);
                activity.getPageFragmentHelper().pushPage(fansFocusFragment);
                break;
            }

            case R.id.user_fansNum: {
                FansFocusFragment fansFocusFragment = new FansFocusFragment();
                Bundle args = new Bundle();
                args.putInt("user_id", userId);
                args.putInt("list_type_param", 1);
                fansFocusFragment.setArguments(args);
                activity.getPageFragmentHelper().pushPage(fansFocusFragment);
                break;
            }
        }
    }
}
