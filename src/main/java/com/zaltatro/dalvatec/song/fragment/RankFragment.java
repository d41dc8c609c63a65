/*
 * Shows one song ranking list chosen by the "tab" argument, with a back button and a title picked
 * from the tab value. The tab is passed to BaseTemplate as its parameter together with SongModel,
 * and the list refreshes on start, with pull-to-refresh and load-more both on. Without a tab
 * argument the page sets nothing up.
 */
package com.zaltatro.dalvatec.song.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.a.BaseListAdapter;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.song.holder.SongItemHolder;
import com.zaltatro.dalvatec.song.model.SongModel;
import com.zaltatro.dalvatec.view.TitleBarHelper;

import java.util.ArrayList;

public class RankFragment extends BaseDalvatecPageFragment {

    private final ArrayList<SongInfo> songs = new ArrayList<>();
    private final BaseListAdapter adapter = new AbstractHolderAdapter<SongInfo>(songs) {

        @Override
        protected BaseViewHolder<SongInfo> createHolder(ViewGroup parent) {
            return createItemHolder(parent);
        }
    };

    /**
     * Subclasses can override this to use another row holder; the adapter calls it for each new
     * row.
     */
    protected BaseViewHolder<SongInfo> createItemHolder(ViewGroup parent) {
        return new SongItemHolder(parent, R.layout.fragment_song_rank_item);
    }

    @Override
    protected boolean isArgumentsValid(Bundle params) {
        return true;
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_song_rank, null);
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        // -1 marks a missing tab; getArguments must be non-null here.
        int tab = getArguments().getInt("tab", -1);
        if (tab != -1) {
            TitleBarHelper.with(this)
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popPageOrFinish();
                        }
                    })
                    .setTitle(tab == 65539 ? "热门榜" : "新鲜榜");

            new BaseTemplate<>(this, getModel(SongModel.class))
                    .tag(RankFragment.class.hashCode())
                    .param(tab)
                    .dataList(songs)
                    .createLinearList()
                    .setAdapter(adapter)
                    .setShowEmpty(true)
                    .setShowRefresh(true)
                    .setShowLoadMore(true)
                    .build()
                    .refresh();
        }
    }
}
