/*
 * Plays the stretch of a downloaded song between its start_time and end_time. togglePlayback
 * either stops playback, or resets the MediaPlayer and prepares the song file asynchronously. Once
 * prepared, the player seeks to start_time, starts, and schedules a check on the caller's Handler
 * every 800 ms that stops it at end_time. Every start and stop, including release, is reported to
 * the PlayStateListener.
 */
package com.zaltatro.dalvatec.song;

import android.media.MediaPlayer;
import android.os.Handler;

import com.zaltatro.dalvatec.song.entity.SongInfo;

import java.io.IOException;

public class SongPlayer {

    private final SongInfo songInfo;
    private final Handler handler;
    private final MediaPlayer mediaPlayer;
    private PlayStateListener listener;

    /**
     * Because checks are 800 ms apart, playback can run up to about 800 ms past end_time: with
     * end_time 60000 and a check at 59900, the stop comes at the next check, near 60700.
     */
    private final Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (mediaPlayer.getCurrentPosition() >= songInfo.end_time) {
                mediaPlayer.stop();
                if (listener != null) {
                    listener.onPlayStateChanged(false);
                }
                return;
            }

            if (mediaPlayer.isPlaying()) {
                // Rescheduling only while playing ends the loop once playback has stopped by other
                // means.
                handler.postDelayed(this, 800);
            }
        }
    };

    public SongPlayer(SongInfo songInfo, Handler handler, PlayStateListener listener) {
        mediaPlayer = new MediaPlayer();
        this.songInfo = songInfo;
        this.handler = handler;
        this.listener = listener;

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.seekTo(SongPlayer.this.songInfo.start_time);
                SongPlayer.this.handler.postDelayed(progressRunnable, 800);
                mp.start();
                if (SongPlayer.this.listener != null) {
                    SongPlayer.this.listener.onPlayStateChanged(true);
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // On natural completion the poll is cancelled and the listener hears it stopped.
                SongPlayer.this.handler.removeCallbacks(progressRunnable);
                if (listener != null) {
                    listener.onPlayStateChanged(false);
                }
            }
        });
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void release() {
        mediaPlayer.release();
        handler.removeCallbacks(progressRunnable);
        if (listener != null) {
            listener.onPlayStateChanged(false);
        }
        // Cleared so the player sends no further state callbacks after release.
        listener = null;
    }

    public void togglePlayback() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            if (listener != null) {
                listener.onPlayStateChanged(false);
            }
            handler.removeCallbacks(progressRunnable);
        } else {
            try {
                // reset returns the player to the idle state that setDataSource needs, whether it
                // was stopped before or never used.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(songInfo.loadSongPath());
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                // A failed data source is only logged; no play state callback fires.
                e.printStackTrace();
            }
        }
    }

    public interface PlayStateListener {
        void onPlayStateChanged(boolean isPlaying);
    }
}
