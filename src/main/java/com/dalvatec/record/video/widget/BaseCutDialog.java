/*
 * Shared base for the cut dialogs. It holds the media player, song info, range listener and
 * dismiss listener that callers set before show(), and reports a chosen start and end time in
 * milliseconds through RangeListener. Subclasses either read the protected fields directly or
 * override the setters to store the values elsewhere.
 */
package com.dalvatec.record.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;

import com.dalvatec.record.R;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;

/**
 * 基础裁剪UI
 */
public class BaseCutDialog extends Dialog {
    protected RangeListener cutListener;
    protected SongInfoForRecord songInfo;
    protected DialogInterface.OnDismissListener dismissListener;
    protected MediaPlayer mediaPlayer;

    public BaseCutDialog(Context context) {
        super(context, R.style.CircleProgressDialogStyle);
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setSongInfo(SongInfoForRecord songInfo) {
        this.songInfo = songInfo;
    }

    public void setCutListener(RangeListener listener) {
        this.cutListener = listener;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // The listener is also kept here so that a subclass can call onDismiss itself when show()
        // returns without showing anything, since no real dismiss happens then.
        dismissListener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * 裁剪时间
     */
    public interface RangeListener {
        void onRangeSelected(long startTimeMs, long endTimeMs);
    }
}
