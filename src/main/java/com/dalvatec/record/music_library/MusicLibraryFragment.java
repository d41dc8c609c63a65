/*
 * Song list page with a header row at adapter position 0 that holds the hot, used and work tabs
 * and an empty hint. Songs follow it, so row position p maps to songs.get(p-1). Pages of 20 are
 * loaded through the shared API for the selected tab, with page, loading and currentTab as shared
 * state. A row tap downloads the song and then opens recording, with a teach video or
 * accompaniment depending on TeachVideoState. A tap on the row's loader downloads the song and
 * auditions it through a single AuditionHelper, and a long tap deletes a song on non-hot tabs.
 */
package com.dalvatec.record.music_library;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvatec.adapter.BaseAdapter2;
import com.dalvatec.api.DataCallback;
import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.draft.ApiProvider;
import com.dalvatec.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvatec.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvatec.record.R;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.dalvatec.record.music_library.entity.TeachVideoRet;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.dalvatec.utils.EventTracker;
import com.dalvatec.utils.Logger;
import com.dalvatec.utils.RecordLauncher;
import com.dalvatec.utils.SpanBuilder;
import com.dalvatec.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicLibraryFragment extends BasePageFragment implements View.OnClickListener, PullRefreshLoadRecyclerViewFor5sing.LoadRefreshListener {

    /**
     * At most one exists at a time; stopAudition unregisters and releases it before it is
     * replaced.
     */
    private AuditionHelper auditionHelper;
    private PullRefreshLoadRecyclerViewFor5sing listView;
    /**
     * Blocks pull-to-refresh and load-more from starting a second request while one is running.
     */
    private boolean loading;
    /**
     * Count of pages loaded for the current tab, which is also the zero-based index of the next
     * page requested.
     */
    private int page;
    /**
     * The same list is given to the adapter, so every change here must be followed by a notify
     * call.
     */
    private List<SongInfoForRecord> songs = new ArrayList<>();
    private TextView emptyHint;
    private SongListAdapter adapter;
    /**
     * View id of the selected tab, also passed to adapter.setHeaderCount.
     */
    private int currentTab = R.id.dalvatec_song_hot;

    @Override
    public void onBaseViewCreate(View view, Bundle savedInstanceState) {
        super.onBaseViewCreate(view, savedInstanceState);
        getBarHelper().setStatusBarColor(Color.WHITE);
    }

    @Override
    public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullLayout, LoadMoreView loadMoreView) {
        if (!loading)
            loadSongs(false);
    }

    @Override
    public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullLayout, RefreshView refreshView) {
        if (!loading)
            loadSongs(true);
    }

    /**
     * Looks up the accompaniment and then opens recording. The dialog is hidden and the page is
     * started on the UI thread.
     */
    private void openRecordWithAccompaniment(final SongInfoForRecord song) {
        getPageHelper().showLoadingDialog(true, true);

        // Errors go through onSuccess(null), so the loading view is still hidden and recording
        // starts without an accompaniment path.
        DataCallback<String> callback = new DataCallback<String>() {
            @Override
            public void onError(String msg) {
                onSuccess((List) null);
            }

            @Override
            public void onSuccess(List<String> result) {
                // Only the first result is used; a null or empty result leaves mAccSongPath
                // unchanged.
                if (result != null && !(result.size() <= 0)) {
                    song.mAccSongPath = result.get(0);
                }
                final FragmentActivity activity = MusicLibraryFragment.this.getActivity();
                // If the fragment is no longer attached, recording is not started.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RecordLauncher.start(activity, song);
                            MusicLibraryFragment.this.getPageHelper().hideLoading();
                            EventTracker.trackEvent(R.string.V110_musics_record_click);
                        }
                    });
                }
            }
        };

        ApiProvider.getMusicLibraryApi().loadAccompaniment(song, callback);
    }

    /**
     * Same flow as the accompaniment path, but it fetches teach video info by audio_id, and an
     * error or empty result opens recording without mVideoInfo.
     */
    private void openRecordWithVideo(final SongInfoForRecord songInfo) {
        getPageHelper().showLoadingDialog(true, true);

        DataCallback<TeachVideoRet.VideoInfo> videoInfoCallback = new DataCallback<TeachVideoRet.VideoInfo>() {
            @Override
            public void onError(String msg) {
                onSuccess((List) null);
            }

            @Override
            public void onSuccess(List<TeachVideoRet.VideoInfo> investigationResult) {
                if (investigationResult != null && !(investigationResult.size() <= 0)) {
                    songInfo.mVideoInfo = investigationResult.get(0);
                }

                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RecordLauncher.start(activity, songInfo);
                            MusicLibraryFragment.this.getPageHelper().hideLoading();
                            EventTracker.trackEvent(R.string.V110_musics_record_click);
                        }
                    });
                }
            }
        };

        ApiProvider.getMusicLibraryApi().loadTeachVideo2(songInfo.audio_id, videoInfoCallback);
    }

    /**
     * Worked case: with page 2, a load-more asks for page 2 and success makes page 3. A refresh
     * sets page to 0 and asks for page 0, and success clears songs and makes page 1. On failure
     * page goes back to previousPage, so after a failed refresh the next load-more still continues
     * from 3.
     */
    private void loadSongs(final boolean refresh) {
        final int previousPage = this.page;
        // Captured so a response can be recognised as belonging to a tab that has since been left.
        final int requestTab = this.currentTab;
        if (refresh) this.page = 0;
        loading = true;
        DataCallback<SongInfoForRecord> callback = new DataCallback<SongInfoForRecord>() {
            @Override
            public void onSuccess(List<SongInfoForRecord> result) {
                // A response for a tab that is no longer shown is dropped. Its pull-to-refresh
                // indicator is still reset, or it stays LOADING and blocks later pulls and
                // load-more.
                if (requestTab != currentTab) {
                    if (refresh) listView.getRefreshView().setState(RefreshView.State.NORMAL);
                    return;
                }
                loading = false;
                // The hint view is looked up once from the header holder and then cached, before
                // the list changes (the holders are not found again until the next layout).
                if (emptyHint == null) {
                    BaseAdapter2.ViewHolder headerHolder = (BaseAdapter2.ViewHolder) listView.getRecyclerView().findViewHolderForAdapterPosition(0);
                    emptyHint = (TextView) headerHolder.getView(R.id.song_no_data_hint);
                }
                if (refresh) {
                    songs.clear();
                    listView.getRefreshView().setState(RefreshView.State.NORMAL);
                } else {
                    // An empty page means the end was reached.
                    listView.getLoadMoreView().setState(result.isEmpty() ? LoadMoreView.State.NO_MORE : LoadMoreView.State.NORMAL);
                }
                // Counted only after success, so page always matches what is in songs.
                MusicLibraryFragment.this.page++;
                songs.addAll(result);
                adapter.notifyDataSetChanged();

                // On the used tab, an empty list shows a two-part hint whose second part is
                // coloured and sized at 12 dp, converted to pixels by density.
                if (currentTab == R.id.dalvatec_song_used && songs.isEmpty()) {
                    emptyHint.setVisibility(View.VISIBLE);
                    Resources resources = emptyHint.getResources();
                    CharSequence message = SpanBuilder.create(resources.getString(R.string
                            .dalvatec_song_used_empty1))
                            .append(resources.getString(R.string.dalvatec_song_used_empty2))
                            .setColor(resources.getColor(R.color.dalvatec_textColorHint))
                            .setTextSize((int) (12 * resources.getDisplayMetrics().density))
                            .build();
                    emptyHint.setText(message);
                } else {
                    emptyHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String msg) {
                if (requestTab != currentTab) {
                    if (refresh) listView.getRefreshView().setState(RefreshView.State.NORMAL);
                    return;
                }
                loading = false;
                page = previousPage;

                if (refresh) {
                    listView.getRefreshView().setState(RefreshView.State.NORMAL);
                } else {
                    // With nothing loaded, the footer goes to NO_MORE, which setupRecyclerView
                    // configures to hide.
                    listView.getLoadMoreView().setState(songs.isEmpty() ? LoadMoreView.State.NO_MORE : LoadMoreView.State.NORMAL);
                }

                if (emptyHint == null) {
                    BaseAdapter2.ViewHolder headerHolder = (BaseAdapter2.ViewHolder) listView.getRecyclerView().findViewHolderForAdapterPosition(0);
                    emptyHint = (TextView) headerHolder.getView(R.id.song_no_data_hint);
                }
                // The error text is shown only on the hot tab and only when it has no songs;
                // otherwise the hint is hidden.
                if (currentTab == R.id.dalvatec_song_hot && songs.isEmpty()) {
                    emptyHint.setVisibility(View.VISIBLE);
                    emptyHint.setText(msg);
                } else {
                    emptyHint.setVisibility(View.GONE);
                }
            }
        };
        // Only hot and used have a source. Any other tab ends at once, resetting the indicator
        // without making a request.
        if (currentTab == R.id.dalvatec_song_hot) {
            ApiProvider.getMusicLibraryApi().loadSongPage(this.page, 20, callback);
        } else if (currentTab == R.id.dalvatec_song_used) {
            ApiProvider.getMusicLibraryApi().loadRecommendSongs(this.page, 20, callback);
        } else {
            loading = false;
            if (refresh) listView.getRefreshView().setState(RefreshView.State.NORMAL);
            else listView.getLoadMoreView().setState(LoadMoreView.State.NO_MORE);
        }
    }

    private void setupRecyclerView() {
        RecyclerView rv = listView.getRecyclerView();
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        // Hides the load-more footer once it is in the NO_MORE state.
        listView.setNoMoreHideWhenNoMoreData(true);
        listView.setCanOverBottom(true);
        listView.setCanOverTop(true);
    }

    private void setupListeners() {
        findViewById(R.id.dalvatec_page_back).setOnClickListener(this);
        findViewById(R.id.dalvatec_song_search).setOnClickListener(this);
        listView.setLoadRefreshListener(this);

        adapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter2.ViewHolder holder, View view, int position) {
                // Position 0 is the header row.
                if (position == 0)
                    return;
                // Any audition is stopped before downloading for recording.
                stopAudition();
                final SongInfoForRecord song = songs.get(position - 1);
                // A callback already attached for this song means a download is running, so repeat
                // taps are ignored.
                if (adapter.hasCallback(song)) {
                    Logger.debug("jsmith", "SongInfo already down now");
                    return;
                }

                SongDownloadCallback callback = new SongDownloadCallback(song) {
                    @Override
                    public void onDownloadSucceeded(String songPath) {
                        super.onDownloadSucceeded(songPath);
                        if (isCancelled()) return;
                        final FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With state 0, a song with teach_video == 1 opens with video.
                                    // State 4 always fetches accompaniment. Any other state, or
                                    // state 0 without a teach video, launches recording directly.
                                    int teachVideoState = TeachVideoState.getTeachVideoState();
                                    if (teachVideoState == 0) {
                                        if (song.teach_video == 1) {
                                            openRecordWithVideo(song);
                                            return;
                                        }
                                    } else if (teachVideoState == 4) {
                                        openRecordWithAccompaniment(song);
                                        return;
                                    }
                                    RecordLauncher.start(activity, song);
                                    EventTracker.trackEvent(R.string.V110_musics_record_click);
                                }
                            });
                        }
                    }

                    @Override
                    public void onDownloadFailed(String err) {
                        super.onDownloadFailed(err);
                        final FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showText("<" + song.audio_name + ">下载失败");
                                }
                            });
                        }
                    }
                };

                // Binding the row and registering the callback under the song is what lets
                // hasCallback catch repeat taps.
                callback.bindHolder(holder);
                adapter.attachCallback(song, callback);
                ApiProvider.getMusicLibraryApi().downloadSong(song, callback);
            }
        });

        adapter.setOnChildClickListener(R.id.dalvatec_song_loading, new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter2.ViewHolder holder, View view, final int position) {
                final SongInfoForRecord song = songs.get(position - 1);
                if (adapter.hasCallback(song)) {
                    Logger.debug("jsmith", "SongInfo already down now");
                    return;
                }
                // Tapping the song being auditioned toggles it; tapping another song stops the old
                // audition first.
                if (auditionHelper != null) {
                    if (song.audio_id.equals(auditionHelper.getSongInfo().audio_id)) {
                        auditionHelper.togglePlayback();
                        return;
                    } else {
                        stopAudition();
                    }
                }

                // The listener is null because row updates come through setHolder. Progress checks
                // run on the foreground handler.
                auditionHelper = new AuditionHelper(song, getModelHandler().getForegroundHandler(), null);
                // As a lifecycle observer it stops on page pause and releases on destroy.
                getLifecycle().addObserver(auditionHelper);
                auditionHelper.setHolder(holder);
                adapter.setAuditionHelper(auditionHelper);

                SongDownloadCallback callback = new SongDownloadCallback(song) {
                    @Override
                    public void onDownloadSucceeded(String songPath) {
                        super.onDownloadSucceeded(songPath);
                        if (isCancelled()) return;
                        // Starts playback once the file exists, through whichever helper is
                        // current at that time.
                        if (auditionHelper != null) auditionHelper.togglePlayback();
                    }

                    @Override
                    public void onDownloadFailed(String err) {
                        super.onDownloadFailed(err);
                        ToastHelper.showText("<" + song.audio_name + ">下载失败");
                    }
                };
                callback.bindHolder(holder);
                adapter.attachCallback(song, callback);
                ApiProvider.getMusicLibraryApi().downloadSong(song, callback);
            }
        });

        // Shared by all three tab views. Switching tab hides the hint, resets page and header
        // count, clears the list, and loads page 0 through the load-more path, so the footer
        // rather than the refresh view reflects the result.
        BaseAdapter2.OnItemClickListener l = new BaseAdapter2.OnItemClickListener() {

            private void resetTabSelection(BaseAdapter2.ViewHolder holder) {
                holder.getView(R.id.dalvatec_song_work).setSelected(false);
                holder.getView(R.id.dalvatec_song_used).setSelected(false);
                holder.getView(R.id.dalvatec_song_hot).setSelected(false);
            }

            @Override
            public void onItemClick(BaseAdapter2.ViewHolder v, View holder, int position) {
                int tabId = holder.getId();
                if (currentTab != tabId) {
                    v.getView(R.id.song_no_data_hint).setVisibility(View.GONE);
                    currentTab = tabId;
                    page = 0;
                    adapter.setHeaderCount(currentTab);
                    songs.clear();
                    adapter.notifyDataSetChanged();
                    loadSongs(false);
                    resetTabSelection(v);
                    holder.setSelected(true);
                }
            }
        };

        adapter.setOnChildClickListener(R.id.dalvatec_song_hot, l);

        adapter.setOnChildClickListener(R.id.dalvatec_song_used, l);

        adapter.setOnChildClickListener(R.id.dalvatec_song_work, l);

        adapter.setOnItemLongClickListener(new BaseAdapter2.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(BaseAdapter2.ViewHolder holder, View view, final int position) {
                // The hot tab and the header row cannot be deleted from.
                if (position != 0 && currentTab != R.id.dalvatec_song_hot) {
                    ApiProvider.getDialogApi().showConfirmDialog(
                            getActivity(), null, null, "是否删除这个音乐？", null, false,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // songs uses position-1, while notifyItemRemoved uses position
                                    // because adapter positions include the header.
                                    SongInfoForRecord removed = songs.remove(position - 1);
                                    // The removed song's audition is stopped so the helper does
                                    // not keep playing a row that is gone.
                                    if (auditionHelper != null && removed.audio_id.equals(auditionHelper.getSongInfo().audio_id)) {
                                        stopAudition();
                                    }
                                    ApiProvider.getMusicLibraryApi().useSong(removed);
                                    adapter.notifyItemRemoved(position);
                                    // When the last song is removed, the header's hint is shown
                                    // with whatever text it last held.
                                    if (songs.isEmpty()) {
                                        BaseAdapter2.ViewHolder headerHolder = (BaseAdapter2.ViewHolder) listView.getRecyclerView().findViewHolderForAdapterPosition(0);
                                        headerHolder.getView(R.id.song_no_data_hint).setVisibility(View.VISIBLE);
                                    }
                                }
                            }, null);
                }
            }
        });
    }

    @Override
    public View onBaseCreateView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.dalvatec_fragment_music_library_main, null);
    }

    @Override
    public void initViewOnAnimEnd(View view) {
        float density = this.getResources().getDisplayMetrics().density;
        this.listView = (PullRefreshLoadRecyclerViewFor5sing) this.findViewById(R.id.dalvatec_recyclerview);
        // The adapter must exist before setupListeners, which attaches all click handlers to it.
        this.adapter = new SongListAdapter(this.songs);
        this.adapter.setHeaderCount(this.currentTab);
        this.setupListeners();
        this.setupRecyclerView();
        // the hot tab's first page, once the list is laid out with its header
        this.listView.post(new Runnable() {
            @Override
            public void run() {
                listView.refresh();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dalvatec_page_back) {
            this.popPageOrFinish();
        } else if (id == R.id.dalvatec_song_search) {
            getPageFragmentHelper().pushPage(new MusicLibrarySearchFragment());
        }
    }

    /**
     * Unregisters the helper from the lifecycle, releases it and clears the adapter's reference,
     * so the next audition starts fresh.
     */
    private void stopAudition() {
        if (auditionHelper != null) {
            getLifecycle().removeObserver(auditionHelper);
            auditionHelper.release();
            adapter.setAuditionHelper((AuditionHelper) null);
            auditionHelper = null;
        }
    }
}
