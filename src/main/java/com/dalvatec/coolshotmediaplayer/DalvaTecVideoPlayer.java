/*
 * Provides a FrameLayout video view that drives the shared player held by PlayerManager and keeps
 * its own UI in step through a small state machine run by setStateAndUi. A tap or
 * startPlayOrPrompt leads to startPlay, which takes the player over from the previous listener,
 * builds a new texture view whose surface goes to PlayerManager, requests audio focus and prepares
 * the url. The player callbacks onPrepared, onInfo, onError and onCompletion then move the state
 * forward. While playing or paused, a Timer posts progressRunnable to the UI thread every 120 ms
 * to refresh the progress bar. A NetworkMonitor marks network type changes, so a later error
 * restarts playback from the last position instead of showing the error.
 */
package com.dalvatec.coolshotmediaplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DalvaTecVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener, View.OnClickListener, PlaybackListener {
    public static final int STATE_NORMAL = 0; // 初始化
    public static final int STATE_PREPARING = 1; // 准备中
    public static final int STATE_PLAYING = 2; // 播放中
    public static final int STATE_PLAYING_BUFFERING_START = 3; // 播放器缓冲中
    public static final int STATE_ERROR = 7; // 出错
    public static final int STATE_AUTO_COMPLETE = 6; // 播放完成
    public static final int STATE_PAUSE = 5; // 暂停
    public static final int STATE_EMPTY_URL = 8; // 空url

    /**
     * Only values above 0 are applied, as a seek in onPrepared before start; the default of -1
     * means no seek.
     */
    private long seekOnStart = -1;
    private float speed = 1.0f; // 播放速度
    private float rotation = 0.0f; // 旋转角度
    private Timer timer;
    private ProgressTimerTask progressTimerTask;
    /**
     * Distance in pixels that a finger must move from ACTION_DOWN before the gesture stops
     * counting as a tap.
     */
    private final int touchSlop;

    private String url;
    private Uri coverUri;
    private int state = STATE_NORMAL;
    private String lastNetworkState;
    /**
     * Holds -1 when no buffering start has been recorded, so a buffering-end event without a
     * matching start is ignored.
     */
    private int stateBeforeBuffering;

    private boolean networkTypeChanged; // 网络类型发生变化的标记
    private NetworkMonitor networkWatcher; // 网络监听者

    /**
     * This field is static, so the answer to the mobile-data prompt is shared by every player
     * instance in the process.
     */
    private static int mobileDataAllowed = -1; // -1，未提示  0，已弹出提示框  1，已允许使用移动网络

    private int playPosition = -1; // 播放列表位置
    private String playTag;

    private static Toast toast;
    private boolean wasStarted;
    private boolean loadingSuppressed;
    private MessageListener messageListener;
    private OnUrlNullListener onUrlNullListener;
    private float downX;
    private float downY;
    private boolean touchMoved;

    private final AudioManager audioManager;

    private boolean looping;

    private Surface surface;

    private Runnable showLoadingRunnable;

    /**
     * A transient loss only pauses the shared player and leaves this view's state as it is. A
     * permanent loss releases all videos, posted to this view's message queue.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    try {
                        if (PlayerManager.instance().getMediaPlayer().isPlaying()) {
                            PlayerManager.instance().getMediaPlayer().pause();
                        }
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            PlayerManager.releaseAllVideos();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private final ViewGroup container;
    private final View startButton;
    private LoadingView loadingView;
    private final ProgressBar progressBar;

    public DalvaTecVideoPlayer(Context context) {
        this(context, null);
    }

    public DalvaTecVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DalvaTecVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        LayoutInflater.from(context).inflate(R.layout.layout_video_player_dalvatec, this);

        container = (ViewGroup) findViewById(R.id.video_play_container);

        startButton = findViewById(R.id.start);

        loadingView = (LoadingView) findViewById(R.id.loading);

        progressBar = (ProgressBar) findViewById(R.id.dalvatec_player_progressbar);

        coverView = (SimpleDraweeView) findViewById(R.id.cover);

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Called before the loading view is shown.
     */
    private void resetLoading() {
    }

    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * The toast is static and always cancelled first, so messages from any player replace each
     * other instead of queueing. An empty message only cancels. The application context is used
     * because the toast can outlive this view.
     */
    private void showToast(CharSequence msg, int length) {
        cancelToast();

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (toast == null) {
            toast = Toast.makeText(getContext().getApplicationContext(), msg, length);
        } else {
            toast.setText(msg);
            toast.setDuration(length);
        }

        toast.show();
    }

    /**
     * Pops the button in from 1.2x scale and half alpha to normal over 200 ms.
     */
    private void showStartButton() {
        startButton.setScaleX(1.2f);
        startButton.setScaleY(1.2f);
        startButton.setAlpha(0.5f);
        startButton.setVisibility(VISIBLE);
        startButton.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(200).start();
    }

    private void hideStartButton() {
        startButton.animate().cancel();
        startButton.setVisibility(INVISIBLE);
    }

    private final SimpleDraweeView coverView;

    /**
     * Marks the prompt as shown (0) before showing it, so startPlayOrPrompt puts the view in error
     * on a later call instead of prompting again, until the user confirms.
     */
    protected void showNetworkDialog() {
        mobileDataAllowed = 0;
        NetworkConfirmDialog dialog = new NetworkConfirmDialog(getContext());
        dialog.show();
    }

    // 缓冲进度更新
    @Override
    public void onBufferingUpdate(int percent) {
        // Buffering updates are ignored before playback is prepared. A 0 percent update does not
        // refresh the progress.
        if (state != STATE_NORMAL && state != STATE_PREPARING) {
            if (percent != 0) {
                setTextAndProgress(percent);
            }

            // When looping, a 0 percent update while the bar is at or near its end (for example 99
            // of 100) is taken as a wrap to the start, so the bar is cleared.
            if (looping && wasStarted && percent == 0) {
                if (progressBar.getProgress() >= progressBar.getMax() - 1) {
                    resetProgress();
                }
            }
        }
    }

    // 错误回调
    @Override
    public void onError(int what, int extra) {
        // An error after a network type change is treated as a dropped stream and playback
        // restarts from the saved position instead of showing an error.
        if (networkTypeChanged) {
            // 播放中网络发生变化，重新播放
            networkTypeChanged = false;
            restartPlayer();
        } else if (what == 38 || what == -38) {
            // 忽略这类错误
        } else {
            // 视频加载失败错误

            setStateAndUi(STATE_ERROR); // 页面上显示错误图标

            // Only the view that currently owns the shared player shows a toast and reports the
            // failure.
            if (isCurrentPlayer()) { // 是否为当前播放位置
                if (DeviceUtils.isNetworkAvailable(getContext())) { // 网络可用
                    showToast("视频加载失败", Toast.LENGTH_LONG);
                } else { // 网络完全不可用
                    showToast(getResources().getString(R.string.no_net), Toast.LENGTH_LONG);
                }

                if (messageListener != null) {
                    messageListener.onPlayFailed(url);
                }
            }
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        // Remembers the state to return to. The buffering UI appears only once a prepare has
        // completed (wasStarted) and the view is not idle.
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            stateBeforeBuffering = state;
            if (wasStarted && state > STATE_NORMAL) {
                setStateAndUi(STATE_PLAYING_BUFFERING_START);
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // Restores the remembered state once and then clears it, so a repeated buffering-end
            // event changes nothing.
            if (stateBeforeBuffering != -1) {
                if (wasStarted && state > STATE_NORMAL) {
                    setStateAndUi(stateBeforeBuffering);
                }
                stateBeforeBuffering = -1;
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
            // Kept in a field so that createTextureView applies the same rotation to texture views
            // created later.
            rotation = extra;
            if (textureView != null) {
                textureView.setRotation(rotation);
            }
        }
    }

    /**
     * A computed progress of 0 leaves the bar as it is. For example, 500 ms into 60000 ms gives
     * 500*100/60000 = 0.
     */
    protected void onProgressUpdate(int progress, int secProgress, int currentPosition, int duration) {
        if (progress != 0) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Going back to STATE_NORMAL releases the shared player if this view owns it. Loading-view
     * suppression is cleared for the new url.
     */
    public boolean setUrl(String url) {
        loadingSuppressed = false;
        this.url = url;
        setStateAndUi(STATE_NORMAL);
        return true;
    }

    /**
     * The order matters: the old owner is released first, then this view becomes the listener
     * before prepare, so player callbacks reach this view.
     */
    protected void startPlay() {
        PlaybackListener playbackListener = PlayerManager.instance().listener();
        if (playbackListener != null) {
            playbackListener.onRelease();
        }

        PlayerManager.instance().setListener(this);

        PlayerManager.instance().setPlayTag(playTag);
        PlayerManager.instance().setPlayPosition(playPosition);

        createTextureView(); // 创建视频窗口

        if (audioFocusListener != null) {
            audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 设置准备状态前，buffering状态默认值为-1(未开始)
        stateBeforeBuffering = -1;

        // 状态设置为准备状态
        setStateAndUi(STATE_PREPARING);

        // Preparation is asynchronous; onPrepared later starts the player if the state is still
        // STATE_PREPARING.
        PlayerManager.instance().prepare(url, true, speed);
    }

    /**
     * Each play gets a new texture view. Its surface reaches the player through
     * onSurfaceTextureAvailable once the view is attached.
     */
    protected void createTextureView() {
        // 释放旧的窗口视图
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        textureView = null;
        textureView = new GSYTextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        textureView.setRotation(rotation);

        // Only RelativeLayout and FrameLayout containers receive the view; any other container
        // type is left without one.
        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(textureView, layoutParams);
        } else if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            container.addView(textureView, layoutParams);
        }
    }

    /**
     * True only when this view is the listener registered with the shared PlayerManager.
     */
    public boolean isCurrentPlayer() {
        return PlayerManager.instance().listener() != null && PlayerManager.instance().listener() == this;
    }

    protected void releaseNetworkWatcher() {
        if (networkWatcher != null) {
            networkWatcher.stop();
            networkWatcher = null;
        }
    }

    protected void resetProgress() {
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
    }

    // prepared
    @Override
    public void onPrepared() {
        // A prepared callback that arrives after the view left STATE_PREPARING (for example after
        // an error or release) is ignored.
        if (state == STATE_PREPARING) {
            AbstractMediaPlayer mediaPlayer = PlayerManager.instance().getMediaPlayer();

            if (mediaPlayer != null && isCurrentPlayer()) {
                if (seekOnStart > 0) {
                    try {
                        mediaPlayer.seekTo(seekOnStart);
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                }

                if (messageListener != null) { // 开始播放回调
                    if (isCurrentPlayer()) {
                        messageListener.onStart(url);
                    }
                }

                try {
                    mediaPlayer.start(); // 准备完成，播放器开启
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }

            // Runs once the state is still STATE_PREPARING, whether or not this view still owns
            // the player; wasStarted enables the buffering UI in onInfo.
            startProgressTimer();
            setStateAndUi(STATE_PLAYING);
            createNetworkWatcher();
            startNetworkWatcher();
            wasStarted = true;
        }
    }

    /**
     * Returns 0 outside STATE_PLAYING and STATE_PAUSE. The player's long position is narrowed to
     * int.
     */
    public int getCurrentPositionWhenPlaying() {
        int position = 0;
        if (state == STATE_PLAYING || state == STATE_PAUSE) {
            position = (int) PlayerManager.instance().getMediaPlayer().getCurrentPosition();
        }

        return position;
    }

    /**
     * Returns 0 if the player rejects the call in its current state.
     */
    public int getDuration() {
        int duration = 0;
        try {
            duration = (int) PlayerManager.instance().getMediaPlayer().getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return duration;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public String getPlayTag() {
        return playTag;
    }

    public float getSpeed() {
        return speed;
    }

    public String getUrl() {
        return url;
    }

    // completion
    @Override
    public void onCompletion() {
        // Removing the texture view destroys its surface, which in turn stops the progress timers
        // through onSurfaceTextureDestroyed.
        setStateAndUi(STATE_AUTO_COMPLETE);
        if (messageListener != null && isCurrentPlayer()) {
            messageListener.onPlayCompleted(url); // 播放完毕回调
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        audioManager.abandonAudioFocus(audioFocusListener);
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        releaseNetworkWatcher();
    }

    // 其他播放器接管时释放当前播放器
    @Override
    public void onRelease() {
        setStateAndUi(STATE_NORMAL);
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        PlayerManager.instance().setCurrentVideoHeight(0);
        PlayerManager.instance().setCurrentVideoWidth(0);

        audioManager.abandonAudioFocus(audioFocusListener);
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        releaseNetworkWatcher();
    }

    @Override
    public void onSeekComplete() {
    }

    /**
     * Reuses one Timer but always replaces the task. It runs at once and then every 120 ms. It is
     * started for both STATE_PLAYING and STATE_PAUSE.
     */
    protected void startProgressTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
        progressTimerTask = new ProgressTimerTask();
        timer.schedule(progressTimerTask, 0, 120);
    }

    // 视频尺寸变化
    @Override
    public void onVideoSizeChanged() {
        // A new layout is requested only when both sizes are known and a texture view exists.
        int currentVideoWidth = PlayerManager.instance().getCurrentVideoWidth();
        int currentVideoHeight = PlayerManager.instance().getCurrentVideoHeight();

        if (currentVideoWidth != 0 && currentVideoHeight != 0 && textureView != null) {
            textureView.requestLayout();
        }
    }

    /**
     * The state becomes STATE_PAUSE whatever the state was before, even if the player was not
     * playing.
     */
    @Override
    public void onVideoPause() {
        AbstractMediaPlayer mediaPlayer = PlayerManager.instance().getMediaPlayer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
        setStateAndUi(STATE_PAUSE);
    }

    @Override
    public void onVideoResume() {
        // Resumes only from STATE_PAUSE; any other state is left alone.
        if (state == STATE_PAUSE) {
            AbstractMediaPlayer mediaPlayer = PlayerManager.instance().getMediaPlayer();
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.start();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
            setStateAndUi(STATE_PLAYING);
        }
    }

    protected void cancelProgressTimer() {
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
    }

    private GSYTextureView textureView;

    @Override
    public void onClick(View v) {
        int i = v.getId();

        // An empty url fires the callback once, then stays in STATE_EMPTY_URL until the url or the
        // state changes.
        if (i == R.id.video_play_container || i == R.id.start) {
            if (TextUtils.isEmpty(url)) {
                if (state != STATE_EMPTY_URL) {
                    if (onUrlNullListener != null) {
                        onUrlNullListener.onUrlNull();
                    }
                    setStateAndUi(STATE_EMPTY_URL);
                }
                return;
            }

            // Playback is allowed for local files or Wi-Fi. With no network the view goes to
            // error. On mobile data without consent, the dialog is shown on every tap.
            if (state == STATE_NORMAL || state == STATE_ERROR) {
                // 未播放、播放出错，点击后播放

                // 播放程序
                boolean isLocalFile = url.startsWith("file");

                // 播放条件检测，如果不允许，发提示不会走下面的代码
                if (isLocalFile) {
                    // 本地视频直接播放
                } else if (DeviceUtils.isWifiConnected(getContext())) {
                    // wifi网络直接播放
                } else if (url.startsWith("file") || DeviceUtils.isWifiConnected(getContext())) {
                    // localFile或wifi连接
                } else if (!DeviceUtils.isNetworkAvailable(getContext())) { // 无网络
                    showToast(getResources().getString(R.string.no_net), Toast.LENGTH_LONG);
                    setStateAndUi(STATE_ERROR);
                    return;
                } else if (mobileDataAllowed < 1) {
                    // 尚未允许使用移动网络，弹出提示框
                    showNetworkDialog();
                    return;
                }

                // A replay is reported only when starting from an error; a start from idle is not
                // reported here.
                if (state == STATE_ERROR) { // 如果当前显示的是播放错误，点击播放，回调
                    if (messageListener != null) {
                        messageListener.onReplay(url);
                    }
                }

                startPlay();
            } else if (state == STATE_PLAYING) {
                // 播放中，点击后暂停

                showStartButton(); // 显示播放按钮

                try {
                    PlayerManager.instance().getMediaPlayer().pause();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }

                if (messageListener != null && isCurrentPlayer()) {
                    messageListener.onPauseClicked(url);
                }

                setStateAndUi(STATE_PAUSE);

            } else if (state == STATE_PAUSE) {
                // 暂停中，点击后播放

                try {
                    PlayerManager.instance().getMediaPlayer().start();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }

                if (messageListener != null && isCurrentPlayer()) {
                    messageListener.onResumeClicked(url);
                }

                setStateAndUi(STATE_PLAYING);

            } else if (state == STATE_AUTO_COMPLETE) {
                // 播放结束，点击后播放

                startPlay();

            }

        }
    }

    /**
     * Asks for consent to play over mobile data. The dialog is 82% of the screen width.
     */
    private final class NetworkConfirmDialog extends Dialog implements View.OnClickListener {

        public NetworkConfirmDialog(Context context) {
            this(context, R.style.AppDialogTheme);
        }

        public NetworkConfirmDialog(Context context, int theme) {
            super(context, theme);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    (int) (DeviceUtils.getScreenWidth(getContext()) * 0.82F),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(View.inflate(context, R.layout.dialog_network_confirm, null), params);
            findViewById(R.id.dialog_cancel).setOnClickListener(this);
            findViewById(R.id.dialog_confirm).setOnClickListener(this);

            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling, by the cancel button or by back, leaves the view in STATE_ERROR
                    // so another tap can prompt again.
                    setStateAndUi(STATE_ERROR);
                }
            });
        }

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.dialog_confirm) {
                // Confirming starts playback and records consent in the static flag, so no player
                // asks again.
                startPlay();
                mobileDataAllowed = 1;
                dismiss();
            } else {
                cancel();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the timers are stopped; the shared player is released through release() or another
        // player's takeover.
        releaseTimers();
    }

    // 连接上，播放时使用
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // 传入纹理
        this.surface = new Surface(surface);
        // The texture is wrapped in a Surface and handed to the shared player; it is released in
        // onSurfaceTextureDestroyed or release().
        PlayerManager.instance().setDisplay(this.surface);
    }

    /**
     * Clears the player's display before releasing the texture and the wrapping Surface. Returning
     * true lets the TextureView treat its texture as released.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // 清除窗口
        PlayerManager.instance().setDisplay(null);
        releaseTimers();
        surface.release();

        if (this.surface != null) {
            try {
                this.surface.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            this.surface = null;
        }

        return true;
    }

    // 当surface的size发生变化时
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * A gesture counts as a tap unless the finger moved at least touchSlop from the down point.
     * For example, with a slop of 16 px, a move of (10, 10) gives about 14.1 and is still a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                touchMoved = false;
                break;

            // 抬起时，触发播放功能，this.onClick(v);
            case MotionEvent.ACTION_UP:
                if (!touchMoved) {
                    // The tap is routed through onClick with the container, as if the container
                    // itself was clicked.
                    onClick(container);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float diffX = event.getX() - downX;
                float diffY = event.getY() - downY;
                if (!touchMoved) {
                    double dist = Math.sqrt(diffX * diffX + diffY * diffY);
                    touchMoved = dist >= touchSlop;
                }
                break;
        }

        // 设置处理onTouch事件，不再执行onClick事件
        return true;
    }

    /**
     * Cancels and drops both the Timer and its task and removes any posted progress update;
     * startProgressTimer builds a new Timer afterwards.
     */
    protected void releaseTimers() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        if (progressTimerTask != null) {
            progressTimerTask.cancel();
        }

        timer = null;
        progressTimerTask = null;
        removeCallbacks(progressRunnable);
    }

    /**
     * Runs on the Timer thread and only posts work to the UI thread. Removing before posting keeps
     * at most one update pending.
     */
    protected class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            if (progressRunnable != null && (state == STATE_PLAYING
                    || state == STATE_PAUSE)) {
                removeCallbacks(progressRunnable);
                post(progressRunnable);
            }
        }
    }

    public void showUrlEmpty() {
        setStateAndUi(STATE_EMPTY_URL);
    }

    /**
     * Passes 0 as the secondary progress, which onBufferingUpdate would skip as an update.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            setTextAndProgress(0);
        }
    };

    protected void setTextAndProgress(int secProgress) {
        int position = getCurrentPositionWhenPlaying();
        int duration = getDuration();

        // The percentage of elapsed time. For example, 30000 of 120000 ms gives 25. A zero
        // duration becomes 1 to avoid division by zero.
        int progress = position * 100 / (duration == 0 ? 1 : duration);

        onProgressUpdate(progress, secProgress, position, duration);

        if (updateLrcListener != null) {
            // Reports the fraction from 0 to 1, or 0 when the duration is unknown.
            updateLrcListener.onProgress(position, (duration == 0 ? 0 : (position / (float) duration)));
        }
    }

    // 监听网络类型变化，变化后出错时重新播放
    protected void createNetworkWatcher() {
        // Built once and reused until releaseNetworkWatcher. The starting network type is read
        // right away, so the first callback compares against the type in use at prepare time.
        if (networkWatcher == null) {
            networkWatcher = new NetworkMonitor(getContext().getApplicationContext(), new NetworkMonitor.NetworkTypeListener() {
                @Override
                public void onNetworkTypeChanged(String newNetworkType) {
                    // Only marks the change; onError acts on it when the next error arrives.
                    if (!lastNetworkState.equals(newNetworkType)) {
                        networkTypeChanged = true;
                    }
                    lastNetworkState = newNetworkType;
                }
            });
            lastNetworkState = networkWatcher.getNetworkType();
        }
    }

    protected void startNetworkWatcher() {
        if (networkWatcher != null) {
            networkWatcher.start();
        }
    }

    public void setCoverUrl(Uri uri) {
        coverView.setImageURI(uri);
    }

    public void setCoverUrl(String coverUrl) {
        if (!TextUtils.isEmpty(coverUrl)) {
            if (coverUrl.toLowerCase().startsWith("http://") || coverUrl.toLowerCase().startsWith("https://")) {
                Uri uri = Uri.parse(coverUrl);

                coverUri = uri;
                coverView.setImageURI(coverUri);
            } else {
                coverView.setImageURI(Uri.fromFile(new File(coverUrl)));
            }
        }
    }

    public void setLoadingMarginBottom(int bottom) {
        // Requires the loading view's LayoutParams to be FrameLayout.LayoutParams, otherwise the
        // cast fails.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
        lp.bottomMargin = bottom;
        loadingView.setLayoutParams(lp);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnUrlNullListener(OnUrlNullListener listener) {
        this.onUrlNullListener = listener;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Each state change first cancels any pending delayed loading indicator, so it cannot appear
     * after the view has left STATE_PREPARING.
     */
    protected void setStateAndUi(int state) {
        this.state = state;

        if (showLoadingRunnable != null) {
            removeCallbacks(showLoadingRunnable);
            showLoadingRunnable = null;
        }

        switch (this.state) {
            case STATE_NORMAL:
                // The shared player is released only by the view that owns it, so idling a view in
                // a list does not stop another view's video.
                if (isCurrentPlayer()) {
                    cancelProgressTimer();
                    PlayerManager.instance().releaseMediaPlayer();
                }

                if (audioManager != null && audioFocusListener != null) {
                    audioManager.abandonAudioFocus(audioFocusListener);
                }

                releaseNetworkWatcher();
                //释放所有
                resetProgress(); // 进度条设置为0
                hideStartButton();
                loadingView.setVisibility(INVISIBLE);
                break;

            case STATE_PREPARING:
                resetProgress();

                // The loading view appears only if preparation takes longer than 500 ms, and the
                // state is checked again when the delay ends.
                if (!loadingSuppressed) {
                    // 准备超过500ms才显示加载中
                    showLoadingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (DalvaTecVideoPlayer.this.state == STATE_PREPARING) {
                                resetLoading();
                                loadingView.setVisibility(VISIBLE);
                            }

                            showLoadingRunnable = null;
                        }
                    };

                    postDelayed(showLoadingRunnable, 500);
                }
                break;

            case STATE_PLAYING:
                startProgressTimer();
                loadingView.setVisibility(INVISIBLE);
                hideStartButton();
                break;

            // There is no break here: STATE_EMPTY_URL falls through and also shows the loading
            // view, like buffering.
            case STATE_EMPTY_URL:
                hideStartButton();
            case STATE_PLAYING_BUFFERING_START:
                if (!loadingSuppressed) {
                    resetLoading();
                    loadingView.setVisibility(VISIBLE);
                }
                break;

            case STATE_PAUSE:
                startProgressTimer();
                loadingView.setVisibility(INVISIBLE);
                break;

            case STATE_AUTO_COMPLETE:
                cancelProgressTimer();
                // The bar is forced to full, since the last timer tick may not have reached 100.
                progressBar.setProgress(100);
                loadingView.setVisibility(INVISIBLE);
                hideStartButton();
                break;

            case STATE_ERROR:
                // The player is released on error so that a tap can start a new prepare from
                // STATE_ERROR.
                if (isCurrentPlayer()) {
                    PlayerManager.instance().releaseMediaPlayer();
                }
                loadingView.setVisibility(INVISIBLE);
                showStartButton();
                break;

        }

    }

    UpdateLrcListener updateLrcListener;

    public void setUpdateLrcListener(UpdateLrcListener updateLrcListener) {
        this.updateLrcListener = updateLrcListener;
    }

    /**
     * Tears down everything this view holds. Setting the audio focus listener to null makes later
     * startPlay calls skip the focus request. Setting progressRunnable to null stops
     * ProgressTimerTask from posting.
     */
    public void release() {
        if (isCurrentPlayer()) {
            PlayerManager.releaseAllVideos();
        }

        wasStarted = false;
        setMessageListener(null);

        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusListener = null;
        }

        releaseTimers();

        this.updateLrcListener = null;
        this.onUrlNullListener = null;

        if (surface != null) {
            try {
                surface.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            surface = null;
        }

        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            textureView = null;
        }

        removeCallbacks(progressRunnable);
        progressRunnable = null;

        loadingView.release();

        removeCallbacks(showLoadingRunnable);
        showLoadingRunnable = null;
    }

    /**
     * Notified when a tap or startPlayOrPrompt happens with no url set.
     */
    public interface OnUrlNullListener {
        void onUrlNull();
    }

    /**
     * Receives the position in ms and the fraction played, about every 120 ms.
     */
    public interface UpdateLrcListener {
        void onProgress(int position, float progress);
    }

    /**
     * The position is read before the player is released. While buffering, it is read straight
     * from the player, because getCurrentPositionWhenPlaying gives 0 outside STATE_PLAYING and
     * STATE_PAUSE. The restart waits 500 ms and then seeks to that position in onPrepared.
     */
    protected void restartPlayer() {
        final long position = state == STATE_PLAYING_BUFFERING_START
                ? PlayerManager.instance().getMediaPlayer().getCurrentPosition()
                : getCurrentPositionWhenPlaying();

        PlayerManager.instance().releaseMediaPlayer();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                setSeekOnStart(position);
                startPlay();
            }
        }, 500);
    }

    /**
     * Unlike a tap, an empty url leads to STATE_ERROR here. If the user already saw the
     * mobile-data prompt without confirming (flag 0), the view goes to error instead of prompting
     * again.
     */
    public void startPlayOrPrompt() {
        if (TextUtils.isEmpty(url)) {
            if (onUrlNullListener != null) {
                onUrlNullListener.onUrlNull();
            }
            setStateAndUi(STATE_ERROR);
            return;
        }

        boolean isLocalFile = url.startsWith("file");

        if (isLocalFile) {
        } else if (DeviceUtils.isWifiConnected(getContext())) {
        } else if (!DeviceUtils.isNetworkAvailable(getContext())) {
            showToast(getResources().getString(R.string.no_net), Toast.LENGTH_LONG);
            setStateAndUi(STATE_ERROR);
            return;
        } else if (mobileDataAllowed < 1) {
            if (mobileDataAllowed == -1) {
                showNetworkDialog();
            } else {
                setStateAndUi(STATE_ERROR);
            }
            return;
        }

        // Starting from STATE_NORMAL counts as a first play; any other state counts as a replay.
        if (messageListener != null && state == STATE_NORMAL) {
            messageListener.onFirstPlay(url); // 首次播放
        } else if (messageListener != null) {
            messageListener.onReplay(url); // 再次播放
        }
        startPlay();
    }

    public void setStateError() {
        setStateAndUi(STATE_ERROR);
    }

    public void setStatePlaying() {
        setStateAndUi(STATE_PLAYING);
    }
}
