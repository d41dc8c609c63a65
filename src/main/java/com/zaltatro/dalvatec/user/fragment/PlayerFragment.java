/*
 * Plays a video whose address arrives in the "playurl" argument, closing the page when playback
 * completes and recording a statistics event when playback fails. The player view is looked up and
 * given its address only once the enter animation ends, and the pause and resume hooks forward to
 * it.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.dalvatec.coolshotmediaplayer.MessageListener;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

/**
 * 视频播放界面
 */
public class PlayerFragment extends BaseDalvatecPageFragment {

    private DalvaTecVideoPlayer playerView;//自定义视频控件
    private String playUrl = "";

    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        // Arguments are always accepted; a missing key leaves playUrl null instead of the empty
        // default.
        playUrl = arguments.getString("playurl");
        return true;
    }

    @Override
    public void initViewOnAnimEnd(View view) {
        playerView = (DalvaTecVideoPlayer) findViewById(R.id.player_view);
        playerView.setUrl(playUrl);// 设置播放地址
        playerView.setMessageListener(new MessageListener.MessageListenerAdapter(){
            @Override
            public void onPlayCompleted(String url) {
                // Playback reaching its end closes the page.
                popPageOrFinish();
            }

            @Override
            public void onPlayFailed(String url) {
                StatisticsUtils.onEvent(R.string.V134_video_player_fail);
            }
        });
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_player, null, false);
    }
    @Override
    public void onPause() {
        super.onPause();
        // playerView stays null until initViewOnAnimEnd runs, so pause and resume calls that come
        // earlier are skipped.
        if (playerView != null) playerView.onVideoPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerView != null) playerView.onVideoResume();
    }
}
