/*
 * Shows one publisher's videos in a vertical pager, with the publisher's profile labels, a cover,
 * the music title, a description, page dots and a one-row lyric kept in step with playback. The
 * arguments supply the list and the starting index. Once the entry animation ends, the views are
 * looked up and a detail request is sent. A matching result replaces the focused entry, copies the
 * account to the others, builds the VideoAdapter and wires the listeners. Until that result
 * arrives the adapter is null, which is why several paths test it first.
 */
package com.zaltatro.dalvatec.home;

import android.graphics.Color;
import android.os.Bundle;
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
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.app_framework.model.ModelTask;
import com.dalvatec.app_framework.model.SimpleModelTask;
import com.dalvatec.app_framework.model.annotation.CallbackAnnotation;
import com.dalvatec.app_framework.model.annotation.HandlerMode;
import com.dalvatec.app_framework.model.annotation.HandlerThreadMode;
import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.dalvatec.record.video.lrc.LrcParser;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.app.DalvaTecApplication;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.dalvatec.utils.DeviceUtils;
import com.zaltatro.dalvatec.dialog.CommentDialog;
import com.zaltatro.dalvatec.dialog.CommentTipsDialog;
import com.zaltatro.dalvatec.dialog.ShareDetailDialog;
import com.zaltatro.dalvatec.dialog.ShareMoreDialog;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.find.adapter.VideoAdapter;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.find.widget.FindLabelLayout;
import com.zaltatro.dalvatec.find.widget.FindMarqueeTextView;
import com.zaltatro.dalvatec.home.entity.MessageCount;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.home.widget.VerticalViewPager;
import com.zaltatro.dalvatec.home.widget.VideoDetailCoverView;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.song.model.SongInterface;
import com.zaltatro.dalvatec.song.model.SongModel;
import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.utils.UserFormatUtils;
import com.zaltatro.dalvatec.view.TitleBarHelper;
import com.zaltatro.framework.lyric.CardLyricView;
import com.zaltatro.framework.lyric.LyricData;

import java.util.ArrayList;
import java.util.Locale;

public class SwitchPageVideoDetailsFragment extends BaseDalvatecPageFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	// 能否返回
	private boolean canGoBack;
	/**
	 * Comes from the arguments and is non-empty once isArgumentsValid returns true; the same list
	 * object is handed to the adapter through FindVideoInfo.video_list, so removals here change
	 * the adapter's data too.
	 */
	private ArrayList<VideoInfo> videoList;
	/**
	 * Set only from the arguments and clamped to a valid index; it marks the first page shown and
	 * the dot checked whenever the dots are rebuilt.
	 */
	private int focusIndex;
	/**
	 * Responses to achieveViewDetail carry this id back, and any response with a different id is
	 * ignored.
	 */
	private int requestId;
	/**
	 * When true, tapping the name or avatar closes this page instead of opening the profile.
	 */
	private boolean fromGuest;

	// view
	private VerticalViewPager viewPager;
	private VideoDetailCoverView coverView;
	private TextView nameView;
	private FindLabelLayout labelLayout;
	private FindMarqueeTextView musicView;
	private SimpleDraweeView avatarView;
	private View lineView;
	private CardLyricView lyricView;
	private View detailLayout;
	private TextView describeView;
	private RadioGroup pointGroup;
	private VideoAdapter adapter;
	private CommentDialog messageDialog;

	private View messageEntry;
	/**
	 * Runs on a background thread and acts only while the adapter is focused and the changed video
	 * is the very object now shown; a null lyric text leaves the music title at full width.
	 */
	SongInterface.SongCallback songCallback = new SongInterface.SongCallback(this) {
		@Override
		@CallbackAnnotation(threadMode = CallbackAnnotation.Mode.BACKGROUND)
		public void onVideoChanged(VideoInfo videoInfo, String krcText) {
			if (adapter.isFocused()) {
				final VideoInfo currVideoInfo = adapter.getVideoInfo().getCurrVideoInfo();
				if (videoInfo == currVideoInfo) {
					if (krcText == null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								musicView.applyScreenWidth();
							}
						});
					} else {
						// Parsing happens off the UI thread, and the result is cached on the
						// VideoInfo so refreshLyric can reuse it without parsing again.
						final LyricData lyricData = new LrcParser().parse(krcText).lyricData;
						getActivity().runOnUiThread(new Runnable() {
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

	HomeInterface.HomeCallBack homeCallback = new HomeInterface.HomeCallBack(this) {
		@Override
		public void onVideoListResult(int videoId, OkHttpData<ResultJson<VideoInfo>> response, int requestId) {
			// The loading dialog is hidden before the id check, so any detail response dismisses
			// it.
			getPageHelper().hideLoading();
			if (requestId == SwitchPageVideoDetailsFragment.this.requestId) {
				if (response.isSuccessful()) {
					VideoInfo newInfo = response.getBody().getData();
					// The entry whose id matches is replaced by the fresh object, and every other
					// entry gets the fresh account; e.g. ids [1,2] with videoId 2 replace entry 2
					// and set entry 1's account.
					for (int i = 0; i < videoList.size(); i++) {
						VideoInfo videoInfo = videoList.get(i);
						if (videoInfo.video_id == videoId) {
							videoList.set(i, newInfo);
						} else {
							videoInfo.account = newInfo.account;
						}
					}
					bindVideoInfo(newInfo);
				} else {
					ToastHelper.showLongText(response.getErrorText());
				}
			}
		}

		@Override
		@CallbackAnnotation(threadMode = CallbackAnnotation.Mode.MAIN)
		public void onVideoUnavailable(int pos, VideoInfo info) {
			adapter.onVideoDeleted(pos, info);
		}

		@Override
		@CallbackAnnotation(threadMode = CallbackAnnotation.Mode.BACKGROUND)
		public void onPlayAddressResult(int pos, VideoInfo info, String videoUrl, String videoCover) {
			adapter.onPlayAddressAchieved(pos, info, videoUrl, videoCover);
			if (!TextUtils.isEmpty(videoUrl)) {
				StatisticsUtils.onEvent(R.string.V100_video_page_play_success);
			}
		}

		@Override
		public void onWorksDeleted(String videoId) {
			if (!TextUtils.isEmpty(videoId)) {
				String[] ids = videoId.split(",");
				if (ids.length > 0) {
					videoId = ids[0];
					for (int i = 0;i < videoList.size();i++) {
						String id = String.valueOf(videoList.get(i).video_id);
						if (videoId.equals(id)) {
							videoList.remove(i);
							break;
						}
					}
					if (videoList.isEmpty()) {
						popPageOrFinish();
					} else {
						adapter.removeVideo(videoId);
						adapter.notifyDataSetChanged();
						refreshPoints();
					}
				}
			}
		}
	};

	/**
	 * Called from bindVideoInfo, after the adapter exists; the adapter is added before this
	 * fragment, so ViewPager notifies it of a page change before onPageSelected reads its data.
	 */
	private void bindListeners() {
		coverView.setOnClickListener(this);
		nameView.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		messageEntry.setOnClickListener(this);
		viewPager.addOnPageChangeListener(adapter);
		viewPager.addOnPageChangeListener(this);
		adapter.setLrcListener(playerCallback);
	}

	private void initData() {
		// Fixes the id that homeCallback compares against before the first request is sent.
		requestId = hashCode();
		lyricView.setTextSize(FormatUtils.dpToPx(13.0f));
		lyricView.setMaxRow(1);
		lyricView.setBackgroundColor(Color.WHITE);
		lyricView.setPlayFrontColor(getResources().getColor(R.color.textColor_highlight));
		// The marquee may use 45% of the screen width minus 100dp; e.g. a 1080px screen where
		// 100dp is 300px gives (1080 - 300) * 0.45 = 351px.
		musicView.setMaxTextWidth((DeviceUtils.getScreenWidth() - FormatUtils.dpToPx(100.0f)) * 0.45f);
		refreshPoints();
		getPageHelper().showLoadingDialog(true, true);
		// focusIndex was clamped in isArgumentsValid, so this get is in range.
		VideoInfo videoInfo = videoList.get(focusIndex);
		HomeModel model = getModel(HomeModel.class);
		model.achieveViewDetail(requestId, videoInfo.video_id);
	}

	/**
	 * Rebuilds the dots from scratch for two or more videos and hides them for one. Above ten
	 * videos the dots share 400dp of height; e.g. 20 videos at 3px per dp get 1200 / 20 = 60px
	 * each.
	 */
	private void refreshPoints() {
		int count = videoList.size();
		if (count > 1) {
			pointGroup.setVisibility(View.VISIBLE);
			pointGroup.removeAllViews();
			pointGroup.clearCheck();
			int height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (count > 10) {
				height = FormatUtils.dpToPx(400.0f) / count;
			}
			for (int i=0;i < count;i++) {
				RadioButton point = new RadioButton(getContext());
				point.setButtonDrawable(R.drawable.selector_pager_point);
				// The dot's id equals its page index, so check(focusIndex) here and
				// check(position) in onPageSelected select the matching dot.
				point.setId(i);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
				point.setLayoutParams(params);
				pointGroup.addView(point);
			}
			pointGroup.check(focusIndex);
		} else {
			pointGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks one of three lyric paths for the shown video: no lyric, the cached LyricData, or a
	 * load through loadLyric.
	 */
	private void refreshLyric() {
		FindVideoInfo videoData = adapter.getVideoInfo();
		if (videoData != null) {
			VideoInfo currentInfo = videoData.getCurrVideoInfo();
			// A change_rate of 1, or a missing hash or file name, means no lyric is shown and the
			// music title takes the full width.
			if (currentInfo.change_rate == 1 || currentInfo.hash_128 == null || currentInfo.file_name == null) {
				musicView.applyScreenWidth();
			} else if (currentInfo.lyricData != null) {
				showLyric(currentInfo.lyricData, currentInfo.lrc_start, currentInfo.lrc_end);
			} else {
				loadLyric(currentInfo);
			}
		}
	}

	/**
	 * Builds one white 11dp single-line label, 8dp apart from the next, and appends it to
	 * labelLayout; a drawableLeft of 0 means no icon.
	 */
	private TextView addLabel(int background, int drawableLeft, String text) {
		// 加载用户信息标签布局
		TextView tv = new TextView(getContext());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundResource(background);
		tv.setCompoundDrawablePadding(FormatUtils.dpToPx(2.0f));
		tv.setSingleLine();
		tv.setText(text);
		tv.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = FormatUtils.dpToPx(8.0f);
		tv.setLayoutParams(params);
		labelLayout.addView(tv);
		return tv;
	}

	/**
	 * With comment chances left, the tips dialog appears the first time and opens the comment
	 * dialog on confirm; later calls open the comment dialog directly. With none left, a toast
	 * says the day's chances, up to video_comment_max_count, are used up.
	 */
	private void handleMessageCount(final MessageCount messageCount) {
		if (messageCount.getCommentableCount() > 0) {
			boolean showTips = PreferenceStore.getBoolean("comment_tips", true);
			if (showTips) {
				// The flag is cleared before the dialog shows, so the tips appear at most once
				// even if the user dismisses them without confirming.
				PreferenceStore.putBoolean("comment_tips", false);
				CommentTipsDialog dlg = new CommentTipsDialog(getContext(), new EventTracker() {
					@Override
					public void onConfirm() {
						PreferenceStore.putBoolean("comment_tips", false);
						showMessageDialog(messageCount);
					}
				});
				dlg.showCommentLimit(messageCount.video_comment_max_count);
				dlg.show();
			} else {
				showMessageDialog(messageCount);
			}
		} else {
			ToastHelper.showText(String.format(Locale.getDefault(), "当日%d次评论机会已用完", messageCount.video_comment_max_count));
		}
	}

	/**
	 * Fills the profile header and labels, then builds a new adapter over the whole list at
	 * focusIndex. The adapter must exist before bindVideoDetail, which asks whether it is focused.
	 */
	private void bindVideoInfo(VideoInfo videoInfo) {
		final ResultUserInfo.data account = videoInfo.account;
		detailLayout.setVisibility(View.VISIBLE);
		coverView.setVisibility(View.VISIBLE);
		// Formatting with "%s" turns a null nickname into the text "null".
		nameView.setText(String.format("%s", account.getNickname()));
		avatarView.setImageURI(account.getLogo_image_addr());
		int age = account.getAge();
		// Only a positive age gets a label; gender "m" takes the blue male style, and any other
		// value, null included, takes the female style.
		if (age > 0) {
			String ageStr = String.format(Locale.getDefault(), "%d岁", age);
			if ("m".equals(account.getGender())) {
				addLabel(R.drawable.bg_alpha_label_blue_radius, R.drawable.homepage_lable_icon_male, ageStr);
			} else {
				addLabel(R.drawable.bg_alpha_label_radius, R.drawable.homepage_lable_icon_female, ageStr);
			}
		}

		String weightStr = account.weight;
		String heightStr = account.height;
		// Joins height and weight with a comma, e.g. "175cm" and "60kg" give "175cm,60kg"; if only
		// one is set it stands alone, and if neither is set no label is added.
		StringBuilder whStr = new StringBuilder();
		if (!TextUtils.isEmpty(heightStr)) {
			whStr.append(heightStr);
		}
		if (!TextUtils.isEmpty(weightStr)) {
			if (whStr.length() > 0) {
				whStr.append(',');
			}
			whStr.append(weightStr);
		}
		if (whStr.length() > 0) {
			addLabel(R.drawable.bg_alpha_black50_radius, 0, whStr.toString());
		}
		int meterCount = account.distance;
		// A distance of 0 still gets a label; only negative values skip it.
		if (meterCount >= 0) {
			String disStr = UserFormatUtils.formatDistance(meterCount);
			addLabel(R.drawable.bg_alpha_black50_radius, R.drawable.homepage_lable_icon_location, disStr);
		}
		String constellationStr = account.constellation;
		if (!TextUtils.isEmpty(constellationStr)) {
			addLabel(R.drawable.bg_alpha_black50_radius, 0, constellationStr);
		}

		adapter = new VideoAdapter(viewPager);
		viewPager.setAdapter(adapter);
		FindVideoInfo info = new FindVideoInfo();
		info.nickname = account.getNickname();
		info.account_id = account.getAccount_id();
		// The adapter shares this list object rather than a copy.
		info.video_list = videoList;
		adapter.setDataAt(info, focusIndex);
		adapter.onFocusGained();

		bindVideoDetail(videoInfo);
		bindListeners();
	}

	/**
	 * Sets the lyric window, puts the play time at its start so the first line shows, and reveals
	 * the separator line.
	 */
	private void showLyric(LyricData data, long start, long end) {
		CardLyricView v = lyricView;
		v.setLrcStart(start);
		v.setLrcEnd(end);
		v.setLyricData(data);
		v.refreshPlayTime(start);
		v.refresh();
		lineView.setVisibility(View.VISIBLE);
	}

	/**
	 * The dialog is created once and reused; it opens only when the adapter exists, for the video
	 * now shown.
	 */
	private void showMessageDialog(MessageCount messageCount) {
		if (messageDialog == null) {
			messageDialog = new CommentDialog(getContext());
		}
		messageDialog.setMessageCount(messageCount);
		if (adapter != null) {
			VideoInfo currVideoInfo = adapter.getVideoInfo().getCurrVideoInfo();
			messageDialog.showForVideo(currVideoInfo);
		}
	}

	/**
	 * Fills the cover, music title and description for one video, then clears the old lyric; a new
	 * lyric is loaded only while the adapter is focused.
	 */
	private void bindVideoDetail(VideoInfo videoInfo) {
		String cover = videoInfo.sizable_cover;
		if (cover == null) {
			cover = "";
		}
		// The cover URL holds a "{size}" placeholder, e.g. ".../{size}.jpg" becomes ".../150.jpg";
		// a null cover becomes an empty string first.
		coverView.setImageURI(cover.replace("{size}", "150"));
		coverView.startGif();
		if (videoInfo.audio_id == 0) {
			// audio_id 0 marks original music, labelled with the publisher's nickname;
			// String.valueOf below shows a null audio_name as "null".
			musicView.setLargeMarqueeText("原创音乐 - " + videoInfo.account.getNickname());
		} else {
			musicView.setLargeMarqueeText(String.valueOf(videoInfo.audio_name));
		}
		if (TextUtils.isEmpty(videoInfo.content)) {
			describeView.setVisibility(View.GONE);
		} else {
			describeView.setVisibility(View.VISIBLE);
			describeView.setText(videoInfo.content);
		}
		// Clearing first keeps the previous page's lyric from lingering while the new one loads or
		// is absent.
		lyricView.clearLyricData(); // 清歌词
		lineView.setVisibility(View.GONE);
		if (adapter.isFocused()) {
			refreshLyric();
		}
	}

	/**
	 * Without lyricStr, a background task reads the stored lyric text by audio_id and parses it;
	 * on the main thread a null result makes SongModel fetch the lyric instead. With lyricStr, two
	 * chained tasks parse it and then show it on the main thread. Either way the parsed data is
	 * cached on the VideoInfo.
	 */
	private void loadLyric(final VideoInfo videoInfo) {
		final SongModel songModel = ModelManager.getManager().getModel(getContext(), SongModel.class);
		if (videoInfo.lyricStr == null) {
			songModel.getModelHandler().submitSimpleTask(new SimpleModelTask() {
				@Override
				public Object call() {
					String lrcText = SongTaskManager.getInstance().querySongTaskKrcContent(videoInfo.audio_id);
					if (lrcText == null) {
						return null;
					}

					LyricData data = new LrcParser().parse(lrcText).lyricData;
					return data;
				}

				@Override
				public void runInForeground(Object result) {
					LyricData data = (LyricData) result;
					if (data == null) {
						songModel.achieveLyric(videoInfo);
					} else {
						videoInfo.lyricData = data;
						showLyric(data, videoInfo.lrc_start, videoInfo.lrc_end);
					}
				}
			});
		} else {
			songModel.getModelHandler().submit(new ModelTask.SubmitTask(videoInfo.lyricStr) {
				@Override
				public Object run(Object param) {
					return new LrcParser().parse((String) param).lyricData;
				}
			}).submit(new ModelTask.SubmitTask() {
				@Override
				@HandlerMode(threadMode = HandlerThreadMode.MAIN)
				public Object run(Object param) {
					LyricData data = (LyricData) param;
					videoInfo.lyricData = data;
					showLyric(data, videoInfo.lrc_start, videoInfo.lrc_end);
					return null;
				}
			}).commit();
		}
	}

	/**
	 * A page opened from a guest view closes instead of opening the profile; with no adapter yet
	 * the tap does nothing.
	 */
	public void openProfile() {
		if (fromGuest) {
			popPageOrFinish();
		} else if (adapter != null) {
			VideoInfo info = adapter.getVideoInfo().getCurrVideoInfo();
			Navigator.startMineSpace(getContext(), info.publisher_id, info.nickname);
		}
	}

	/**
	 * Maps playback progress onto the lyric window. With a positive window the time is start +
	 * window * percentage, e.g. start 10000, end 40000 and 0.5 give 25000; otherwise the position
	 * in ms is added to the start.
	 */
	private final DalvaTecVideoPlayer.UpdateLrcListener playerCallback = new DalvaTecVideoPlayer.UpdateLrcListener() {
		@Override
		public void onProgress(int position, float percentage) {
			if (adapter.isFocused()) {
				CardLyricView lyricView = SwitchPageVideoDetailsFragment.this.lyricView;
				if (lyricView.getLyricData() != null) {
					long total = lyricView.getLrcEndTime() - lyricView.getLrcStartTime();
					if (total > 0) {
						lyricView.refreshPlayTime((long) (lyricView.getLrcStartTime() + total * percentage));
					} else {
						lyricView.refreshPlayTime(lyricView.getLrcStartTime() + position);
					}
					lyricView.refresh();
				}
				DalvaTecApplication application = DalvaTecApplication.getInstance();
				long last = application.getLastCheckTime();
				// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, and fits in an int; the
				// HomeInterface showLoading call fires once playback passes 3 seconds and the last
				// check time is at least a day old.
				if (position >= 3000 && System.currentTimeMillis() - last >= 24 * 60 * 60 * 1000) {
					CallbackManager.getManager().getCaller(HomeInterface.class).showLoading();
				}
			}
		}
	};

	@Override
	protected boolean isArgumentsValid(Bundle args) {
		videoList = args.getParcelableArrayList("bundle_video");
		fromGuest = args.getBoolean("bundle_form_guest", false);
		canGoBack = args.getBoolean("bundle_can_back", true);
		if (videoList != null && videoList.size() > 0) {
			// Clamps the index into [0, size - 1]; e.g. 7 with five videos gives 4, and -2 gives
			// 0.
			focusIndex = Math.min(Math.max(0, args.getInt("bundle_video_focus_index", 0)), videoList.size() - 1);
			return true;
		}
		return false;
	}

	@Override
	public void onBaseViewCreate(View contentView, Bundle savedInstanceState) {
		super.onBaseViewCreate(contentView, savedInstanceState);
		getBarHelper().setStatusBarOverlayView(findViewById(R.id.titlebar));
		if (canGoBack) {
			TitleBarHelper helper = TitleBarHelper.with(this);
			helper.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popPageOrFinish();
				}
			});
			helper.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter != null) {
						FindVideoInfo videoData = adapter.getVideoInfo();
						VideoInfo videoInfo = videoData.getCurrVideoInfo();
						// The owner of the video gets ShareDetailDialog, and anyone else gets
						// ShareMoreDialog.
						if (videoData.account_id == UserSession.peekUserId()) {
							ShareDetailDialog.showDetail(getContext(), videoInfo);
						} else {
							ShareMoreDialog.showDetail(getContext(), videoInfo);
						}
					}
				}
			});
		} else {
			findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popPageOrFinish();
				}
			});
		}
	}

	@Override
	public void initViewOnAnimEnd(View view) {
		coverView = (VideoDetailCoverView) findViewById(R.id.user_photo);
		nameView = (TextView) findViewById(R.id.name);
		labelLayout = (FindLabelLayout) findViewById(R.id.user_label);
		musicView = (FindMarqueeTextView) findViewById(R.id.music);
		lineView = findViewById(R.id.line);
		lyricView = (CardLyricView) findViewById(R.id.lyricview);
		detailLayout = findViewById(R.id.detail_rl);
		avatarView = (SimpleDraweeView) findViewById(R.id.img);
		viewPager = (VerticalViewPager) findViewById(R.id.home_viewpager);
		messageEntry = findViewById(R.id.user_video_message);
		describeView = (TextView) findViewById(R.id.user_describe);
		pointGroup = (RadioGroup) findViewById(R.id.point_ll);
		initData();
	}

	@Override
	public View onBaseCreateView(LayoutInflater inflater) {
		View v;
		if (canGoBack) {
			v = inflater.inflate(R.layout.fragment_switch_page_video_details, null);
		} else {
			v = inflater.inflate(R.layout.fragment_switch_page_video_details_notback, null);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.user_video_message:
				// The count is kept in a static field on CommentDialog, so it is fetched over the
				// network only when that field is still null.
				MessageCount messageCount = CommentDialog.messageCount;
				if (messageCount == null) {
					HomeModel model = getModel(HomeModel.class);
					model.getHomeServer().getMessageCount().enqueue(new OkHttpCallback<ResultJson<MessageCount>>() {
						@Override
						protected void onResponseResult(OkHttpData<ResultJson<MessageCount>> data) {
							if (data.isSuccessful()) {
								MessageCount messageCount = data.getBody().getData();
								CommentDialog.messageCount = messageCount;
								handleMessageCount(messageCount);
							} else {
								ToastHelper.showText(data.getErrorText());
							}
						}
					});
				} else {
					handleMessageCount(messageCount);
				}
				break;
			case R.id.name:
			case R.id.img:
				openProfile();
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter may still be null if the detail result never arrived.
		if (adapter != null) {
			adapter.unfocus();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		FindVideoInfo videoData = adapter.getVideoInfo();
		if (videoData != null) {
			pointGroup.check(position);
			VideoInfo videoInfo = videoData.getVideoInfoPos(position);
			if (videoInfo != null) {
				bindVideoDetail(videoInfo);
			} else {
				describeView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPause() {
		super.onPause();
		// Unfocusing here stops lyric progress updates, which check adapter.isFocused.
		if (adapter != null) {
			adapter.unfocus();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			// Focus comes back first, because refreshLyric's load path and the progress listener
			// only act on a focused adapter.
			adapter.onFocusGained();
			refreshLyric();
		}
	}
}
