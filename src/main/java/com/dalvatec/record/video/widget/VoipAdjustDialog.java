/*
 * Dialog with two seek bars, one for voice volume and one for music volume. Callers seed the bars
 * with setVolumes and attach their own change listeners, which receive the raw bar progress.
 */
package com.dalvatec.record.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.dalvatec.record.R;
import com.dalvatec.utils.FormatUtils;

/**
 * 人声与音乐音量调节UI
 */

public class VoipAdjustDialog extends Dialog {
	private final SeekBar voiceBar;
	private final SeekBar musicBar;

	public VoipAdjustDialog(Context context) {
		super(context, R.style.AppDialogThemeTransparent);
		setContentView(R.layout.dalvatec_dialog_adjust_voip);
		getWindow().getAttributes().y = FormatUtils.dpToPx(75.0F);

		findViewById(R.id.dalvatec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		voiceBar = (SeekBar) findViewById(R.id.dalvatec_voice);
		musicBar = (SeekBar) findViewById(R.id.dalvatec_music);
	}

	public void setVolumes(int voice, int music) {
		// Maps a volume v to progress (v + 25) * 2: -25 gives 0, 0 gives 50 and 25 gives 100.
		// Listeners get progress on this scale and must convert it back.
		voiceBar.setProgress((voice + 25) * 2);
		musicBar.setProgress((music + 25) * 2);
	}

	public void setVoiceChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		voiceBar.setOnSeekBarChangeListener(listener);
	}

	public void setMusicChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		musicBar.setOnSeekBarChangeListener(listener);
	}
}
