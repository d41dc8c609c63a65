/*
 * Bottom dialog that wraps a VideoSpeedSlider. The constructor passes the caller's speed listener
 * to the slider, and showAtSpeed() moves the slider to the current speed before showing.
 */
package com.dalvatec.record.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalvatec.record.R;
import com.zaltatro.common.player.coolshotplayer.PlayController;

/**
 * 变速选择弹窗
 */

public class SpeedSwitchDialog extends Dialog {
	public SpeedSwitchDialog(Context context, VideoSpeedSlider.SpeedChangeListener speedChangeListener) {
		super(context, R.style.CircleProgressDialogStyle);
		setContentView(R.layout.dalvatec_dialog_speed_switch);
		Window window = getWindow();
		window.setWindowAnimations(R.style.MenuWindowAnim);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		setCancelable(true);

		VideoSpeedSlider speedSlider = (VideoSpeedSlider) findViewById(R.id.dalvatec_speed_slider);
		findViewById(R.id.dalvatec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Taps on the slider report straight to this listener, and a change does not dismiss the
		// dialog.
		speedSlider.setSpeedCheckListener(speedChangeListener);
	}

	public void showAtSpeed(PlayController.VIDEO_SPEED speed) {
		VideoSpeedSlider speedSlider = (VideoSpeedSlider) findViewById(R.id.dalvatec_speed_slider);
		// Setting the position this way does not call the speed listener, so showing never reports
		// a change. A speed missing from the slider's set leaves the previous selection in place.
		speedSlider.setSelectPos(speed);
		super.show();
	}
}
