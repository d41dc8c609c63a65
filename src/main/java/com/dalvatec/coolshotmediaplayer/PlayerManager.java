/*
 * Holds one IjkMediaPlayer for the whole process and relays its events to the PlaybackListener set
 * at the moment. Every player comes from newMediaPlayer, which registers this manager for all six
 * event types. Each callback compares the sender with the current player, so events from a player
 * that was already swapped out are dropped. prepare and releaseMediaPlayer replace the player and
 * clear the stored video size, while the mute flag and surface are kept in fields so prepare can
 * apply them again to each new player. The static helpers reach the single instance through
 * instance() and act through its listener.
 */
package com.dalvatec.coolshotmediaplayer;

import android.view.Surface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The one media player of the process, shared by every DalvaTecVideoPlayer. The player view that
 * called setListener last owns it and gets its callbacks; tag and position say which page of which
 * list that is. A released player is replaced at once, so getMediaPlayer never returns null.
 */
public class PlayerManager implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnBufferingUpdateListener {
    /**
     * Built lazily by instance(); the method is synchronized, so two threads making the first call
     * still share one manager.
     */
    private static PlayerManager manager;

    /**
     * Replaced rather than reset on every prepare and release; the event callbacks compare the
     * sender with this exact reference.
     */
    private IjkMediaPlayer mediaPlayer;
    private PlaybackListener listener;
    private String playTag = "";
    /**
     * Starts at -22, the same value releaseAllVideos restores.
     */
    private int playPosition = -22;
    private int currentVideoWidth;
    private int currentVideoHeight;
    private String cacheDirectory;
    /**
     * Kept so that each player built later gets the same volume; setNeedMute also applies it to
     * the current player at once.
     */
    private boolean needMute;
    /**
     * Kept for the same reason as needMute: prepare hands it to every new player, because a fresh
     * player has no surface.
     */
    private Surface surface;

    public static synchronized PlayerManager instance() {
        if (manager == null) {
            manager = new PlayerManager();
        }
        return manager;
    }

    private PlayerManager() {
        mediaPlayer = newMediaPlayer();
    }

    /**
     * A player that is not built here has no listeners attached, and none of its events would
     * reach the PlaybackListener.
     */
    private IjkMediaPlayer newMediaPlayer() {
        IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnBufferingUpdateListener(this);
        return player;
    }

    /**
     * Drops the old player and prepares a new one on the url. An address the player refuses is
     * reported to the listener as an error.
     */
    public void prepare(String url, boolean looping, float speed) {
        // The old player is released before it is replaced; anything it still reports fails the
        // identity check in the callbacks.
        mediaPlayer.release();
        mediaPlayer = newMediaPlayer();
        // Clearing the size here keeps the previous video's dimensions from showing until new
        // values are set through the setters.
        currentVideoWidth = 0;
        currentVideoHeight = 0;
        try {
            // The data source is set after the player settings and before prepareAsync, which
            // needs a source to prepare.
            mediaPlayer.setLooping(looping);
            mediaPlayer.setSpeed(speed);
            mediaPlayer.setVolume(needMute ? 0f : 1f, needMute ? 0f : 1f);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Passes the new player, so the identity check passes and the listener receives
            // onError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO) synchronously, before prepare returns.
            onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * Does the same swap as prepare but loads nothing and does not notify the listener.
     */
    public void releaseMediaPlayer() {
        mediaPlayer.release();
        mediaPlayer = newMediaPlayer();
        currentVideoWidth = 0;
        currentVideoHeight = 0;
    }

    public AbstractMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setDisplay(Surface surface) {
        // A null surface is stored and passed on in the same way.
        this.surface = surface;
        mediaPlayer.setSurface(surface);
    }

    public PlaybackListener listener() {
        return listener;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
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

    public String getCacheDirectory() {
        return cacheDirectory;
    }

    public void setCacheDirectory(String cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        mediaPlayer.setVolume(needMute ? 0f : 1f, needMute ? 0f : 1f);
    }

    /**
     * Pauses whatever plays now, through its view so the view shows the paused state.
     */
    public static void onPause() {
        if (instance().listener() != null) {
            instance().listener().onVideoPause();
        }
    }

    public static void onResume() {
        if (instance().listener() != null) {
            instance().listener().onVideoResume();
        }
    }

    /**
     * The owner is told first, while it still owns the player, so it releases it and resets its
     * view; then nobody owns the player.
     */
    public static void releaseAllVideos() {
        // instance() creates the manager if none exists yet, so this method is safe to call before
        // any playback.
        PlayerManager manager = instance();
        if (manager.listener() != null) {
            manager.listener().onRelease();
        }
        // The release happens after onRelease, so the listener still sees the player it owned.
        manager.releaseMediaPlayer();
        manager.setListener(null);
        manager.setPlayTag("");
        manager.setPlayPosition(-22);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (mp == mediaPlayer && listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (mp == mediaPlayer && listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer && listener != null) {
            listener.onError(what, extra);
        }
        // Returns true whether or not a listener was told, which marks the error as handled.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer && listener != null) {
            listener.onInfo(what, extra);
        }
        // Returns false whether or not a listener saw the info.
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (mp == mediaPlayer && listener != null) {
            listener.onSeekComplete();
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (mp == mediaPlayer && listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }
}
