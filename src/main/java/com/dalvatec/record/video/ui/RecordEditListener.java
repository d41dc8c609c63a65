package com.dalvatec.record.video.ui;

import com.dalvatec.record.video.widget.ErrorPageListener;

/**
 * Callbacks for edits: trim times, speed, volume, filter choice and preview state.
 */
public interface RecordEditListener {
	void onStartTimeChanged(int time);

	void onEndTimeChanged(int time);

	void onSpeedChanged(int pos);

	void onVolumeChanged(int pos);

	void onFilterSelected(ErrorPageListener errorPageListener);

	void onPreviewStarted();

	void onPreviewStopped();
}
