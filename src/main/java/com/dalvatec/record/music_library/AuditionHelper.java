/*
 * Plays the part of a song's no-accompaniment file that lies between songInfo.start_time and
 * end_time, and shows the play state on a list row's SongLoadAndPlayView. togglePlayback either
 * stops the player or resets it and prepares it asynchronously. onPrepared then seeks to
 * start_time, starts playback and schedules progressChecker on the given handler every 800 ms,
 * which stops the player once the position reaches end_time. Every state change goes through one
 * wrapping listener that updates the bound row as well as the caller's listener. Page lifecycle
 * events stop playback on pause, block new starts until resume and release the player on destroy.
 */
package com.dalvatec.record.music_library;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.media.MediaPlayer;
import android.os.Handler;

import com.dalvatec.adapter.BaseAdapter2;
import com.dalvatec.record.R;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;

import java.io.File;

/**
 * 该类用于处理歌曲片段(start_time 到 end_time)的试听逻辑
 * 使用该类时需要将其注册为界面生命周期的观察者
 */

public class AuditionHelper implements LifecycleObserver {

    /**
     * Created once in the constructor; after release() it cannot be used again.
     */
    private final MediaPlayer player;
    private final SongInfoForRecord songInfo;
    private PlaybackListener listener;
    /**
     * True between ON_PAUSE and ON_RESUME; while it is set, togglePlayback can stop playback but
     * cannot start it.
     */
    private boolean paused;
    /**
     * Row whose loader view shows the play state; null when detached.
     */
    private BaseAdapter2.ViewHolder holder;
    private final Handler handler;

    public AuditionHelper(SongInfoForRecord songInfo, final Handler handler, final PlaybackListener listener) {
        super();
        this.songInfo = songInfo;
        this.handler = handler;
        // Wraps the caller's listener, which may be null, so that every state change also reaches
        // the bound row. holder is read at call time, so rebinding with setHolder takes effect on
        // the next change.
        this.listener = new PlaybackListener() {
            @Override
            public void onPlayingChanged(boolean isPlaying) {
                if (listener != null)
                    listener.onPlayingChanged(isPlaying);
                if (AuditionHelper.this.holder != null) {
                    SongLoadAndPlayView loader = (SongLoadAndPlayView) holder.getView(R.id.dalvatec_song_loading);
                    loader.setPlaying(isPlaying);
                }
            }
        };
        this.player = new MediaPlayer();
        this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Seeks before start so playback begins at start_time, given in the milliseconds
                // that MediaPlayer positions use.
                AuditionHelper.this.player.seekTo(AuditionHelper.this.songInfo.start_time);
                // The first end check runs 800 ms after start, and progressChecker reschedules
                // itself from then on.
                handler.postDelayed(progressChecker, 800);
                mp.start();
                if (AuditionHelper.this.listener != null)
                    AuditionHelper.this.listener.onPlayingChanged(true);
            }
        });
        this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Covers a file that ends before end_time, where progressChecker would not stop
                // the player itself.
                handler.removeCallbacks(progressChecker);
                if (AuditionHelper.this.listener != null)
                    AuditionHelper.this.listener.onPlayingChanged(false);
            }
        });
    }

    /**
     * Reports "not playing" before nulling the listener so the row is reset, and later callbacks
     * report nothing.
     */
    public void release() {
        player.release();
        handler.removeCallbacks(progressChecker);
        if (listener != null)
            listener.onPlayingChanged(false);
        listener = null;
    }

    /**
     * Syncs the new row's view to the current state right away instead of waiting for the next
     * change.
     */
    public void setHolder(BaseAdapter2.ViewHolder holder) {
        this.holder = holder;
        if (this.holder != null) {
            SongLoadAndPlayView loader = (SongLoadAndPlayView) holder.getView(R.id.dalvatec_song_loading);
            loader.setPlaying(isPlaying());
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public BaseAdapter2.ViewHolder getHolder() {
        return holder;
    }

    /**
     * Resets the view to not-playing before unbinding, so the row does not keep showing this
     * audition.
     */
    public void detachHolder() {
        if (holder != null) {
            SongLoadAndPlayView loader = (SongLoadAndPlayView) holder.getView(R.id.dalvatec_song_loading);
            loader.setPlaying(false);
            holder = null;
        }
    }

    /**
     * Uses stop() rather than pause(), so the next toggle resets and prepares again and restarts
     * from start_time. If the file is missing nothing happens and no state is reported. Exceptions
     * from the data source are printed and swallowed.
     */
    public void togglePlayback() {
        if (player.isPlaying()) {
            player.stop();
            if (listener != null)
                listener.onPlayingChanged(false);
            handler.removeCallbacks(progressChecker);
        } else if (!this.paused) {
            try {
                String songPath = songInfo.loadSongPathNoAcc();
                if (new File(songPath).exists()) {
                    player.reset();
                    player.setDataSource(songPath);
                    player.prepareAsync();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public SongInfoForRecord getSongInfo() {
        return songInfo;
    }

    /**
     * Polls the position. It reschedules only while the player is still playing, so it ends on its
     * own after any stop.
     */
    private final Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            if (player.getCurrentPosition() >= songInfo.end_time) {
                player.stop();
                if (listener != null)
                    listener.onPlayingChanged(false);
            } else if (player.isPlaying()) {
                handler.postDelayed(this, 800);
            }
        }
    };

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onPageDestory() {
        release();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPagePause() {
        // Set first, so a toggle after the stop cannot restart playback while the page is paused.
        this.paused = true;
        if (player.isPlaying()) {
            player.stop();
            if (listener != null)
                listener.onPlayingChanged(false);
            handler.removeCallbacks(progressChecker);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onPageResume() {
        this.paused = false;
    }

    public interface PlaybackListener {

        void onPlayingChanged(boolean isPlaying);
    }
}
