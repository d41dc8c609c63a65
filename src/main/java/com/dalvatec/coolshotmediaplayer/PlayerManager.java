package com.dalvatec.coolshotmediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The one feed video player of the process. Each DalvaTecVideoPlayer that starts playing takes it
 * over (the previous holder gets onRelease) and hears the player's events through its
 * PlaybackListener, on the main thread. The tag and position say which list item holds it.
 */
public class PlayerManager implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener {

    private static PlayerManager manager;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IjkMediaPlayer mediaPlayer;
    private PlaybackListener listener;
    private String playTag = "";
    private int playPosition = -1;
    private int currentVideoWidth;
    private int currentVideoHeight;
    private String cacheDirectory;
    private boolean needMute;
    private Surface surface;

    public static synchronized PlayerManager instance() {
        if (manager == null) {
            manager = new PlayerManager();
        }
        return manager;
    }

    /**
     * The holder is told to release and the player is freed.
     */
    public static void releaseAllVideos() {
        PlayerManager pm = instance();
        if (pm.listener != null) {
            pm.listener.onRelease();
            pm.listener = null;
        }
        pm.releaseMediaPlayer();
    }

    public static void onPause() {
        PlayerManager pm = instance();
        if (pm.mediaPlayer != null && pm.mediaPlayer.isPlaying()) {
            pm.mediaPlayer.pause();
            if (pm.listener != null) {
                pm.listener.onVideoPause();
            }
        }
    }

    public static void onResume() {
        PlayerManager pm = instance();
        if (pm.listener != null) {
            pm.listener.onVideoResume();
        }
    }

    /**
     * A new player for url, replacing the old one; playback starts when the holder hears
     * onPrepared.
     */
    public void prepare(String url, boolean looping, float speed) {
        releaseMediaPlayer();
        currentVideoWidth = 0;
        currentVideoHeight = 0;
        try {
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setSpeed(speed);
            mediaPlayer.setVolume(needMute ? 0 : 1, needMute ? 0 : 1);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(-1, 0);
            }
        }
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public AbstractMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public PlaybackListener listener() {
        return listener;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setDisplay(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public int getCurrentVideoWidth() {
        return currentVideoWidth;
    }

    public void setCurrentVideoWidth(int currentVideoWidth) {
        this.currentVideoWidth = currentVideoWidth;
    }

    public int getCurrentVideoHeight() {
        return currentVideoHeight;
    }

    public void setCurrentVideoHeight(int currentVideoHeight) {
        this.currentVideoHeight = currentVideoHeight;
    }

    public void setCacheDirectory(String cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(needMute ? 0 : 1, needMute ? 0 : 1);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPrepared();
                }
            }
        });
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, final int what, final int extra) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInfo(what, extra);
                }
            }
        });
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSeekComplete();
                }
            }
        });
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        currentVideoWidth = width;
        currentVideoHeight = height;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoSizeChanged();
                }
            }
        });
    }
}
