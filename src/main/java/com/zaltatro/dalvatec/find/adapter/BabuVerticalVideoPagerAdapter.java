/*
 * Pager adapter for a vertical video feed: setVideos replaces the list, and getItem builds a fresh
 * VideoVerticalPlayerFragment for each position, carrying the video and its index.
 */
package com.zaltatro.dalvatec.find.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.find.fragment.VideoVerticalPlayerFragment;

import java.util.ArrayList;
import java.util.List;

public class BabuVerticalVideoPagerAdapter extends FragmentStatePagerAdapter {
    private final List<FindVideoInfo> videos = new ArrayList<>();


    public BabuVerticalVideoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Fragment getItem(int position) {
        VideoVerticalPlayerFragment videoFragment = new VideoVerticalPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("videoInfo", videos.get(position));
        bundle.putInt("videoIndex", position);
        videoFragment.setArguments(bundle);
        return videoFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as gone after notifyDataSetChanged, so the pager
        // rebuilds all pages from the new list.
        return POSITION_NONE;
    }

    public void setVideos(List<FindVideoInfo> videos) {
        // The entries are copied into the adapter's own list, so later edits to the caller's list
        // don't reach the pager until setVideos runs again.
        this.videos.clear();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }
}
