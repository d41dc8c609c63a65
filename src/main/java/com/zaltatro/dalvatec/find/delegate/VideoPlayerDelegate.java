/*
 * Wraps the page's DalvaTecVideoPlayer view and the shared PlayerManager media player. Visibility
 * and lifecycle calls drive playback. setUserVisibleHint(true) resumes the view, and onResume does
 * so only for a visible page. Hiding stops the shared player and onPause pauses it, each only if
 * it is playing. play stops any current playback before setting the new url, and the view's
 * url-null callback is forwarded to whichever UrlNullListener was set last.
 */
package com.zaltatro.dalvatec.find.delegate;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.dalvatec.coolshotmediaplayer.PlayerManager;
import com.dalvatec.recyclerview.DalvaTecPromptView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.user.entity.VideoInfo;

/**
 * Surface控制代理，用于管理视频播放器
 **/
public class VideoPlayerDelegate {

    private DalvaTecVideoPlayer videoPlayer;
    private FrameLayout surfaceLayout;
    private DalvaTecPromptView emptyView;

    private UrlNullListener contentDelegate;
    /**
     * Remembered so that onResume resumes only a page that is visible.
     */
    private boolean userVisibleHint = false;
    /**
     * Set by initViews; setUserVisibleHint drives playback only once it is true.
     */
    private boolean attached = false;
    private boolean started = false;
    private boolean paused = true;
    private PlayerManager playerManager;

    /**
     * initViews runs here, so attached is already true once the delegate exists.
     */
    public VideoPlayerDelegate(BasePageFragment fragment, View mView) {
        playerManager = PlayerManager.instance();
        initViews(mView);
    }

    /**
     * 使用当前surface，操作视频播放器暂停
     */
    private void pausePlayerView() {
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
    }

    /**
     * 使用当前surface，操作视频播放器开始播放
     */
    private void resumePlayerView() {
        if (videoPlayer != null) {
            videoPlayer.onVideoResume();
        }
    }

    ///////////////////////////////////生命周期监听/////////////////////////////////////////////////////

    public void onPause() {
        Log.d("PlayerLog", "pause:" + getClass().getName());
        paused = true;
        pausePlayback();
    }

    ///////////////////////////////////for video player/////////////////////////////////////////////////////

    public void initViews(View view) {
        surfaceLayout = view.findViewById(R.id.ktv_video_layout_surface);
        videoPlayer = view.findViewById(R.id.ktv_video_view);
        videoPlayer.setBackgroundColor(0);
        emptyView = view.findViewById(R.id.ktv_empty_view);
        attached = true;
    }

    /**
     * Puts the view into its error state before wiring the listener. The listener reads the field
     * at callback time, so a later call swaps the target.
     */
    public void setContentDelegate(UrlNullListener contentDelegate) {
        if (videoPlayer != null) {
            videoPlayer.setStateError();
            this.contentDelegate = contentDelegate;
            //播放器设置视频url为null时回调
            videoPlayer.setOnUrlNullListener(new DalvaTecVideoPlayer.OnUrlNullListener() {
                @Override
                public void onUrlNull() {
                    if (VideoPlayerDelegate.this.contentDelegate != null) {
                        VideoPlayerDelegate.this.contentDelegate.onUrlNull();
                    }
                }
            });
        }
    }

    /**
     * 视频封面设置
     */
    public void setCover(VideoInfo data) {
        if (data == null) {
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.setCoverUrl(data.cover_url);
        }
    }

    /**
     * 播放网络视频
     */
    public void play(String url) {
        // The media player is shared, so anything playing is stopped before the new url is set.
        if (playerManager.getMediaPlayer().isPlaying()) {
            stopPlayback();
        }
        if (playerManager == null) {
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.setUrl(url);
            videoPlayer.startPlayOrPrompt();
        }
    }

    /**
     * 控制视频暂停，播放。
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d("PlayerLog", "videoDelegate setUserVisibleHint:" + isVisibleToUser + " mAttachView:" + attached);
        this.userVisibleHint = isVisibleToUser;
        if (attached) {
            if (isVisibleToUser) {
                resumePlayerView();
            } else {
                stopPlayback();
            }
        }
    }

    public void onResume() {
        Log.d("PlayerLog", "resume:" + getClass().getName());
        paused = false;
        if (userVisibleHint) {
            resumePlayerView();
        }
    }

    /**
     * 视频播放器暂停
     */
    public void pausePlayback() {
        // Pauses the view first, then the shared player, and the player only if it reports
        // playing.
        pausePlayerView();
        if (playerManager != null && playerManager.getMediaPlayer().isPlaying()) {
            playerManager.getMediaPlayer().pause();
        }
    }

    /**
     * 播放器停止
     */
    public void stopPlayback() {
        if (playerManager != null && playerManager.getMediaPlayer().isPlaying()) {
            playerManager.getMediaPlayer().stop();
        }
    }

    /**
     * 播放器释放
     */
    public void release() {
        // Stops shared playback, then releases and drops the view; afterwards the null checks turn
        // view calls into no-ops.
        stopPlayback();
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    /**
     * Told when the player view is given a null url.
     */
    public interface UrlNullListener {

        void onUrlNull();

    }

}
