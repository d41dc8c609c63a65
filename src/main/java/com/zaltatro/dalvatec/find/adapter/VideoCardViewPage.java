/*
 * Shows one user's card: a vertical video pager, profile labels, page dots, song name and a
 * one-line lyric. bind fills the views and hands the videos to a VideoAdapter; initLifecycle
 * focuses that adapter and loads the lyric, stopLifecycle unfocuses it, and reset prepares a
 * recycled card. Page changes reach both the adapter and this view, which syncs dots, text and
 * lyric, while the dots move the pager the other way. Home and song callbacks forward
 * play-address, deletion and lyric results, and the progress listener advances the lyric during
 * playback.
 */
package com.zaltatro.dalvatec.find.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvatec.app_framework.callback.CallbackManager;
import com.dalvatec.app_framework.lifecycleComponent.LifecycleRelativeLayout;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.app_framework.model.ModelTask;
import com.dalvatec.app_framework.model.SimpleModelTask;
import com.dalvatec.app_framework.model.annotation.CallbackAnnotation;
import com.dalvatec.app_framework.model.annotation.HandlerMode;
import com.dalvatec.app_framework.model.annotation.HandlerThreadMode;
import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.dalvatec.record.video.lrc.LrcParser;
import com.dalvatec.utils.FormatUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.dialog.ShareMoreDialog;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.find.widget.FindLabelLayout;
import com.zaltatro.dalvatec.find.widget.FindMarqueeTextView;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.widget.VerticalViewPager;
import com.zaltatro.dalvatec.song.model.SongInterface;
import com.zaltatro.dalvatec.song.model.SongModel;
import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.ScreenUtils;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.utils.UserFormatUtils;
import com.zaltatro.framework.lyric.CardLyricView;
import com.zaltatro.framework.lyric.LyricData;

import java.util.List;

public class VideoCardViewPage extends LifecycleRelativeLayout implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private VerticalViewPager viewPager;
	private TextView nameView;
	private SimpleDraweeView avatarView;
	private FindLabelLayout labelLayout;
	private View likeView;
	private View dislikeView;
	private FindMarqueeTextView songNameView;
	private CardLyricView lyricView;
	private View lyricLine;
	private TextView describeView;
	private RadioGroup pointGroup;
	private VideoAdapter adapter;
	/**
	 * Cached label views by slot: 0 age, 1 body info, 2 distance, 3 constellation; each is created
	 * once and re-added on every bind.
	 */
	private final TextView[] labelViews = new TextView[4];

	private HomeInterface.HomeCallBack homeCallback;
	private SongInterface.SongCallback songCallback;

	/**
	 * Radio button ids equal page indices (set in bind), so the checked id is used directly as the
	 * pager item; the checks skip unchecks and avoid re-setting the page already shown.
	 */
	private RadioGroup.OnCheckedChangeListener pointListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (group.getCheckedRadioButtonId() == checkedId) {
				if (viewPager.getCurrentItem() != checkedId) {
					viewPager.setCurrentItem(checkedId);
				}
			}
		}
	};

	// Keeps the lyric in step with playback and notifies the home caller at most once a day
	private final DalvaTecVideoPlayer.UpdateLrcListener progressListener = new DalvaTecVideoPlayer.UpdateLrcListener() {
		@Override
		public void onProgress(int current, float ratio) {
			if (adapter.isFocused()) {
				CardLyricView lyricView = VideoCardViewPage.this.lyricView;
				if (lyricView.getLyricData() != null) {
					long end = lyricView.getLrcEndTime();
					long start = lyricView.getLrcStartTime();
					// Maps the playback ratio into the lyric window, e.g. start 10000, end 40000,
					// ratio 0.5 gives play time 25000; with no positive window it uses start plus
					// the current position instead.
					long duration = end - start;
					if (duration > 0) {
						lyricView.refreshPlayTime((long) (start + duration * ratio));
					} else {
						lyricView.refreshPlayTime(start + current);
					}
					lyricView.refresh();
				}

				long lastStatistics = DalvaTecApplication.getInstance().getLastCheckTime();
				// Requires playback of at least 3000 ms and at least 24 hours since the
				// application's last check time; this code reads that time but does not update it.
				if (current >= 3 * 1000
						&& System.currentTimeMillis() - lastStatistics >= 24 * 60 * 60 * 1000) {
					CallbackManager.getManager()
							.getCaller(HomeInterface.class).showLoading();
				}
			}
		}
	};


	/**
	 * Order matters: views are found before setup, setup creates the adapter that bindListeners
	 * registers, and the callbacks use that adapter.
	 */
	public VideoCardViewPage(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.fragment_find_video_item,
				this);

		findViews();
		setupViews();
		bindListeners();
		initCallbacks();
	}

	private TextView addLabel(int index, int bgRes, String text) {
		return addLabelWithIcon(index, bgRes, text, 0);
	}

	/**
	 * Reuses the slot's TextView, restyles it and moves it to the end of labelLayout, detaching it
	 * from any earlier parent first because addView throws for a view that already has one;
	 * iconRes 0 means no icon.
	 */
	private TextView addLabelWithIcon(int index, int bgRes, String text, int iconRes) {
		TextView label = labelViews[index];
		if (label == null) {
			label = new TextView(getContext());
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			label.setTextColor(Color.WHITE);
			label.setCompoundDrawablePadding(FormatUtils.dpToPx(2f));
			label.setSingleLine();
			labelViews[index] = label;
		}
		label.setBackgroundResource(bgRes);
		label.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		label.setText(text);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = FormatUtils.dpToPx(8f);

		if (label.getParent() != null) {
			((ViewGroup) label.getParent()).removeView(label);
		}
		labelLayout.addView(label, layoutParams);
		return label;
	}

	// Parses the lyric from the stored text, or from the local krc cache when there is none
	private void loadLyric(final VideoInfo videoInfo) {
		final SongModel songModel = ModelManager.getManager().getModel(getContext(), SongModel.class);
		if (videoInfo.lyricStr == null) {
			// Without lyric text, a background task reads the krc content for audio_id; back on
			// the main thread a parsed result is stored and shown, while a null result hands the
			// request to SongModel.achieveLyric.
			songModel.getModelHandler().submitSimpleTask(new SimpleModelTask() {
				@Override
				public Object call() {
					return loadLyricFromKrc();
				}

				private LyricData loadLyricFromKrc() {
					String krcContent = SongTaskManager.getInstance().querySongTaskKrcContent(videoInfo.audio_id);
					if (krcContent == null) {
						return null;
					}
					return new LrcParser().parse(krcContent).lyricData;
				}

				@Override
				public void runInForeground(Object result) {
					onLyricLoaded((LyricData) result);
				}

				private void onLyricLoaded(LyricData lyricData) {
					if (lyricData == null) {
						songModel.achieveLyric(videoInfo);
					} else {
						videoInfo.lyricData = lyricData;
						showLyric(lyricData, videoInfo.lrc_start, videoInfo.lrc_end);
					}
				}
			});
		} else {
			// With lyric text, parsing runs as the first step of a chained task and the second
			// step, marked for the main thread, stores and shows the result.
			songModel.getModelHandler().submit(new ModelTask.SubmitTask(videoInfo.lyricStr) {
				@Override
				public Object run(Object result) {
					return parseLyricText((String) result);
				}

				private LyricData parseLyricText(String lyricText) {
					return new LrcParser().parse(lyricText).lyricData;
				}
			}).submit(new ModelTask.SubmitTask() {
				@Override
				@HandlerMode(threadMode = HandlerThreadMode.MAIN)
				public Object run(Object result) {
					return onLyricApplied((LyricData) result);
				}

				private Void onLyricApplied(LyricData result) {
					LyricData lyricData = result;
					videoInfo.lyricData = lyricData;
					showLyric(lyricData, videoInfo.lrc_start, videoInfo.lrc_end);
					return null;
				}
			}).commit();
		}
	}

	/**
	 * Sets the window before the data and puts the play time at its start so the first line shows
	 * before progress arrives; also reveals the separator line that reset and page changes hide.
	 */
	private void showLyric(final LyricData lyricData, long start, long end) {
		final CardLyricView lyricView = this.lyricView;
		lyricView.setLrcStart(start);
		lyricView.setLrcEnd(end);
		lyricView.setLyricData(lyricData);
		lyricView.refreshPlayTime(start);
		lyricView.refresh();

		lyricLine.setVisibility(VISIBLE);
	}

	/**
	 * Play-address results are delivered on a background thread, which is why VideoAdapter posts
	 * its playback work; deletions arrive on the main thread.
	 */
	private void initCallbacks() {
		homeCallback = new HomeInterface.HomeCallBack(this) {
			@Override
			@CallbackAnnotation(threadMode = CallbackAnnotation.Mode.MAIN)
			public void onVideoUnavailable(int target, VideoInfo videoInfo) {
				adapter.onVideoDeleted(target, videoInfo);
			}

			@Override
			@CallbackAnnotation(threadMode = CallbackAnnotation.Mode.BACKGROUND)
			public void onPlayAddressResult(int target, VideoInfo videoInfo, String url,
									  String msg) {
				adapter.onPlayAddressAchieved(target, videoInfo, url, msg);
			}
		};

		homeCallback.setPauseEnable(true);

		songCallback = new SongInterface.SongCallback(this) {

			@Override
			@CallbackAnnotation(threadMode = CallbackAnnotation.Mode.BACKGROUND)
			public void onVideoChanged(final VideoInfo videoInfo, String lyricStr) {
				// Ignores updates unless focused and the VideoInfo is the very object now current;
				// parsing runs on the callback thread and only view changes are posted. A null
				// lyric falls back to songNameView.applyScreenWidth.
				if (adapter.isFocused()) {
					final VideoInfo currVideoInfo = adapter.getVideoInfo().getCurrVideoInfo();
					if (videoInfo == currVideoInfo) {
						if (lyricStr == null) {
							VideoCardViewPage.this.post(new Runnable() {
								@Override
								public void run() {
									songNameView.applyScreenWidth();
								}
							});
						} else {
							final LyricData lyricData = new LrcParser().parse(lyricStr).lyricData;
							VideoCardViewPage.this.post(new Runnable() {
								@Override
								public void run() {
									showLyric(lyricData, currVideoInfo.lrc_start, currVideoInfo.lrc_end);
									currVideoInfo.lyricData = lyricData;
								}
							});
						}
					}
				}
			}
		};
		songCallback.setPauseEnable(true);
	}

	private void bindListeners() {
		avatarView.setOnClickListener(this);
		nameView.setOnClickListener(this);

		pointGroup.setOnCheckedChangeListener(pointListener);

		viewPager.addOnPageChangeListener(adapter);
		viewPager.addOnPageChangeListener(this);

		adapter.setLrcListener(progressListener);
	}

	private void setupViews() {
		// Width is 45% of screen width less 65 dp, e.g. a 1080 px screen at 3x density gives (1080
		// - 195) * 0.45 = 398.25 px.
		songNameView.setMaxTextWidth((ScreenUtils.getScreenWidth() - FormatUtils.dpToPx(65f)) * 0.45f);

		lyricView.setTextSize(FormatUtils.dpToPx(13f));
		lyricView.setMaxRow(1);
		lyricView.setBackgroundColor(Color.WHITE);
		lyricView.setPlayFrontColor(getResources().getColor(R.color.textColor_highlight));

		adapter = new VideoAdapter(viewPager);
		viewPager.setAdapter(adapter);
	}

	private void findViews() {
		viewPager = ((VerticalViewPager) findViewById(R.id.home_viewpager));
		avatarView = ((SimpleDraweeView) findViewById(R.id.user_photo));
		nameView = ((TextView) findViewById(R.id.name));
		labelLayout = ((FindLabelLayout) findViewById(R.id.user_label));
		likeView = findViewById(R.id.homepage_find_label_like);
		dislikeView = findViewById(R.id.homepage_find_label_dislike);
		lyricLine = findViewById(R.id.line);
		pointGroup = ((RadioGroup) findViewById(R.id.point_ll));
		songNameView = ((FindMarqueeTextView) findViewById(R.id.song_name));
		lyricView = ((CardLyricView) findViewById(R.id.lyricview));
		describeView = (TextView) findViewById(R.id.user_describe);
	}

	private void refreshLyric() {
		// Picks the lyric source for the current video: with change_rate 1 or a null hash_128 or
		// file_name no lyric is shown and only the song name is adjusted; otherwise cached
		// LyricData is shown, or loadLyric fetches it.
		FindVideoInfo videoInfo = adapter.getVideoInfo();
		if (videoInfo != null) {
			VideoInfo currVideoInfo = videoInfo.getCurrVideoInfo();
			if (currVideoInfo.change_rate == 1
					|| currVideoInfo.hash_128 == null
					|| currVideoInfo.file_name == null) {
				songNameView.applyScreenWidth();
			} else if (currVideoInfo.lyricData != null) {
				showLyric(currVideoInfo.lyricData, currVideoInfo.lrc_start,
						currVideoInfo.lrc_end);
			} else {
				loadLyric(currVideoInfo);
			}
		}
	}

	@Override
	public void initLifecycle() {
		// Focus comes first so playback starts, then the lyric, before the base lifecycle runs.
		adapter.onFocusGained();
		refreshLyric();

		super.initLifecycle();
	}

	public void setLikeDislikeAlpha(float offset, int which) {
		// Caps offset at 0.5 and rescales to 0..1, e.g. 0.25 gives alpha 0.5 and 0.5 or more gives
		// 1. Bit 1 of which fades in dislike, otherwise bit 2 fades in like, hiding the other;
		// with neither bit nothing changes.
		offset = Math.min(offset, 0.5f);
		offset /= 0.5f;
		if ((which & 1) == 1) {
			dislikeView.setAlpha(offset);
			likeView.setAlpha(0f);
		} else if ((which & 2) == 2) {
			likeView.setAlpha(offset);
			dislikeView.setAlpha(0f);
		}
	}

	public void bind(FindVideoInfo videoInfo) {
		List<VideoInfo> dataList = videoInfo.video_list;
		// With no videos the card shows the deleted image and hides the description; profile
		// labels are filled either way.
		if (dataList == null || dataList.size() == 0) {
			setBackgroundResource(R.drawable.img_video_deleted);
			songNameView.setLargeMarqueeText(null);
			describeView.setVisibility(View.GONE);

		} else {
			int len = dataList.size();
			setBackgroundResource(R.drawable.homepage_attention_img);
			VideoInfo userData = dataList.get(0);
			songNameView.setLargeMarqueeText(userData.audio_name);
			if (TextUtils.isEmpty(userData.content)) {
				describeView.setVisibility(GONE);
			} else {
				describeView.setVisibility(VISIBLE);
				describeView.setText(userData.content);
			}

			// Dots appear only for two or more videos; their ids 0..len-1 match page indices for
			// pointListener, and dot 0 is checked to match the first page shown.
			if (len > 1) {
				pointGroup.setVisibility(View.VISIBLE);
				pointGroup.removeAllViews();
				pointGroup.clearCheck();
				for (int i = 0; i < len; i++) {
					RadioButton button = new RadioButton(
							getContext());
					button.setButtonDrawable(R.drawable.selector_pager_point);
					button.setId(i);
					pointGroup.addView(button);
				}
				pointGroup.check(0);

			} else {
				pointGroup.setVisibility(GONE);
			}
		}

		Uri uri = UserFormatUtils.getAvatarUri(videoInfo);
		avatarView.setImageURI(uri);
		nameView.setText(videoInfo.nickname);

		// A label is added only when its value is present: age above 0, nonempty body info,
		// distance 0 or more, nonempty constellation; gender "m" picks the blue male style,
		// anything else the female one.
		int age = videoInfo.age;
		if (age > 0) {
			if ("m".equals(videoInfo.gender)) {
				addLabelWithIcon(0, R.drawable.bg_alpha_label_blue_radius, UserFormatUtils.formatAge(age), R.drawable.homepage_lable_icon_male);
			} else {
				addLabelWithIcon(0, R.drawable.bg_alpha_label_radius, UserFormatUtils.formatAge(age), R.drawable.homepage_lable_icon_female);
			}
		}

		String bodyInfo = UserFormatUtils.formatBodyInfo(videoInfo.weight,
				videoInfo.height);
		if (bodyInfo.length() > 0) {
			addLabel(1, R.drawable.bg_alpha_black50_radius, bodyInfo);
		}

        int distance = (int) videoInfo.distance;
        if(distance >= 0){
            addLabelWithIcon(2, R.drawable.bg_alpha_black50_radius, UserFormatUtils.formatDistance(distance), R.drawable.homepage_lable_icon_location);
        }

		String constellation = videoInfo.constellation;
		if (!TextUtils.isEmpty(constellation)) {
			addLabel(3, R.drawable.bg_alpha_black50_radius, constellation);
		}

		// Handed to the adapter last; it replaces the pages and starts at page 0.
		adapter.setData(videoInfo);
	}

	@Override
	public void stopLifecycle() {
		adapter.unfocus();

		super.stopLifecycle();
	}

	public void reset() {
		// Clears per-card state before reuse; adapter.release leaves the adapter unfocused with no
		// player.
		labelLayout.removeAllViewsInLayout();
		pointGroup.clearCheck();
		lyricLine.setVisibility(GONE);
		adapter.release();
		likeView.setAlpha(0f);
		dislikeView.setAlpha(0f);
	}

	public boolean isFocused() {
		return adapter.isFocused();
	}

	public void showMore() {
		FindVideoInfo videoInfo = adapter.getVideoInfo();
		if (videoInfo != null) {
			VideoInfo currVideoInfo = videoInfo.getCurrVideoInfo();
			// Copies the card's nickname onto the current video because the dialog receives only
			// that VideoInfo.
			currVideoInfo.nickname = videoInfo.nickname;

			ShareMoreDialog.showDetail(getContext(), currVideoInfo);
			StatisticsUtils.onEvent(R.string.V120_select_more_clik);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.user_photo:
			case R.id.name:
				// Avatar and name both open the space of the card's account, and only once data is
				// bound.
				FindVideoInfo videoInfo = adapter.getVideoInfo();
				if (videoInfo != null) {
					StatisticsUtils.onEvent(R.string.V100_select_portrait_click);
					Navigator.startMineSpace(getContext(),
							videoInfo.account_id, videoInfo.nickname);
				}
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		FindVideoInfo videoInfo = adapter.getVideoInfo();
		if (videoInfo != null) {
			// The listener is detached while checking so pointListener does not call
			// setCurrentItem back; the old lyric is then cleared, and the new page's lyric loads
			// only when focused. A position with no VideoInfo only hides the description.
			pointGroup.setOnCheckedChangeListener(null);
			pointGroup.check(position);
			pointGroup.setOnCheckedChangeListener(pointListener);

			VideoInfo userData = videoInfo.getVideoInfoPos(position);
			if (userData != null) {
				songNameView.setLargeMarqueeText(userData.audio_name);

				if (TextUtils.isEmpty(userData.content)) {
					describeView.setVisibility(GONE);
				} else {
					describeView.setVisibility(VISIBLE);
					describeView.setText(userData.content);
				}

				lyricView.clearLyricData();
				lyricLine.setVisibility(GONE);
				if (adapter.isFocused()) {
					refreshLyric();
				}
			} else {
				describeView.setVisibility(GONE);
			}
		}
	}

}
