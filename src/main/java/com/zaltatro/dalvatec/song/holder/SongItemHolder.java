/*
 * Binds one song row, showing its cover, name, author and rank, and drives download and playback
 * from clicks. bindData registers the holder as the song's download listener and unbindSong
 * removes it, so progress and status events reach only the holder now showing that song. A click
 * on a song that is not yet downloaded starts the download and stores in the song's check flag
 * whether the click came from a view. onStatusChanged later reads that flag to either play the
 * song or open the recorder or preview screen.
 */
package com.zaltatro.dalvatec.song.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.dalvatec.utils.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.song.DownloadListener;
import com.zaltatro.dalvatec.song.SongPlayer;
import com.zaltatro.dalvatec.song.entity.SongDownloadInfo;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.song.view.SongPlayView;
import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

/**
 * 歌曲列表项Holder
 */
public class SongItemHolder extends BaseViewHolder<SongInfo> implements View.OnClickListener, DownloadListener {
    private final SimpleDraweeView coverView;
    private final TextView nameView;
    private final TextView authorView;
    protected final SongPlayView playView;
    protected ImageView recordView;
    private boolean checkable;
    private TextView rankView;
    /**
     * When the layout has no author view, this picks the 150 cover size over 93.
     */
    private boolean largeCover = true;

    public SongItemHolder(View itemView) {
        super(itemView);
        initViews();

        coverView = (SimpleDraweeView) findView(R.id.song_cover);
        nameView = (TextView) findView(R.id.song_name);
        playView = (SongPlayView) findView(R.id.song_loading);
        authorView = (TextView) findView(R.id.song_authorName);
        // Layouts without an author view switch off the play view's background, while the other
        // constructor switches it off in every case.
        if (null == authorView) {
            playView.setHasBackground(false);
        }
    }

    public SongItemHolder(ViewGroup parent, int itemRes) {
        super(parent, itemRes);
        initViews();

        coverView = (SimpleDraweeView) findView(R.id.song_cover);
        // Only holders built from a layout resource make the cover clickable, and those clicks
        // reach onClick with the cover as v.
        coverView.setOnClickListener(this);
        nameView = (TextView) findView(R.id.song_name);
        playView = (SongPlayView) findView(R.id.song_loading);
        authorView = (TextView) findView(R.id.song_authorName);
        playView.setHasBackground(false);
        // bindData skips the rank when this is null, which also covers the single-View constructor
        // that never sets it.
        rankView = (TextView) findView(R.id.song_rank_num);
        recordView = (ImageView) findView(R.id.song_record);
    }

    public SongItemHolder(boolean checkable, ViewGroup parent, int itemRes) {
        this(parent, itemRes);
        this.checkable = checkable;
    }

    protected void unbindSong(int position, SongInfo song) {
        // Detaching the listener keeps a recycled holder from drawing another song's download
        // progress.
        song.getDownloadInfo().setDownloadListener(null);
    }

    @Override
    public void onProgress(int progress) {
        playView.setProgress(progress);
    }

    @Override
    public void onStatusChanged(int status) {
        // Clears the song's loading flag and the spinner first, whatever the status.
        onFailed();
        SongInfo info = (SongInfo) getData();
        if (null == info) {
            return;
        }
        // 200 为下载成功
        if (status == 200) {
            StatisticsUtils.onEvent(R.string.V100_musics_music_download_success);
            // check is true when a view click started the download, so the song plays. Otherwise
            // the download came from triggerClick and the recorder or preview opens.
            if (info.check) {
                SongTaskManager.getInstance().play(info, new SongPlayer.PlayStateListener() {
                    @Override
                    public void onPlayStateChanged(boolean playing) {
                        SongInfo song = (SongInfo) SongItemHolder.this.getData();
                        if (null == song) {
                            return;
                        }
                        // The icon follows the song's isPlaying field rather than the playing
                        // argument, and a holder with no data returns without drawing.
                        playView.setPlaying(song.isPlaying);
                    }
                });
                SongTaskManager.getInstance().togglePlayback();
            } else {
                Navigator.startRecorderOrPreview(getContext(), info);
                StatisticsUtils.onEvent(R.string.V110_musics_record_click);
            }
        } else {
            ToastHelper.showText("<" + info.audio_name + ">下载失败");
        }
    }

    @Override
    protected void onUnbind(int position, Object data) {
        unbindSong(position, (SongInfo) data);
    }

    @Override
    public void triggerClick() {
        onClick(null);
    }

    @Override
    protected void bindData() {
        SongInfo song = (SongInfo) getData();
        song.getDownloadInfo().setDownloadListener(this);
        nameView.setText(song.audio_name);
        playView.setPlayDrawable(R.drawable.muscipge_list_icon_play);
        playView.setShowLoading(song.isLoading);
        playView.setPlaying(song.isPlaying);
        if (null == authorView) {
            if (largeCover) {
                coverView.setImageURI(song.sizable_cover.replace("{size}", "150"));
            } else {
                coverView.setImageURI(song.sizable_cover.replace("{size}", "93"));
            }
        } else {
            coverView.setImageURI(song.sizable_cover.replace("{size}", "93"));
            authorView.setText(song.author_name);
        }
        if (null != rankView) {
            // Rank is one-based. Position 0 shows 1 unselected, while position 3 shows 4 with the
            // view selected, so the top three are styled apart from the rest.
            int rank = getItemPosition();
            rank += 1;
            rankView.setSelected(rank > 3);
            rankView.setText(String.valueOf(rank));
        }
    }

    @Override
    public void onFailed() {
        SongInfo song = (SongInfo) getData();
        if (null != song) {
            song.isLoading = false;
        }
        playView.setShowLoading(false);
    }

    @Override
    public void onClick(View v) {
        SongInfo info = (SongInfo) getData();
        SongDownloadInfo dInfo = info.getDownloadInfo();
        // Refreshes the download state before deciding whether the file is ready.
        dInfo.syncDownloadStatus();
        if (dInfo.isFinish()) {
            // A null view means the call came from triggerClick.
            if (null == v) {
                info.check = false;
                SongTaskManager.getInstance().cancelLastSong();
                SongTaskManager.getInstance().updateSongTime((SongInfo) getData());
                Navigator.startRecorderOrPreview(getContext(), (SongInfo) getData());
                StatisticsUtils.onEvent(R.string.V110_musics_record_click);
            } else {
                info.check = true;
                SongTaskManager.getInstance().play(info, new SongPlayer.PlayStateListener() {
                    @Override
                    public void onPlayStateChanged(boolean playing) {
                        SongInfo song = (SongInfo) SongItemHolder.this.getData();
                        if (null == song) {
                            return;
                        }
                        playView.setPlaying(song.isPlaying);
                    }
                });
                SongTaskManager.getInstance().togglePlayback();
            }
        } else {
            // check holds the click source until onStatusChanged runs after the download: true
            // plays the song and false opens the recorder.
            info.check = null != v;
            info.isLoading = true;
            playView.setProgress(0);
            playView.setShowLoading(true);
            SongTaskManager.getInstance().startSongTask(info);
        }
        StatisticsUtils.onEvent(R.string.V100_musics_music_list_click);
    }
}
