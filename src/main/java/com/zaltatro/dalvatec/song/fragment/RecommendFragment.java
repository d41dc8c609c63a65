/*
 * Shows a fixed three-row recommendation page: a header with two ranking shortcuts, then a
 * single-recommendation block and a hot-recommendation block. initViewOnAnimEnd inflates and lays
 * out the header first and only then hands the adapter to a LinearRecyclerBuilder, so headView
 * exists before the adapter wraps it in a holder. Each row's holder is created once and cached in
 * a field, and the adapter binds nothing per position because each holder carries its own content.
 * Tapping either header label pushes a RankFragment with a different int "tab" argument.
 */
package com.zaltatro.dalvatec.song.fragment;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.OnLoadRefreshListener;
import com.dalvatec.recyclerview.a.ViewTypeAdapter;
import com.dalvatec.recyclerview.b.LinearRecyclerBuilder;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.FormatUtils;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.song.holder.HotRecommendHolder;
import com.zaltatro.dalvatec.song.holder.SingleRecommendHolder;
import com.zaltatro.dalvatec.utils.ScreenUtils;
import com.dalvatec.utils.SpanBuilder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

public class RecommendFragment extends BaseDalvatecPageFragment {
    private UltimateRecyclerviewViewHolder headHolder;
    private UltimateRecyclerviewViewHolder singleRecommendHolder;
    private UltimateRecyclerviewViewHolder hotRecommendHolder;

    private View headView;
    /**
     * Always reports three rows; view types are offset by 100, so position 0 maps to 100, 1 to 101
     * and 2 to 102, and inflateHolder subtracts 100 to get the row back.
     */
    private final ViewTypeAdapter adapter = new ViewTypeAdapter() {
        @Override
        public int getAdapterItemCount() {
            return 3;
        }

        @Override
        protected int resolveViewType(int position) {
            return 100 + position;
        }

        @Override
        protected UltimateRecyclerviewViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            UltimateRecyclerviewViewHolder holder = null;
            switch (viewType - 100) {
                case 0:
                    // Holders are kept in fields, so a second request for the same view type
                    // returns the existing instance; a view type outside 100 to 102 matches no
                    // case and returns null.
                    if (headHolder == null) {
                        // headView must already be set by initViewOnAnimEnd, otherwise null is
                        // passed here and this holder is cached as is.
                        headHolder = new UltimateRecyclerviewViewHolder<>(headView);
                    }
                    holder = headHolder;
                    break;
                case 1:
                    if (singleRecommendHolder == null) {
                        singleRecommendHolder = new SingleRecommendHolder(RecommendFragment.this);
                    }
                    holder = singleRecommendHolder;
                    break;
                case 2:
                    if (hotRecommendHolder == null) {
                        hotRecommendHolder = new HotRecommendHolder(RecommendFragment.this);
                    }
                    holder = hotRecommendHolder;
                    break;
            }
            return holder;
        }

        // Left empty because the rows have no per-position data to bind.
        @Override
        protected void bindItemContent(UltimateRecyclerviewViewHolder holder, int position) {

        }
    };

    /**
     * Refresh is turned off in the builder below, so this listener's onRefresh does nothing.
     */
    private final OnLoadRefreshListener emptyCallback = new OnLoadRefreshListener() {
        @Override
        public void onRefresh() {}
    };

    @Override
    public void initViewOnAnimEnd(View savedInstanceState) {
        headView = View.inflate(getContext(), R.layout.fragment_song_tab_recommend_head, null);
        // The header row spans the list width and is fixed at 44dp tall.
        headView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, FormatUtils.dpToPx(44.0F)));
        TextView hotTextView = (TextView) headView.findViewById(R.id.song_hot_rank);
        hotTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RankFragment fragment = new RankFragment();
                FragmentArgsBuilder.of(fragment).withInt("tab", 65539).build();
                getPageFragmentHelper().pushPage(fragment);
            }
        });
        Drawable hotLeftIcon = hotTextView.getCompoundDrawables()[0];
        // Centres the icon within half the screen width, then shifts it 25dp left: with a 1080px
        // screen, a 60px icon and 25dp equal to 75px, (540 - 60) / 2 - 75 = 165, so the icon spans
        // 165 to 225px.
        int rightMargin = (ScreenUtils.getScreenWidth() / 2 - hotLeftIcon.getIntrinsicWidth()) / 2 - FormatUtils.dpToPx(25.0F);
        hotLeftIcon.setBounds(rightMargin, 0, rightMargin + hotLeftIcon.getIntrinsicWidth(), hotLeftIcon.getIntrinsicHeight());
        // Both lines of the label are indented past the icon's left edge by another 10dp, and the
        // second line is drawn smaller and in grey; in the example above, 165px plus 10dp as 30px
        // gives a 195px margin.
        hotTextView.setText(SpanBuilder
                .create("热门榜\n").setLeadingMargin(hotLeftIcon.getBounds().left + FormatUtils.dpToPx(10.0F), 0)
                .append("Hot list").setLeadingMargin(hotLeftIcon.getBounds().left + FormatUtils.dpToPx(10.0F), 0)
                .setTextSize(FormatUtils.dpToPx(9.0F))
                .setColor(0xFF7B7E9A)
                .build());

        TextView newTextView = (TextView) headView.findViewById(R.id.song_new_rank);
        newTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RankFragment fragment = new RankFragment();
                FragmentArgsBuilder.of(fragment).withInt("tab", 65540).build();
                getPageFragmentHelper().pushPage(fragment);
            }
        });
        // Same icon placement and label layout as the hot label, reusing rightMargin.
        Drawable newLeftIcon = newTextView.getCompoundDrawables()[0];
        rightMargin = (ScreenUtils.getScreenWidth() / 2 - newLeftIcon.getIntrinsicWidth()) / 2 - FormatUtils.dpToPx(25.0F);
        newLeftIcon.setBounds(rightMargin, 0, rightMargin + newLeftIcon.getIntrinsicWidth(), newLeftIcon.getIntrinsicHeight());
        newTextView.setText(SpanBuilder
                .create("新鲜榜\n").setLeadingMargin(newLeftIcon.getBounds().left + FormatUtils.dpToPx(10.0F), 0)
                .append("List of fresh").setLeadingMargin(newLeftIcon.getBounds().left + FormatUtils.dpToPx(10.0F), 0)
                .setTextSize(FormatUtils.dpToPx(9.0F))
                .setColor(0xFF7B7E9A)
                .build());

        DalvaTecRecyclerView recyclerView = (DalvaTecRecyclerView) findViewById(R.id.recyclerview_template);

        getPageHelper().showTips();
        // The list can show its empty view, while load-more and pull-to-refresh are disabled.
        new LinearRecyclerBuilder(recyclerView)
                .setRefreshListener(emptyCallback)
                .setAdapter(adapter)
                .setShowLoadMore(false)
                .setShowEmpty(true)
                .setShowRefresh(false)
                .build();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_song_tab_recommend, null);
    }
}
