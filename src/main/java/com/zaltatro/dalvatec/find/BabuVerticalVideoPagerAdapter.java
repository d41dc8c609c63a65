/*
 * Creates one new VideoVerticalPlayerFragment per entry of the video list, passing that video and
 * its position as the videoInfo and videoIndex arguments.
 */
package com.zaltatro.dalvatec.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.find.fragment.VideoVerticalPlayerFragment;

import java.util.ArrayList;
import java.util.List;

public class BabuVerticalVideoPagerAdapter extends BabuFragmentStatePagerAdapter {
    private List<FindVideoInfo> videos = new ArrayList<>();

    @Override
    public int getCount() {
        // The page count follows the list size, so getItem is only asked for positions 0 to size
        // minus one.
        return videos.size();
    }

    @Override
    public Fragment getItem(int position) {
        VideoVerticalPlayerFragment fragment = new VideoVerticalPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("videoInfo", videos.get(position));
        bundle.putInt("videoIndex", position);
        fragment.setArguments(bundle);

        return fragment;
    }
}
