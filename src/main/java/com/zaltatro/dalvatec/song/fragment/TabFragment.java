/*
 * Lists the songs of one tag, passed in as the tab argument. A TemplateListController loads pages
 * from SongModel with the tag id as its extra and fills songList, which the SongItemHolder adapter
 * shows. Each refresh start releases SongTaskManager, and onPause stops any song it is playing.
 */
package com.zaltatro.dalvatec.song.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvatec.recyclerview.RefreshLoadCallback;
import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.a.BaseListAdapter;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.TemplateListController;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.song.entity.SongTab;
import com.zaltatro.dalvatec.song.holder.SongItemHolder;
import com.zaltatro.dalvatec.song.model.SongModel;
import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.zaltatro.dalvatec.view.TitleBarHelper;

import java.util.ArrayList;

public class TabFragment extends BaseDalvatecPageFragment {
    /**
     * Set in isArgumentsValid; a missing tab rejects the page, so initViewOnAnimEnd reads it
     * without a null check.
     */
    private SongTab songTab;
    /**
     * Shared by the adapter and the controller's data list, so loaded pages appear without
     * copying.
     */
    private final ArrayList<SongInfo> songList = new ArrayList<>();

    private final BaseListAdapter adapter = new AbstractHolderAdapter<SongInfo>(songList) {
        @Override
        protected BaseViewHolder<SongInfo> createHolder(ViewGroup viewGroup) {
            return new SongItemHolder(viewGroup, R.layout.fragment_song_tab_item);
        }
    };

    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        songTab = (SongTab) arguments.getParcelable("tab");
        return songTab != null;
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        TitleBarHelper.with(this).setTitle(songTab.tag_name).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPageOrFinish();
            }
        });

        // The template id is this class's hash code and the tag id goes in as the extra; refresh
        // is called right after build so the first page loads when the view is ready.
        new TemplateListController<>(this, getModel(SongModel.class))
                .setTemplateId(TabFragment.class.hashCode())
                .setCallback(new RefreshLoadCallback() {
                    @Override
                    public void onRefreshStart() {
                        SongTaskManager.getInstance().release();
                    }
                }).setExtra(songTab.tag_id)
                .setDataList(songList)
                .buildAdapter()
                .setAdapter(adapter)
                .setShowEmpty(true)
                .setShowRefresh(true)
                .setShowLoadMore(true)
                .build()
                .refresh();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_song_tab, null);
    }

    @Override
    public void onPause() {
        // Toggles only while playing, since togglePlayback would otherwise start playback.
        if (SongTaskManager.getInstance().isPlaying()) {
            SongTaskManager.getInstance().togglePlayback();
        }
        super.onPause();
    }
}
