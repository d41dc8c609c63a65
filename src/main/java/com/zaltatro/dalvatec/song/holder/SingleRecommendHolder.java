/*
 * Shows recommended single songs as a three-column grid inside one row of an outer recycler view.
 * The constructor inflates the row, sets a GridLayoutManager with 5 dp cell padding, attaches an
 * adapter backed by the songs list, and asks the fragment's SongModel to fetch the single
 * recommendations. The callback's onSingleRecommendLoaded hides the page's loading indicator
 * through pageFragment. It then either appends the returned songs to the shared list and refreshes
 * the adapter, or shows the error text.
 */
package com.zaltatro.dalvatec.song.holder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.a.BaseListAdapter;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.song.model.SongInterface;
import com.zaltatro.dalvatec.song.model.SongModel;
import com.zaltatro.dalvatec.utils.ScreenUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 单曲推荐
 */
public class SingleRecommendHolder extends UltimateRecyclerviewViewHolder {
    /**
     * 数据
     */
    private final ArrayList<SongInfo> songs = new ArrayList<>();
    /**
     * 适配器
     */
    private final BaseListAdapter adapter = new AbstractHolderAdapter<SongInfo>(songs) {
        @Override
        protected BaseViewHolder<SongInfo> createHolder(ViewGroup parent) {
            // Grid cells use the single-View SongItemHolder constructor, so the cover gets no
            // click listener here. That constructor switches off the play view's background only
            // when the item layout has no author view.
            View itemView = View.inflate(SingleRecommendHolder.this.getContext(), R.layout.fragment_song_tab_recommend_single_item, null);
            // Cell height is a third of the screen width minus 20 dp. On a 1080 px wide screen
            // where dpToPx(20) gives 60, each cell is 360 - 60 = 300 px tall.
            int height = ScreenUtils.getScreenWidth() / 3 - FormatUtils.dpToPx(20.0F);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new SongItemHolder(itemView);
        }
    };
    private final SongInterface songCallback;
    private final BasePageFragment pageFragment;

    public SingleRecommendHolder(BasePageFragment fragment) {
        super(View.inflate(fragment.getContext(), R.layout.fragment_song_tab_recommend_single, null));
        songCallback = new SongInterface.SongCallback(fragment) {
            @Override
            public void onSingleRecommendLoaded(OkHttpData<ResultJson<List<SongInfo>>> data) {
                // The loading indicator is hidden first, so it ends on success and on failure
                // alike.
                SingleRecommendHolder.this.pageFragment.getPageHelper().hideLoading();
                if (data.isSuccessful()) {
                    List<SongInfo> songList = data.getBody().getData();
                    if (null != songList) {
                        songs.addAll(songList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastHelper.showText(data.getErrorText());
                }
            }
        };
        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.song_single_recommend);
        // The 3 here must match the column count given to GridPaddingDecorator below, so the
        // padding lines up with the grid.
        recyclerView.setLayoutManager(new GridLayoutManager(fragment.getContext(), 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new com.marshalchen.ultimaterecyclerview.grid.GridPaddingDecorator(FormatUtils.dpToPx(5.0F), FormatUtils.dpToPx(5.0F), 3));
        // 单曲推荐
        fragment.getModel(SongModel.class).achieveSingleRecommend();
        pageFragment = fragment;
    }
}
