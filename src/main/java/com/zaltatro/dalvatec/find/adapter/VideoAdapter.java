/*
 * Feeds a vertical pager with pooled video players and plays only the selected page, and only
 * while the adapter is focused. setDataAt loads a card's videos and marks a pending selection,
 * which setPrimaryItem turns into an onPageSelected call once pages exist. onPageSelected finds
 * that page's player by its position tag and, with focus, calls playCurrent. playCurrent either
 * starts playback or, when only a hash is known, asks HomeModel for an address; the answer comes
 * back through onPlayAddressAchieved. onFocusGained, unfocus and release change the shared focused
 * flag and current player, and destroyed pages return their players to a pool that instantiateItem
 * reuses.
 */
package com.zaltatro.dalvatec.find.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.dalvatec.coolshotmediaplayer.MessageListener;
import com.dalvatec.coolshotmediaplayer.PlayerManager;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.home.widget.VerticalViewPager;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.dalvatec.utils.EditTextUtils;
import com.dalvatec.utils.Logger;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Pages one card's videos vertically, one DalvaTecVideoPlayer per page, and drives only the player
 * of the selected page. The adapter's hashCode() is both the players' play tag and the key for
 * address and delete events, so events meant for other adapters are ignored.
 */
public class VideoAdapter extends PagerAdapter implements
        ViewPager.OnPageChangeListener {

    private final VerticalViewPager viewPager;
    private FindVideoInfo videoInfo;
    private final List<VideoInfo> videos = new ArrayList<>();
    /**
     * Players of destroyed pages, taken back by instantiateItem before any new one is built; each
     * keeps the listeners, looping and play tag set when it was created.
     */
    private final LinkedList<DalvaTecVideoPlayer> recycledPlayers = new LinkedList<>();
    /**
     * Player of the selected page; null until a page is selected and again after release.
     */
    private DalvaTecVideoPlayer player;
    private DalvaTecVideoPlayer.UpdateLrcListener lrcListener;

    /**
     * Set by setDataAt so the next setPrimaryItem runs onPageSelected, because setCurrentItem to
     * the index already shown does not notify page listeners, e.g. reloading a card while page 0
     * is current.
     */
    private boolean needsSelect;
    /**
     * True from onFocusGained until unfocus; playback, address results and swipe handling act only
     * while it is set.
     */
    private boolean focused;

    /**
     * Turns player events into statistics only; it never changes adapter state.
     */
    private final MessageListener messageListener = new MessageListener.MessageListenerAdapter() {

        @Override
        public void onStart(String url) {
            StatisticsUtils.onEvent(R.string.V120_Whole_video_play);
        }

        @Override
        public void onPauseClicked(String url) {
            StatisticsUtils.onEvent(R.string.V100_select_pause_click);
        }

        @Override
        public void onResumeClicked(String url) {
            StatisticsUtils.onEvent(R.string.V100_select_play_click);
        }

        @Override
        public void onPlayFailed(String url) {
            StatisticsUtils.onEvent(R.string.V134_video_player_fail);
        }
    };

    private final DalvaTecVideoPlayer.OnUrlNullListener urlNullListener =
            new DalvaTecVideoPlayer.OnUrlNullListener() {
                @Override
                public void onUrlNull() {
                }
            };

    public VideoAdapter(VerticalViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Posts to the player's own queue so the toast and error state run on the UI thread even when
     * called from a background callback, and captures the current player so a later page change
     * cannot redirect the post.
     */
    private void stopWithMessage(final String message) {
        if (player != null) {
            final DalvaTecVideoPlayer current = player;
            current.post(new Runnable() {
                @Override
                public void run() {
                    if (message != null) {
                        ToastHelper.showLongText(message);
                    }
                    current.setStateError();
                }
            });
        }
    }

    /**
     * Pauses whatever the shared PlayerManager is playing, then plays the current video, or, if it
     * has no URL but has a hash, shows the empty-URL state and requests an address tagged with
     * this adapter's hashCode. With neither URL nor hash nothing starts. The hash branch needs
     * player non-null, which both callers check first.
     */
    private void playCurrent() {
        PlayerManager.onPause();

        final VideoInfo currVideoInfo = videoInfo.getCurrVideoInfo();
        if (TextUtils.isEmpty(currVideoInfo.video_url)) {
            if (!TextUtils.isEmpty(currVideoInfo.video_hash)) {
                player.showUrlEmpty();
                ModelManager.getManager().getModel(viewPager.getContext(), HomeModel.class).
                        achievePlayAddress(hashCode(), currVideoInfo);
            }
        } else {
            startPlayback();
        }

    }

    private void startPlayback() {
        // The field is read once so the check and every later use see the same player.
        DalvaTecVideoPlayer player = this.player;
        if (focused && player != null) {
            VideoInfo currVideoInfo = videoInfo.getCurrVideoInfo();
            Logger.debug("wqYuan", "onPlayPosition =  " + viewPager.getCurrentItem()
                    + " === " + videoInfo.nickname + " === " + currVideoInfo.audio_name);
            PlayerManager playerManager = PlayerManager.instance();
            // A matching tag and position, e.g. tag equal to this hashCode and position 2 while
            // page 2 is current, means this page was only paused, so it resumes in place instead
            // of reloading the URL.
            if (String.valueOf(hashCode()).equals(playerManager.getPlayTag())
                    && playerManager.getPlayPosition() == viewPager.getCurrentItem()) {
                player.setStatePlaying();
                PlayerManager.onResume();
            } else {
                player.setUrl(currVideoInfo.video_url);
                player.startPlayOrPrompt();
            }
            // Attached on both paths so lyric progress follows the player that is now playing.
            player.setUpdateLrcListener(lrcListener);
        }
    }

    /**
     * When data or a player is still missing this only sets the flag; playback then begins on the
     * next onPageSelected.
     */
    public void onFocusGained() {
        focused = true;
        if (videoInfo != null && player != null) {
            playCurrent();
        }
    }

    public void onVideoDeleted(int hashCode, VideoInfo videoInfo) {
        // Matches on this adapter's hashCode and on identity with the current VideoInfo, so events
        // for another card or an already-left page are ignored.
        if (hashCode == this.hashCode()
                && videoInfo == this.videoInfo.getCurrVideoInfo()
                && player != null) {
            stopWithMessage(null);
            player.setCoverUrl(EditTextUtils.resourceUri(R.drawable.img_video_deleted));
        }
    }

    public void onPlayAddressAchieved(int hashCode, VideoInfo videoInfo, String url, String msg) {
        // Called from a background-thread callback, so success posts startPlayback to the pager's
        // UI thread; results arriving after unfocus or for a page no longer current are dropped.
        if (focused && hashCode == this.hashCode()
                && videoInfo == this.videoInfo.getCurrVideoInfo()) {
            if (TextUtils.isEmpty(url)) {
                // An empty URL puts the player in error state and shows this fixed failure text.
                stopWithMessage("获取播放地址失败");
            } else {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        startPlayback();
                    }
                });
                StatisticsUtils.onEvent(R.string.V100_select_play_success);
            }
        }
    }


    public void setLrcListener(DalvaTecVideoPlayer.UpdateLrcListener l) {
        this.lrcListener = l;
    }

    public void setData(FindVideoInfo videoInfo) {
        setDataAt(videoInfo, 0);
    }

    public void setDataAt(FindVideoInfo videoInfo, int pos) {
        // Resets currVideoPos to -1 so no page counts as current until onPageSelected sets it; pos
        // is then shown without animation.
        videos.clear();
        videos.addAll(videoInfo.video_list);
        this.videoInfo = videoInfo;
        videoInfo.currVideoPos = -1;

        needsSelect = true;
        notifyDataSetChanged();
        viewPager.setCurrentItem(pos, false);
    }

    public void removeVideo(String id) {
        // Removes at most one entry: the first whose video_id, compared as a string, equals id.
        for (int i = 0; i < videos.size(); ++i) {
            if (id.equals(String.valueOf(videos.get(i).video_id))) {
                videos.remove(i);
                break;
            }
        }
    }

    public boolean isFocused() {
        return focused;
    }

    /**
     * Releases the player but keeps the reference, so onFocusGained can restart it through
     * playCurrent.
     */
    public void unfocus() {
        focused = false;
        if (player != null) {
            player.setUpdateLrcListener(null);
            player.release();
        }
    }

    public void release() {
        unfocus();
        // Unlike unfocus, drops the player so a reused adapter starts with none, and resets
        // currVideoPos to 0.
        player = null;
        if (videoInfo != null) {
            videoInfo.currVideoPos = 0;
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        DalvaTecVideoPlayer player = (DalvaTecVideoPlayer) object;
        container.removeView(player);
        // Pooled instead of discarded; instantiateItem reuses it for the next page.
        recycledPlayers.add(player);
    }

    public FindVideoInfo getVideoInfo() {
        return videoInfo;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    /**
     * POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, so new data
     * from setDataAt never keeps players bound to old videos.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // New players get the listener, margin, looping and play tag once, as these survive
        // pooling; every page, reused or new, has its URL cleared so no earlier video plays, and
        // is tagged with its position so onPageSelected can find it with findViewWithTag.
        DalvaTecVideoPlayer player = recycledPlayers.poll();
        if (player == null) {
            player = new DalvaTecVideoPlayer(container.getContext());
            player.setMessageListener(messageListener);
            player.setLoadingMarginBottom(FormatUtils.dpToPx(50f));
            player.setLooping(true);
            player.setPlayTag(String.valueOf(hashCode()));
        }
        player.setUrl("");
        player.setOnUrlNullListener(urlNullListener);
        player.setTag(position);
        VideoInfo videoInfo = videos.get(position);
        player.setPlayPosition(position);
        player.setCoverUrl(videoInfo.cover_url);
        container.addView(player);
        return player;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    //page view pager
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the lyric listener from the old player to the one tagged with position, then
        // records position as current; with focus it plays it and asks HomeModel to preload
        // position + 1. If no view carries that tag, player becomes null and nothing plays.
        Logger.debug("wqYuan", "onPageSelected = " + position + " -- "
                + videoInfo.nickname + " --focus-- " + focused);
        if (player != null) {
            player.setUpdateLrcListener(null);
        }

        player = (DalvaTecVideoPlayer) viewPager.findViewWithTag(position);
        if (player != null) {
            player.setUpdateLrcListener(lrcListener);
            videoInfo.currVideoPos = position;

            if (isFocused()) {
                playCurrent();
                ModelManager.getManager().getModel(viewPager.getContext(), HomeModel.class).
                        toPreLoadVideo(position + 1, videoInfo);
                StatisticsUtils.onEvent(R.string.V100_select_swipe_up_down);
            }
        }
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Runs the deferred selection once after setDataAt, at the first point the pager has
        // instantiated and tagged its pages.
        if (needsSelect) {
            onPageSelected(position);
            needsSelect = false;
        }
    }
}
