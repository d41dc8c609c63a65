/*
 * Runs the recording screen: a camera preview with hold-to-record segments, an optional countdown,
 * song accompaniment with scrolling lyrics, a teaching-video template for lip sync, a separate GIF
 * mode, and merging of the segments before a preview page opens. onBaseViewCreate wires the views,
 * creates the VideoRecorder with one MediaObject and one GifObject that share a timestamp key,
 * then applies the mode and song. The record button callbacks call startRecord or startGifRecord,
 * and the main-thread handler redraws progress every 30 ms while recording and finishes recording
 * when the length cap is reached. The recorder's listeners report segment ends, merge progress,
 * merge results and errors back into the flags recording, pressing, counting, merging and
 * finished, which updateViews reads to decide what is shown and enabled.
 */
package com.dalvatec.record.video;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvatec.app_framework.PageHelper;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.camera.CameraPaths;
import com.dalvatec.camera.CameraPreview;
import com.dalvatec.effect.DialogHelper;
import com.dalvatec.effect.EffectInfo;
import com.dalvatec.draft.ApiProvider;
import com.zaltatro.dalvatec.storage.AppDirectory;
import com.zaltatro.dalvatec.freso.ImageDraweeView;
import com.dalvatec.record.R;
import com.dalvatec.record.base.BaseRecordFragment;
import com.dalvatec.record.gif.entity.GifObject;
import com.dalvatec.record.gif.entity.GifPart;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.dalvatec.record.music_library.entity.TeachVideoRet;
import com.dalvatec.record.video.recorder.CameraControl;
import com.dalvatec.record.video.recorder.VideoRecorder;
import com.dalvatec.record.video.entity.MediaObject;
import com.dalvatec.record.video.entity.MediaPart;
import com.dalvatec.record.video.lrc.LrcParser;
import com.dalvatec.record.video.ui.BeautyPanelController;
import com.dalvatec.record.video.ui.BezierLinearPointsView;
import com.dalvatec.record.video.ui.EffectAdapterForPitu;
import com.dalvatec.record.video.widget.BaseCutDialog;
import com.dalvatec.record.video.widget.CountDownTimer;
import com.dalvatec.record.video.widget.CustomizeLyricView;
import com.dalvatec.record.video.widget.ProgressView;
import com.dalvatec.record.video.widget.RecorderButton;
import com.dalvatec.record.video.widget.ThrottledTouchListener;
import com.dalvatec.record.video.widget.TitleViewPager;
import com.dalvatec.record.video.widget.VideoSpeedSlider;
import com.dalvatec.utils.BitmapUtils;
import com.dalvatec.utils.DeviceUtils;
import com.dalvatec.utils.DialogUtils;
import android.support.v4.content.ContextCompat;
import com.dalvatec.utils.EditTextUtils;
import com.dalvatec.utils.EventTracker;
import com.dalvatec.utils.FeatureHolder;
import com.dalvatec.utils.FileUtils;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.Logger;
import com.dalvatec.utils.RecordLauncher;
import com.dalvatec.utils.StorageUtils;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.dialog.LoadingDialog;
import com.dalvatec.widget.VerticalSeekBar;
import com.zaltatro.common.player.coolshotplayer.ITextureOperate;
import com.zaltatro.common.player.coolshotplayer.PlayController;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricData2;
import com.zaltatro.framework.lyric3.EventLyricView;
import com.tencent.ttpic.MyCameraViewTex;

import java.io.File;
import java.util.LinkedList;

/**
 * 视频录制界面
 */
public class DalvatecMediaRecorderFragment extends BaseRecordFragment implements View.OnClickListener, EffectAdapterForPitu.EffectSelectListener
{
	/**
	 * Log tag passed to Logger and Log calls in this class.
	 */
	private final String tag = DalvatecMediaRecorderFragment.class.getSimpleName();
	/**
	 * 初始录制模式
	 */
	private int initialMode = -1;
	/**
	 * Mode values match positions in the mode title pager built from speedNames: 1 is sing, 2 lip
	 * sync and 3 GIF, while 0 is the first title, which has no constant and is checked as the
	 * literal 0 (it gets no song button, no cut-music button and no mode hint).
	 */
	private final static int MODE_SING = 1; /* 演唱模式 */
	private final static int MODE_LIPSYNC = 2; /* 对嘴模式 */
	private final static int MODE_GIF = 3; /* 表情包录制模式 */
	/**
	 * 原创视频最大录制时长 (单位：毫秒)
	 */
	private final int maxDurationLimit = 30 * 1000;
	/**
	 * Current recording cap in milliseconds, read by startRecord, the release paths and
	 * progressView; applySongInfo, clearSong and the teaching-video duration callback replace it,
	 * so the 30-second start value only holds until one of them runs.
	 */
	private int maxDuration = 30 * 1000;
	/**
	 * 原创最小时长
	 */
	private int minDuration = 5 * 1000;

	private FrameLayout previewContainer;
	private ITextureOperate videoTexture;
	private MyCameraViewTex cameraView;
	private CustomizeLyricView lyricView;
	private ProgressView progressView;
	private View layerView;
	private ImageView closeButton;
	private CheckBox flashCheckBox;
	private ImageView cameraSwitchButton;
	private Button nextButton;
	private TextView countdownText;
	private CheckBox teachCheckBox;
	private View speedHintView;
	private VideoSpeedSlider speedSlider;
	private ImageDraweeView musicChangeView;
	private ImageView effectButton;
	private RecorderButton recordButton;
	private ImageView skinButton;
	private ImageView deleteButton;
	private TitleViewPager titlePager;
	private RelativeLayout countdownLayout;
	private ImageView countdownImage;
	private View effectGroup;
	private ViewPager effectPager;
	private BezierLinearPointsView effectPoints;
	private View beautyGroup;
	private RelativeLayout tipsLayout;
	private View singHint;
	private View musicHint;
	/**
	 * Slider scale animations; the two flags below are true only while their animation runs, so
	 * updateViews does not start the same animation again mid-flight.
	 */
	private ScaleAnimation speedHideAnimation;
	private ScaleAnimation speedShowAnimation;
	private boolean speedHiding;
	private boolean speedShowing;

	/**
	 * 视频录制核心类
	 */
	private VideoRecorder mediaRecorder;
	/**
	 * 当前录制对象
	 */
	private MediaObject mediaObject;
	/**
	 * gif录制对象
	 */
	private GifObject gifObject;

	/**
	 * 录制状态
	 */
	private volatile boolean recording;
	/**
	 * 是否正在倒计时
	 */
	private boolean counting;

	/**
	 * 目录是否创建
	 */
	private boolean dirsCreated;

	/**
	 * 是否已开始录制，因为onStartRecord是一个异步的过程，所以会有一个时间差，
	 * 录制停止的回调到来时置为false
	 */
	private boolean pressing;

	/**
	 * 视频是否正在合并
	 */
	private boolean merging;
	/**
	 * Effect passed in the arguments; setupEffectPanel uses its hash to look up the filter the
	 * camera starts with.
	 */
	private EffectInfo effectInfo;

	/**
	 * Created on the first onResume, since it needs both the beauty panel view and the recorder;
	 * confirmExit asks it whether the user changed any setting.
	 */
	private BeautyPanelController effectPanel;

	private VerticalSeekBar touchSeekBar;

	/**
	 * Start point of a swipe in onTouchEvent, taken from the x coordinate of the press; set to NaN
	 * after one mode step.
	 */
	private float downY;

	private LoadingDialog progressDialog;

	/**
	 * Parameter object handed to the recorder in initMediaRecorder; later code changes fields on
	 * this same instance rather than replacing it.
	 */
	private PlayController.VideoRecordParam recordParam = new PlayController.VideoRecordParam();

	/**
	 * Playback speed chosen on the slider; applied to the recorder and teaching video at each
	 * startRecord and reset to normal on every mode change.
	 */
	private PlayController.VIDEO_SPEED speed = PlayController.VIDEO_SPEED.SPEED_NORMAL;

	private SoundPool soundPool;
	private AudioManager audioManager;
	/**
	 * Sound for the last countdown ticks; onTick skips playback while this is -1.
	 */
	private int countdownSoundId = -1;

	/**
	 * True from merge completion until the next onResume or a merge error; while true, video
	 * record starts are ignored, so nothing is recorded after the merged output went to the
	 * preview page.
	 */
	private boolean finished = false;
	private Dialog exitDialog;
	/**
	 * Mode pager titles indexed by mode value; setupEffectPanel replaces the array with a single
	 * title when the screen was opened in a fixed mode.
	 */
	private String[] speedNames = new String[] { "清唱", "演唱", "对嘴", "表情包" };
	private EffectAdapterForPitu effectAdapter;
	/**
	 * The in-animator grows the preview padding into the square GIF frame and the out-animator
	 * shrinks it back; each cancels the other before starting.
	 */
	private ValueAnimator inAnimator;
	private ValueAnimator outAnimator;
	/**
	 * Countdown images for 1 to 5 seconds left; onTick uses the whole seconds remaining as the
	 * index.
	 */
	private int[] countdownIcons = new int[] {
			R.drawable.dalvatec_recordpage_count_backwards_1,
			R.drawable.dalvatec_recordpage_count_backwards_2,
			R.drawable.dalvatec_recordpage_count_backwards_3,
			R.drawable.dalvatec_recordpage_count_backwards_4,
			R.drawable.dalvatec_recordpage_count_backwards_5, };

	/**
	 * Camera helper built on the preview view in findViews; used for switching cameras, the flash,
	 * exposure and tap-to-focus.
	 */
	private CameraControl effectController;
	private View touchView;
	/**
	 * Fades the focus indicator from opaque to transparent over 10 seconds, then hides it.
	 */
	private Animator touchFadeAnimator;
	/**
	 * Set by changeRecordMode so the next updateViews animates the speed slider in or out instead
	 * of just toggling it; cleared once an animation starts.
	 */
	private boolean speedPanelPending;
	/**
	 * Opens the song range dialog; updateRecordButtons enables it only before anything is recorded
	 * and while a song is selected.
	 */
	private View cutMusicView;
	/**
	 * 当前模式
	 */
	private int recordMode = 2;
	/**
	 * Hint text shown by showRecordHint for 5 seconds and hidden sooner by any press in
	 * onTouchEvent.
	 */
	private TextView recordModeHint;

	/**
	 * Must run after findViews, because the fade animator captures touchView when it is created.
	 */
	public void initAnimations()
	{
		// Scales from 1 to 0.3 on both axes around a pivot at the horizontal centre and at 2.5
		// times the view's own height from its top, so the slider shrinks toward a point below
		// itself over 200 ms.
		speedHideAnimation = new ScaleAnimation(1f, 0.3f, 1f, 0.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 2.5f);
		speedHideAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation arg0)
			{
				speedHiding = true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{
			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				// The slider only becomes invisible once the shrink finishes; it stays visible
				// while scaling.
				speedSlider.setVisibility(View.INVISIBLE);
				speedHiding = false;
			}
		});
		speedHideAnimation.setInterpolator(new LinearInterpolator());
		speedHideAnimation.setDuration(200);

		// Mirror of the hide animation, growing from 0.3 to full size around the same pivot;
		// visibility is set at the end.
		speedShowAnimation = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 2.5f);
		speedShowAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation arg0)
			{
				speedShowing = true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{
			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				speedSlider.setVisibility(View.VISIBLE);
				speedShowing = false;
			}
		});
		speedShowAnimation.setInterpolator(new LinearInterpolator());
		speedShowAnimation.setDuration(200);

		// Each tap on the preview cancels the running fade and starts it again.
		touchFadeAnimator = ObjectAnimator.ofFloat(touchView, "alpha", 1f, 0f);
		touchFadeAnimator.setDuration(10000);
		touchFadeAnimator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{
			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				touchView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{
			}
		});
	}

	/**
	 * Looks up the views in the inflated layout and registers this fragment as click listener for
	 * the buttons; the record button gets its own action listener later, in setupEffectPanel.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void findViews()
	{
		previewContainer = (FrameLayout) findViewById(R.id.dalvatec_surfacemain_record);
		videoTexture = (ITextureOperate) findViewById(R.id.dalvatec_videoTexture_record);
		cameraView = (MyCameraViewTex) findViewById(R.id.dalvatec_glsurface_record);
		effectController = new CameraControl(cameraView);

		progressView = (ProgressView) findViewById(R.id.dalvatec_progress_record);
		lyricView = (CustomizeLyricView) findViewById(R.id.dalvatec_lyricview_recorder);
		layerView = findViewById(R.id.dalvatec_view_layer_record);
		closeButton = (ImageView) findViewById(R.id.dalvatec_iv_close_record);
		closeButton.setOnClickListener(this);
		flashCheckBox = (CheckBox) findViewById(R.id.dalvatec_checkbox_flashlight_record);
		flashCheckBox.setOnClickListener(this);
		cameraSwitchButton = (ImageView) findViewById(R.id.dalvatec_iv_camera_record);
		cameraSwitchButton.setOnClickListener(this);

		nextButton = (Button) findViewById(R.id.dalvatec_iv_next_record);
		nextButton.setOnClickListener(this);

		countdownText = (TextView) findViewById(R.id.dalvatec_tv_countdown_record);
		countdownText.setOnClickListener(this);

		teachCheckBox = (CheckBox) findViewById(R.id.dalvatec_checkbox_teach_mode_record);
		teachCheckBox.setOnClickListener(this);

		speedSlider = (VideoSpeedSlider) findViewById(R.id.dalvatec_speedslider_record);
		musicChangeView = (ImageDraweeView) findViewById(R.id.dalvatec_fresco_music_change_record);
		musicChangeView.setOnClickListener(this);
		effectButton = (ImageView) findViewById(R.id.dalvatec_iv_countdown_effect_record);
		effectButton.setOnClickListener(this);
		recordButton = (RecorderButton) findViewById(R.id.dalvatec_iv_recording);
		skinButton = (ImageView) findViewById(R.id.dalvatec_checkbox_skin_record);
		skinButton.setOnClickListener(this);
		deleteButton = (ImageView) findViewById(R.id.dalvatec_iv_delete_record);
		deleteButton.setOnClickListener(this);
		titlePager = (TitleViewPager) findViewById(R.id.dalvatec_titlepage_record);
		countdownLayout = (RelativeLayout) findViewById(R.id.dalvatec_relative_time_count_record);
		countdownImage = (ImageView) findViewById(R.id.dalvatec_iv_time_count_record);

		cutMusicView = findViewById(R.id.dalvatec_cut_music);
		cutMusicView.setOnClickListener(this);

		effectGroup = findViewById(R.id.dalvatec_effect_group_record);
		effectPager = (ViewPager) findViewById(R.id.dalvatec_effect_pager_record);
		effectPoints = (BezierLinearPointsView) findViewById(R.id.dalvatec_effect_points_record);
		beautyGroup = findViewById(R.id.dalvatec_beauty_group_record);
		findViewById(R.id.dalvatec_iv_recordpage_pop_close_record).setOnClickListener(this);

		tipsLayout = (RelativeLayout) findViewById(R.id.dalvatec_iv_pop_tips_record);
		tipsLayout.setOnClickListener(this);

		speedHintView = findViewById(R.id.dalvatec_speed_hint);
		singHint = findViewById(R.id.dalvatec_sing_hint);
		musicHint = findViewById(R.id.dalvatec_music_hint);
		recordModeHint = (TextView) findViewById(R.id.record_mode_hint);

		touchView = findViewById(R.id.dalvatec_touch_view);
		touchSeekBar = (VerticalSeekBar) findViewById(R.id.dalvatec_touch_seekBar);
		// Dragging this bar changes exposure through seekBarListener.
		touchSeekBar.setOnSeekBarChangeListener(seekBarListener);
	}

	/**
	 * 判断是否显示了面板
	 * 
	 * @return
	 */
	private boolean isPanelShowing()
	{
		// A panel counts as open when either the beauty or the effect group is visible;
		// updateViews hides the recording controls while this holds.
		return beautyGroup.getVisibility() == View.VISIBLE || effectGroup.getVisibility() == View.VISIBLE;
	}

	/**
	 * 显示录制模式提示
	 */
	private void showRecordHint()
	{
		// Shows a mode hint at most once per mode: the preference flag is written before display,
		// so a hint hidden early by a press is not shown again. Modes 0 and 3 show nothing, and no
		// hint appears while the statement tips layout is on screen.
		boolean needShow = false;
		switch (recordMode)
		{
			case 0:
				needShow = false;
				break;

			case 1:
			{
				if (!PreferenceStore.getBoolean("record_sing_tip", false) && tipsLayout.getVisibility() != View.VISIBLE)
				{
					recordModeHint.setText(R.string.dalvatec_txt_record_sing_hint);
					PreferenceStore.putBoolean("record_sing_tip", true);
					needShow = true;
					recordModeHint.setVisibility(View.VISIBLE);
				} else
				{
					needShow = false;
				}
				break;
			}
			case 2:
			{
				if (!PreferenceStore.getBoolean("record_play_tip", false) && tipsLayout.getVisibility() != View.VISIBLE)
				{
					recordModeHint.setText(R.string.dalvatec_txt_record_play_hint);
					PreferenceStore.putBoolean("record_play_tip", true);
					needShow = true;
				} else
				{
					needShow = false;
				}
				break;
			}
			default:
				break;
		}

		if (needShow)
		{
			recordModeHint.setVisibility(View.VISIBLE);
			// Hidden after 5 seconds unless a press in onTouchEvent hides it sooner.
			recordModeHint.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					recordModeHint.setVisibility(View.GONE);
				}
			}, 5000);
		}
	}

	/**
	 * Turning teach mode on shrinks the camera into a small window at the top left while the
	 * teaching video view, laid out full screen by layoutPreview, is made visible; with nothing
	 * recorded yet the teaching video is loaded from the start, otherwise its player is resumed.
	 * Turning it off restores the mode's own layout; with nothing recorded the recorder gets noop,
	 * otherwise the lyric offset is cleared and the teaching player is released.
	 */
	private void applyTeachMode(boolean checked)
	{
		if (checked)
		{
			int newWidth = DeviceUtils.getScreenWidth() / 3;
			// Height keeps the reference aspect ratio: on a 1080-wide screen the width is 360, and
			// if the reference were 720 by 1280 the height would be 1280 / 720 × 360 = 640.
			int newHeight = (int) ((1.0f * CameraPreview.referenceHeight / CameraPreview.referenceWidth) * newWidth);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
			params.width = newWidth;
			params.height = newHeight;
			params.topMargin = FormatUtils.dpToPx(65.0f);
			params.leftMargin = FormatUtils.dpToPx(10f);

			cameraView.setLayoutParams(params);
			videoTexture.setVisibility(View.VISIBLE);
			if (isDurationZero())
			{
				playTeachVideo();
			} else
			{
				videoTexture.onResume();
			}
		} else
		{
			if (isGifMode())
			{
				layoutGifPreview();
			} else
			{
				layoutPreview();
			}
			videoTexture.setVisibility(View.GONE);
			if (mediaRecorder != null && isDurationZero())
			{
				mediaRecorder.noop();
			} else
			{
				recordParam.teachLrcStartMs = 0;
				videoTexture.onPause();
				videoTexture.release(false);
			}
		}
	}

	/**
	 * Both direction flags are read from the old recordMode before it is overwritten.
	 * shouldToGifMode is also true on every call when the screen was opened fixed to GIF, which is
	 * how the first call from onBaseViewCreate lays out the square GIF preview.
	 */
	private void changeRecordMode(int mode)
	{
		boolean shouldToVideoMode = recordMode == MODE_GIF && mode != MODE_GIF;
		boolean shouldToGifMode = initialMode == MODE_GIF || (recordMode != MODE_GIF && mode == MODE_GIF);
		// The song and teaching video are dropped only on a real switch; a call with the current
		// mode, as from onBaseViewCreate, keeps the song that applySongInfo applies right after.
		if (mode != recordMode)
		{
			clearSong();
			videoTexture.onPause();
			videoTexture.release(false);
		}
		recordMode = mode;

		speed = PlayController.VIDEO_SPEED.SPEED_NORMAL;
		speedSlider.setSelectPos(PlayController.VIDEO_SPEED.SPEED_NORMAL);
		if (mediaRecorder != null)
		{
			mediaRecorder.stopAllRecord();
		}
		// Lip sync records without microphone audio; every other mode records it.
		recordParam.r_record_audio = isAudioRecordMode();
		if (shouldToVideoMode)
		{
			animateToVideoMode();
		} else if (shouldToGifMode)
		{
			animateToGifMode();
		}
		// Lets the next updateViews animate the speed slider for the new mode.
		speedPanelPending = true;
	}

	/**
	 * 切换录制模式，已有录制内容或已选歌曲时先确认
	 */
	private void onModeSelected(int position)
	{
		// Confirmation is needed when the current mode has recorded parts or a song is selected;
		// the parts message overrides the song message. Confirming deletes all parts and switches
		// to the pager's selection, while cancelling moves the pager back to the old mode and
		// re-enables the record button that itemSelectedListener disabled.
		boolean needConfirm = true;
		String msg = "";
		boolean hasSong;
		if (songInfo != null)
		{
			msg = getString(R.string.dalvatec_txt_dialog_record_all_giveup);
			hasSong = true;
		} else
		{
			hasSong = false;
		}
		if (isGifMode() && gifObject.getGifList().size() > 0)
		{
			msg = getString(R.string.dalvatec_txt_dialog_record_change);
		} else if (mediaObject.getMediaParts().size() > 0)
		{
			msg = getString(R.string.dalvatec_txt_dialog_record_change);
		} else
		{
			needConfirm = hasSong;
		}
		if (needConfirm)
		{
			// A new dialog is built whenever none is showing, so its message matches the current
			// state.
			if (exitDialog == null || !exitDialog.isShowing())
			{
				exitDialog = ApiProvider.getDialogApi().showConfirmDialog(getActivity(), null, getString(R.string.dalvatec_txt_dialog_cancel), msg, getString(R.string.dalvatec_txt_dialog_ok), false,
						new Runnable()
						{
							@Override
							public void run()
							{
								// Calls deleteLastPart repeatedly while either the video or the
								// GIF list still has parts.
								while (mediaObject.getMediaParts().size() > 0 || gifObject.getGifList().size() > 0)
								{
									deleteLastPart();
								}
								updateRecordButtons();
								// The new mode is taken from the pager's position when the user
								// confirms, not from the position passed in.
								changeRecordMode(titlePager.getSelectedItemPosition());
								updateViews();
							}
						}, new Runnable()
						{
							@Override
							public void run()
							{
								titlePager.setSelection(recordMode);
								updateRecordButtons();
								recordButton.setEnabled(true);
							}
						});
			} else if (!exitDialog.isShowing())
			{
				exitDialog.show();
			}
		} else
		{
			changeRecordMode(position);
			updateViews();
		}
	}

	/**
	 * 是否录制音频
	 * 
	 * @return
	 */
	private boolean isAudioRecordMode()
	{
		// Only lip-sync mode (2) gives false; the result goes into recordParam.r_record_audio.
		return recordMode != MODE_LIPSYNC;
	}

	/**
	 * 判断是否没有伴奏
	 * 
	 * @return
	 */
	private boolean hasNoAccompaniment()
	{
		// True without a song, or when recordParam.accompany holds no song or teaching-video path.
		return songInfo == null || recordParam.accompany == null;
	}

	/** 没有歌词 */
	private boolean hasNoLyric()
	{
		// Parses the song's KRC lyrics on each call; a teaching video whose change_rate is
		// non-zero counts as having no lyrics, so updateViews hides the lyric view and
		// updateRecordState treats the song as lyric-less.
		LyricData lyricData = null;
		if (songInfo != null)
		{
			TeachVideoRet.VideoInfo teachVideo = songInfo.getTeachVideoInfo();
			if (teachVideo != null && teachVideo.change_rate != 0)
			{
				lyricData = null;
			} else
			{
				LyricData2 rawDatas = new LrcParser().parse(songInfo.getKrcContent());
				if (rawDatas != null)
				{
					lyricData = rawDatas.lyricData;
				}
			}
		}
		return lyricData == null;
	}

	private boolean isRecordingNow()
	{
		// Reads the recorder's state, not the recording flag; needs mediaRecorder, which
		// initMediaRecorder sets and onDestroy clears.
		return mediaRecorder.isRecording();
	}

	private boolean isTemplateMode()
	{
		// Template recording needs lip-sync mode, a song, and a media object whose
		// hasTemplateVideo was set by applySongInfo from the song's teaching video info.
		return recordMode == MODE_LIPSYNC && mediaObject != null && mediaObject.hasTemplateVideo && songInfo != null;
	}

	private boolean isDurationZero()
	{
		// True only before any time is recorded; a null media object gives false, so callers that
		// need an empty recording skip their work when no object exists.
		return mediaObject != null && mediaObject.getDuration() <= 0;
	}

	private boolean isGifMode()
	{
		return recordMode == MODE_GIF;
	}

	/**
	 * 开始录制
	 */
	private void startRecord()
	{
		// In template mode the recorder is first put in noop and the muted teaching video resumes,
		// rewound to 0 when nothing is recorded yet. At or over the cap, message 1 finishes
		// instead of starting a part.
		if (recordMode == MODE_SING)
			EventTracker.trackEvent(R.string.V135_record_sing_recordlong_click);

		if (isTemplateMode())
		{
			mediaRecorder.noop();
		}
		if (isTemplateMode())
		{
			if (isDurationZero())
			{
				videoTexture.seek(0, false);
			}
			videoTexture.setNeedMute(true);
			videoTexture.onResume();
		}
		if (mediaObject != null && mediaObject.getDuration() >= maxDuration)
		{
			Log.e("z", "mediadu::" + mediaObject.getDuration());
			handler.sendEmptyMessage(1);
		} else
		{
			if (mediaRecorder != null && mediaObject != null)
			{
				// Only the first segment asks for a screenshot; screenShotListener saves it as the
				// frame and cover image.
				if (mediaObject.getMediaParts().size() <= 0)
					mediaRecorder.requestScreenShot();

				// A null result means the recorder did not start, so no flag or view is changed.
				if (mediaRecorder.startRecord() == null)
				{
					return;
				}

				progressView.setData(mediaObject);

				// pressing stays true until the recorder's stop info (what 6) arrives, which
				// blocks a second start in the meantime.
				pressing = true;
				recording = true;
				counting = false;
				mediaRecorder.setPlaySpeed(speed);
				videoTexture.setSpeedMode(speed);
				if (handler != null)
				{
					handler.removeMessages(0);
					// Restarts the 30 ms progress loop of handler message 0.
					handler.sendEmptyMessage(0);
					// Without accompaniment, message 1 is scheduled for the remaining time: a
					// 30000 ms cap with 12000 ms recorded fires after 18000 ms. With accompaniment
					// no timer is set here; completionListener calls finishVideoRecord when
					// playback ends during recording.
					if (hasNoAccompaniment())
					{
						handler.removeMessages(1);
						mediaRecorder.updateCurrentPartTime();
						Logger.debug(tag, "原创录制时间->" + (maxDuration - mediaObject.getDuration()));
						handler.sendEmptyMessageDelayed(1, maxDuration - mediaObject.getDuration());
					}
				}
			}

			updateViews();
		}
	}

	/**
	 * 结束录制
	 */
	private void stopRecord()
	{
		// Calls pauseRecord, where finishVideoRecord calls stopRecord; removing message 1 keeps a
		// pending auto-finish from firing later. pressing is left for the stop info callback to
		// clear.
		recording = false;
		counting = false;
		if (mediaRecorder != null)
		{
			mediaRecorder.pauseRecord();
		}
		if (isTemplateMode())
		{
			videoTexture.onPause();
		}
		recordButton.cancelPress();
		handler.removeMessages(1);
		updateViews();
	}

	/**
	 * Runs when the cap or the end of playback is reached: stops the recorder, drops a final
	 * segment shorter than 500 ms through checkPartDuration, then clicks next so finishRecording
	 * starts the merge.
	 */
	private void finishVideoRecord()
	{
		recording = false;
		counting = false;
		if (mediaRecorder != null)
		{
			mediaRecorder.stopRecord();
		}
		handler.removeMessages(1);
		checkPartDuration(1);
		updateViews();
		nextButton.performClick();
	}

	/**
	 * 重置视频录制
	 */
	private void resetVideoRecord()
	{
		// Used when a new song arrives through onNewIntent: all recorded parts are cleared and,
		// with accompaniment, the lyric view is rewound to the song's lyric start.
		if (mediaRecorder != null)
		{
			mediaRecorder.stopAllRecord();
		}

		if (mediaObject != null)
		{
			mediaObject.clear();
		}

		if (!hasNoAccompaniment())
		{
			lyricView.refreshPlayTime(recordParam.getLrcStartMs());
			lyricView.refresh();
		}

		if (progressView != null)
		{
			progressView.invalidate();
		}
	}

	/**
	 * 开始录制
	 */
	private void startGifRecord()
	{
		// Mirrors startRecord for GIF parts. The cap is the value returned by
		// ApiProvider.getVideoHeight(), used as the GIF length limit here, in stopGifRecord,
		// onRecordCancel and updateViews. Unlike the video path, message 1 is scheduled for the
		// remaining time on every start.
		if (gifObject != null && gifObject.getDuration() >= ApiProvider.getVideoHeight())
		{
			handler.sendEmptyMessage(1);
		} else
		{
			if (mediaRecorder.startGifRecord() == null)
			{
				return;
			}
			progressView.setData(gifObject);

			recording = true;
			counting = false;
			pressing = true;
			if (handler != null)
			{
				handler.removeMessages(0);
				handler.sendEmptyMessage(0);

				handler.removeMessages(1);
				int duration = ApiProvider.getVideoHeight();
				Logger.debug(tag, "原创录制时间->" + (duration - gifObject.getDuration()));
				handler.sendEmptyMessageDelayed(1, duration - gifObject.getDuration());
			}

			updateViews();
		}
	}

	/**
	 * 结束录制
	 */
	private void stopGifRecord()
	{
		// Unlike stopRecord, this clears pressing itself, so the next press can start a part at
		// once.
		recording = false;
		counting = false;
		pressing = false;
		mediaRecorder.stopGifRecord();

		recordButton.cancelPress();
		handler.removeMessages(1);
		// A part under 500 ms is deleted with a toast unless the total is within 500 ms of the GIF
		// cap, so a short last piece that nearly reaches the cap is kept.
		if (gifObject.getCurrentPart().getDuration() < 500 && gifObject.getDuration() < ApiProvider.getVideoHeight() - 500)
		{
			ToastHelper.showText("片段不得小于0.5秒");
			deleteLastPart();
		}
		updateViews();
	}

	/**
	 * GIF counterpart of finishVideoRecord, without a minimum-length check; clicking next starts
	 * the GIF merge.
	 */
	private void finishGifRecord()
	{
		recording = false;
		counting = false;
		mediaRecorder.stopGifRecord();
		handler.removeMessages(1);
		updateViews();
		nextButton.performClick();
	}

	/**
	 * 删除gif
	 */
	private void clearGifRecord()
	{

		// Clears the GIF parts and redraws progress; onNewIntent calls it for any non-null intent.
		if (gifObject != null)
		{
			gifObject.clear();
		}

		if (progressView != null)
		{
			progressView.invalidate();
		}
	}

	/**
	 * Dispatches clicks by view id. The flash and teaching check boxes have already toggled their
	 * checked state when this runs, so toggleFlash and toggleTeaching read the new state.
	 */
	@Override
	public void onClick(View v)
	{
		int i = v.getId();
		if (i == R.id.dalvatec_iv_close_record)
		{
			confirmExit();

		} else if (i == R.id.dalvatec_iv_next_record)
		{
			finishRecording();

		} else if (i == R.id.dalvatec_iv_camera_record)
		{
			// The camera button switches cameras through takePhoto.
			takePhoto();

		} else if (i == R.id.dalvatec_iv_countdown_effect_record)
		{
			showEffectPanel();

		} else if (i == R.id.dalvatec_tv_countdown_record)
		{
			// A 3-second countdown with 1-second ticks before recording starts.
			startCountdown(3000, 1000);

		} else if (i == R.id.dalvatec_iv_delete_record)
		{
			confirmDelete();

		} else if (i == R.id.dalvatec_checkbox_skin_record)
		{
			showBeautyPanel();

		} else if (i == R.id.dalvatec_fresco_music_change_record)
		{
			changeMusic();
		} else if (i == R.id.dalvatec_checkbox_flashlight_record)
		{
			toggleFlash();

		} else if (i == R.id.dalvatec_iv_pop_tips_record)
		{
			dismissTips();

		} else if (i == R.id.dalvatec_iv_recordpage_pop_close_record)
		{
			hideTipGroups();

		} else if (i == R.id.dalvatec_checkbox_teach_mode_record)
		{
			toggleTeaching();

		} else if (i == R.id.dalvatec_cut_music)
		{
			// The chosen range is written into the song's start and end times and the song is
			// applied again, so recordParam, maxDuration and minDuration are recomputed from the
			// new range.
			RecordLauncher.showLyricDialog(getActivity(), songInfo, new BaseCutDialog.RangeListener()
			{
				@Override
				public void onRangeSelected(long startPos, long endPos)
				{
					songInfo.start_time = (int) startPos;
					songInfo.end_time = (int) endPos;
					applySongInfo(songInfo);
					updateViews();
				}
			});
		}

	}

	private void changeMusic()
	{
		// Asks for confirmation only when a song is selected and the current mode already has
		// parts. The music library opens with request value 4 in sing mode and 0 in lip-sync mode;
		// other modes open nothing.
		if (songInfo != null && (isGifMode() ? gifObject.getGifList().size() > 0 : mediaObject.getMediaParts().size() > 0))
		{
			ApiProvider.getDialogApi().showConfirmDialog(getActivity(), null, getString(R.string.dalvatec_txt_dialog_cancel), getString(R.string.dalvatec_txt_dialog_song_change), getString(R.string.dalvatec_txt_dialog_ok),
					false, new Runnable()
					{
						@Override
						public void run()
						{
							if (recordMode == MODE_SING)
								RecordLauncher.openMusicLibrary(getContext(), 4);
							else if (recordMode == MODE_LIPSYNC)
								RecordLauncher.openMusicLibrary(getContext(), 0);
						}
					}, null);
		} else
		{
			if (recordMode == MODE_SING)
				RecordLauncher.openMusicLibrary(getContext(), 4);
			else if (recordMode == MODE_LIPSYNC)
				RecordLauncher.openMusicLibrary(getContext(), 0);
		}
	}

	@Override
	protected boolean isArgumentsValid(Bundle arguments)
	{
		// Reads the launch song, a fixed mode and an effect; a fixed mode (anything but -1)
		// replaces the default recordMode and later blocks mode switching in itemSelectedListener.
		// Returns true for any arguments.
		songInfo = arguments.getParcelable("songInfo");
		initialMode = arguments.getInt("recormodel", -1);
		if (initialMode != -1)
		{
			recordMode = initialMode;
		}
		effectInfo = (EffectInfo) arguments.getSerializable("effectInfo");
		return true;
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// A new song replaces the video recording: parts are cleared, the song applied and views
		// refreshed. GIF parts are cleared for any non-null intent, with or without a song.
		Logger.debug(tag, "onNewIntent");
		if (intent != null)
		{
			SongInfoForRecord songInfo = intent.getParcelableExtra("songInfo");
			if (songInfo != null)
			{
				resetVideoRecord();
				applySongInfo(songInfo);
				updateViews();
			}
			clearGifRecord();
		}
	}

	@Override
	public void onBaseCreate(Bundle savedInstanceState)
	{
		// Restores the song, parts, mode and GIF parts saved by onSaveInstanceState; a restored
		// media object later keeps onBaseViewCreate from wiping the record directories. Also warns
		// when storage is low.
		super.onBaseCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			songInfo = savedInstanceState.getParcelable("bundle_songInfo");
			mediaObject = savedInstanceState.getParcelable(MediaObject.class.getSimpleName());
			recordMode = savedInstanceState.getInt("bundle_recormodel", recordMode);
			gifObject = savedInstanceState.getParcelable(GifObject.class.getSimpleName());
			Logger.debug(tag, "onCreate(mCurrentSongInfo:" + songInfo + ";mMediaObject:" + mediaObject + ")");
		}
		checkStorageSpace();
		Logger.info("cjy", "存储卡大小:" + StorageUtils.getTotalSize());
	}

	@Override
	public void onBaseViewCreate(View rootView, Bundle savedInstanceState)
	{
		// Views are found before the animations that reference them, and initMediaRecorder creates
		// mediaRecorder and mediaObject before changeRecordMode, applySongInfo and updateViews use
		// them.
		super.onBaseViewCreate(rootView, savedInstanceState);
		findViews();
		initAnimations();

		if (!dirsCreated && mediaObject == null)
		{
			Logger.debug(tag, "initViewOnCreate()->删除上一次录制数据目录");
			// 重命名上一次的目录后删除
			String currentName = "DCIM_" + System.currentTimeMillis();
			FileUtils.renameFile(CameraPaths.getDcimDir(), currentName);
			FileUtils.deleteRecursively(AppDirectory.getManager().getVideoCachePath() + File.separator + currentName);
			CameraPaths.setDcimDir(CameraPaths.getDcimDir());

			currentName = "gif_" + System.currentTimeMillis();
			FileUtils.renameFile(CameraPaths.getGifDir(), currentName);
			FileUtils.deleteRecursively(AppDirectory.getManager().getVideoCachePath() + File.separator + currentName);
			CameraPaths.setGifDir(CameraPaths.getGifDir());
			dirsCreated = true;
		}

		setupEffectPanel();
		layoutPreview();
		initSoundPool();
		initLyricView();
		initMediaRecorder();
		changeRecordMode(recordMode);
		applySongInfo(songInfo);
		updateViews();
	}

	private void setupEffectPanel()
	{
		effectAdapter = new EffectAdapterForPitu(getContext(), cameraView);
		effectAdapter.setListener(this);
		// The effect's hash sets the camera's initial filter only when DialogHelper finds a filter
		// name for it.
		if (effectInfo != null)
		{
			String filterName = DialogHelper.getFilterName(effectInfo.hash);
			if (filterName != null)
			{
				cameraView.setInitVideoFilter(filterName);
			}
		}
		flashCheckBox.setChecked(false);
		// Next stays disabled until enough is recorded; updateRecordButtons and the progress loop
		// enable it.
		nextButton.setEnabled(false);
		recordButton.setActionListener(recordButtonListener);
		if (initialMode != -1)
		{
			// A fixed mode shows only its own title; mode 0 gets an empty title.
			speedNames = new String[1];
			switch (initialMode)
			{
				case 0:
					speedNames[0] = "";
					break;
				case 1:
					speedNames[0] = "演唱";
					break;
				case 2:
					speedNames[0] = "对嘴";
					break;
				case 3:
					speedNames[0] = "表情包";
					break;
			}
		}
		titlePager.setTitles(speedNames, 12, FormatUtils.dpToPx(40), FormatUtils.dpToPx(40), ContextCompat.getColorStateList(getContext(), R.color.dalvatec_selector_text_white_black), FormatUtils.dpToPx(10),
				FormatUtils.dpToPx(2), ContextCompat.getColor(getContext(), R.color.dalvatec_MT));
		titlePager.setOnItemSelectedListener(itemSelectedListener);
		// With a single title the index must stay 0: a fixed mode of 3 gives Math.min(3, 0) = 0.
		titlePager.setSelection(Math.min(recordMode, speedNames.length - 1));
	}

	private void layoutPreview()
	{
		// Full-screen camera and teaching-video views, used for all non-GIF modes; the preview
		// touch listener for focus, exposure and double-tap camera switching is attached here.
		int screenWidth = DeviceUtils.getScreenWidth();
		int screenHeight = DeviceUtils.getScreenHeight();

		// camera
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
		params.width = screenWidth;
		params.height = screenHeight;
		params.topMargin = FormatUtils.dpToPx(0.0f);
		params.leftMargin = FormatUtils.dpToPx(0.0f);

		cameraView.setLayoutParams(params);
		cameraView.setOnTouchListener(previewTouchListener);

		// videoTexture
		params = (FrameLayout.LayoutParams) videoTexture.getLayoutParams();
		params.width = screenWidth;
		params.height = screenHeight;
		videoTexture.setLayoutParams(params);
	}

	private void layoutGifPreview()
	{
		// Square preview for GIF mode: the camera view becomes a screen-width square, and the
		// container is padded 65 dp at the top and the remaining height at the bottom. On a 1920
		// by 1080 screen at 3 px per dp, the top is 195 and the bottom 1920 − 1080 − 195 = 645.
		int topMargin = FormatUtils.dpToPx(65f);
		int bottomMargin = DeviceUtils.getScreenHeight() - DeviceUtils.getScreenWidth() - topMargin;
		previewContainer.setPadding(0, topMargin, 0, bottomMargin);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
		params.topMargin = FormatUtils.dpToPx(0f);
		params.leftMargin = FormatUtils.dpToPx(0f);
		params.width = params.height = DeviceUtils.getScreenWidth();
		cameraView.setLayoutParams(params);
	}

	private void initSoundPool()
	{
		// API 21 and later build the pool through SoundPool.Builder with music-stream attributes;
		// older versions use the constructor on the system stream. Both allow two simultaneous
		// streams. Transient audio focus is requested here and again on each onResume, and
		// abandoned in onPause.
		if (Build.VERSION.SDK_INT >= 21)
		{
			SoundPool.Builder builder = new SoundPool.Builder();
			builder.setMaxStreams(2);
			AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
			attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
			builder.setAudioAttributes(attrBuilder.build());
			soundPool = builder.build();
		} else
		{
			soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		}
		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null)
		{
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
	}

	private void initLyricView()
	{
		// The lyric view shows a single non-flingable, fading line with highlight colours; clicks
		// and long clicks on lines do nothing.
		lyricView.setTextSize(FormatUtils.dpToPx(16.0f));
		lyricView.setCellMargin(FormatUtils.dpToPx(1.0f));
		lyricView.setShowHighLightPlayColor(true);
		lyricView.setFadeMode(true);
		lyricView.setCanFling(false);
		lyricView.setIsShowDynamicLyricSecondRow(false);
		lyricView.setShowPlayedColor(false);
		lyricView.setNotPlayColor(ContextCompat.getColor(getContext(), R.color.dalvatec_MT));
		lyricView.setPlayedColor(Color.parseColor("#ffba13"));
		lyricView.setHighLightPlayColor(ContextCompat.getColor(getContext(), R.color.dalvatec_MT));
		lyricView.setOnKtvLyricClickListener(new EventLyricView.OnLyricClickListener()
		{
			@Override
			public void onClick(int index)
			{
			}

			@Override
			public void onLongClick(int index)
			{
			}
		});
	}

	private void initMediaRecorder()
	{
		// A restored media object is handed to the new recorder before createMediaObject, and the
		// field then holds what createMediaObject returns. The key is the current time, shared
		// with the GIF object created below. All player callbacks are registered before the
		// recorder's onResume.
		mediaRecorder = new VideoRecorder(getActivity());
		/** 初始化mediaObject */
		File recordDir = new File(CameraPaths.getDcimDir());
		if (!FileUtils.exists(recordDir))
		{
			recordDir.mkdirs();
		}
		String key = String.valueOf(System.currentTimeMillis());
		mediaRecorder.setMediaObject(mediaObject);
		mediaObject = mediaRecorder.createMediaObject(key, CameraPaths.getDcimDir());

		mediaRecorder.attachPlayer();
		// OpenGL use follows whether the recorder reports an available player; applySongInfo sets
		// it again later.
		recordParam.v_use_open_gl = mediaRecorder.isPlayerAvailable();
		mediaRecorder.setRecordParam(recordParam);
		mediaRecorder.setOnStartRecordListener(startRecordListener);
		mediaRecorder.setOnCompletionListener(completionListener);
		mediaRecorder.setOnMergeCompletionListener(mergeListener);
		mediaRecorder.setOnErrorListener(errorListener);
		mediaRecorder.setOnInfoListener(infoListener);
		mediaRecorder.setOnPostScreenShotListener(screenShotListener);
		mediaRecorder.setOnPreparedListener(preparedListener);

		/** 初始化GifObject */
		File gifDir = new File(CameraPaths.getGifDir());
		if (!FileUtils.exists(gifDir))
		{
			gifDir.mkdirs();
		}
		if (gifObject != null)
		{
			// A restored GIF object is handed to the recorder before createGifObject, as with the
			// media object above.
			mediaRecorder.setGifObject(gifObject);
		}
		// The GIF object shares the video object's key and keeps its parts in the GIF directory
		// made above, which discarding a GIF deletes.
		gifObject = mediaRecorder.createGifObject(key, CameraPaths.getGifDir());
		/** 恢复录制信息 */
		mediaRecorder.onResume();
	}

	/**
	 * 清除当前选择的歌曲
	 **/
	private void clearSong()
	{
		// Does nothing without a media object. Otherwise removes the song and its metadata from
		// the media object, clears the accompaniment, resets the limits to the values from
		// ApiProvider.getVideoWidth() and ApiProvider.getBitRate(), and restores the plain
		// change-music icon.
		if (mediaObject != null)
		{
			songInfo = null;

			mediaObject.setSongInfo(songInfo);
			mediaObject.audioName = null;
			mediaObject.authorName = null;
			mediaObject.audioId = null;
			mediaObject.audioSizableCover = null;
			mediaObject.hasTemplateVideo = false;

			recordParam.accompany = null;
			maxDuration = ApiProvider.getVideoWidth();
			minDuration = ApiProvider.getBitRate();
			musicChangeView.setBackgroundResource(R.drawable.dalvatec_selector_recordpage_btn_change_music);
			musicChangeView.setImageBitmap(null);
		}
	}

	/**
	 * Invoked directly by toggleFlash, toggleTeaching and updateViews with the box's current
	 * state. For the flash box it only swaps the icon, with separate GIF and video sets; for the
	 * teaching box it swaps icon and label and applies teach mode.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			int i = buttonView.getId();
			if (i == R.id.dalvatec_checkbox_flashlight_record)
			{
				Drawable drawable;
				if (isChecked)
				{
					drawable = isGifMode() ? ContextCompat.getDrawable(getContext(), R.drawable.dalvatec_selector_emojipage_btn_flashlight_on_dalvatec) : ContextCompat.getDrawable(getContext(),
							R.drawable.dalvatec_selector_recordpage_btn_flashlight_on_dalvatec);
				} else
				{
					drawable = isGifMode() ? ContextCompat.getDrawable(getContext(), R.drawable.dalvatec_selector_emojipage_btn_flashlight_off_dalvatec)
							: ContextCompat.getDrawable(getContext(), R.drawable.dalvatec_selector_recordpage_btn_flashlight_off);
				}

				// Compound drawables need explicit bounds; the drawable's minimum size is used.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				flashCheckBox.setCompoundDrawables(null, drawable, null, null);
			} else if (i == R.id.dalvatec_checkbox_teach_mode_record)
			{
				Drawable drawable;
				if (isChecked)
				{
					drawable = ContextCompat.getDrawable(getContext(), R.drawable.dalvatec_selector_recordpage_btn_teach_mode_on);
					teachCheckBox.setText(R.string.dalvatec_txt_teach_on);
				} else
				{
					drawable = ContextCompat.getDrawable(getContext(), R.drawable.dalvatec_selector_recordpage_btn_teach_mode_off);
					teachCheckBox.setText(R.string.dalvatec_txt_teach_off);
				}

				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				teachCheckBox.setCompoundDrawables(null, drawable, null, null);

				applyTeachMode(isChecked);
			}
		}
	};

	private void hideTipGroups()
	{
		// Closes both panels; updateViews then brings back the controls that were hidden while a
		// panel was open.
		hideViews(effectGroup, beautyGroup);
		updateViews();
	}

	private void animateToGifMode()
	{
		// When visible, the container padding animates from 0 to the GIF margins over 100 ms and
		// the camera becomes a screen-width square at the end; a cancel runs the same end step, so
		// the layout is not left half-way. When not visible the final layout is applied at once.
		// The animator and its listeners are built once and keep the margins captured then.
		final int topMargin = FormatUtils.dpToPx(65f);
		final int bottomMargin = DeviceUtils.getScreenHeight() - DeviceUtils.getScreenWidth() - topMargin;
		if (isVisible())
		{
			if (inAnimator == null)
			{
				inAnimator = ValueAnimator.ofFloat(0, 1);
				inAnimator.setDuration(100);
				inAnimator.addListener(new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animation)
					{
					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
						previewContainer.setPadding(0, topMargin, 0, bottomMargin);

						int screenWidth = DeviceUtils.getScreenWidth();
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
						params.width = screenWidth;
						params.height = screenWidth;
						params.topMargin = FormatUtils.dpToPx(0);
						params.leftMargin = FormatUtils.dpToPx(0);
						cameraView.setLayoutParams(params);
						Logger.debug(tag, "toInGifRecordModel->onAnimationEnd");
					}

					@Override
					public void onAnimationCancel(Animator animation)
					{
						onAnimationEnd(animation);
					}

					@Override
					public void onAnimationRepeat(Animator animation)
					{

					}
				});
				inAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator)
					{

						float value = (Float) valueAnimator.getAnimatedValue();
						float topValue = topMargin * value;
						float bottomValue = bottomMargin * value;
						previewContainer.setPadding(0, (int) topValue, 0, (int) bottomValue);
					}
				});
			}
			// A running shrink animation is cancelled first; its cancel handler lays out the
			// full-screen preview, which this animation then replaces.
			if (outAnimator != null && outAnimator.isRunning())
			{
				outAnimator.cancel();
			}
			inAnimator.start();
		} else
		{
			previewContainer.setPadding(0, topMargin, 0, bottomMargin);

			int screenWidth = DeviceUtils.getScreenWidth();
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
			params.width = screenWidth;
			params.height = screenWidth;
			params.topMargin = FormatUtils.dpToPx(0);
			params.leftMargin = FormatUtils.dpToPx(0);
			cameraView.setLayoutParams(params);
		}
	}

	private void animateToVideoMode()
	{
		// Shrinks the padding from its current values to 0 over 100 ms, then restores the
		// full-screen layout and refreshes views. Start values are read on each call, so the
		// update listener is replaced every time, unlike the GIF animator's.
		if (isVisible())
		{
			final int topMargin = previewContainer.getPaddingTop();
			final int bottomMargin = previewContainer.getPaddingBottom();

			if (outAnimator == null)
			{
				outAnimator = ValueAnimator.ofFloat(1, 0);
				outAnimator.setDuration(100);
				outAnimator.addListener(new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animator)
					{
					}

					@Override
					public void onAnimationEnd(Animator animator)
					{
						previewContainer.setPadding(0, 0, 0, 0);
						layoutPreview();
						updateViews();
						Logger.debug(tag, "toOutGifRecordModel->onAnimationEnd");
					}

					@Override
					public void onAnimationCancel(Animator animator)
					{
						onAnimationEnd(animator);
					}

					@Override
					public void onAnimationRepeat(Animator animator)
					{
					}
				});
			} else
			{
				outAnimator.removeAllUpdateListeners();
			}
			outAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator)
				{
					float value = (Float) valueAnimator.getAnimatedValue();
					float topValue = topMargin * value;
					float bottomValue = bottomMargin * value;
					previewContainer.setPadding(0, (int) topValue, 0, (int) bottomValue);
				}
			});
			if (inAnimator != null && inAnimator.isRunning())
			{
				inAnimator.cancel();
			}
			outAnimator.start();
		} else
		{
			previewContainer.setPadding(0, 0, 0, 0);
			layoutPreview();
			updateViews();
		}
	}

	/**
	 * Acts 200 ms after the last selection: each new selection removes the pending runnable, so a
	 * quick swipe across several titles switches only once. Runs only when the screen was not
	 * opened in a fixed mode, and disables the record button until onModeSelected has dealt with
	 * the change.
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		private Runnable pendingRunnable;

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, final int position, long id)
		{
			// 正常录制情况允许录制模式切换
			if (recordMode != position && initialMode == -1)
			{
				recordButton.setEnabled(false);
				getView().removeCallbacks(pendingRunnable);
				pendingRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						onModeSelected(position);
					}
				};
				getView().postDelayed(pendingRunnable, 200);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	/**
	 * Set on the slider only by applySongInfo when a song exists. The speed is applied to the
	 * recorder and teaching video at once and stored for the next startRecord; the tracking event
	 * carries the speed's ordinal.
	 */
	private VideoSpeedSlider.SpeedChangeListener speedChangeListener = new VideoSpeedSlider.SpeedChangeListener()
	{
		@Override
		public void onSpeedChanged(int pos, String speedStr, PlayController.VIDEO_SPEED speed)
		{
			if (mediaRecorder != null)
			{
				mediaRecorder.setPlaySpeed(speed);
				videoTexture.setSpeedMode(speed);
			}
			DalvatecMediaRecorderFragment.this.speed = speed;
			EventTracker.trackEventWithValue(R.string.V100_record_page_slow_speed_click, Integer.toString(speed.ordinal()));

		}
	};

	/**
	 * Built with 6 s and 1 s, but startCountdown resets it before each start, and both callers
	 * pass 3 s. onFinish clears counting before pressing the record button, because onRecordStart
	 * ignores starts while counting is true; onCancel, reached from onPause, only restores the
	 * views.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(6000, 1000)
	{
		@Override
		public void onStart()
		{
			countdownImage.setImageBitmap(null);
			updateViews();
		}

		@Override
		public void onTick(long remain)
		{
			Logger.debug(tag, "CountDownTimer->onTick(" + remain + ")");
			if (countdownLayout.getVisibility() == View.VISIBLE)
			{
				// Whole seconds left, so 2600 ms gives 2; images and sound are used only under 5
				// seconds and only while the countdown layout is visible.
				long timeLeft = remain / 1000;
				if (timeLeft < 5)
				{
					if (countdownSoundId != -1)
					{
						soundPool.play(countdownSoundId, 1, 1, 0, 0, 1);
					}
					// The index works out to timeLeft itself: 2 seconds left gives idx 3 and entry
					// 2, the third image; 0 left gives the first image.
					int idx = 1 + (int) timeLeft;
					int resId = countdownIcons[idx - 1];
					countdownImage.setImageResource(resId);
				}
			}
		}

		@Override
		public void onFinish()
		{
			Logger.debug(tag, "CountDownTimer->onFinish");
			countdownLayout.setVisibility(View.GONE);
			counting = false;
			updateViews();
			recordButton.startPress();
		}

		@Override
		public void onCancel()
		{
			countdownLayout.setVisibility(View.GONE);
			counting = false;
			updateViews();
		}
	};
	/**
	 * When playback ends while the recorder is paused between segments, playTeachVideo reloads the
	 * teaching video, acting only in template mode with nothing recorded. Otherwise the end of
	 * playback ends recording: the teaching video pauses and finishVideoRecord leads on to the
	 * merge.
	 */
	private PlayController.OnCompletionListener completionListener = new PlayController.OnCompletionListener()
	{
		@Override
		public void onCompletion(PlayController playController)
		{
			Logger.debug(tag, "onCompletion->");
			if (mediaRecorder != null && mediaRecorder.isPaused())
			{
				playTeachVideo();
			} else
			{
				videoTexture.onPause();
				finishVideoRecord();
			}
		}
	};
	/**
	 * On record start the teaching video resumes, and audio is configured with false in sing mode
	 * and true in lip-sync mode, as preparedListener also does.
	 */
	private PlayController.OnStartRecordListener startRecordListener = new PlayController.OnStartRecordListener()
	{
		@Override
		public void onStartRecord(PlayController playController)
		{
			Logger.debug(tag, "onStartRecord->");
			if (videoTexture != null)
			{
				videoTexture.onResume();
			}
			switch (recordMode)
			{
				case MODE_SING:
					mediaRecorder.configureAudio(false);
					break;
				case MODE_LIPSYNC:
					mediaRecorder.configureAudio(true);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Clears merging at once and posts the rest to the main-thread handler, since it touches
	 * views. The screen mode is mapped to the saved record_mode: 0 to 1, 1 to 2, and 2 to 3 with a
	 * template video or 0 without; mode 3 leaves it unchanged. Then the progress dialog closes and
	 * the preview page opens.
	 */
	private PlayController.OnMergeCompletionListener mergeListener = new PlayController.OnMergeCompletionListener()
	{
		@Override
		public void onCompletion(PlayController playController)
		{
			merging = false;
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					finished = true;
					// The saved range runs from the lyric start to the player position at merge
					// completion.
					mediaObject.start_time = recordParam.getLrcStartMs();
					mediaObject.end_time = mediaRecorder.getCurrentPlayTime();
					switch (recordMode)
					{
						case 0:
							mediaObject.record_mode = 1;
							break;
						case 1:
							mediaObject.record_mode = 2;
							break;
						case 2:
							if (mediaObject.hasTemplateVideo)
							{
								mediaObject.record_mode = 3;
							} else
							{
								mediaObject.record_mode = 0;
							}
							break;
					}

					dismissMergeProgress();
					Toast.makeText(getContext(), getString(R.string.dalvatec_txt_toast_mergefile), Toast.LENGTH_SHORT).show();
					RecordLauncher.openMediaPreview(getContext(), mediaObject, 0);

					EventTracker.trackEvent(R.string.V100_record_compound_success);
				}
			});
		}
	};
	private PlayController.OnErrorListener errorListener = new PlayController.OnErrorListener()
	{
		@Override
		public void onError(PlayController playController, int what, int extra)
		{
			Logger.debug("cjy", "OnErrorListener->" + "what=" + what + ";extra=" + extra);
			switch (what)
			{
				// 合成失败
				case 12:
				// Codes 12 and 14 count as merge failure: the dialog closes and finished and
				// merging are reset, so next can be tapped again. Other codes are only logged.
				case 14:
				{
					dismissMergeProgress();
					ToastHelper.showText("合成视频失败,请重试!");
					finished = false;
					merging = false;
					break;
				}
				default:
					break;
			}
		}
	};
	private PlayController.OnInfoListener infoListener = new PlayController.OnInfoListener()
	{
		@Override
		public void onInfo(PlayController playController, int what, int extra)
		{
			Logger.debug(tag, "onInfo[what:" + what + ";extra:" + extra + "]");
			switch (what)
			{
				// 录制停止
				case 6:
				{
					// Code 6 ends a segment. With accompaniment outside template mode the recorder
					// closes the current part; the 500 ms length check is skipped while a merge
					// runs. Clearing pressing lets the next press start recording.
					if (mediaRecorder != null && !hasNoAccompaniment() && !isTemplateMode())// 有伴奏才根据录制的时长处理多片段
					{
						mediaRecorder.finishCurrentPart();
					}
					if (!merging)
					{
						checkPartDuration(extra);
					}
					pressing = false;
					break;
				}
				// 合成进度
				case 7:
				{
					// Code 7 carries merge progress in extra, passed to the dialog opened by
					// showMergeProgress.
					if (progressDialog != null)
					{
						progressDialog.setProgress(extra);
					}
					break;
				}
				default:
					break;

			}
		}
	};
	private PlayController.OnPostScreenShotListener screenShotListener = new PlayController.OnPostScreenShotListener()
	{
		@Override
		public void postScreenShot(final byte[] data)
		{
			// Decoding and saving run on a new thread; the same JPEG goes to the frame path and
			// the cover path. Empty or undecodable data is ignored, as is data arriving while
			// mediaObject is null.
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					if (data != null && data.length > 0)
					{
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						if (bitmap != null && mediaObject != null)
						{
							BitmapUtils.saveBitmap(bitmap, mediaObject.getOutputVideoFramePath(), Bitmap.CompressFormat.JPEG); // 保存
							BitmapUtils.saveBitmap(bitmap, mediaObject.getCoverJpgPath(), Bitmap.CompressFormat.JPEG); // 保存
							Logger.debug("cjy", "postScreenShot---- 保存图片成功");
						}
					}
				}
			});
			thread.start();
		}
	};
	private PlayController.OnPreparedListener preparedListener = new PlayController.OnPreparedListener()
	{
		@Override
		public void onPrepared(PlayController playController, int width, int height)
		{
			// Once the player is ready, resumes the teaching video in template mode, configures
			// audio per mode as startRecordListener does, and starts playback.
			if (isTemplateMode() && videoTexture != null)
			{
				videoTexture.onResume();
			}
			switch (recordMode)
			{
				case MODE_SING:
					mediaRecorder.configureAudio(false);
					break;
				case MODE_LIPSYNC:
					mediaRecorder.configureAudio(true);
					break;
				default:
					break;
			}
			playController.startPlay();
		}
	};

	/**
	 * 按住录制的触摸监听
	 */
	private View.OnTouchListener recordTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean handled;
			if (mediaRecorder != null && !counting)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						if (!pressing && !finished)
						{
							startRecord();
						}
						EventTracker.trackEvent(R.string.V100_record_page_record_long_click);
						break;
					case MotionEvent.ACTION_UP:
						if (recording)
						{
							stopRecord();
							if (mediaObject.getDuration() >= maxDuration)
							{
								nextButton.performClick();
							}
						}
						break;
					default:
						break;
				}
				handled = true;
			} else
			{
				handled = false;
			}
			return handled;
		}
	};

	/**
	 * 录制按钮回调
	 */
	private RecorderButton.RecordActionListener recordButtonListener = new RecorderButton.RecordActionListener()
	{
		// GIF starts ignore finished while video starts require it to be false; both are ignored
		// while a press is pending or a countdown runs.
		@Override
		public void onRecordStart()
		{
			if (isGifMode())
			{
				if (!pressing && !counting)
				{
					startGifRecord();
				}
			} else
			{
				if (!pressing && !finished && !counting)
				{
					startRecord();
				}

				EventTracker.trackEvent(R.string.V100_record_page_record_long_click);

			}

		}

		// On release, a running part is stopped, and if that reaches the mode's cap, next is
		// clicked to finish. In video mode a release during a countdown does nothing.
		@Override
		public void onRecordCancel()
		{
			if (isGifMode())
			{
				if (recording)
				{
					stopGifRecord();
					if (gifObject.getDuration() >= ApiProvider.getVideoHeight())
					{
						nextButton.performClick();
					}
				}
			} else
			{
				if (mediaRecorder != null && !counting)
				{
					// 松开录制按钮
					if (recording)
					{
						stopRecord();
						if (mediaObject.getDuration() >= maxDuration)
						{
							nextButton.performClick();
						}
					}
				}
			}
		}
	};

	/**
	 * Runs on the main looper. Message 0 redraws progress and lyrics and posts itself again every
	 * 30 ms while recording is true and the fragment is visible. Message 1 finishes the current
	 * mode's recording. Message 4 carries the GIF merge result from finishRecording's worker
	 * thread in arg1, with 1 meaning success.
	 */
	private Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// 更新进度
				case 0:
				{
					// 判断是否在当前页面
					if (isVisible())
					{
						if (isGifMode())
						{
							if (isVisible())
							{
								mediaRecorder.updateGifPartEnd();
								if (progressView != null)
									progressView.invalidate();
								// Next is enabled once the GIF reaches the value from
								// ApiProvider.getFrameRate(), the same minimum given to
								// progressView in updateViews.
								if (gifObject.getDuration() < ApiProvider.getFrameRate())
									nextButton.setEnabled(false);
								else
									nextButton.setEnabled(true);
							}
						} else
						{
							mediaRecorder.updateCurrentPartTime();
							if (progressView != null)
								progressView.invalidate();
							long currentPlayTime = mediaRecorder.getCurrentPlayTime();
							if (lyricView.getVisibility() == View.VISIBLE)
							{
								// Lyric time adds teachLrcStartMs, taken from the teaching video
								// or the song's snippet adjustment, to the player position.
								lyricView.refreshPlayTime(currentPlayTime + recordParam.teachLrcStartMs);
								lyricView.refresh();
							}
							// Next is enabled once the video duration reaches minDuration.
							if (mediaObject.getDuration() < minDuration)
								nextButton.setEnabled(false);
							else
								nextButton.setEnabled(true);
						}

						if (recording)
						{
							sendEmptyMessageDelayed(0, 30);
						}
					}
					break;
				}
				// 录制结束
				case 1:
				{
					Logger.debug(tag, "原创录制结束->");
					if (isGifMode())
					{
						finishGifRecord();
					} else
					{
						finishVideoRecord();
					}
					break;
				}
				// gif合成结果
				case 4:
				{
					getPageHelper().hideLoadingDialog();
					if (msg.arg1 == 1)
					{
						RecordLauncher.openGifPreview(getContext(), gifObject);
					} else
					{
						ToastHelper.showResource(R.string.dalvatec_txt_toast_gifmergefile_fail);
					}

					break;
				}
				default:
					break;
			}

		}
	};

	/**
	 * 单击录制模式下的录制按钮点击
	 */
	private View.OnClickListener singleClickListener = new View.OnClickListener()
	{
		// Attached only in template mode, where the record button works by tap: a tap while idle
		// starts a 3-second countdown and a tap while recording cancels the press.
		@Override
		public void onClick(View v)
		{
			if (recordButton.isSingleClick())
			{
				if (!recordButton.isRecording())
				{
					startCountdown(3000, 1000);
				} else
				{
					recordButton.cancelPress();
				}
			}
		}
	};

	/**
	 * 删除片段回调
	 * 
	 * @return true 表示删除了一个片段
	 */
	public boolean deleteLastPart()
	{
		// Removes the newest part in the current mode and makes the one before it current; returns
		// false when there is none. In video mode with accompaniment, the song, teaching video and
		// lyrics are first rewound to that part's start, so the next part continues from there.
		// Removing the last video part also deletes the cover image and stops the recorder, and
		// playTeachVideo then reloads the teaching video if the recording is now empty.
		if (isGifMode())
		{
			if (gifObject != null && gifObject.getGifList() != null)
			{
				int size = gifObject.getGifList().size();
				if (size > 0)
				{
					LinkedList<GifPart> gifList = gifObject.getGifList();
					GifPart part = gifList.get(size - 1);
					gifObject.removePart(part, true);
					if (gifObject.getGifList().size() > 0)
					{
						gifObject.setCurrentPart(gifObject.getGifList().get(gifObject.getGifList().size() - 1));
					} else
					{
						gifObject.setCurrentPart(null);
					}

					if (progressView != null)
					{
						progressView.invalidate();
					}
					return true;
				}
			}
		} else
		{
			if (mediaObject != null && mediaObject.mediaList != null)
			{
				int size = mediaObject.mediaList.size();
				if (size > 0)
				{
					LinkedList<MediaPart> mediaList = mediaObject.mediaList;
					MediaPart part = mediaList.get(size - 1);
					if (mediaRecorder != null && !hasNoAccompaniment()) // 有伴奏才seek
					{
						mediaRecorder.seekTo((int) part.startTime);
						// 将教学视频也seek到对应位置
						videoTexture.seek(part.teachVideoStartTime, mediaObject.mediaList.size() > 1);
						lyricView.refreshPlayTime(part.startTime + recordParam.teachLrcStartMs);
						lyricView.refresh();
					}
					mediaObject.removePart(part, true);
					if (mediaObject.mediaList.size() > 0)
					{
						mediaObject.mCurrentPart = mediaObject.mediaList.get(mediaObject.mediaList.size() - 1);
					} else
					{
						FileUtils.deleteFile(mediaObject.getCoverJpgPath());
						mediaRecorder.stopAllRecord();
						mediaObject.mCurrentPart = null;
					}

					if (progressView != null)
					{
						progressView.invalidate();
					}
					playTeachVideo();
					return true;
				}
			}
		}

		return false;

	}

	/**
	 * 确认点击跳转编辑
	 */
	public void finishRecording()
	{
		// In GIF mode this stops any running part, shows a loading dialog, merges on a worker
		// thread into the output directory as the key plus ".data", and reports through handler
		// message 4. In video mode it does nothing while a merge runs; otherwise it shows
		// progress, pauses the teaching video, stops a pending part and calls mergeParts, whose
		// result arrives through mergeListener or errorListener. The video tracking events are
		// sent even when the merge is skipped.
		if (isGifMode())
		{
			if (pressing)
			{
				stopGifRecord();
			}
			recordButton.cancelRecording(false);
			mediaRecorder.stopGifRecord();
			getPageHelper().showLoadingDialog(false, false);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Message msg = new Message();
					String mergePath = gifObject.getOutputDirectory() + File.separator + gifObject.getKey() + ".data";
					if (mediaRecorder.mergeGifParts(mergePath))
					{
						gifObject.setSrcPath(mergePath);
						msg.arg1 = 1;
					} else
					{
						msg.arg1 = 0;
					}
					msg.what = 4;
					handler.sendMessage(msg);

				}
			}).start();
		} else
		{
			if (mediaRecorder != null && !merging)
			{
				showMergeProgress();
				videoTexture.onPause();
				recordButton.cancelRecording(false);
				if (pressing)
				{
					stopRecord();
					pressing = false;
				}
				if (isTemplateMode())
				{
					mediaRecorder.noop();
				}
				mediaRecorder.mergeParts();
				merging = true;
			}

			if (recordMode == MODE_SING)
				EventTracker.trackEvent(R.string.V135_record_sing_done_click);
			EventTracker.trackEvent(R.string.V100_record_page_done_click);
		}

	}

	/**
	 * 切换摄像头
	 */
	public void takePhoto()
	{
		// Switches cameras through effectController, then updateViews re-evaluates the flash
		// button, which appears only for the rear camera.
		EventTracker.trackEvent(R.string.V100_record_page_shot_cut_click);
		effectController.switchCamera(getActivity());
		updateViews();
	}

	/**
	 * 滤镜面板
	 */
	public void showEffectPanel()
	{
		// The effect pager adapter is bound on the first opening only; later openings just show
		// the panel.
		showViews(effectGroup);
		if (effectPager.getAdapter() == null)
		{
			effectAdapter.bindViews(effectPoints, this);
			effectPager.setAdapter(effectAdapter);
			effectPager.addOnPageChangeListener(effectAdapter);
		}

		updateViews();

		EventTracker.trackEvent(R.string.V120_record_page_faceu_click);
	}

	/**
	 * 美颜面板
	 */
	public void showBeautyPanel()
	{
		EventTracker.trackEvent(R.string.V110_record_beauty_click);
		showViews(beautyGroup);
		updateViews();
	}

	/**
	 * 删除当前片段
	 */
	public void confirmDelete()
	{
		// Deletes the newest part after confirmation; deleteLastPart chooses GIF or video by the
		// current mode.
		ApiProvider.getDialogApi().showConfirmDialog(getActivity(), null, getString(R.string.dalvatec_txt_dialog_cancel), getString(R.string.dalvatec_txt_dialog_record_delete), getString(R.string.dalvatec_txt_dialog_ok),
				true, new Runnable()
				{
					@Override
					public void run()
					{
						deleteLastPart();
						updateViews();
					}
				}, null);
		EventTracker.trackEvent(R.string.V100_record_page_delete_fragment_click);
	}

	/**
	 * 闪光灯
	 */
	public void toggleFlash()
	{
		// The check box has already toggled when the click arrives, so its state picks the icon,
		// while effectController toggles the flash itself.
		effectController.toggleFlash();
		boolean isChecked = flashCheckBox.isChecked();
		checkedListener.onCheckedChanged(flashCheckBox, isChecked);
		EventTracker.trackEvent(R.string.V100_record_page_flashlight_click);
	}

	/**
	 * 收起提示
	 */
	public void dismissTips()
	{
		// The statement tip is dismissed for good through its preference flag and removed from the
		// layout, after which showRecordHint may show the mode hint it was blocking.
		PreferenceStore.putBoolean("record_statement_tip", true);
		if (tipsLayout != null)
		{
			tipsLayout.setVisibility(View.GONE);
			ViewGroup parent = (ViewGroup) tipsLayout.getParent();
			if (parent != null)
			{
				parent.removeView(tipsLayout);
			}
		}
		showRecordHint();
	}

	/**
	 * 教学模式开关
	 */
	private void toggleTeaching()
	{
		// Same pattern as toggleFlash: the box's new state drives icon, label and applyTeachMode.
		Log.d(tag, "toggleTeaching : " + teachCheckBox.isChecked());
		boolean isChecked = teachCheckBox.isChecked();
		checkedListener.onCheckedChanged(teachCheckBox, isChecked);
	}

	/**
	 * 点击和滑动回调
	 */
	private ThrottledTouchListener previewTouchListener = new ThrottledTouchListener()
	{
		// Vertical drags set exposure, a tap places the focus indicator and focuses there, and a
		// throttled multi-tap switches cameras; startY holds the y coordinate of the last press.
		private float startY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					startY = event.getY();
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					// Maps drag distance to exposure between 0 and 100 around 50, with one seek
					// bar height worth 100: dragging up half the bar height gives 50 + 50 = 100,
					// and down a quarter gives 50 − 25 = 25. Applied only while the focus
					// indicator is visible, that is, until its 10-second fade ends.
					int val = 50 - (int) ((event.getY() - startY) * 100 / touchSeekBar.getHeight());
					if (val < 0)
						val = 0;
					if (val > 100)
						val = 100;
					if (touchView.getVisibility() == View.VISIBLE)
					{
						touchSeekBar.setProgressAndThumb(val);
						effectController.setExposure(val);

					}

					break;
				}
				case MotionEvent.ACTION_UP:
					// A release within the touch slop counts as a tap; the indicator is centred on
					// it and clamped inside the camera view, so a 100 px indicator tapped at x =
					// 20 gets left margin −30, clamped to 0.
					if (Math.abs(event.getY() - startY) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
					{
						touchFadeAnimator.cancel();
						touchView.setVisibility(View.VISIBLE);
						int touchWidth = touchView.getWidth();
						int touchHeight = touchView.getHeight();
						int cameraWidth = cameraView.getWidth();
						int cameraHeight = cameraView.getHeight();

						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) touchView.getLayoutParams();
						params.leftMargin = (int) event.getX() - touchWidth / 2;
						params.topMargin = (int) event.getY() - touchHeight / 2;
						if (params.leftMargin < 0)
							params.leftMargin = 0;
						if (params.leftMargin > cameraWidth - touchWidth)
							params.leftMargin = cameraWidth - touchWidth;
						if (params.topMargin < 0)
							params.topMargin = 0;
						if (params.topMargin > cameraHeight - touchHeight)
							params.topMargin = cameraHeight - touchHeight;
						touchView.setLayoutParams(params);
						touchFadeAnimator.start();

						effectController.focusAt(event);
						// After focusing, the seek bar takes the camera's current exposure.
						touchSeekBar.setProgressAndThumb(effectController.getExposureProgress());
					}
					break;
			}
			return super.onTouch(v, event);
		}

		@Override
		public void onThrottledTouch(View v, MotionEvent event, int mul)
		{
			// Two or more throttled taps switch the camera.
			if (mul >= 2)
			{
				takePhoto();
			}
		}
	};

	/**
	 * 曝光调节
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Exposure follows the bar's progress for user and programmatic changes alike.
			effectController.setExposure(seekBar.getProgress());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
	};

	/**
	 * 显示原创的合成进度条
	 */
	private void showMergeProgress()
	{
		// The dialog is created once and reused; one already showing is dismissed and shown again
		// at progress 0.
		if (progressDialog == null)
		{
			progressDialog = DialogUtils.obtainDialog(getActivity());
		}
		if (progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	/**
	 * 隐藏原创的合成进度条
	 */
	private void dismissMergeProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * 对当前视频的长度做检测
	 * 
	 * @param time
	 *            0: 直接删除最后一个片段
	 */
	private void checkPartDuration(int time)
	{
		// With 0 the newest part is deleted outright; otherwise the current part is deleted only
		// if shorter than 500 ms. remain is computed before deletion, and the toast appears only
		// when more than 500 ms remain under the cap: with a 30000 ms cap and 29800 ms recorded,
		// remain is 200 and the part is dropped without a toast.
		boolean shouldDeleted = false;
		if (mediaObject != null)
		{
			int remain = maxDuration - mediaObject.getDuration();
			if (time == 0)
			{
				deleteLastPart();
				if (remain > 500)
				{
					ToastHelper.showText(getString(R.string.dalvatec_txt_toast_record_partlen));
				}
			} else
			// 检测本次录制的视频
			{
				if (mediaObject != null)
				{
					MediaPart part = mediaObject.getCurrentPart();
					if (part != null)
					{
						shouldDeleted = part.duration < 500;
					}
				}
				if (shouldDeleted)
				{
					deleteLastPart();
					if (remain > 500)
					{
						ToastHelper.showText(getString(R.string.dalvatec_txt_toast_record_partlen));
					}
				}
			}
		}
	}

	/**
	 * 对录制的时长做控制
	 */
	private void updateRecordButtons()
	{
		// Acts only while visible. Next is enabled at the minimum length, minDuration for video
		// and the ApiProvider.getFrameRate() value for GIF; delete appears once any time is
		// recorded, and also when the object is null. Cut music is enabled only when delete is
		// hidden and a song is selected.
		boolean canLongClicked = false;
		boolean canDelete = false;
		if (isVisible())
		{
			if (isGifMode())
			{
				if (gifObject != null)
				{
					int duration = gifObject.getDuration();
					if (duration >= ApiProvider.getFrameRate())
					{
						canLongClicked = true;
						canDelete = true;
					} else if (duration != 0)
					{
						canDelete = true;
					}
				} else
				{
					canDelete = true;
				}
			} else
			{
				if (mediaObject != null)
				{
					int duration = mediaObject.getDuration();
					if (duration >= minDuration)
					{
						canLongClicked = true;
						canDelete = true;
					}

					else if (duration != 0)
					{
						canDelete = true;
					}
				} else
				{
					canDelete = true;
				}
			}
			deleteButton.setVisibility(canDelete ? View.VISIBLE : View.INVISIBLE);
			cutMusicView.setEnabled(!canDelete && songInfo != null);
			nextButton.setEnabled(canLongClicked);
		}
	}

	/**
	 * 更新录制状态
	 */
	private void updateRecordState()
	{
		// Sing and lip sync need accompaniment: without it the record and countdown buttons are
		// disabled. Modes 0 and 3 are enabled either way, as is any mode with both accompaniment
		// and lyrics.
		if (hasNoAccompaniment() || hasNoLyric())
		{
			switch (recordMode)
			{
				case 0:
				case 3:
				{
					recordButton.setEnabled(true);
					countdownText.setEnabled(true);
					break;
				}
				case MODE_SING:
				case MODE_LIPSYNC:
					if (hasNoAccompaniment())
					{
						recordButton.setEnabled(false);
						countdownText.setEnabled(false);
					} else
					{
						recordButton.setEnabled(true);
						countdownText.setEnabled(true);
					}
					break;
				default:
					break;
			}
		} else
		{
			recordButton.setEnabled(true);
			countdownText.setEnabled(true);
		}
	}

	/**
	 * 更新控件状态
	 */
	private void updateViews()
	{
		// Recomputes the visibility of the controls from mode, recorder state, counting and open
		// panels; most state changes end here. updateRecordButtons runs only while idle, and
		// updateRecordState and showRecordHint run last.
		if (isTemplateMode())
		{
			videoTexture.setVisibility(View.VISIBLE);
		} else
		{
			videoTexture.setVisibility(View.GONE);
		}

		if (isGifMode())
		{
			progressView.setData(gifObject);
			progressView.setMaxDuration(ApiProvider.getVideoHeight());
			progressView.setMinDuration(ApiProvider.getFrameRate());
			progressView.invalidate();

			cameraSwitchButton.setImageResource(R.drawable.dalvatec_emojipage_btn_camera_nor);

			closeButton.setImageResource(R.drawable.dalvatec_selector_base_while_title_back);
			effectButton.setImageResource(R.drawable.dalvatec_selector_btn_emojipage_recorder_effect);
			skinButton.setImageResource(R.drawable.dalvatec_selector_emojipage_btn_skin_on_dalvatec);
			deleteButton.setImageResource(R.drawable.dalvatec_emojipage_btn_delete_nor);
			titlePager.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.dalvatec_selector_text_back_white));

			titlePager.setRoundColor(ContextCompat.getColor(getContext(), R.color.dalvatec_black));
		} else
		{
			progressView.setData(mediaObject);
			progressView.setMaxDuration(maxDuration);
			progressView.setMinDuration(minDuration);
			progressView.invalidate();

			closeButton.setImageResource(R.drawable.dalvatec_selector_base_while_title_back);
			cameraSwitchButton.setImageResource(R.drawable.dalvatec_selector_recordpage_btn_camera);
			effectButton.setImageResource(R.drawable.dalvatec_selector_btn_recorder_effect);
			skinButton.setImageResource(R.drawable.dalvatec_selector_recordpage_btn_skin_on);
			deleteButton.setImageResource(R.drawable.dalvatec_selector_recordpage_btn_delete);
			titlePager.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.dalvatec_selector_text_white_black));
			titlePager.setShadow(false);
			titlePager.setRoundColor(ContextCompat.getColor(getContext(), R.color.dalvatec_MT));
		}

		// Lyrics need accompaniment and parsed lyrics, and are hidden during a countdown and in
		// GIF mode.
		if (hasNoAccompaniment() || hasNoLyric() || counting || isGifMode())
		{
			hideViews(lyricView, layerView);
		} else
		{
			showViews(lyricView, layerView);
		}

		// Flash appears only with flash hardware, the rear camera, no countdown and no open panel;
		// its icon is refreshed for the current mode.
		if (FeatureHolder.hasFlashFeature(getContext().getPackageManager()) && !counting && !isPanelShowing() && !effectController.isFrontCamera())
		{
			showViews(flashCheckBox);
			checkedListener.onCheckedChanged(flashCheckBox, flashCheckBox.isChecked());
		} else
		{
			hideViews(flashCheckBox);
		}

		if (!isRecordingNow() && FeatureHolder.isDeviceSupported() && !counting && !isPanelShowing())
		{
			showViews(cameraSwitchButton);
		} else
		{
			hideViews(cameraSwitchButton);
		}

		if (!isPanelShowing())
		{
			showViews(nextButton, recordButton);
		} else
		{
			hideViews(nextButton, recordButton);
		}



		// The speed slider appears only in lip-sync mode while idle; after a mode change it
		// animates, otherwise it is simply shown or hidden.
		if (!isRecordingNow() && !counting && !isPanelShowing() && recordMode == MODE_LIPSYNC)
		{
			if (speedPanelPending && !speedShowing && speedSlider.getVisibility() != View.VISIBLE)
			{
				speedPanelPending = false;
				speedSlider.startAnimation(speedShowAnimation);
			} else
			{
				showViews(speedSlider);
			}
		} else
		{
			if (speedPanelPending && !speedHiding && speedSlider.getVisibility() == View.VISIBLE)
			{
				speedPanelPending = false;
				speedSlider.startAnimation(speedHideAnimation);
			} else
			{
				hideViews(speedSlider);
			}
		}

		if (!isRecordingNow() && !counting && !isPanelShowing() && !isGifMode() && recordMode != 0)
		{
			showViews(musicChangeView);
		} else
		{
			hideViews(musicChangeView);
		}

		if (counting)
		{
			showViews(countdownLayout);
		} else
		{
			hideViews(countdownLayout);
		}

		if (isTemplateMode() && !isRecordingNow() && !counting && !isPanelShowing())
		{
			showViews(speedHintView, teachCheckBox);
		} else
		{
			hideViews(speedHintView, teachCheckBox);
		}

		// While recording or counting, the delete button is hidden along with the top controls;
		// while idle updateRecordButtons decides it.
		if (!isRecordingNow() && !counting && !isPanelShowing())
		{
			showViews(closeButton, effectButton, skinButton, titlePager);
			updateRecordButtons();
		} else
		{
			hideViews(closeButton, effectButton, skinButton, titlePager, deleteButton);
		}
		// The statement tip appears on the first updateViews only; its flag is saved at the same
		// moment.
		if (!PreferenceStore.getBoolean("record_statement_tip", false))
		{
			PreferenceStore.putBoolean("record_statement_tip", true);
			showViews(tipsLayout);
		}

		// 清唱模式提示
		if (recordMode == 0 && mediaObject.getMediaParts().size() == 0 && !isRecordingNow() && !counting && !isPanelShowing())
		{
			hideViews(singHint);
		} else
		{
			hideViews(singHint);
		}

		// 提示添加歌曲
		if (!isGifMode() && recordMode != 0 && songInfo == null && !isRecordingNow() && !counting && !isPanelShowing())
		{
			showViews(musicHint);
		} else
		{
			hideViews(musicHint);
		}

		// 倒计时按钮
		if (isRecordingNow() || counting || isPanelShowing() || isTemplateMode() || isGifMode())
		{
			hideViews(countdownText);
		} else
		{
			showViews(countdownText);
		}
		// Cut music appears only in sing and lip-sync modes outside template mode, while idle.
		if(isRecordingNow() || counting || isPanelShowing() || isTemplateMode() || isGifMode() || recordMode == 0 || recordMode == MODE_GIF)
		{
			hideViews(cutMusicView);
		}else {
			showViews(cutMusicView);
		}


		updateRecordState();
		showRecordHint();
	}

	/**
	 * Only visible views become GONE; invisible ones are left as they are and nulls are skipped.
	 * The music hint's animation is cleared whenever it is passed.
	 */
	public void hideViews(View... views)
	{
		for (View view : views)
		{
			if (view != null && view.getVisibility() == View.VISIBLE)
			{
				view.setVisibility(View.GONE);
			}
			if (view == musicHint)
			{
				musicHint.setAnimation(null);
			}
		}
	}

	/**
	 * Null views are skipped. The music hint's animation restarts on every call, even when the
	 * hint was already visible.
	 */
	public void showViews(View... views)
	{
		for (View view : views)
		{
			if (view != null && view.getVisibility() != View.VISIBLE)
			{
				view.setVisibility(View.VISIBLE);
			}

			if (view == musicHint)
			{
				musicHint.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dalvatec_recorder_tip));
			}

		}
	}

	/**
	 * 应用当前歌曲信息
	 * 
	 * @param songInfo
	 */
	public void applySongInfo(SongInfoForRecord songInfo)
	{
		// Resets recordParam to defaults before applying a song. Template songs use the teaching
		// video as source and the ApiProvider.getVideoWidth() value as cap; plain songs record
		// from start_time to start_time plus the cap. Without a song clearSong resets the limits.
		// Finally the record button switches to tap mode in template mode and to hold mode
		// otherwise, and teach mode is reapplied.
		recordParam.v_cut_pic_to_fill_target = true;
		recordParam.v_use_open_gl = mediaRecorder.isPlayerAvailable();
		recordParam.r_record_audio = isAudioRecordMode();
		// Bit rate is five times the reference pixel count; if the reference were 720 by 1280 it
		// would be 921600 × 5 = 4608000.
		recordParam.v_bit_rate = CameraPreview.referenceWidth * CameraPreview.referenceHeight * 5;
		recordParam.startMs = 0;
		recordParam.endMs = Integer.MAX_VALUE;

		if (songInfo != null)
		{
			this.songInfo = songInfo;
			String path = songInfo.loadSongPath();
			recordParam.accompany = path;
			// The speed slider is listened to only once a song exists.
			speedSlider.setSpeedCheckListener(speedChangeListener);

			mediaObject.audioName = songInfo.audio_name;
			mediaObject.authorName = songInfo.author_name;
			mediaObject.audioId = songInfo.audio_id;
			mediaObject.audioSizableCover = songInfo.sizable_cover;
			mediaObject.audio_type = songInfo.audio_type;
			mediaObject.setSongInfo(songInfo);
			// Any previous teaching video is released before the new song's is set up.
			videoTexture.onPause();
			videoTexture.release(false);

			TeachVideoRet.VideoInfo teachVideoInfo = songInfo.getTeachVideoInfo();

			mediaObject.hasTemplateVideo = teachVideoInfo != null;
			if (mediaObject.hasTemplateVideo)
			{
				recordParam.startMs = 0;
				recordParam.accompany = teachVideoInfo.video_path;
				recordParam.teachLrcStartMs = teachVideoInfo.lrc_start;
				maxDuration = ApiProvider.getVideoWidth();
				recordParam.endMs = ApiProvider.getVideoWidth();
			} else
			{
				recordParam.teachLrcStartMs = this.songInfo.snippetAjust;
				recordParam.startMs = this.songInfo.start_time;
				recordParam.endMs = this.songInfo.end_time;
				// The cap is the song range, clamped: start 10000 and end 50000 give 40000,
				// reduced to the ApiProvider.getVideoWidth() value if that is smaller; endMs then
				// becomes start plus cap.
				maxDuration = this.songInfo.end_time - this.songInfo.start_time;
				if (maxDuration >= ApiProvider.getVideoWidth())
					maxDuration = ApiProvider.getVideoWidth();
				recordParam.endMs = this.songInfo.start_time + maxDuration;
			}
			// The minimum is a third of the cap, raised to the ApiProvider.getBitRate() value but
			// never above the cap: a 12000 cap gives 4000, lifted to that value if it is larger,
			// and a cap below that value makes the minimum equal to the cap.
			minDuration = maxDuration / 3;
			if (minDuration < ApiProvider.getBitRate())
			{
				minDuration = Math.min(ApiProvider.getBitRate(), maxDuration);
			}

			String krcString = this.songInfo.getKrcContent();
			LrcParser lrcParser = new LrcParser();
			LyricData2 data = lrcParser.parse(krcString);
			LyricData lyricData = data != null ? data.lyricData : null;
			lyricView.setLyricData(lyricData);

			long recordedDuration = 0L;
			// The lyric view resumes where existing parts end, at the lyric start plus the
			// recorded duration.
			long startMs = recordParam.getLrcStartMs();
			// 如果有已经录制的片段，设置一下
			if (mediaObject != null)
			{
				recordedDuration = mediaObject.getDuration();
				lyricView.refreshPlayTime(startMs + recordedDuration);
			} else
			{
				lyricView.refreshPlayTime(startMs);
			}
			lyricView.refresh();

			if (songInfo.sizable_cover != null)
			{
				// The cover URL's {size} placeholder is filled with 150.
				musicChangeView.setImageURI(songInfo.sizable_cover.replace("{size}", "150"));
			}
			musicChangeView.setBackgroundResource(R.drawable.recordpage_btn_change_music_aleady);
		} else
		{
			clearSong();
			maxDuration = ApiProvider.getVideoWidth();
			minDuration = ApiProvider.getBitRate();
		}

		progressView.setMaxDuration(maxDuration);
		progressView.setMinDuration(minDuration);

		if (isTemplateMode())
		{
			recordButton.setOnClickListener(singleClickListener);
			recordButton.setIsSingleClick(true);
			recordButton.setText(getString(R.string.dalvatec_txt_record_single_click));
			applyTeachMode(teachCheckBox.isChecked());
		} else
		{
			recordButton.setOnClickListener(null);
			recordButton.setIsSingleClick(false);
			recordButton.setText("");
			applyTeachMode(false);
		}
	}

	public void confirmExit()
	{

		// Later checks override earlier ones, so recorded content wins over the adjusted-effect
		// message. With nothing to lose the activity closes at once; on confirm, recorded files
		// are discarded first.
		boolean shouldConfirm = false;
		String msg = getString(R.string.dalvatec_txt_dialog_record_giveup_hint);

		if (mediaObject.face_resource_hash != null && effectPanel.isAdjusted())
		{
			msg = getString(R.string.dalvatec_txt_dialog_record_all_giveup);
			shouldConfirm = true;
		}

		if (isGifMode())
		{
			if (gifObject != null && gifObject.getDuration() > 0)
			{
				msg = getString(R.string.dalvatec_txt_dialog_gifrecord_giveup);
				shouldConfirm = true;
			}
		} else
		{
			if (mediaObject != null && mediaObject.getDuration() > 0)
			{
				msg = getString(R.string.dalvatec_txt_dialog_record_giveup);
				shouldConfirm = true;
			}
		}
		if (shouldConfirm)
		{
			ApiProvider.getDialogApi().showConfirmDialog(getActivity(), null, getString(R.string.dalvatec_txt_dialog_cancel), msg, getString(R.string.dalvatec_txt_dialog_ok), true, new Runnable()
			{
				@Override
				public void run()
				{
					discardRecording();
					finishActivity();
				}
			}, null);

			EventTracker.trackEvent(R.string.V100_record_page_close_click);
		} else
		{
			finishActivity();
		}
	}

	/**
	 * 放弃录制的视频，清理缓存
	 */
	public void discardRecording()
	{
		// Stops video and GIF recording, then deletes the video output path and the whole GIF
		// output directory.
		mediaRecorder.stopAllRecord();
		mediaRecorder.stopGifRecord();

		// 清除视频文件
		FileUtils.deleteRecursively(mediaObject.getOutputVideoPath());
		// 清除gif
		FileUtils.deleteRecursively(gifObject.getOutputDirectory());
	}

	/**
	 * Ignored while a countdown runs or a press is pending; the tracking event is sent either way.
	 */
	public void startCountdown(long millisInFuture, long countDownInterval)
	{
		if (!counting && !pressing)
		{
			counting = true;
			countDownTimer.reset(millisInFuture, countDownInterval);
			countDownTimer.start();
		}

		EventTracker.trackEvent(R.string.V110_record_countdown_click);
	}

	@Override
	public void initViewOnAnimEnd(View rootView)
	{
	}

	@Override
	public View onBaseCreateView(LayoutInflater inflater)
	{
		// Inflated without a parent.
		return LayoutInflater.from(getContext()).inflate(R.layout.dalvatec_fragment_record_main, null, false);
	}

	@Override
	public void onDestroy()
	{
		// Releases the lyric view, the recorder (clearing the field), the sound pool, the teaching
		// video player and the camera view.
		super.onDestroy();
		Logger.debug(tag, "onDestroy");

		lyricView.release();
		if (mediaRecorder != null)
		{
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (soundPool != null)
		{
			soundPool.release();
		}
		videoTexture.release(true);

		if (cameraView != null)
		{
			cameraView.onPTDestroy();
		}
	}

	@Override
	public void onPause()
	{
		// Cancels a countdown, stops a running part in either mode, pauses the recorder (adding
		// noop when it reports paused), pauses the teaching video in template mode, abandons audio
		// focus and pauses the camera.
		super.onPause();
		Logger.debug(tag, "onPause");
		if (counting && countDownTimer != null)
		{
			countDownTimer.cancel();
		}
		if (isGifMode())
		{
			if (mediaRecorder.isRecording())
			{
				stopGifRecord();
			}
			mediaRecorder.onPause();
		} else
		{
			if (mediaRecorder.isRecording())
			{
				stopRecord();
			}

			mediaRecorder.onPause();
			if (mediaRecorder.isPaused())
			{
				mediaRecorder.noop();
			}
			if (isTemplateMode())
			{
				videoTexture.onPause();
			}
		}
		if (audioManager != null)
		{
			audioManager.abandonAudioFocus(null);
		}
		if (cameraView != null)
		{
			cameraView.onPTPause();
		}
	}

	@Override
	public void onResume()
	{
		// Clears finished, so recording can start again after returning from the preview page. The
		// recorder gets the camera view and a player on each resume, and the beauty panel
		// controller is created on the first. One progress tick redraws the state, the teaching
		// video reloads if its box is checked, and audio focus and the camera are resumed.
		super.onResume();
		Logger.debug(tag, "onResume mMediaRecorder=" + mediaRecorder);

		finished = false;
		mediaRecorder.setCameraView(cameraView);
		if (effectPanel == null)
		{
			effectPanel = new BeautyPanelController((android.view.ViewGroup) beautyGroup, mediaRecorder);
		}
		mediaRecorder.ensurePlayer();
		mediaRecorder.onResume();
		if (isGifMode())
		{
			progressView.setData(gifObject);
		} else
		{
			progressView.setData(mediaObject);
			if (teachCheckBox.isChecked())
			{
				playTeachVideo();
			}
		}
		if (handler != null)
		{
			handler.sendEmptyMessage(0);
		}
		if (audioManager != null)
		{
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}

		if (cameraView != null)
		{
			cameraView.initCamera(getActivity());
			cameraView.onPTResume();
		}
	}

	private void playTeachVideo()
	{
		// Acts only in template mode with a source and nothing recorded: stops the recorder, puts
		// it in noop and loads the teaching video unmuted. When its duration is known, cap and
		// minimum follow the rules of applySongInfo, so a 45000 ms video gets the
		// ApiProvider.getVideoWidth() value as cap if that is smaller.
		if (isTemplateMode() && recordParam.accompany != null && isDurationZero())
		{
			mediaRecorder.stopAllRecord();
			mediaRecorder.noop();
			videoTexture.setNeedMute(false);
			videoTexture.setDataSource(recordParam.accompany);
			videoTexture.setVideoDurationListener(new ITextureOperate.OnDurationListener()
			{
				@Override
				public void onDuration(long duration)
				{
					maxDuration = (int) duration;
					if (maxDuration >= ApiProvider.getVideoWidth())
					{
						maxDuration = ApiProvider.getVideoWidth();
					}
					minDuration = maxDuration / 3;
					if (minDuration < ApiProvider.getBitRate())
					{
						minDuration = Math.min(ApiProvider.getBitRate(), maxDuration);
					}
					progressView.setMaxDuration(maxDuration);
					progressView.setMinDuration(minDuration);
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Keys match those read back in onBaseCreate; the song and both recording objects are
		// stored only when non-null.
		super.onSaveInstanceState(outState);
		if (songInfo != null)
			outState.putParcelable("bundle_songInfo", songInfo);
		if (mediaObject != null)
			outState.putParcelable(MediaObject.class.getSimpleName(), mediaObject);
		outState.putInt("bundle_recormodel", recordMode);
		if (gifObject != null)
		{
			outState.putParcelable(GifObject.class.getSimpleName(), gifObject);
		}
	}

	/** 当前选择的歌曲 */
	private SongInfoForRecord songInfo;

	private void checkStorageSpace()
	{
		try
		{
			// At 50 or less from StorageUtils.getAvailableSize() a warning dialog appears whose
			// button closes the activity; any exception from the size query is only printed.
			double availableSpace = StorageUtils.getAvailableSize();
			if (availableSpace <= 50)// 可用空间不足时提示用户
			{
				// 存储空间告警
				ApiProvider.getDialogApi().showConfirmDialog(getActivity(), null, null, getString(R.string.dalvatec_txt_dialog_sdfreespace), getString(R.string.dalvatec_txt_dialog_close_btn), true, new Runnable()
				{
					@Override
					public void run()
					{
						finishActivity();
					}
				}, null);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected PageHelper.TipsPage createNetworkPage()
	{
		PageHelper.TipsPage tipsPage = null;
		// Prefers the effect adapter's network error page, falling back to the base page when the
		// adapter is missing or returns null.
		if (effectAdapter != null)
		{
			tipsPage = effectAdapter.createNetworkErrorPage();
		}
		return tipsPage == null ? super.createNetworkPage() : tipsPage;
	}

	@Override
	protected PageHelper.TipsPage createServiceErrorPage()
	{
		PageHelper.TipsPage tipsPage = null;
		// Same fallback as createNetworkPage, for the service error page.
		if (effectAdapter != null)
		{
			tipsPage = effectAdapter.createServiceErrorPage();
		}
		return tipsPage == null ? super.createServiceErrorPage() : tipsPage;
	}

	@Override
	public boolean onEffectSelected(String filterHash)
	{
		// The hash is stored on the media object, where confirmExit checks it.
		mediaObject.face_resource_hash = filterHash;
		return false;
	}

	@Override
	public int getLoadingLayoutId()
	{
		return R.layout.dalvatec_layout_face_effect_loading;
	}

	@Override
	protected boolean onTouchEvent(MotionEvent event)
	{
		boolean consume = false;
		// Skipped while recording, when the touch is inside the title pager, or during a
		// countdown; super always gets the event. A press outside an open panel closes it and
		// hides the mode hint. A horizontal move of more than 100 px from the press point steps
		// the pager one title, once per press, and only when no panel is open and no merge runs.
		if (!isRecordingNow() && !EditTextUtils.isTouchInView(titlePager, event.getRawX(), event.getRawY()) && countdownLayout.getVisibility() != View.VISIBLE)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (effectGroup.getVisibility() == View.VISIBLE && !EditTextUtils.isTouchInView(effectGroup, event.getRawX(), event.getRawY()))
				{
					hideTipGroups();
				}
				if (beautyGroup.getVisibility() == View.VISIBLE && !EditTextUtils.isTouchInView(beautyGroup, event.getRawX(), event.getRawY()))
				{
					hideTipGroups();
				}
				if (recordModeHint.getVisibility() == View.VISIBLE)
				{
					recordModeHint.setVisibility(View.GONE);

				}
				downY = event.getX();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && beautyGroup.getVisibility() != View.VISIBLE && effectGroup.getVisibility() != View.VISIBLE && !merging)
			{
				if (event.getX() - downY > 100)
				{
					// Moving right sends a left key to the pager and moving left a right key.
					titlePager.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
					// NaN fails both distance tests, so the rest of this swipe steps no further
					// until the next ACTION_DOWN sets a new start point.
					downY = Float.NaN;
				} else if (downY - event.getX() > 100)
				{
					titlePager.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					downY = Float.NaN;
				}
			}
			consume = super.onTouchEvent(event);
		} else
		{
			consume = super.onTouchEvent(event);
		}
		return consume;
	}

	@Override
	public boolean onBackIntercepted()
	{
		// Returns true when the back press was handled here. Open panels close first; otherwise a
		// running part stops; otherwise recorded content leads to confirmExit. Back passes through
		// only when idle with nothing recorded, and during a countdown it is consumed without
		// action.
		boolean shouldFinished = false;
		if (effectGroup.getVisibility() == View.VISIBLE)
		{
			hideTipGroups();
		} else if (beautyGroup.getVisibility() == View.VISIBLE)
		{
			hideTipGroups();
		} else if (!counting)
		{
			if (isGifMode())
			{
				if (mediaRecorder.isRecording())
				{
					stopGifRecord();
				} else
				{
					shouldFinished = gifObject == null || gifObject.getDuration() <= 0;
					if (!shouldFinished)
					{
						confirmExit();
					}
				}
			} else
			{
				if (mediaRecorder.isRecording())
				{
					stopRecord();
				} else
				{
					shouldFinished = mediaObject == null || mediaObject.getDuration() <= 0;
					if (!shouldFinished)
					{
						confirmExit();
					}
				}
			}
		}

		return !shouldFinished;
	}
}
