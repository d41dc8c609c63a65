/*
 * Shows a user's large avatar from the "key_user_big_icon" argument in a zoomable photo view; any
 * tap on the photo closes the page.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 用户大图显示界面
 */
public class UserBigIconFragment extends BaseDalvatecPageFragment {

    private String userIconUrl;

    /**
     * Returns null for every transition instead of an animation object.
     */
    @Override
    protected Animation createAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        userIconUrl = arguments.getString("key_user_big_icon");
        return true;
    }

    /**
     * 显示大图，点击图片关闭页面
     * @param view
     */
    @Override
    public void initViewOnAnimEnd(View view) {
        PhotoDraweeView photoDraweeView = (PhotoDraweeView) findViewById(R.id.user_big_icon);
        // The URL is parsed as given; the arguments check always passes without inspecting it.
        photoDraweeView.setPhotoUri(Uri.parse(userIconUrl));// 用户头像
        photoDraweeView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                popPageOrFinish();
            }
        });
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_user_big_icon, null);
    }
}
