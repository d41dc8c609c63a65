/*
 * Pages through videos in a ViewPager, where each page is a DalvaTecVideoPlayer that shows the
 * video's cover and loops. Each player reports start, pause, resume and failure events to
 * StatisticsUtils. destroyItem stacks removed page views and instantiateItem reuses them.
 * setVideos swaps the list and notifies, and because getItemPosition always answers POSITION_NONE,
 * every notify makes the pager destroy and rebuild all live pages from the new list.
 */
package com.zaltatro.dalvatec.user.adpter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvatec.coolshotmediaplayer.DalvaTecVideoPlayer;
import com.dalvatec.coolshotmediaplayer.MessageListener;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.StatisticsUtils;

import java.util.LinkedList;
import java.util.List;

public class PlayerPagerAdapter extends PagerAdapter {
    private LinkedList<View> recycledViews = new LinkedList<>();
    private List<VideoInfo> videos;
    /**
     * setVideos sets this to the old page count, and each getItemPosition call decrements it down
     * to zero. It never affects the returned value.
     */
    private int refreshCount = 0;

    public PlayerPagerAdapter(List<VideoInfo> videos) {
        this.videos = videos;
    }

    /**
     * Returns the same list reference the adapter reads from.
     */
    public List<VideoInfo> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoInfo> videos) {
        // Taken before the swap, so it holds the old size.
        refreshCount = getCount();
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        recycledViews.push(view);
        container.removeView(view);
    }

    @Override
    public int getItemPosition(Object object) {
        if (refreshCount > 0) {
            refreshCount--;
        }
        // Pages are always recreated after a data change
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = recycledViews.poll();
        if (view == null) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_player_pager_item, null, false);
        }

        DalvaTecVideoPlayer player = ((DalvaTecVideoPlayer) view);
        // The range check guards the cover lookup. Out of range, a recycled player keeps its old
        // cover.
        if (position >= 0 && position < videos.size()) {
            player.setCoverUrl(videos.get(position).cover_url);
        }
        player.setLooping(true);
        // The page position is stored as the tag, so the player for a given page can be found
        // among the pager's children.
        player.setTag(position);
        // A new listener on each instantiate replaces the one left from a recycled view's earlier
        // page.
        player.setMessageListener(new MessageListener.MessageListenerAdapter() {

            @Override
            public void onStart(String url) {
                StatisticsUtils.onEvent(R.string.V100_people_like_me_video_play_success);
                StatisticsUtils.onEvent(R.string.V120_Whole_video_play);
            }

            @Override
            public void onPauseClicked(String url) {
                StatisticsUtils.onEvent(R.string.V100_people_like_me_video_pause_click);
            }

            @Override
            public void onResumeClicked(String url) {
                StatisticsUtils.onEvent(R.string.V100_people_like_me_video_play_click);
            }

            @Override
            public void onPlayFailed(String url) {
                StatisticsUtils.onEvent(R.string.V134_video_player_fail);
            }
        });
        container.addView(view);


        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
