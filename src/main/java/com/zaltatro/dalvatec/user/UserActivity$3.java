/*
 * An adapter over a VideoInfo list that creates one cover cell per item, and each cell reads
 * itemWidth and activity back through its adapter reference.
 */
package com.zaltatro.dalvatec.user;

import android.view.ViewGroup;

import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.ScreenUtils;

import java.util.List;

class UserActivity$3 extends AbstractHolderAdapter<VideoInfo> {

    // Three-column grid: each cell is a third of the screen width.
    final int itemWidth = (ScreenUtils.getScreenWidth() / 3);
    final UserActivity activity;
    /**
     * itemWidth is set just after super(videoList), and its integer division drops the remainder,
     * so screens of 1080 and 1082 px both give 360.
     */
    UserActivity$3(UserActivity uactv, List videoList) { super(videoList); activity = uactv; }

    @Override
    protected BaseViewHolder<VideoInfo> createHolder(ViewGroup parent) {
        return new UserActivity$3$1(this, parent, R.layout.fragment_song_work_item);
    }
}
