/*
 * A page plays one fixed intro video in a loop under a title bar whose left button leaves the
 * page. onBaseViewCreate builds that bar and lays it over the status bar. initViewOnAnimEnd sets
 * up the player and starts it once the enter animation is done. The pause, resume and destroy
 * hooks forward to the player. The player is null until initViewOnAnimEnd runs, so each hook
 * checks for null first.
 */
package com.zaltatro.dalvatec.login.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.view.TitleBarHelper;
import com.zaltatro.dalvatec.view.TitleBarView;

public class CourseVideoFragment extends BasePageFragment {
    /**
     * The only video source; no argument changes it.
     */
    private final String videoUrl = "http://media.example/course/intro.mp4";
    private DalvaTecVideoPlayer videoPlayer;

    @Override
    public void onBaseViewCreate(View rootView, Bundle savedInstanceState) {
        super.onBaseViewCreate(rootView, savedInstanceState);
        TitleBarView barView = TitleBarHelper.with(this).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPageOrFinish();
            }
        }).build();
        getBarHelper().setStatusBarOverlayView(barView);
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        videoPlayer = (DalvaTecVideoPlayer) findViewById(R.id.player_view);
        videoPlayer.setLooping(true);
        // Uses this fragment's hashCode as the play tag.
        videoPlayer.setPlayTag(String.valueOf(hashCode()));
        videoPlayer.setUrl(videoUrl);
        videoPlayer.startPlayOrPrompt();
    }


    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_course_video, null);
    }

    @Override
    public void onDestroy() {
        if (videoPlayer != null) {
            // Released before super.onDestroy so the player's resources go with the page.
            videoPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (videoPlayer != null) {
            // Playback follows the page lifecycle: paused here, resumed in onResume.
            videoPlayer.onVideoPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (videoPlayer != null) {
            videoPlayer.onVideoResume();
        }
        super.onResume();
    }
}
