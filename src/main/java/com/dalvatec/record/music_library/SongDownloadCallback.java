/*
 * Tracks one song's download and mirrors its state on the row's SongLoadAndPlayView while a holder
 * is bound. The adapter stores it in a SparseArray keyed by the hash of the song's audio_id. When
 * the download succeeds or fails it removes itself from that map on the main thread, so the song
 * can be downloaded again. Because RecyclerView reuses rows, the holder can be unbound and
 * rebound, and loading and progress are kept so a rebound row shows the current state. cancel
 * detaches the row and sets a flag that subclasses check before acting.
 */
package com.dalvatec.record.music_library;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.dalvatec.adapter.BaseAdapter2;
import com.dalvatec.record.R;
import com.dalvatec.record.music_library.callback.SongCallbackListener;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;

public class SongDownloadCallback implements SongCallbackListener {
    private BaseAdapter2.ViewHolder holder;
    /**
     * Set by SongListAdapter.attachCallback; it has to be set before the download ends, since
     * removeFromMap uses it.
     */
    private SparseArray<SongDownloadCallback> callbackMap;
    private final SongInfoForRecord song;
    /**
     * Main-looper handler, so the shared map is changed only on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean loading;
    private int progress;
    private boolean cancelled;

    public SongDownloadCallback(SongInfoForRecord song) {
        this.song = song;
    }

    private void removeFromMap(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbackMap.remove(song.audio_id.hashCode());
            }
        });
    }

    @Override
    public void onDownloadProgress(int progress) {
        if(holder != null) {
            // Redraws only when the value changed, but always stores it so bindHolder can restore
            // it later.
            if(this.progress != progress) {
                ((SongLoadAndPlayView) holder.getView(R.id.dalvatec_song_loading)).setProgress(progress);
            }
        }
        this.progress = progress;
    }

    @Override
    public void onDownloadSucceeded(String songPath) {
        loading = false;
        if(holder != null) {
            ((SongLoadAndPlayView) holder.getView(R.id.dalvatec_song_loading)).setShowLoading(false);
        }
        removeFromMap();
    }

    @Override
    public void onDownloadFailed(String songPath) {
        loading = false;
        if(holder != null) {
            ((SongLoadAndPlayView) holder.getView(R.id.dalvatec_song_loading)).setShowLoading(false);
        }
        removeFromMap();
    }

    @Override
    public void onDownloadStarted() {
        loading = true;
        if(holder != null) {
            ((SongLoadAndPlayView) holder.getView(R.id.dalvatec_song_loading)).setShowLoading(true);
        }
    }

    public void setCallbackMap(SparseArray<SongDownloadCallback> callbackMap) {
        this.callbackMap = callbackMap;
    }

    public void bindHolder(BaseAdapter2.ViewHolder holder){
        this.holder = holder;
        // When a reused row is rebound during a download, brings back the spinner and the last
        // progress.
        if(loading && this.holder != null) {
            final SongLoadAndPlayView loadView = ((SongLoadAndPlayView) this.holder.getView(R.id.dalvatec_song_loading));
            loadView.setProgress(progress);
            loadView.setShowLoading(true);
        }
    }

    public boolean unbindHolder(BaseAdapter2.ViewHolder holder) {
        // Only the holder this callback owns is released; returning true lets the adapter stop
        // searching.
        if(this.holder == holder) {
            this.holder = null;
            ((SongLoadAndPlayView) holder.getView(R.id.dalvatec_song_loading)).setShowLoading(false);
            return true;
        }
        return false;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Leaves the map entry in place; clearCallbacks clears the map after cancelling each entry.
     */
    public void cancel(){
        if(holder != null) {
            ((SongLoadAndPlayView) holder.getView(R.id.dalvatec_song_loading)).setShowLoading(false);
        }
        holder = null;
        cancelled = true;
    }
}
