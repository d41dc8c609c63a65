/*
 * Shows a full-screen dialog with a range bar over the song's duration, loops playback inside the
 * chosen range, and reports the range through the base cut listener on confirm. show() needs the
 * media player, song info, cut listener and dismiss listener set first. It may report the whole
 * song, or give up, without showing the dialog.
 */
package com.dalvatec.record.video.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalvatec.draft.ApiProvider;
import com.dalvatec.record.R;

import java.io.IOException;

/**
 * 音乐裁剪UI
 */

public class MusicCutDialog extends BaseCutDialog {

	private FilterView filterView;

	public MusicCutDialog(Context context) {
		super(context);
		setContentView(R.layout.dalvatec_dialog_music_cut);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.noAnimation);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
            attr.height = WindowManager.LayoutParams.MATCH_PARENT;
            attr.gravity = Gravity.BOTTOM;
            attr.windowAnimations = 0;
            window.setAttributes(attr);
        }
		setCancelable(true);
		findViewById(R.id.dalvatec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		filterView = (FilterView) findViewById(R.id.dalvatec_music_cut);
		final View confirmButton = findViewById(R.id.dalvatec_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no length check here; the range is guarded only by the enabled state
				// that the progress listener sets.
				cutListener.onRangeSelected(filterView.getStartTime(), filterView.getEndTime());
				dismiss();
			}
		});
		filterView.setOnProgressListener(new FilterView.OnProgressListener() {
			@Override
			public String formatProgressLabel(int start, int end) {
				// Each range change seeks to the new start at once. Confirm is enabled only while
				// the length lies between ApiProvider.getBitRate() and
				// ApiProvider.getVideoWidth().
				mediaPlayer.seekTo(start);
				if (end - start > ApiProvider.getVideoWidth() || end - start < ApiProvider.getBitRate()) {
					confirmButton.setEnabled(false);
				} else {
					confirmButton.setEnabled(true);
				}
				return null;
			}
		});
	}
	@Override
	public void setCutListener(RangeListener listener) {
		this.cutListener = listener;
	}
	@Override
	public void show() {
		try {
			mediaPlayer.setDataSource(songInfo.loadSongPath());
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.seekTo(songInfo.start_time);
			filterView.postDelayed(progressLoop, 200);
			int duration = mediaPlayer.getDuration();
			// The same rule as in the lyric dialog applies. A song under 10 s but above the
			// minimum is reported whole from 0 at once, and one below the minimum gets a toast.
			// Otherwise the range bar opens at the song's start_time.
			if (duration < 10 * 1000 && duration > ApiProvider.getBitRate()) {
				cutListener.onRangeSelected(0, duration);
				dismissListener.onDismiss(this);
				return;
			} else if (duration < ApiProvider.getBitRate()) {
				// 时长直接不够
				Toast.makeText(getContext(), "歌曲时间过短", Toast.LENGTH_SHORT).show();
				dismissListener.onDismiss(this);
				return;
			} else {
				filterView.setTimeRange(songInfo.start_time, duration);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						mediaPlayer.start();
						mediaPlayer.seekTo(filterView.getStartTime());
					}
				});
			}
		} catch (IOException e) {
			Toast.makeText(getContext(), "歌曲加载失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			dismissListener.onDismiss(this);
			return;
		}
		super.show();
	}

	private Runnable progressLoop = new Runnable() {
		@Override
		public void run() {
			// Unlike the lyric dialog, this loop ends once the player is paused or stopped,
			// because it reposts itself only while playing. For example, with start 5000 and end
			// 20000, a position of 20400 seeks back to 5000.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				int start = filterView.getStartTime();
				int end = filterView.getEndTime();
				int curPos = mediaPlayer.getCurrentPosition();
				if (curPos >= end || curPos < start) {
					mediaPlayer.seekTo(start);
				}
				filterView.postDelayed(this, 200);
			}
		}
	};
}
