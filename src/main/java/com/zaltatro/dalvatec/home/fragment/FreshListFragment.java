/*
 * Shows a two-column grid of video cards held in items, built through BaseTemplate with the
 * HomeModel instance passed in, loading 10 items per page with pull-to-refresh, load-more and an
 * empty view enabled. The list is built only once the enter animation ends, and the first page is
 * requested right away. Each card's size comes from the screen width. Tapping a card opens the
 * full video detail with the whole list and the tapped position.
 */
package com.zaltatro.dalvatec.home.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvatec.app_framework.BaseActivity;
import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.b.GridRecyclerBuilder;
import com.dalvatec.recyclerview.a.ItemCallback;
import com.dalvatec.utils.FormatUtils;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.freso.ImageDraweeView;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.utils.Navigator;
import com.zaltatro.dalvatec.utils.ScreenUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;

public class FreshListFragment extends BaseDalvatecPageFragment
{
    /**
     * The same list instance is handed to the template as both dataList and param, and to
     * Navigator on click, so the click index refers to this list.
     */
    private final ArrayList<VideoInfo> items = new ArrayList<>();
    private DalvaTecRecyclerView recyclerView;

    private void initList() {
        // Half of the screen width less 10dp, one share per column. For example, a 1080px screen
        // at density 3 gives 10dp = 30px and (1080 - 30) / 2 = 525px per item.
        final int itemWidth = (ScreenUtils.getScreenWidth() - FormatUtils.dpToPx(10.0F)) / 2;
        // The span count of 2 set below must stay in step with the division by 2 in itemWidth, or
        // the covers will not fit their columns.
        recyclerView = ((GridRecyclerBuilder) ((GridRecyclerBuilder) ((GridRecyclerBuilder) new BaseTemplate<VideoInfo>(this, getModel(HomeModel.class))
                .dataList(items)
                .dataCallback(new ItemCallback<VideoInfo>(R.layout.fragment_home_page_item) {
                    @Override
                    public void onItemCreated(UltimateRecyclerviewViewHolder holder) {
                        // Runs once per new holder, not per bind, so sizes set here persist
                        // through recycling. The cover is itemWidth wide and 1.24 times that tall,
                        // so 525px gives 651px.
                        View video_cover = (View) holder.findViewByIdEfficient(R.id.video_cover);
                        ViewGroup.LayoutParams layoutParams = video_cover.getLayoutParams();
                        layoutParams.width = itemWidth;
                        layoutParams.height = (int) (1.24f * itemWidth);
                        video_cover.requestLayout();
                        View user_playNum = (View) holder.findViewByIdEfficient(R.id.user_playNum);
                        // The cast requires the play-count view's parent to be a FrameLayout; any
                        // other parent type throws ClassCastException here.
                        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) user_playNum.getLayoutParams();
                        // Pushes the play count right by 40% of the item width, for example 210px
                        // when itemWidth is 525.
                        layoutParams1.leftMargin = (int) (itemWidth * 0.4f);
                        user_playNum.requestLayout();
                    }

                    @Override
                    public void onItemBound(UltimateRecyclerviewViewHolder itemHolder, VideoInfo videoInfo, int pos) {
                        final ImageDraweeView video = (ImageDraweeView) itemHolder.findViewByIdEfficient(R.id.video_cover);
                        TextView textViewName = (TextView) itemHolder.findViewByIdEfficient(R.id.video_fileName);
                        TextView textViewCount = (TextView) itemHolder.findViewByIdEfficient(R.id.user_playNum);
                        TextView user_praise = (TextView) itemHolder.findViewByIdEfficient(R.id.user_praise);
                        video.setImageURI(videoInfo.cover_url);
                        // An audio_id of 0 selects a fixed label followed by the uploader's
                        // nickname; any other id shows the audio name and its author.
                        if (videoInfo.audio_id == 0) {
                            textViewName.setText("原创音乐" + " - " + videoInfo.nickname);
                        } else {
                            textViewName.setText(videoInfo.audio_name + " - " + videoInfo.author_name);
                        }
                        user_praise.setText(String.valueOf(videoInfo.like_cnt));
                        textViewCount.setText(String.valueOf(videoInfo.play_cnt));
                    }

                    @Override
                    public void onItemClick(UltimateRecyclerviewViewHolder itemHolder) {
                        // The holder's position is used as an index into items, so it must match
                        // the adapter order of that list.
                        Navigator.showFullVideoDetail((BaseActivity) getActivity(), items, itemHolder.position);
                    }
                })
                .tag(FreshListFragment.class.hashCode())
                .pageSize(10)
                .param(items)
                .createGridList()
                .setSpanCount(2)
                .setShowLoadMore(true))
                .setShowRefresh(true))
                .setShowEmpty(true))
                .build();
        // the first page loads when the page opens
        recyclerView.refresh();
        // The pixel sizes are converted from dp once, when the decoration is created. Each item
        // gets 5dp on both sides and 25dp below.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int space = FormatUtils.dpToPx(5.0F);
            int itemSpace = FormatUtils.dpToPx(25.0F);
            int headSpace = FormatUtils.dpToPx(15.0F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // the first row (two columns) gets a top offset
                outRect.top = parent.getChildAdapterPosition(view) < 2 ? headSpace : 0;
                outRect.bottom = itemSpace;
                outRect.right = space;
                outRect.left = space;
            }
        });
    }

    @Override
    protected Animation createAnimation(int animID, boolean isEnter, int transition) {
        return null;
    }

    @Override
    protected boolean isArgumentsValid(Bundle bundle) {
        return true;
    }

    @Override
    public void initViewOnAnimEnd(View container) {
        // Building the list here rather than in onBaseCreateView delays the first refresh until
        // the page has finished animating in.
        initList();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        // Inflating with a null root means the layout_ attributes of the layout's root element are
        // not resolved against any parent.
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_found, null);
    }
}
