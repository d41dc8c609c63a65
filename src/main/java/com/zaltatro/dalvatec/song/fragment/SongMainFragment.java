/*
 * Drives the song library page: a header with a grid of song tags and two tabs, hot rank and
 * history, above a paged list of songs. initList builds the list with selectedTab as its template
 * id and asks SongModel for the tag list; songCallback receives it, and showTabs builds the header
 * and refreshes the list. Switching tabs goes through selectTab, which releases playback, changes
 * the template id and reloads; rows on the history tab can delete their song. Playback is paused
 * in onPause and released on destroy, and the history list is reloaded on resume.
 */
package com.zaltatro.dalvatec.song.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvatec.app_framework.PageHelper;
import com.dalvatec.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvatec.recyclerview.RefreshLoadCallback;
import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.dalvatec.recyclerview.holder.LayoutViewHolder;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.dalvatec.utils.FormatUtils;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.TemplateListController;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.song.entity.SongTab;
import com.zaltatro.dalvatec.song.holder.SongItemHolder;
import com.zaltatro.dalvatec.song.model.SongInterface;
import com.zaltatro.dalvatec.song.model.SongModel;
import com.zaltatro.dalvatec.song.retrofit.TagList;
import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.dalvatec.utils.SpanBuilder;
import com.zaltatro.dalvatec.view.TitleBarHelper;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SongMainFragment extends BaseDalvatecPageFragment implements View.OnClickListener {
    private PullRefreshLoadRecyclerViewFor5sing listView;

    /**
     * Holds a view id, R.id.song_hot_rank or R.id.song_history, which doubles as the list's
     * template id.
     */
    private int selectedTab;
    /**
     * Full tag list from the server, while tabItems may hold only part of it; stays null until a
     * successful tag load.
     */
    private List<SongTab> tabs;

    private final List<SongInfo> songs = new ArrayList<>();

    private TemplateListController<SongInfo> songLoader;

    @Override
    protected boolean isArgumentsValid(Bundle argument) {
        return true;
    }

    /**
     * Each row's record button depends on selectedTab at bind time, so rows change appearance
     * after a tab switch reloads the list.
     */
    private final AbstractHolderAdapter<SongInfo> songAdapter = new AbstractHolderAdapter<SongInfo>(songs) {
        @Override
        protected BaseViewHolder<SongInfo> createHolder(ViewGroup parent) {
            return new SongItemHolder(parent, R.layout.fragment_song_tab_item) {
                private View.OnClickListener deleteListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getItemPosition indexes songs, so the removed item matches the tapped
                        // row. The whole adapter is then redrawn.
                        SongInfo songInfo = songs.remove(getItemPosition());
                        ArrayList<SongInfo> removes = new ArrayList<>();
                        removes.add(songInfo);
                        // The removed song is also deleted from local storage through SongModel,
                        // passed as a one-item list.
                        getModel(SongModel.class).deleteLocalSongInfo(removes);
                        songAdapter.notifyDataSetChanged();

                        // emptyHint is null until showTabs has built the header.
                        if (emptyHint != null) {
                            if (songs.isEmpty()) {
                                emptyHint.setVisibility(View.VISIBLE);
                            } else {
                                emptyHint.setVisibility(View.GONE);
                            }
                        }
                    }
                };

                @Override
                protected void bindData() {
                    super.bindData();
                    // Hot rank rows show a record icon with no click action; other rows show a
                    // delete icon wired to deleteListener.
                    if (selectedTab == R.id.song_hot_rank) {
                        recordView.setOnClickListener(null);
                        recordView.setClickable(false);
                        recordView.setImageResource(R.drawable.recordpage_musiclibrary_btn_record);
                    } else {
                        recordView.setOnClickListener(deleteListener);
                        recordView.setImageResource(R.drawable.muscipge_btn_delete);
                    }
                }
            };
        }
    };

    @Override
    public void initViewOnAnimEnd(View savedInstanceState) {
        getBarHelper().setStatusBarColor(Color.WHITE);

        bindListeners();

        initList();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_song_dalvatec, null, false);
    }

    private void bindListeners() {
        findViewById(R.id.song_search).setOnClickListener(this);

        TitleBarHelper.with(this).setOnClickListener(this);
    }

    private void initList() {
        // Set before setTemplateId below so the first load uses the hot rank template.
        selectedTab = R.id.song_hot_rank;

        songLoader = new TemplateListController<>(this, getModel(SongModel.class));
        listView = songLoader
                .setDataList(songs)
                .setCallback(new RefreshLoadCallback() {
                    @Override
                    public void onRefreshSuccess() {
                        // After each successful refresh playback is released, and the empty hint
                        // is shown only when the history tab has no songs.
                        SongTaskManager.getInstance().release();
                        getPageHelper().removeTips();

                        if (emptyHint != null) {
                            if (songs.isEmpty() && selectedTab == R.id.song_history) {
                                emptyHint.setVisibility(View.VISIBLE);
                            } else {
                                emptyHint.setVisibility(View.GONE);
                            }
                        }
                    }
                })
                .setTemplateId(selectedTab)
                .buildAdapter()
                .setAdapter(songAdapter)
                .setShowRefresh(true)
                .setShowLoadMore(true)
                .build();


        // Load-more stays at NO_MORE until a successful tag load sets it back to NORMAL in
        // onTagListLoaded.
        listView.getLoadMoreView().setState(LoadMoreView.State.NO_MORE);

        // The result arrives in songCallback.onTagListLoaded.
        getModel(SongModel.class).achieveSongTab();
    }

    private TextView emptyHint;
    private TextView hotRankTab;
    private TextView historyTab;

    /**
     * Created with this fragment and unregistered in onDestroy.
     */
    private final SongInterface.SongCallback songCallback = new SongInterface.SongCallback(this) {

        @Override
        public void onTagListLoaded(OkHttpData<ResultJson<TagList>> result) {
            // Once showTabs has added tags to tabItems, later results are ignored, so the header
            // is not built twice.
            if (tabItems.isEmpty()) {
                if (result.isSuccessful()) {
                    listView.getLoadMoreView().setState(LoadMoreView.State.NORMAL);

                    tabs = result.getBody().getData().tag_list;
                    // More than 8 tags: the first 7 plus a placeholder fill two rows of the
                    // 4-column grid. With 12 tags, 7 plus the placeholder are shown and tapping it
                    // reveals all 12; with exactly 8, all are shown directly.
                    if (tabs.size() > 8) {
                        List<SongTab> subs = new ArrayList<>();
                        for (int i = 0; i < 7; i++) {
                            subs.add(tabs.get(i));
                        }
                        // placeholder tab that expands the full tag list when clicked
                        SongTab songTab = new SongTab();
                        // tag_id -1 is what onItemClick checks to recognise the placeholder.
                        songTab.tag_id = -1;
                        songTab.tag_name = "更多";
                        songTab.img_url = UriUtil.getUriForResourceId(R.drawable.muscipge_icon_more).toString();
                        subs.add(songTab);

                        showTabs(subs);
                    } else {
                        showTabs(tabs);
                    }
                } else if (result.getErrorType() == OkHttpData.ERROR_TYPE_NETWORK) {
                    // Error pages are keyed by the list view's id; network failures get a separate
                    // page from other failures.
                    showNetworkErrorPage(listView.getId());
                } else {
                    showServiceErrorPage(listView.getId());
                }
            }
        }
    };

    @Override
    protected PageHelper.TipsPage createNoDataTips() {
        return null;
    }

    private final List<SongTab> tabItems = new ArrayList<>();

    private void showTabs(List<SongTab> tabs) {
        // tabItems is filled first because the grid adapter below reads it for its count and
        // binding.
        tabItems.addAll(tabs);

        UltimateRecyclerView.CustomRelativeWrapper headerFooterWrapper = new UltimateRecyclerView.CustomRelativeWrapper(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_song_head, headerFooterWrapper);
        emptyHint = (TextView) view.findViewById(R.id.song_no_data_hint);
        emptyHint.setText(SpanBuilder
                .create("最近没有用过任何曲子\n")
                .append("快去找首曲子录制视频吧~").setColor(Color.parseColor("#CCCCCC"))
                .setTextSize(FormatUtils.dpToPx(12.0F))
                .build());

        hotRankTab = (TextView) view.findViewById(R.id.song_hot_rank);
        hotRankTab.setOnClickListener(this);
        historyTab = (TextView) view.findViewById(R.id.song_history);
        historyTab.setOnClickListener(this);

        hotRankTab.setTextColor(Color.parseColor("#FF3E77"));
        historyTab.setTextColor(Color.parseColor("#666666"));

        // selectedTab already equals hot rank from initList, so this call changes nothing the
        // first time; the refresh at the end of this method loads the list.
        selectTab(R.id.song_hot_rank);

        RecyclerView tabList = (RecyclerView) view.findViewById(R.id.song_tab_page);
        // Four tags per row.
        tabList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        tabList.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return tabItems.size();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((LayoutViewHolder) holder).bindData(position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new LayoutViewHolder(getContext(), R.layout.fragment_song_head_item) {
                    private SimpleDraweeView coverImage;
                    private TextView tagName;

                    @Override
                    public void initViews() {
                        coverImage = (SimpleDraweeView) findView(R.id.song_cover);
                        tagName = (TextView) findView(R.id.song_tab_name);
                    }

                    @Override
                    public void onItemClick(int position) {
                        SongTab songTab = tabItems.get(position);
                        // The placeholder swaps in the full list from the tabs field; the method
                        // parameter of the same name may be the shortened list, so the field is
                        // named through SongMainFragment.this.
                        if (songTab.tag_id == -1) {
                            tabItems.clear();
                            tabItems.addAll(SongMainFragment.this.tabs);
                            notifyDataSetChanged();
                        } else {
                            // A real tag logs a statistics event with its name and opens a
                            // TabFragment with the tag as its "tab" argument.
                            StatisticsUtils.onEvent(R.string.V100_musics_category_list_click, songTab.tag_name);

                            TabFragment fragment = new TabFragment();
                            FragmentArgsBuilder.of(fragment).withParcelable("tab", songTab).build();
                            getPageFragmentHelper().pushPage(fragment);
                        }
                    }

                    @Override
                    public void bindData(int position) {
                        super.bindData(position);

                        SongTab songTab = tabItems.get(position);

                        coverImage.setImageURI(songTab.img_url);
                        tagName.setText(songTab.tag_name);
                    }
                };
            }
        });
        tabList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Gives every tag cell 20dp of space below it.
                outRect.bottom = FormatUtils.dpToPx(20.0F);
            }
        });

        // The header sits above the song rows in the same adapter.
        songAdapter.setCustomHeaderView(headerFooterWrapper);

        listView.refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.titlebar_left:
                popPageOrFinish();
                StatisticsUtils.onEvent(R.string.V110_musics_return_click);
                break;
            case R.id.song_search:
                StatisticsUtils.onEvent(R.string.V100_musics_search_event);
                getPageFragmentHelper().pushPage(new SearchFragment());
                break;
            // Colours mark the active tab and are set even when the tab is already selected, while
            // selectTab only acts on a change.
            case R.id.song_hot_rank:
                hotRankTab.setTextColor(Color.parseColor("#FF3E77"));
                historyTab.setTextColor(Color.parseColor("#666666"));
                selectTab(id);

                StatisticsUtils.onEvent(R.string.V100_musics_hot_list_click);
                break;
            case R.id.song_history:
                hotRankTab.setTextColor(Color.parseColor("#666666"));
                historyTab.setTextColor(Color.parseColor("#FF3E77"));
                selectTab(id);

                StatisticsUtils.onEvent(R.string.V100_musics_recently_list_click);
                break;
        }
    }

    private void selectTab(int id) {
        // A tap on the current tab does nothing here; a switch releases the playing song before
        // the template id changes and the list reloads.
        if (selectedTab != id) {
            SongTaskManager.getInstance().release();

            selectedTab = id;

            songLoader.setTemplateId(selectedTab);
            listView.refresh();
        }
    }

    @Override
    public void onDestroy() {
        // Playback is released and the callback unregistered before the base class tears down.
        SongTaskManager.getInstance().release();
        songCallback.unregister();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (SongTaskManager.getInstance().isPlaying()) {
            SongTaskManager.getInstance().togglePlayback();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the history tab on return to the page, only once the list exists and the tags
        // have loaded.
        if (listView != null && selectedTab ==  R.id.song_history && tabs != null) {
            listView.refresh();
        }
    }
}
