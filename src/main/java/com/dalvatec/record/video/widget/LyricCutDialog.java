/*
 * Shows a full-screen dialog where the user picks a start and end time over the song's lyrics
 * while the song loops inside that range, then reports the range through the listener. show()
 * loads and starts the player, and may report or give up without showing: short songs are taken
 * whole and songs that are too short are refused. The media player, song info, cut listener and
 * dismiss listener must all be set before show().
 */
package com.dalvatec.record.video.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dalvatec.draft.ApiProvider;
import com.dalvatec.record.R;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.dalvatec.record.video.lrc.LrcParser;
import com.zaltatro.framework.lyric.LyricData;

/**
 * 歌词裁剪UI
 */
public class LyricCutDialog extends BaseCutDialog {


	private LyricData lyricData;
	private FilterTextView lyricView;
	private RangeListener rangeListener;
	private SongInfoForRecord songInfo2;

	public LyricCutDialog(Context context) {
		super(context);
		setContentView(R.layout.dalvatec_fragment_music_cut);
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

		findViewById(R.id.dalvatec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		lyricView = (FilterTextView) findViewById(R.id.dalvatec_lyric_cut);
		final View confirmButton = findViewById(R.id.dalvatec_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The interval must lie between ApiProvider.getBitRate() and
				// ApiProvider.getVideoWidth(), both used as milliseconds. Otherwise a toast names
				// the broken limit in whole seconds and the dialog stays open.
				long interval = lyricView.getEndTime() - lyricView.getStartTime();
				if (interval < ApiProvider.getBitRate()) {
					Toast.makeText(getContext(), "截取时长不能短于" + ApiProvider.getBitRate() / 1000 + "s", Toast.LENGTH_SHORT).show();
				} else if (interval > ApiProvider.getVideoWidth()) {
					Toast.makeText(getContext(), "截取时长不能长于" + ApiProvider.getVideoWidth() / 1000 + "s", Toast.LENGTH_SHORT).show();
				} else {
					rangeListener.onRangeSelected(lyricView.getStartTime(), lyricView.getEndTime());
					dismiss();
				}
			}
		});
		lyricView.setScroll((ScrollView) findViewById(R.id.dalvatec_lyric_scroll));

		lyricView.setOnProgressChangeListener(new FilterTextView.OnProgressChangeListener() {
			@Override
			public void onProgressChanged(long start, long end) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}

				// Confirm stays enabled only while the same bounds hold, inclusive at both ends.
				if (end - start > ApiProvider.getVideoWidth() || end - start < ApiProvider.getBitRate()) {
					confirmButton.setEnabled(false);
				} else {
					confirmButton.setEnabled(true);
				}
				// Debounces the seek: each change cancels the pending restart, so playback resumes
				// from the new start only 500 ms after the last change.
				lyricView.removeCallbacks(seekToStart);
				lyricView.postDelayed(seekToStart,500);

            }
        });
	}

	/**
	 * Polls every 200 ms and keeps playback inside the range. With start 5000 and end 20000, a
	 * position of 20000 or 3000 seeks back to 5000. The loop keeps rescheduling itself even while
	 * the player is paused.
	 */
	private Runnable progressLoop = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null) {
				long start = lyricView.getStartTime();
				long end = lyricView.getEndTime();
				int curPos = mediaPlayer.getCurrentPosition();
				if (curPos >= end || curPos < start) {
					mediaPlayer.seekTo((int) start);
				}
				lyricView.postDelayed(this, 200);
			}
		}
	};

	private Runnable seekToStart = new Runnable() {
		@Override
		public void run() {
			long start2 = lyricView.getStartTime();
			if (mediaPlayer!=null) {
				mediaPlayer.seekTo((int) start2);
				mediaPlayer.start();
			}
		}
	};

	@Override
	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	@Override
	public void setSongInfo(SongInfoForRecord songInfo) {
		songInfo2 = songInfo;
		// Stores the song apart from the base field and parses its lyrics now, so they are ready
		// before show() needs them.
		lyricData = new LrcParser().parse(songInfo.getKrcContent()).lyricData;
	}

	@Override
	public void setCutListener(RangeListener listener) {
		rangeListener = listener;
	}

	@Override
	public void show() {
		try {
			mediaPlayer.setDataSource(songInfo2.loadSongPath());
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.seekTo(songInfo2.start_time);
			lyricView.postDelayed(progressLoop, 500);
			int duration = mediaPlayer.getDuration();
			// Songs shorter than 10 s but longer than the minimum are taken whole, and the dismiss
			// listener is called without showing the dialog. A song exactly at the minimum, or one
			// of 10 s or more, falls through to the editor.
			if (duration < 10 * 1000 && duration > ApiProvider.getBitRate()) {
				rangeListener.onRangeSelected(0, duration);
				dismissListener.onDismiss(this);
				return;
			} else if (duration < ApiProvider.getBitRate()) {
				// 时长直接不够
				Toast.makeText(getContext(), "歌曲时间过短", Toast.LENGTH_SHORT).show();
				dismissListener.onDismiss(this);
				return;
			} else {
				lyricView.setLyric(lyricData, duration);
				lyricView.setEdgeTime(songInfo2.start_time);
				// When the track ends, playback restarts from the selected start instead of
				// stopping.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						mediaPlayer.start();
						mediaPlayer.seekTo((int) lyricView.getStartTime());
					}
				});
			}
		} catch (Exception e) {
			// After a load failure the dialog is not shown; the dismiss listener still releases
			// the player, as no dismiss will occur.
			Toast.makeText(getContext(), "歌曲加载失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			dismissListener.onDismiss(this);
			return;
		}
		super.show();
	}
}
