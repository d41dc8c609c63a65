/*
 * Shows a vertical list of recommended songs inside one row of an outer recycler view. The
 * constructor inflates the row layout, gives its inner list a linear layout and an adapter backed
 * by the songs list, then asks the fragment's SongModel to fetch the hot recommendations. The
 * callback's onHotRecommendLoaded appends any returned songs to that same list and refreshes the
 * adapter. The adapter and the callback share the songs list as their only state.
 */
package com.zaltatro.dalvatec.song.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.a.BaseListAdapter;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.song.model.SongInterface;
import com.zaltatro.dalvatec.song.model.SongModel;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门推荐
 */
public class HotRecommendHolder extends UltimateRecyclerviewViewHolder {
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
            // Each row uses the two-argument SongItemHolder constructor, which makes the cover
            // clickable and also reads the optional rank and record views.
            return new SongItemHolder(parent, R.layout.fragment_song_tab_item);
        }
    };
    /**
     * Kept as a field, so the callback stays reachable for as long as this holder is.
     */
    private final SongInterface songCallback;

    public HotRecommendHolder(BasePageFragment fragment) {
        super(View.inflate(fragment.getContext(), R.layout.fragment_song_tab_recommend_hot, null));
        songCallback = new SongInterface.SongCallback(fragment) {
            @Override
            public void onHotRecommendLoaded(OkHttpData<ResultJson<List<SongInfo>>> data) {
                if (data.isSuccessful()) {
                    List<SongInfo> songList = data.getBody().getData();
                    // A successful response with no data list leaves the current rows unchanged.
                    if (null != songList) {
                        // New songs are added after any rows already in the list rather than
                        // replacing them.
                        songs.addAll(songList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the list is left as it was and only the error text is shown.
                    ToastHelper.showText(data.getErrorText());
                }
            }
        };
        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.song_single_recommend);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        recyclerView.setAdapter(adapter);
        // 热门推荐
        fragment.getModel(SongModel.class).achieveHotRecommend();
    }
}
