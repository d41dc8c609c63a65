/*
 * A grid cell for one VideoInfo. It sizes itself from its adapter's itemWidth and shows cover_url
 * in the cover view. A click opens the full video detail for the activity's videoList at this
 * cell's position.
 */
package com.zaltatro.dalvatec.user;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.freso.ImageDraweeView;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.Navigator;

class UserActivity$3$1 extends BaseViewHolder<VideoInfo> {
    private ImageDraweeView coverView;
    final UserActivity$3 adapter;
    UserActivity$3$1(UserActivity$3 adptr, ViewGroup parent, int layout) { super(parent, layout); adapter = adptr; }

    @Override
    public void onItemClick() {
        Navigator.showFullVideoDetail(adapter.activity, adapter.activity.videoList, getItemPosition());
    }

    @Override
    protected void bindData() {
        coverView.setImageURI(getData().cover_url);
    }

    @Override
    public void initViews() {
        // The height is 1.24 times the width, truncated, so a width of 360 px gives (int) 446.4 =
        // 446 px.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(adapter.itemWidth, (int) (((float) adapter.itemWidth) * 1.24f)));
        coverView = (ImageDraweeView) findView(R.id.song_cover);
        enableItemClick();
    }
}
