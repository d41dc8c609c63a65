/*
 * The publish screen shown after recording previews the video held by DalvaTecMediaPublicModel and
 * lets the user reverse it, change its speed, adjust voice and music volume, swap the song, pick a
 * cover, write text with @-mentions, save a draft and upload. An upload runs as a chain. upload
 * and publishVideo fill uploadInfo and ask the model's PlayController to merge the file, then
 * onMergeCompletion either uploads directly or first mixes audio, which ends in onCompletion.
 * Either way uploadCheckTask waits for isMergeDone and then calls the publish API. The steps share
 * reverseCount, whose parity picks the original or the reversed file, pendingOperation, which
 * scales progress in onInfo, and isUploading, which blocks repeated uploads.
 */
package com.dalvatec.record.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvatec.api.ProgressCallback;
import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.model.SimpleModelTask;
import com.dalvatec.camera.CameraPreview;
import com.dalvatec.draft.ApiProvider;
import com.zaltatro.dalvatec.storage.AppDirectory;
import com.zaltatro.dalvatec.freso.ImageDraweeView;
import com.dalvatec.fresco.ImageLoader;
import com.dalvatec.record.R;
import com.dalvatec.record.model.RecordItem;
import com.dalvatec.record.edit.VideoGifFragment;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.dalvatec.record.video.entity.DalvatecVideoInfo;
import com.dalvatec.record.video.entity.DraftBoxInfo;
import com.dalvatec.record.video.entity.MediaObject;
import com.dalvatec.record.video.entity.MediaPart;
import com.dalvatec.record.video.entity.Topic;
import com.dalvatec.record.video.entity.UploadVideo;
import com.dalvatec.record.video.model.DalvaTecMediaPublicModel;
import com.dalvatec.record.video.model.MediaRecorderInterface;
import com.dalvatec.record.video.widget.MarqueeTextView;
import com.dalvatec.record.video.widget.SpeedSwitchDialog;
import com.dalvatec.record.video.widget.VideoSpeedSlider;
import com.dalvatec.record.video.widget.VoipAdjustDialog;
import com.dalvatec.utils.BitmapUtils;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.DeviceUtils;
import com.dalvatec.utils.DialogUtils;
import com.dalvatec.utils.EventTracker;
import com.dalvatec.utils.FileUtils;
import com.dalvatec.utils.ImagePicker;
import com.dalvatec.utils.Logger;
import com.dalvatec.utils.RecordLauncher;
import com.dalvatec.utils.VideoUtils;
import com.zaltatro.dalvatec.dialog.LoadingDialog;
import com.zaltatro.dalvatec.home.entity.SearchUser;
import com.zaltatro.common.player.coolshotplayer.FileSegment;
import com.zaltatro.common.player.coolshotplayer.IjkVideoTextureView;
import com.zaltatro.common.player.coolshotplayer.PlayController;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

@SuppressLint("SetTextI18n")
public class PublicVideoFragment
		extends BasePageFragment
		implements View.OnClickListener, PlayController.OnConvertCompletionListener {
	//个人视频封面的生成
	private static final String coverFileName = System.currentTimeMillis() + ".jpg";
	public final String tag = "PublicVideoFragment";
	/**
	 * Progress is split into bands. Merging (104) maps 0–100 to 0–30, so 50% shows 15. Mixing
	 * (106) maps to 30–40, so 50% shows 35. The upload callback maps its fraction to 40–100.
	 */
	private final float slowSpeedScale = 0.3f;    //进度占比
	private final float fastSpeedScale = 0.1f;
	private final float progressScale = 0.4f;
	/**
	 * Cap for the "videoCount" preference that is bumped after each successful upload.
	 */
	public final int maxVideoCount = 4;
	private View interceptView;                    //拦截点击事件
	private View uploadButton;                    //上传按钮
	private CheckBox saveToAlbumCheckBox;        //保存到相册
	private IjkVideoTextureView videoView;        //小视频
	private ImageDraweeView musicCoverView;                //音频封面
	private MarqueeTextView titleView;            //标题view
	private View draftTipView;                    //草稿提示
	private View musicHintView;                    //音乐提示
	private View videoLimitView;                //视频时长限制View
	private View cancelHintView;                //取消提示
	private CheckBox shareCheckBox;                //分享复选框
	private TextView textCountView;                //文本计数view
	private EditText contentEditText;            //内容输入
	private View musicLayout;                    //音乐所在的layout
	private View editLayout;                    //编辑所在的layout
	private View bottomLayout;                    //底部的layout
	private View voipButton;
	private View shiftButton;
	private TextView reverseButton;
	/**
	 * One instance is kept for the fragment's whole life and filled again by each publishVideo
	 * call; a crop result also clears its cover_url.
	 */
	private UploadVideo uploadInfo = new UploadVideo();
	/**
	 * Being a set, it stores each mentioned account once, and at_id_list follows the set's
	 * iteration order rather than the order of mentions.
	 */
	private HashSet<Integer> atUserIds = new HashSet<>();
	private Topic topic;        //所属话题
	//104: 合成视频中, 105: 上传视频中, 106: 混音转换中
	private int pendingOperation;
	private LoadingDialog progressDialog;
	/**
	 * Set to true only by the foreground step of a saveDraft task and never set back to false in
	 * this class; uploadCheckTask waits on it.
	 */
	private boolean isMergeDone;
	/**
	 * Blocks a second saveDraft while one task is still pending; cleared in that task's foreground
	 * step.
	 */
	private boolean isSavingDraft;
	/**
	 * One-shot request from the Save Draft button, so the draft is written even when the
	 * save-to-album box is unchecked; the foreground step clears it after use.
	 */
	private boolean saveDraftRequested;
	private SpeedSwitchDialog speedDialog;
	private VoipAdjustDialog volumeDialog;
	private AnimationSet showAnimation;
	private AnimationSet hideAnimation;
	private int pendingId = -1;

	/**
	 * Besides its parity, zero also means no reversed file has been produced yet; reverseVideo
	 * generates the file only in that case.
	 */
	private int reverseCount;//翻转次数

	/**
	 * Set by publishVideo; cleared when the upload callback dismisses its dialog or when the
	 * controller reports error type 16. While it is set, upload returns at once.
	 */
	private boolean isUploading;

	/**
	 * Nulling the field makes the next showProgress obtain a fresh dialog and makes onInfo skip
	 * its progress updates.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Polls on the main handler until isMergeDone is set. Only the foreground step of a saveDraft
	 * task sets it, after generateCover has run, so the upload never starts before that cover task
	 * has finished once.
	 */
	private Runnable uploadCheckTask = new Runnable() {
		@Override
		public void run() {
			if (isMergeDone) {
				//直接上传
				RecordItem item = new RecordItem();
				// The RecordItem fields carry file paths for the upload call: the cover jpg goes
				// in description, the extracted frame in name and the input video in value.
				MediaObject mediaObject = getModel(DalvaTecMediaPublicModel.class).getVideo();
				item.description = mediaObject.getCoverJpgPath();
				item.name = mediaObject.getOutputVideoFramePath();
				item.value = mediaObject.getInputVideoPath();

				ApiProvider.getPublishApi().uploadVideo(getActivity(), uploadInfo, item, new ProgressCallback<Long>(progressDialog) {
					@Override
					public void dismissDialog() {
						super.dismissDialog();
						isUploading = false;
					}

					@Override
					public void setProgress(float progress) {
						// Maps the upload fraction onto the 40–100 band after merging; for example
						// 0.5 gives 0.5*100*0.6+40 = 70.
						progressDialog.setProgress((int) (progress * 100f * 0.6f + 40));
					}

					@Override
					public void onResult(Long result) {
						MediaObject mediaObject = getModel(DalvaTecMediaPublicModel.class).getVideo();
						Toast.makeText(getContext(), "上传成功！", Toast.LENGTH_SHORT).show();
						long videoId = result;
						// When the album box is ticked, a copy of the input video goes to the
						// camera directory once the upload succeeds.
						if (saveToAlbumCheckBox.isChecked()) {
							EventTracker.trackEvent(R.string.V120_post_draftsave_meanwhile_click);
							EventTracker.trackEvent(R.string.V100_post_save_draft_meanwhile_click);
							FileUtils.copyToCameraDir(getModel(DalvaTecMediaPublicModel.class)
									.getVideo().getInputVideoPath());
						}
						if (getModel(DalvaTecMediaPublicModel.class).getVideoController().isExtendAudioTrackEnabled()) {
							EventTracker.trackEvent(R.string.V135_post_post_sing_success);
						}
						if (shareCheckBox.isChecked()) {
							EventTracker.trackEvent(R.string.V120_post_share_meanwhile_click);
						}
						Logger.info(tag, "--HANDLER_UPLOAD_END->" + videoId);
						dismissProgress();
						DalvatecVideoInfo videoInfo = new DalvatecVideoInfo();
						videoInfo.video_id = (int) videoId;
						videoInfo.publisher_id = ApiProvider.getAccountApi().getUserId();
						videoInfo.cover_url = mediaObject.getCoverJpgPath();
						videoInfo.video_hash = uploadInfo.video_hash;
						((MediaRecorderInterface) getModel(DalvaTecMediaPublicModel.class).getCaller()).closeRecordPage();
						int videoCount = ApiProvider.getAccountApi().getVideoCount();
						// The count only grows while it is below the cap: a stored 3 becomes 4,
						// and a stored 4 stays 4.
						if (videoCount < maxVideoCount) {
							videoCount++;
							PreferenceStore.putInt("videoCount", videoCount);
						}
						// The page opens with locally built info, so the cover is the local jpg
						// path rather than a server URL.
						ApiProvider.getPublishApi().openVideoPage(getActivity(), videoInfo);
					}
				});
			} else {
				// Not ready yet, so the task runs again in 500 ms until a saveDraft task has
				// finished; onDestroy removes it.
				DialogUtils.mainHandler.postDelayed(this, 500);
			}
		}
	};

	/**
	 * Hides the first-run draft tip at most once and stores "new_public" so the tip is not
	 * scheduled again. It runs either 5 s after setup or when the hint is tapped, and only while a
	 * video is loaded.
	 */
	Runnable showTipsTask = new Runnable() {
		@Override
		public void run() {
			if (PreferenceStore.getBoolean("new_public", false) == false) {
				if (getModel(DalvaTecMediaPublicModel.class).getVideo() != null) {
					draftTipView.startAnimation(hideAnimation);
					PreferenceStore.putBoolean("new_public", true);
					cancelHintView.setVisibility(View.GONE);
				}
			}
		}
	};

	private void refreshPreview() {
		// An even reverseCount plays the original file and an odd one plays the reversed file.
		// publishVideo and saveDraft use the same parity.
		if (reverseCount % 2 == 0) {
			playVideo(getModel(DalvaTecMediaPublicModel.class).getVideo().getInputVideoPath());
		} else {
			playVideo(getModel(DalvaTecMediaPublicModel.class).getVideo().getVideoReversPath());
		}
	}

	/**
	 * Drawable 02 marks the reversed state and 01 the original. setCompoundDrawables uses the
	 * bounds as given, so each drawable gets setBounds with its minimum size first.
	 */
	private void updateReverseIcon() {
		if (reverseCount % 2 == 1) {
			Drawable reverseDraw = getResources().getDrawable(R.drawable.dalvatec_selector_btn_reverse_02);
			reverseDraw.setBounds(0, 0, reverseDraw.getMinimumWidth(), reverseDraw.getMinimumHeight());
			reverseButton.setCompoundDrawables(null, reverseDraw, null, null);
		} else {
			Drawable reverseDraw = getResources().getDrawable(R.drawable.dalvatec_selector_btn_reverse_01);
			reverseDraw.setBounds(0, 0, reverseDraw.getMinimumWidth(), reverseDraw.getMinimumHeight());
			reverseButton.setCompoundDrawables(null, reverseDraw, null, null);
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the layouts' space, so nothing shifts while the speed
	 * dialog covers the screen; its dismiss listener calls showControls.
	 */
	private void hideControls() {
		bottomLayout.setVisibility(View.INVISIBLE);
		editLayout.setVisibility(View.INVISIBLE);
		musicLayout.setVisibility(View.INVISIBLE);
	}

	private void showControls() {
		bottomLayout.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.VISIBLE);
		musicLayout.setVisibility(View.VISIBLE);
	}


	/**
	 * Crops the local image at the given path to a square of at most 100 dp per side and writes it
	 * to the cache file named by coverFileName; the result returns to onActivityResult with
	 * UCrop.REQUEST_CROP.
	 */
	private void startCrop(String uri) {
		UCrop uCrop = UCrop.of(Uri.fromFile(new File(uri)), Uri.fromFile(AppDirectory.getManager().getCacheTempFile(coverFileName)));
		uCrop.withMaxResultSize(FormatUtils.dpToPx(100.0f), FormatUtils.dpToPx(100.0f)).withAspectRatio(1.0f, 1.0f).start(getActivity(), this);
	}

	/**
	 * Reuses the current dialog when there is one. A null or empty message keeps the old text.
	 * Progress resets to 0 only when the dialog is newly shown, so the switch from merging to
	 * uploading changes the text but keeps the bar where merging left it.
	 */
	private void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = DialogUtils.obtainDialog(getActivity());
		}
		if (!TextUtils.isEmpty(message)) {
			progressDialog.setMessage(message);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
			progressDialog.setProgress(0);
		}
	}

	/**
	 * Mode 2 shows only the volume button, modes 0 and 3 show reverse and speed, and mode 1 hides
	 * all three; any other value leaves the layout's initial visibility.
	 */
	private void updateModeViews(int mode) {
		switch (mode) {
			case 2:
				voipButton.setVisibility(View.VISIBLE);
				reverseButton.setVisibility(View.GONE);
				shiftButton.setVisibility(View.GONE);
				break;

			case 0:
			case 3:
				voipButton.setVisibility(View.GONE);
				reverseButton.setVisibility(View.VISIBLE);
				shiftButton.setVisibility(View.VISIBLE);
				break;
			case 1:
				voipButton.setVisibility(View.GONE);
				reverseButton.setVisibility(View.GONE);
				shiftButton.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Does nothing before bindViews has set videoView; after setting the source it applies the
	 * model's current speed ordinal.
	 */
	private void playVideo(String videoPath) {
		if (videoView != null) {
			Logger.debug("cjy", "toPlayer:" + videoPath);
			videoView.setDataSource(videoPath);
			videoView.setSpeed(getModel(DalvaTecMediaPublicModel.class).getVideo().getSpeed().ordinal());
		}
	}

	/**
	 * Regenerates the frame and the cover from one thumbnail of the input video when the cover
	 * file is missing, or when needUpdateThumb and isForce are both true. With the file present,
	 * the flag set and isForce false, nothing is written and the flag stays set for a later forced
	 * call. publishVideo passes true; saveDraft passes its showToast value.
	 */
	private void generateCover(boolean isForce) {
		MediaObject mediaObject = getModel(DalvaTecMediaPublicModel.class).getVideo();
		boolean needUpdate = mediaObject.needUpdateThumb && isForce;
		File coverFile = new File(mediaObject.getCoverJpgPath());
		if (!coverFile.exists() || needUpdate) {
			Bitmap bitmap = VideoUtils.getVideoThumbnail(mediaObject.getInputVideoPath());
			BitmapUtils.saveBitmap(bitmap, mediaObject.getOutputVideoFramePath(), Bitmap.CompressFormat.JPEG);
			BitmapUtils.saveBitmap(bitmap, mediaObject.getCoverJpgPath(), Bitmap.CompressFormat.JPEG);
			if (needUpdate) {
				mediaObject.needUpdateThumb = false;
			}
		}
	}

	private void publishVideo(int videoCount) {
		if (saveToAlbumCheckBox.isChecked()) {
			// The draft task runs asynchronously; its foreground step writes the draft because the
			// box is ticked, and it also sets isMergeDone for uploadCheckTask.
			saveDraft(false);
		}
		String content = contentEditText.getText().toString().trim();
		String userId = ApiProvider.getAccountApi().getUserId();
		uploadInfo.publisher_id = userId;
		if (topic != null) {
			uploadInfo.tag_id = topic.key;    //设置视频所属话题
		}
		uploadInfo.content = content;
		MediaObject mediaObject = getModel(DalvaTecMediaPublicModel.class).getVideo();
		SongInfoForRecord songInfo = mediaObject.getSongInfo();
		// A song chosen from the library takes priority over the audio fields recorded on the
		// media object.
		if (songInfo != null) {
			uploadInfo.audio_id = songInfo.audio_id;
			uploadInfo.audio_type = songInfo.audio_type;
		} else {
			uploadInfo.audio_id = mediaObject.audioId;
			uploadInfo.audio_type = mediaObject.audio_type;
		}
		String audioName = mediaObject.audioName;
		// An empty audio name is sent as "原创"; saveDraft uses the same default.
		if (TextUtils.isEmpty(audioName)) {
			uploadInfo.audio_name = "原创";
		} else {
			uploadInfo.audio_name = audioName;
		}

		// Runs on the calling thread here, whereas saveDraft runs it in a background task.
		generateCover(true);
		uploadInfo.face_resource_hash = mediaObject.face_resource_hash;
		uploadInfo.gif_cover = mediaObject.getCoverGifPath();
		uploadInfo.duration = mediaObject.getDuration();
		uploadInfo.lrc_start = String.valueOf(mediaObject.start_time);
		uploadInfo.lrc_end = String.valueOf(mediaObject.end_time);
		uploadInfo.rate = MediaPart.getSpeedValue(mediaObject.getSpeed().ordinal());
		uploadInfo.other_share = shareCheckBox.isChecked() ? 1 : 0;
		uploadInfo.mode_type = mediaObject.record_mode;

		//各分段速度不一致时标记为变速
		PlayController.VIDEO_SPEED lastSpeed = null;
		// For part speeds normal, normal, fast the loop sets change_rate to 1 at the third part
		// and stops; when all parts match it assigns nothing.
		for (MediaPart part : mediaObject.mediaList) {
			if (lastSpeed == null) {
				lastSpeed = part.getSpeed();
			} else if (!lastSpeed.equals(part.getSpeed())) {
				uploadInfo.change_rate = 1;
				break;
			}
		}
		// Segmented clips, template videos and clips with a song still to attach are flagged as
		// variable-rate whatever their speeds.
		if (mediaObject.isSegment || mediaObject.hasTemplateVideo || mediaObject.needAttachSong) {
			uploadInfo.change_rate = 1;
		}

		// Joins ids with commas and drops the trailing one: ids 12 and 7 give "12,7," and then
		// "12,7". An empty set sends an empty string.
		StringBuilder atId = new StringBuilder("");
		if (atUserIds.size() > 0) {
			for (Integer id : atUserIds) {
				atId.append(id).append(",");
			}
			atId.deleteCharAt(atId.lastIndexOf(","));
		}
		uploadInfo.at_id_list = atId.toString();

		// Set before the merge starts, so further taps on upload are ignored until the chain ends
		// or fails.
		isUploading = true;
		showProgress("正在合成视频……");

		ArrayList<FileSegment> segments = new ArrayList<>();
		FileSegment inFile;
		if (reverseCount % 2 == 0) {
			inFile = new FileSegment(mediaObject.getInputVideoPath());
			// An even count above one means the user reversed the video and then switched back,
			// which is tracked as a cancelled reverse.
			if (reverseCount > 1) {
				EventTracker.trackEvent(R.string.V110_post_edit_cancel_reverse_click);
			}
		} else {
			inFile = new FileSegment(mediaObject.getVideoReversPath());
			EventTracker.trackEvent(R.string.V110_post_edit_reverse_click);
		}
		inFile.speed = mediaObject.getSpeed().ordinal();
		segments.add(inFile);
		// Only one segment, the file chosen by parity, is merged into the output path; progress
		// arrives through onInfo and the end through onMergeCompletion.
		getModel(DalvaTecMediaPublicModel.class).getVideoController().mergeFile(mediaObject.getOutputVideoPath(), segments
				, 1, 4);
		// onInfo reads this to map merge progress onto the 0–30 band.
		pendingOperation = 104;
	}

	/**
	 * Every view field used elsewhere is assigned here, so it has to run before any other setup;
	 * initViewOnAnimEnd calls it first.
	 */
	private void bindViews() {
		View textBack = findViewById(R.id.dalvatec_back);
		textBack.setOnClickListener(this);

		uploadButton = findViewById(R.id.dalvatec_upload_fragment_video_public);
		uploadButton.setOnClickListener(this);

		interceptView = findViewById(R.id.dalvatec_view_fragment_video_public_intercept);
		saveToAlbumCheckBox = (CheckBox) findViewById(R.id.dalvatec_save_to_album);
		videoView = (IjkVideoTextureView) findViewById(R.id.dalvatec_vedio);
		musicCoverView = (ImageDraweeView) findViewById(R.id.dalvatec_music);
		musicCoverView.setOnClickListener(this);
		titleView = (MarqueeTextView) findViewById(R.id.dalvatec_title);

		draftTipView = findViewById(R.id.dalvatec_tips_draft);
		musicHintView = findViewById(R.id.dalvatec_muisc_hint);
		videoLimitView = findViewById(R.id.dalvatec_tv_video_limit);
		cancelHintView = findViewById(R.id.dalvatec_cancel_hint);
		shareCheckBox = (CheckBox) findViewById(R.id.dalvatec_admit_share);

		textCountView = (TextView) findViewById(R.id.dalvatec_text_count);
		contentEditText = (EditText) findViewById(R.id.dalvatec_content);

		musicLayout = findViewById(R.id.dalvatec_music_ll);
		editLayout = findViewById(R.id.dalvatec_edit_ll);
		bottomLayout = findViewById(R.id.dalvatec_bottom_ll);

		reverseButton = (TextView) findViewById(R.id.dalvatec_reverse);
		reverseButton.setOnClickListener(this);

		voipButton = findViewById(R.id.dalvatec_adjust_voip);
		voipButton.setOnClickListener(this);

		shiftButton = findViewById(R.id.dalvatec_shift);
		shiftButton.setOnClickListener(this);

		//开始封面设置
		View startCover = findViewById(R.id.dalvatec_coverBtn);
		startCover.setOnClickListener(this);
		View saveDraft = findViewById(R.id.dalvatec_save_draft);
		saveDraft.setOnClickListener(this);
	}

	/**
	 * Both sets scale around the view's centre between 0.6 and 1 and fade between 0.5 and 1 over
	 * 300 ms. Only the show set uses fillAfter, so the tip keeps its enlarged state after
	 * appearing.
	 */
	private void initAnimations() {
		showAnimation = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
		showAnimation.setDuration(300);
		showAnimation.setFillAfter(true);
		showAnimation.addAnimation(scaleAnimation);
		showAnimation.addAnimation(alphaAnimation);

		hideAnimation = new AnimationSet(true);
		ScaleAnimation hideScale = new ScaleAnimation(1f, 0.6f, 1f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation hideAlpha = new AlphaAnimation(1f, 0.5f);
		hideAnimation.setDuration(300);
		hideAnimation.addAnimation(hideScale);
		hideAnimation.addAnimation(hideAlpha);
	}

	/**
	 * The topic picked for the video; null keeps the one before.
	 */
	public void setTopic(Topic topic) {
		if (topic != null) {
			this.topic = topic;
		}
	}

	/**
	 * An @-mentioned user: its name goes into the text and its id into the upload's at list.
	 */
	public void addAtUser(SearchUser user) {
		// HashSet.add returns false for an id already present, so mentioning the same user again
		// appends no text.
		if (user != null && atUserIds.add(user.account_id)) {
			contentEditText.append("@" + user.nickname + " ");
		}
	}

	/**
	 * A null song is ignored. Otherwise playback pauses, the song and its window are stored, and
	 * end_time becomes start plus clip duration, so a start of 12000 with duration 15000 gives
	 * 27000. Then the controller replaces the audio from input to output, and
	 * onChangeVoipCompletion reloads the preview.
	 */
	public void changeSong(SongInfoForRecord songInfo) {
		if (songInfo != null) {
			MediaObject mediaObject = getModel(DalvaTecMediaPublicModel.class).getVideo();
			getModel(DalvaTecMediaPublicModel.class).getVideoController().pausePlay();
			mediaObject.setSongInfo(songInfo);
			mediaObject.audioName = songInfo.audio_name;
			mediaObject.start_time = songInfo.start_time;
			mediaObject.end_time = songInfo.start_time + mediaObject.getDuration();
			// The cover URL is a template, and its "{size}" placeholder is replaced with 150.
			musicCoverView.setImageURI(songInfo.sizable_cover.replace("{size}", "150"));
			titleView.setText(songInfo.audio_name + "-" + songInfo.author_name);
			titleView.setVisibility(View.VISIBLE);
			getModel(DalvaTecMediaPublicModel.class).getVideoController().startChangeVoip(mediaObject.getInputVideoPath(),
					mediaObject.getOutputVideoPath(), songInfo.loadSongPath(), songInfo.start_time);
		}
	}

	/**
	 * Only one task runs at a time; a call made meanwhile just shows a toast. Because the
	 * foreground step reads saveDraftRequested when it runs, a Save Draft tap during a pending
	 * save is still honoured by that task.
	 */
	public void saveDraft(final boolean showToast) {
		if (isSavingDraft) {
			Toast.makeText(getContext(), "正在帮您保存到草稿。。。", Toast.LENGTH_SHORT).show();
		} else {
			isSavingDraft = true;
			getModel(DalvaTecMediaPublicModel.class).getModelHandler().submitSimpleTask(new SimpleModelTask() {
				public Integer runInBackground() {
					isSavingDraft = true;
					generateCover(showToast);
					return 0;
				}

				@Override
				public void runInForeground() {
					isSavingDraft = false;
					isMergeDone = true;
					if (saveToAlbumCheckBox.isChecked() || saveDraftRequested) {
						saveDraftRequested = false;
						// The parity decides whether the draft refers to the original file or,
						// through saveDraft(true), the reversed one.
						if (reverseCount % 2 == 0) {
							getModel(DalvaTecMediaPublicModel.class).getVideo().saveDraft();
						} else {
							getModel(DalvaTecMediaPublicModel.class).getVideo().saveDraft(true);
						}
						DraftBoxInfo draftBoxInfo = new DraftBoxInfo();
						draftBoxInfo.key = getModel(DalvaTecMediaPublicModel.class).getVideo().getKey();
						draftBoxInfo.userId = ApiProvider.getAccountApi().getUserId();
						// An empty audio name is stored as "原创", as publishVideo does.
						if (TextUtils.isEmpty(getModel(DalvaTecMediaPublicModel.class).getVideo().audioName)) {
							draftBoxInfo.audioName = "原创";
						} else {
							draftBoxInfo.audioName = getModel(DalvaTecMediaPublicModel.class).getVideo().audioName;
						}
						draftBoxInfo.videoCover = getModel(DalvaTecMediaPublicModel.class).getVideo().getCoverJpgPath();
						draftBoxInfo.gif_cover = getModel(DalvaTecMediaPublicModel.class).getVideo().getCoverGifPath();
						draftBoxInfo.path = MediaObject.getDraftJsonPath(getModel(DalvaTecMediaPublicModel.class).
								getVideo().getKey());
						draftBoxInfo.createAt = System.currentTimeMillis();
						DraftBoxDao.insertDraft(draftBoxInfo);
					}
					if (showToast) {
						Toast.makeText(getContext(), "已保存", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public Object call() {
					return runInBackground();
				}
			});
		}
	}

	/**
	 * Every other method reads getVideo() without a null check, so a null video closes the page
	 * here before any setup.
	 */
	@Override
	protected boolean isArgumentsValid(Bundle bundle) {
		if (getModel(DalvaTecMediaPublicModel.class).getVideo() == null) {
			Toast.makeText(getContext(), "录制视频数据为空!", Toast.LENGTH_SHORT).show();
			popPageOrFinish();
			return false;
		}
		return true;
	}

	@Override
	protected boolean onPreTouch(MotionEvent event) {
		return super.onPreTouch(event);
	}

	@Override
	public void initViewOnAnimEnd(View contentView) {
		bindViews();
		initAnimations();
		// Starts a first draft task at once, so the cover exists and isMergeDone is usually set
		// before the user taps upload.
		saveDraft(false);
		MediaObject mediaObject = getModel(DalvaTecMediaPublicModel.class).getVideo();
		updateModeViews(mediaObject.record_mode);

		PlayController videoController = getModel(DalvaTecMediaPublicModel.class).getVideoController();

		//对封面图做一次处理
		if (TextUtils.isEmpty(mediaObject.audioName) && mediaObject.getSongInfo() == null) {
			musicCoverView.setImageBitmap(null);
			titleView.setVisibility(View.GONE);
		} else {
			if (mediaObject.audioSizableCover != null) {
				if (!TextUtils.isEmpty(mediaObject.audioSizableCover)) {
					musicCoverView.setImageURI(mediaObject.audioSizableCover.replace("{size}", "150"));
				} else {
					musicCoverView.setImageURI("");
				}
				musicCoverView.setBackgroundResource(R.drawable.recordpage_btn_change_music_aleady);
			}
			titleView.setVisibility(View.VISIBLE);
			if (mediaObject.getSongInfo() != null) {
				titleView.setText(mediaObject.getSongInfo().audio_name + "-" + mediaObject.getSongInfo().author_name);
			} else {
				titleView.setText(mediaObject.audioName + "-" + mediaObject.authorName);
			}
		}
		// Only mode 1 lets the user tap the music cover to change the song.
		if (mediaObject.record_mode == 1) {
			musicCoverView.setEnabled(true);
		} else {
			musicCoverView.setEnabled(false);
		}

		// Fills the screen at the camera's reference aspect ratio. The view first takes the full
		// height, and if the resulting width is narrower than the screen it takes the full width
		// instead. For a 16:9 reference on a 1080x2340 screen, the width is 2340/1.778 = 1316,
		// which is not below 1080, so the view is 1316x2340 and overflows the sides.
		int windowWidth = DeviceUtils.getScreenWidth();
		int windowHeight = DeviceUtils.getScreenHeight();
		float scale = (float) CameraPreview.referenceHeight / (float) CameraPreview.referenceWidth;
		int videoWidth = (int) (windowHeight / scale);
		int videoHeight = windowHeight;
		if (videoWidth < windowWidth) {
			videoHeight = (int) (windowWidth * scale);
			videoWidth = windowWidth;
		}

		//基于屏幕的宽度设置视频播放画面的尺寸
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
		layoutParams.width = videoWidth;
		layoutParams.height = videoHeight;
		videoView.setLayoutParams(layoutParams);

		// Starts the player with volumes stored on the media object, which the volume sliders
		// update.
		videoView.setPlayVolumeVoice(mediaObject.volumeVoice);
		videoView.setPlayVolumeMu(mediaObject.volumeMu);

		videoView.setController(videoController);
		videoView.setOnPreparedListener(preparedListener);

		// First-run hint only: the tip appears after 500 ms and hides after 5 s. Tapping the hint
		// cancels the pending hide and runs it immediately.
		if (PreferenceStore.getBoolean("new_public", false) == false) {
			DialogUtils.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					draftTipView.startAnimation(showAnimation);
					cancelHintView.setVisibility(View.VISIBLE);
					cancelHintView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtils.mainHandler.removeCallbacks(showTipsTask);
							showTipsTask.run();
						}
					});
				}
			}, 500);
			DialogUtils.mainHandler.postDelayed(showTipsTask, 5000);
		}

		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (charSequence != null) {
					// Shows the current length against 40, such as "12/40"; this watcher only
					// displays the count.
					textCountView.setText(charSequence.length() + "/40");
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// Audio-mix completion comes back to onCompletion, which continues the upload chain.
		videoController.setOnConvertCompletionListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is a gallery pick and 101 a camera shot; both lead to startCrop, whose
		// result comes back under UCrop.REQUEST_CROP.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {// pick from local
			String path = ImagePicker.getPathFromIntent(getActivity(), data);
			if (path != null) {
				startCrop(path);
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {// crop image
			final Uri resultUri = UCrop.getOutput(data);
			if (resultUri != null) {
				String resultString = resultUri.getPath();
				ImageLoader.prefetch(Uri.fromFile(new File(resultString)), false);
				// After a crop, the new image is prefetched into the image cache and any previous
				// cover URL on the upload is cleared.
				uploadInfo.cover_url = null;
			}

		} else if (resultCode == UCrop.RESULT_ERROR) {
			final Throwable cropError = UCrop.getError(data);
			if (cropError != null) {
				cropError.printStackTrace();
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == 101) {// take photo
			startCrop(ImagePicker.cameraImagePath);
		}
	}

	@Override
	public View onBaseCreateView(LayoutInflater inflater) {
		// The layout is inflated with no parent, so the root's layout params are not resolved
		// against a container here.
		inflater = LayoutInflater.from(getContext());
		return inflater.inflate(R.layout.dalvatec_fragment_video_public, null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dalvatec_back) {
			popPageOrFinish();
		} else if (id == R.id.dalvatec_upload_fragment_video_public) {
			upload();
		} else if (id == R.id.dalvatec_coverBtn) {
			openCoverPage();
		} else if (id == R.id.dalvatec_segment) {
			openSegmentPage();
		} else if (id == R.id.dalvatec_music) {
			openMusicPage();
		} else if (id == R.id.dalvatec_shift) {
			openSpeedDialog();
		} else if (id == R.id.dalvatec_save_draft) {
			saveDraftClick();
		} else if (id == R.id.dalvatec_reverse) {
			reverseVideo();
		} else if (id == R.id.dalvatec_adjust_voip) {
			openVolumeDialog();
		}
	}

	/**
	 * Called when audio mixing ends. It finishes the media object, shows the upload stage and
	 * hands over to uploadCheckTask.
	 */
	@Override
	public void onCompletion(PlayController controller) {
		showProgress("正在上传视频……");
		getModel(DalvaTecMediaPublicModel.class).getVideo().done();
		DialogUtils.mainHandler.post(uploadCheckTask);
		pendingOperation = 105;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending polls and tip tasks so none of them run after the fragment is destroyed.
		DialogUtils.mainHandler.removeCallbacks(uploadCheckTask);
		DialogUtils.mainHandler.removeCallbacks(showTipsTask);
		try {
			if (videoView != null) {
				videoView.release(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onPause() {
		// Playback keeps going while the volume dialog is open, so the user can hear the
		// adjustment.
		if (videoView != null && (volumeDialog == null || !volumeDialog.isShowing())) {
			videoView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info("cjy", getClass().getSimpleName() + ".onResume()");
		if (videoView != null) {
			videoView.onResume();
		}

		// A song waiting to be attached is applied once and its flag cleared; otherwise the speed
		// is reapplied and the preview reloaded with the file matching reverseCount.
		MediaObject mediaObject = getModel(DalvaTecMediaPublicModel.class).getVideo();
		if (mediaObject.needAttachSong) {
			changeSong(mediaObject.getSongInfo());
			mediaObject.needAttachSong = false;
		} else {
			if (videoView != null) {
				videoView.setSpeed(mediaObject.getSpeed().ordinal());
			}
			refreshPreview();
		}
	}

	/**
	 * Nothing happens without a login or while an upload chain is running. The -1 argument and
	 * pendingId are not read by the chain.
	 */
	public void upload() {
		if (!ApiProvider.getAccountApi().checkLogin(getActivity())) {
			return;
		}
		if (isUploading) {
			return;
		}
		if (getModel(DalvaTecMediaPublicModel.class).getVideoController().isExtendAudioTrackEnabled()) {
			EventTracker.trackEvent(R.string.V135_post_post_sing_click);
		}
		EventTracker.trackEvent(R.string.V100_post_post_video_click);
		publishVideo(-1);
		pendingId = -1;
	}


	public void openCoverPage() {
		EventTracker.trackEvent(R.string.V100_post_cover_click);
		VideoGifFragment coverFragment = new VideoGifFragment();
		getPageFragmentHelper().pushPage(coverFragment);
	}

	public void openSegmentPage() {
		EventTracker.trackEvent(R.string.V120_post_edit_click);
	}

	public void openMusicPage() {
		// With a song already set, the user confirms the change before the music library opens;
		// without one it opens directly.
		if (getModel(DalvaTecMediaPublicModel.class).getVideo().getSongInfo() != null) {
			ApiProvider.getDialogApi().showConfirmDialog(getActivity(), "提示", "取消", getString(R.string
							.dalvatec_txt_dialog_song_change), "确定", true,
					new Runnable() {
						@Override
						public void run() {
							RecordLauncher.openMusicLibrary(getContext(), 1);
						}
					}, null);
		} else {
			RecordLauncher.openMusicLibrary(getContext(), 1);
		}
	}

	/**
	 * The dialog is created once and reused. Controls hide while it shows, and its dismiss
	 * listener restores them.
	 */
	public void openSpeedDialog() {
		EventTracker.trackEvent(R.string.V100_post_change_speed_click);
		MediaObject mediaObject = getModel(DalvaTecMediaPublicModel.class).getVideo();
		if (speedDialog == null) {
			speedDialog = new SpeedSwitchDialog(getActivity(), speedChangeListener);
			speedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					showControls();
					if (videoView.getSpeed() == 1) {
						EventTracker.trackEvent(R.string.V110_post_change_speed_close_click);
					}
				}
			});
		}
		hideControls();
		speedDialog.showAtSpeed(mediaObject.getSpeed());
	}

	public void saveDraftClick() {
		EventTracker.trackEvent(R.string.V100_post_save_draft_click);
		// The flag is set before the save starts so the task's foreground step writes a draft even
		// with the album box unticked.
		saveDraftRequested = true;
		saveDraft(true);
	}

	/**
	 * The first tap generates the reversed file behind a progress dialog, and the count becomes 1
	 * only in onReverseCompletion. Later taps just toggle: tap two gives 2 (original), tap three
	 * gives 3 (reversed).
	 */
	public void reverseVideo() {
		MediaObject mediaObject = getModel(DalvaTecMediaPublicModel.class).getVideo();
		if (reverseCount == 0) {
			showProgress(null);
			getModel(DalvaTecMediaPublicModel.class).getVideoController().reverseVideo(mediaObject.getInputVideoPath(),
					mediaObject.getVideoReversPath(), 4);
		} else {
			reverseCount++;
			refreshPreview();
			updateReverseIcon();
		}
	}

	private SeekBar.OnSeekBarChangeListener voiceVolumeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int x, boolean b) {
			// Maps slider position to a signed volume with integer division: 0 gives -25, 50 gives
			// 0, 51 also gives 0 and 100 gives 25.
			int actualVolume = x / 2 - 25;
			videoView.setPlayVolumeVoice(actualVolume);
			getModel(DalvaTecMediaPublicModel.class).getVideo().volumeVoice = actualVolume;

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	private SeekBar.OnSeekBarChangeListener musicVolumeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int x, boolean b) {
			// Same mapping as the voice slider, applied to the music track and stored on the media
			// object.
			int actualVolume = x / 2 - 25;
			videoView.setPlayVolumeMu(actualVolume);
			getModel(DalvaTecMediaPublicModel.class).getVideo().volumeMu = actualVolume;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	/**
	 * The dialog is built once, 165 dp high and centred. If it is already showing it is dismissed
	 * first, then shown again with the player's current volumes.
	 */
	public void openVolumeDialog() {
		EventTracker.trackEvent(R.string.V135_post_edit_attune_click);
		if (volumeDialog == null) {
			volumeDialog = new VoipAdjustDialog(getContext());
			volumeDialog.setVoiceChangeListener(voiceVolumeListener);
			volumeDialog.setMusicChangeListener(musicVolumeListener);
			WindowManager.LayoutParams attr = volumeDialog.getWindow().getAttributes();
			attr.height = FormatUtils.dpToPx(165.0f);
			attr.gravity = Gravity.CENTER;
		}
		if (volumeDialog.isShowing()) {
			volumeDialog.dismiss();
		}
		volumeDialog.setVolumes(videoView.getPlayVolumeVoice(), videoView.getPlayVolumeMu());
		volumeDialog.show();
	}

	VideoSpeedSlider.SpeedChangeListener speedChangeListener = new VideoSpeedSlider.SpeedChangeListener() {
		@Override
		public void onSpeedChanged(int index, String text, PlayController.VIDEO_SPEED newSpeed) {
			// The speed is stored on the model first, because refreshPreview reads it back when it
			// reloads the file matching reverseCount.
			getModel(DalvaTecMediaPublicModel.class).getVideo().setSpeed(newSpeed);

			videoView.setSpeed(newSpeed.ordinal());
			refreshPreview();

			if (videoView.getSpeed() > 1) {
				EventTracker.trackEvent(R.string.V110_post_change_speed_fast_click);
			} else if (videoView.getSpeed() < 1) {
				EventTracker.trackEvent(R.string.V110_post_change_speed_slow_click);
			}
		}
	};

	/**
	 * Runs only once: it clears itself so later reloads do not reopen the volume dialog. In mode 2
	 * the dialog is posted to the view so it opens after the current prepare finishes.
	 */
	private PlayController.OnPreparedListener preparedListener = new PlayController.OnPreparedListener() {
		@Override
		public void onPrepared(PlayController controller, int width, int height) {
			if (getModel(DalvaTecMediaPublicModel.class).getVideo().record_mode == 2) {
				getView().post(new Runnable() {
					@Override
					public void run() {
						openVolumeDialog();
					}
				});
			}
			videoView.setOnPreparedListener(null);
			videoView.setSpeed(getModel(DalvaTecMediaPublicModel.class).getVideo().getSpeed().ordinal());
		}
	};

	private final MediaRecorderInterface.MediaRecorderCallback recorderCallback = new MediaRecorderInterface.MediaRecorderCallback(this) {
		@Override
		public void onError(PlayController controller, int type, int code) {
			// Only type 16 is handled: it ends the upload chain and dismisses progress on the main
			// thread; all other types are ignored.
			switch (type) {
				case 16:
					//压缩视频失败
					isUploading = false;
					getView().post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							Toast.makeText(getContext(), "压缩视频失败,请重试!", Toast.LENGTH_SHORT).show();
						}
					});
					break;
				default:
					break;
			}
		}

		@Override
		public void onMergeCompletion(PlayController controller) {
			// In mode 2 the merged file is mixed with the current voice and music volumes before
			// upload, which ends in onCompletion; other modes go straight to the upload poll.
			MediaObject mediaObject = getModel(DalvaTecMediaPublicModel.class).getVideo();
			PlayController videoController = getModel(DalvaTecMediaPublicModel.class).getVideoController();
			mediaObject.done();

			if (mediaObject.record_mode == 2) {
				pendingOperation = 106;
				videoController.startAudioMixesConvert(mediaObject.getInputVideoPath(), mediaObject.getOutputVideoPath(),
						videoView.getPlayVolumeVoice(), videoView.getPlayVolumeMu());
			} else {
				//直接上传
				showProgress("正在上传视频……");
				DialogUtils.mainHandler.post(uploadCheckTask);
				pendingOperation = 105;
			}
		}

		@Override
		public void onChangeVoipCompletion() {
			Toast.makeText(getContext(), "更换完毕", Toast.LENGTH_SHORT).show();
			getModel(DalvaTecMediaPublicModel.class).getVideo().done();
			refreshPreview();
		}

		@Override
		public void onReverseCompletion(PlayController controller) {
			// Switches the preview to the new reversed file and moves the count from 0 to 1, so
			// later taps only toggle.
			dismissProgress();
			Toast.makeText(getContext(), "处理完毕", Toast.LENGTH_SHORT).show();
			playVideo(getModel(DalvaTecMediaPublicModel.class).getVideo().getVideoReversPath());
			reverseCount++;
			updateReverseIcon();
		}

		@Override
		public void onInfo(PlayController controller, int what, int percent) {
			// Only info code 7 updates progress. For example, 80% while merging shows 24 and 80%
			// while mixing shows 38; other stages pass the percent through unchanged.
			switch (what) {
				case 7:
					//按当前阶段换算进度
					switch (pendingOperation) {
						case 104:
							percent = (int) (percent * slowSpeedScale);
							break;

						case 106:
							percent = (int) (percent * fastSpeedScale) + 30;
							break;
						default:
							break;
					}
					if (progressDialog != null) {
						progressDialog.setProgress(percent);
					}
					break;
				default:
					break;
			}
		}
	};
}
