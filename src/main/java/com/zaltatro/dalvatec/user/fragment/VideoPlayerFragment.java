/*
 * Plays a single video whose URL comes from the arguments, in a square player as wide as the
 * screen. isArgumentsValid reads the URL and rejects an empty one. initViewOnAnimEnd binds the
 * views, makes a tap on the container close the page, and sizes and starts the player. onDestroy
 * releases the player.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvatec.camera.CameraPreview;
import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.dalvatec.utils.DeviceUtils;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;

public class VideoPlayerFragment extends BaseDalvatecPageFragment{

    private String videoUrl;

    /**
     * Returns null instead of a transition animation for every transit.
     */
    @Override
    protected Animation createAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    @Override
    protected boolean isArgumentsValid(@Nullable Bundle arguments) {
        // Missing arguments leave videoUrl null, which fails the empty check below just as an
        // empty string does; the method then shows a toast and returns false.
        if (arguments != null)
            videoUrl = arguments.getString("key_video_url");
        if(TextUtils.isEmpty(videoUrl)) {
            ToastHelper.showText("视频url地址为空!");
            return false;
        }
        return true;
    }

    @Override
    public void initViewOnAnimEnd(View contentView) {
        ButterKnife.bind(this,contentView);
        // A tap on the surrounding container closes the page.
        mInterceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPageOrFinish();
            }
        });
        adjustPlayerSize();
        setContainerColor(Color.TRANSPARENT);
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_user_video_player,null);
        return view;
    }

    @BindView(R.id.relative_fragment_video_player)
    View mInterceptView;

    @BindView(R.id.mediaplayer_fragment_video)
    DalvaTecVideoPlayer mMediaplayerView;

    /**
     * The URL must be set before startPlayOrPrompt, which starts playback of that URL.
     */
    private void adjustPlayerSize() {
        int screenWidth = DeviceUtils.getScreenWidth();
        int previewHeight = (int) (CameraPreview.referenceWidth * screenWidth * 1f / CameraPreview.referenceHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMediaplayerView.getLayoutParams();
        // Width and height are both the screen width; for example, a 1080 px screen gives a 1080
        // by 1080 player.
        params.width = screenWidth;
        params.height = screenWidth;
        mMediaplayerView.setLayoutParams(params);
        mMediaplayerView.setUrl(videoUrl);
        mMediaplayerView.startPlayOrPrompt();
    }

    @Override
    public void onDestroy() {
        // The player is bound only in initViewOnAnimEnd, so an earlier destroy skips it.
        if (mMediaplayerView != null) {
            mMediaplayerView.release();
        }
        super.onDestroy();
    }

}
