package com.zaltatro.dalvatec.user.fragment;

import android.view.ViewGroup;

import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.ScreenUtils;

import java.util.List;

/**
 * Adapter over a guest page's video list (GuestFragment's, UserActivity's). itemWidth is computed
 * once when the page creates the adapter.
 */
public class PosterItemAdapter extends AbstractHolderAdapter<VideoInfo> {
    /**
     * One third of the screen width, truncated. For example, 1080 gives 360 and 1081 also gives
     * 360.
     */
    final int itemWidth = ScreenUtils.getScreenWidth() / 3;

    public PosterItemAdapter(List<VideoInfo> list) {
        super(list);
    }

    @Override
    protected BaseViewHolder<VideoInfo> createHolder(ViewGroup group) {
        return new PosterItemHolder(this, group, R.layout.fragment_song_work_item);
    }
}
