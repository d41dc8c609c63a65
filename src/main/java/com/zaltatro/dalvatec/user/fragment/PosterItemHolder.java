/*
 * Holds one cover cell in the grid of a user's videos. initViews sizes the cell from the adapter's
 * itemWidth, bindData loads the cover, and a tap opens the full video detail over the adapter's
 * whole list from this cell's position.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.freso.ImageDraweeView;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.Navigator;

import java.util.ArrayList;

/**
 * One cover cell in the video grid. A tap opens the full-screen player over the page's whole
 * video list.
 */
class PosterItemHolder extends BaseViewHolder<VideoInfo> {
    private ImageDraweeView coverView;
    final PosterItemAdapter parent;

    PosterItemHolder(PosterItemAdapter adapter, ViewGroup group, int layoutId) {
        super(group, layoutId);
        this.parent = adapter;
    }

    @Override
    public void onItemClick() {
        // Passes the adapter's full item list, cast to ArrayList, with this cell's position, so
        // the detail view starts at the tapped video.
        Navigator.showFullVideoDetail((BaseActivity) getContext(), (ArrayList<VideoInfo>) this.parent.getItems(), getItemPosition());
    }

    @Override
    protected void bindData() {
        this.coverView.setImageURI(((VideoInfo) getData()).cover_url);
    }

    @Override
    public void initViews() {
        // Example: on a 1080px-wide screen itemWidth is 360, giving a 360 by 446 cell (1.24 × 360
        // = 446.4, truncated).
        this.itemView.setLayoutParams(new RecyclerView.LayoutParams(this.parent.itemWidth, (int) (1.24F * this.parent.itemWidth)));
        this.coverView = ((ImageDraweeView) findView(R.id.song_cover));
    }
}
