/*
 * Shows an update prompt built from the UpdateInfo passed in the launching intent under
 * "update_info", and finishes at once if that extra is absent. After the base class's entry
 * animation it reads the info, stores the current time through UpdatePrefs, binds the views and
 * animates the dialog in. In optional mode the cancel button, a background tap and the back key
 * all run the exit animation, which then finishes the activity; OK starts a download and closes
 * the dialog. In forced mode the dialog cannot be dismissed: OK downloads in place, shows progress
 * on the button, and then turns it into an install button or a retry button.
 */
package com.zaltatro.dalvatec.setting;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvatec.utils.ToastHelper;
import android.support.v4.content.ContextCompat;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecActivity;
import com.zaltatro.dalvatec.utils.ApkInstaller;
import com.studio.autoupdate.AutoUpdater;
import com.studio.autoupdate.UpdateInfo;
import com.studio.autoupdate.UpdateListener;

public class UpdateActivity extends BaseDalvatecActivity {
	/**
	 * Each animate method rebuilds these animators, so the fields only hold the most recent set.
	 */
	private ObjectAnimator scaleXAnimator, scaleYAnimator, alphaAnimator;

	private View contentLayout;
	private View bgView;

	private TextView tipsText;
	private TextView smallTitleText;
	private TextView titleText;
	private TextView cancelButton;
	private TextView okButton;

	private UpdateInfo updateInfo;
	/**
	 * Decides whether the dialog can be dismissed; set only when the intent carries update info.
	 */
	private boolean forceUpdate;

	@Override
	public View onBaseCreateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.update_main, null);
	}

	@Override
	public void initViewOnAnimEnd(View contentView) {
		if (getIntent().hasExtra("update_info")) {
			updateInfo = (UpdateInfo) getIntent().getSerializableExtra(
					"update_info");
			// Only a flag value of 1 means forced; any other value leaves the dialog dismissible.
			forceUpdate = UpdatePrefs.isForceUpdate(updateInfo.forceUpdate);
			UpdatePrefs.setUpdateTime(System.currentTimeMillis());
			initViews();
			animateIn();
		} else {
			finish();
		}
	}

	private void animateIn() {
		// The content scales up from zero while the background fades in, and all three animators
		// run together over 250 ms.
		scaleXAnimator = ObjectAnimator.ofFloat(contentLayout, "scaleX", 0f, 1f);
		scaleYAnimator = ObjectAnimator.ofFloat(contentLayout, "scaleY", 0f, 1f);
		alphaAnimator = ObjectAnimator.ofFloat(bgView, "alpha", 0f, 1f);

		AnimatorSet set = new AnimatorSet();

		set.setDuration(250L);
		set.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);
		set.start();
	}

	private void animateOut() {
		// Reverses the entry animation; finish is called only from the listener, so the dialog
		// stays visible until the animation stops.
		scaleXAnimator = ObjectAnimator.ofFloat(contentLayout, "scaleX", 1f, 0f);
		scaleYAnimator = ObjectAnimator.ofFloat(contentLayout, "scaleY", 1f, 0f);
		alphaAnimator = ObjectAnimator.ofFloat(bgView, "alpha", 1f, 0f);

		AnimatorSet set = new AnimatorSet();

		set.setDuration(250L);
		set.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);
		// close the activity once the exit animation ends or is cancelled
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animator) {
				finish();
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				finish();
			}

			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		set.start();
	}

	private void initViews() {
		contentLayout = findViewById(R.id.update_content_layout);
		bgView = findViewById_(R.id.update_bg);

		tipsText = (TextView) findViewById(R.id.update_tips);
		smallTitleText = (TextView) findViewById(R.id.update_small_title);
		titleText = (TextView) findViewById(R.id.update_title);
		cancelButton = (TextView) findViewById(R.id.update_button_cancel);
		cancelButton.setOnClickListener(clickListener);
		okButton = (TextView) findViewById(R.id.update_button_ok);
		okButton.setOnClickListener(clickListener);

		tipsText.setText(updateInfo.desc);
		// For example, a versionName of 2.1 gives a label starting with "V2.1" followed by the
		// features heading.
		String versionName = "V" + updateInfo.versionName + "新版本特性:";
		smallTitleText.setText(versionName);
		// Forced mode hides cancel and its divider, so OK is the only action; the background tap
		// is registered only in optional mode.
		if (forceUpdate) {

			findViewById_(R.id.updateMiddleLine).setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);

			titleText.setText("新版本更新");
			okButton.setText("立即更新");
		} else {

			bgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissUpdate();
				}
			});
		}

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// One listener serves both buttons and branches on the view id.
			switch (view.getId()) {
			case R.id.update_button_cancel:
				dismissUpdate();
				break;
			case R.id.update_button_ok:
				// The button is disabled and the listener is registered before startDownload, so
				// progress updates from the very start reach the button.
				if (forceUpdate) {
					okButton.setText("正在下载(0%)，请稍后...");
					okButton.setTextColor(ContextCompat.getColor(
							getApplicationContext(), R.color.gray));
					okButton.setFocusable(false);
					okButton.setClickable(false);
					AutoUpdater.getInstance(getApplicationContext()).setDownloadListener(
							new UpdateListener() {

								@Override
								public boolean onDownloadComplete(String fileName) {
									showInstallButton(fileName);
									return false;
								}

								@Override
								public void onDownloadFailed() {
									showUpdateNowButton();
									ToastHelper.showText("下载失败，请重新下载");
								}

								@Override
								public void onDownloadProgress(int progress) {
									// The percent sign is passed as a char argument, so the format
									// string needs no escaped percent; progress 42 shows as "42%".
									okButton.setText(String.format(
											"正在下载(%s%s)，请稍后...", progress, '%'));
								}
							});
					AutoUpdater.getInstance(getApplicationContext()).startDownload(updateInfo);

				} else {
					// In optional mode the dialog closes right after the download is requested.
					AutoUpdater.getInstance(getApplicationContext()).startDownload(updateInfo);
					dismissUpdate();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * After a failed download, puts the shared listener back on the button so another tap starts a
	 * new download.
	 */
	private void showUpdateNowButton() {
		okButton.setTextColor(ContextCompat.getColor(getApplicationContext(),
				R.color.textColor_red));
		okButton.setFocusable(true);
		okButton.setText("立即更新");
		okButton.setOnClickListener(clickListener);
	}

	/**
	 * Swaps the OK listener, so a tap installs the downloaded file by name instead of starting
	 * another download.
	 */
	private void showInstallButton(final String fileName) {
		okButton.setTextColor(ContextCompat.getColor(getApplicationContext(),
				R.color.textColor_red));
		okButton.setFocusable(true);
		okButton.setText("安装");
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ApkInstaller.install(getApplicationContext(), fileName);
			}
		});
	}

	/**
	 * Every dismissal goes through the exit animation, which finishes the activity when it ends.
	 */
	protected void dismissUpdate() {
		animateOut();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back is consumed in both modes, so in forced mode it does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// a forced update cannot be dismissed with the back key
			if (!forceUpdate) {
				dismissUpdate();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
	}

}
