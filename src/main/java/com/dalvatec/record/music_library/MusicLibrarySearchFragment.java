/*
 * Drives a song search screen where typed keywords run paged searches, results show in a
 * pull-to-refresh list, and past keywords appear as tappable tags. search resets the list,
 * requests page 0 through loadSongs and records the keyword in history, which is saved to
 * PreferenceStore and kept index-for-index in step with the tag layout. Tapping a row downloads
 * the song and then opens the recorder, while the fragment's own onItemClick downloads it for a
 * preview instead. Both hand a SongDownloadCallback to the adapter, which tracks one download at a
 * time. A serial number lets only the newest search response update the list, page counter and
 * tips page.
 */
package com.dalvatec.record.music_library;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvatec.adapter.BaseAdapter2;
import com.dalvatec.adapter.BaseAdapter2.ViewHolder;
import com.dalvatec.api.DataCallback;
import com.dalvatec.app_framework.BasePageFragment;
import com.dalvatec.app_framework.PageHelper;
import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.draft.ApiProvider;
import com.dalvatec.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvatec.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvatec.record.R;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.dalvatec.utils.CharFilter;
import android.support.v4.content.ContextCompat;
import com.dalvatec.utils.EditTextUtils;
import com.dalvatec.utils.EventTracker;
import com.dalvatec.utils.RecordLauncher;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class MusicLibrarySearchFragment extends BasePageFragment implements View.OnClickListener,
        BaseAdapter2.OnItemClickListener, PullRefreshLoadRecyclerViewFor5sing.LoadRefreshListener {

    private EditText searchInput;
    private View clearButton;
    private FlowLayout historyList;
    private View historyBox;
    private PullRefreshLoadRecyclerViewFor5sing contentList;
    private TextView cancelButton;
    /**
     * Search results, indexed by adapter position in both click handlers; search and loadSongs
     * change it and then call notifyDataSetChanged.
     */
    private final List<SongInfoForRecord> songs = new ArrayList<>();
    /**
     * Past keywords, newest first and at most ten; entry i here matches child i of historyList,
     * which addToHistory relies on when it removes tags by index.
     */
    private final List<String> history = new ArrayList<>();
    private SongListAdapter adapter;
    private AuditionHelper auditionHelper;
    private PageHelper.TipsPage tipsPage;
    /**
     * Keyword of the current search; null until the first search, and loadSongs does nothing while
     * it is null.
     */
    private String keyword;
    /**
     * True from a request's start until its current callback runs; refresh, load-more and
     * tips-page taps are ignored meanwhile, but a new search still goes through.
     */
    private boolean loading;
    /**
     * Next page number to pass to searchSongs; it grows by one on each successful response.
     */
    private int page;
    /**
     * Counts searchSongs requests so that only the latest request's callback is applied.
     */
    private int requestSerial;
    /**
     * Must be set before any history tag is built, since addHistoryTag multiplies its dp sizes by
     * it.
     */
    private float density;
    /**
     * Built on the first tag and then shared by every history tag.
     */
    private FlowLayout.LayoutParams tagLayoutParams;
    private View.OnClickListener tagClickListener;

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.dalvatec_fragment_music_library_search, null);
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        searchInput = (EditText) findViewById(R.id.dalvatec_search_input);
        clearButton = findViewById(R.id.dalvatec_search_clear);
        historyList = (FlowLayout) findViewById(R.id.dalvatec_search_history_list);
        historyBox = findViewById(R.id.dalvatec_search_history_box);
        contentList = (PullRefreshLoadRecyclerViewFor5sing) findViewById(R.id.dalvatec_search_content);
        cancelButton = (TextView) findViewById(R.id.dalvatec_search_cancel);

        adapter = new SongListAdapter(songs);
        // -1 tells the adapter there is no header row, so adapter positions equal indexes into
        // songs.
        adapter.setHeaderCount(-1);

        bindListeners();

        initContent();
    }

    private void bindListeners(){
        findViewById(R.id.dalvatec_search_history_delete).setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        EditTextUtils.addInputFilter(searchInput, new CharFilter.XmlCharFilter());
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box swaps the results back out for the history tags, which stay
                // hidden when history is empty.
                if(s.length() == 0){
                    clearButton.setVisibility(View.GONE);
                    contentList.setVisibility(View.GONE);
                    historyBox.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    // Trimmed so surrounding spaces create neither a separate history entry nor a
                    // blank search; search ignores an empty keyword.
                    search(searchInput.getText().toString().trim());
                }
                // Returns true for every action id, so the editor consumes all actions, not only
                // search.
                return true;
            }
        });
        contentList.setLoadRefreshListener(this);
        adapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, View view, int position) {
                // Any running preview is stopped before a download for recording starts.
                stopAudition();

                final SongInfoForRecord song = songs.get(position);
                // A tap on a song whose download is already tracked is ignored, so repeated taps
                // do not start parallel downloads.
                if(adapter.hasCallback(song)){
                    return;
                }

                SongDownloadCallback callback = new SongDownloadCallback(song){
                    @Override
                    public void onDownloadSucceeded(String songPath) {
                        super.onDownloadSucceeded(songPath);
                        // The flag is set when attachCallback replaces this download with another,
                        // so only the latest tapped song opens the recorder.
                        if(!isCancelled()) {
                            RecordLauncher.start(getActivity(), song);
                            EventTracker.trackEvent(R.string.V110_musics_record_click);
                        }
                    }

                    @Override
                    public void onDownloadFailed(String songPath) {
                        super.onDownloadFailed(songPath);
                        // getActivity is null once the fragment is detached, and then no toast is
                        // shown; otherwise the toast naming the song runs through runOnUiThread.
                        final FragmentActivity activity = getActivity();
                        if(activity != null){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showText("<" + song.audio_name + ">" + "下载失败");
                                }
                            });
                        }
                    }
                };
                // The holder lets the callback draw progress on the row; attachCallback cancels
                // and drops any other tracked download before registering this one.
                callback.bindHolder(holder);
                adapter.attachCallback(song, callback);
                ApiProvider.getMusicLibraryApi().downloadSong(song, callback);
            }
        });
        // Taps on a row's loading/play view are also delivered to this fragment.
        adapter.setOnChildClickListener(R.id.dalvatec_song_loading, this);
        clearButton.setOnClickListener(this);
    }

    private void initContent(){
        density = getResources().getDisplayMetrics().density;

        final RecyclerView recyclerView = contentList.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        contentList.setNoMoreHideWhenNoMoreData(true);
        contentList.setCanOverBottom(true);
        contentList.setCanOverTop(true);

        searchInput.requestFocus();
        getPageHelper().showSoftInput(searchInput);

        // Saved history is loaded once, in its stored order, which is newest first.
        final List<String> local = PreferenceStore.getStringList("song_search_history", null);
        if(local != null){
            history.addAll(local);
        }

        refreshHistoryTags();
    }

    private void refreshHistoryTags(){
        // Rebuilds every tag from history in order, so child indexes line up with list indexes
        // again.
        historyList.removeAllViewsInLayout();

        for(String text : history){
            addHistoryTag(text, false);
        }

        if(history.isEmpty()){
            historyBox.setVisibility(View.GONE);
        } else {
            historyBox.setVisibility(View.VISIBLE);
        }
    }

    private void addHistoryTag(String text, boolean insert){
        // Example at density 2: each tag is 64 px tall, with a 10 px right margin and a 20 px
        // bottom margin.
        if(tagLayoutParams == null){
            tagLayoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (32 * density));
            tagLayoutParams.rightMargin = (int) (5 * density);
            tagLayoutParams.bottomMargin = (int) (10 * density);
        }
        if(tagClickListener == null){
            tagClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag's own text is the keyword, so tapping it reruns that search and
                    // moves the keyword to the front of history.
                    search(((TextView)v).getText().toString());
                    EventTracker.trackEvent(R.string.V100_musics_search_history_list_click);
                }
            };
        }

        TextView label = new TextView(getContext());
        label.setOnClickListener(tagClickListener);
        label.setBackgroundResource(R.drawable.dalvatec_shape_tag_bg);
        label.setCompoundDrawablePadding((int) (4 * density));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(getResources().getColor(R.color.dalvatec_NT));
        label.setText(text);
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.dalvatec_foundpage_search_history_icon_music), null, null, null);

        // Index 0 puts a new keyword first; otherwise MATCH_PARENT (-1) is passed as the index,
        // which ViewGroup.addView treats as append.
        historyList.addView(label, insert ? 0 : FlowLayout.LayoutParams.MATCH_PARENT, tagLayoutParams);
    }

    private void addToHistory(String text){
        // An existing entry is removed from both the list and the layout first, so a keyword
        // appears only once and moves to the front.
        int indexOf = history.indexOf(text);
        if(indexOf != -1){
            history.remove(indexOf);
            historyList.removeViewsInLayout(indexOf, 1);
        }

        int size = history.size();
        // Trims to nine entries before inserting, so history holds at most ten; with ten entries
        // and a new keyword, index 9 is dropped and the keyword goes in at 0. Removing from the
        // end keeps lower indexes valid during the loop.
        if(size >= 9){
            for(int index = size - 1; index >= 9; index--){
                history.remove(index);
                historyList.removeViewsInLayout(index, 1);
            }
        }

        addHistoryTag(text, true);
        history.add(0, text);

        // Saved after every search; setText then shows the keyword when it came from a tag tap,
        // with the cursor at its end.
        PreferenceStore.putStringList("song_search_history", history);
        searchInput.setText(text);
        searchInput.setSelection(text.length());
    }

    private void stopAudition(){
        if(auditionHelper != null){
            // The helper leaves the lifecycle before release, and the adapter's reference is
            // cleared so onBindItem stops rebinding rows to it.
            getLifecycle().removeObserver(auditionHelper);
            auditionHelper.release();
            adapter.setAuditionHelper(null);
            auditionHelper = null;
        }
    }

    private void search(String keyword){
        if(!TextUtils.isEmpty(keyword)) {
            getPageHelper().hideSoftInput(searchInput);

            this.keyword = keyword;
            historyBox.setVisibility(View.GONE);
            contentList.setVisibility(View.VISIBLE);
            // songs is cleared and page reset before loadSongs(true); history is updated
            // afterwards, which also writes the keyword back into the input.
            songs.clear();
            adapter.notifyDataSetChanged();
            this.page = 0;
            loadSongs(true);
            addToHistory(keyword);
        }
    }

    /**
     * A refresh asks for page 0 and a load-more for the current page, 20 songs each, and startPage
     * lets a failure restore the counter. Example: with two pages loaded, page is 2; a failed
     * refresh asks for 0 and puts page back to 2, while a successful one sets it to 1 and replaces
     * songs.
     */
    private void loadSongs(final boolean refresh){
        if(keyword == null){
            return;
        }

        final int startPage = this.page;
        if(refresh){
            this.page = 0;
        }

        loading = true;
        // Each call takes a new serial and callbacks from older calls return early, so a new
        // search throws away a slower earlier response.
        final int serial = ++requestSerial;
        DataCallback<SongInfoForRecord> callback = new DataCallback<SongInfoForRecord>() {
            @Override
            public void onError(String message) {
                if(serial != requestSerial){
                    return;
                }
                loading = false;
                page = startPage;
                contentList.getRefreshView().setState(RefreshView.State.NORMAL);
                // With no songs shown the load-more footer goes to NO_MORE, otherwise back to
                // NORMAL so scrolling can retry.
                contentList.getLoadMoreView().setState(songs.isEmpty() ? LoadMoreView.State.NO_MORE : LoadMoreView.State.NORMAL);

                // An empty list gets the network prompt over the results, and tapping it retries;
                // with rows already shown, any tips page is removed instead.
                if(songs.isEmpty()){
                    setTipsLayout(R.layout.dalvatec_layout_prompt_network);
                    getPageHelper().showTipsPage(R.id.dalvatec_search_content);
                } else {
                    getPageHelper().removeTips();
                }
            }

            @Override
            public void onSuccess(List<SongInfoForRecord> data) {
                if(serial != requestSerial){
                    return;
                }
                loading = false;
                contentList.getRefreshView().setState(RefreshView.State.NORMAL);
                // An empty page marks the end of the results.
                contentList.getLoadMoreView().setState(data.isEmpty() ? LoadMoreView.State.NO_MORE : LoadMoreView.State.NORMAL);

                page++;
                // Old rows are cleared only here, on success, so they stay visible while a refresh
                // is running.
                if(refresh){
                    songs.clear();
                }
                songs.addAll(data);
                adapter.notifyDataSetChanged();

                if(songs.isEmpty()){
                    setTipsLayout(R.layout.dalvatec_layout_prompt_empty_data);
                    getPageHelper().showTipsPage(R.id.dalvatec_search_content);
                } else {
                    getPageHelper().removeTips();
                }
            }
        };
        ApiProvider.getMusicLibraryApi().searchSongs(keyword, page, 20, callback);
    }

    private void setTipsLayout(final int layoutId){
        // A new tips page is built only when the layout changes; createTipsPage returns whatever
        // was last built here, so this runs before showTipsPage.
        if(tipsPage == null || tipsPage.onTipsPageLayoutId() != layoutId){
            tipsPage = new PageHelper.TipsPage() {
                @Override
                public void onCreateTipsPage(View tipsLayout) {
                    tipsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on the tips page retries as a load-more of the current page,
                            // skipped while a request is running.
                            if(!loading) {
                                loadSongs(false);
                            }
                        }
                    });
                }

                @Override
                public int onTipsPageLayoutId() {
                    return layoutId;
                }
            };
        }
    }

    @Override
    protected PageHelper.TipsPage createTipsPage() {
        return tipsPage;
    }

    @Override
    public void onBaseViewCreate(View rootView, Bundle savedInstanceState) {
        super.onBaseViewCreate(rootView, savedInstanceState);

        getBarHelper().setStatusBarColor(getResources().getColor(R.color.dalvatec_LINE));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.dalvatec_search_cancel){
            popPageOrFinish();
        } else if(id == R.id.dalvatec_search_clear){
            // Clearing fires onTextChanged with empty text, which hides the results and shows the
            // history tags.
            searchInput.getText().clear();
        } else if(id == R.id.dalvatec_search_history_delete){
            // Clears memory, storage and tags together so the three stay in step.
            history.clear();
            PreferenceStore.putStringList("song_search_history", history);
            historyList.removeAllViews();
            historyBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(ViewHolder holder, View view, int position) {
        final SongInfoForRecord song = songs.get(position);
        // Ignored while this song's download is tracked.
        if(adapter.hasCallback(song)){
            return;
        }

        // Tapping the song already being previewed just toggles playback; any other song stops the
        // current preview first.
        if(auditionHelper != null){
            // audio_id is a String, so it is compared with equals.
            if(song.audio_id.equals(auditionHelper.getSongInfo().audio_id)){
                auditionHelper.togglePlayback();
                return;
            }
            stopAudition();
        }
        // The new helper follows the fragment's lifecycle and is given to the adapter so rebound
        // rows show it on this song's row.
        auditionHelper = new AuditionHelper(song, getModelHandler().getForegroundHandler(), null);
        getLifecycle().addObserver(auditionHelper);
        auditionHelper.setHolder(holder);
        adapter.setAuditionHelper(auditionHelper);

        SongDownloadCallback callback = new SongDownloadCallback(song){
            @Override
            public void onDownloadSucceeded(String songPath) {
                super.onDownloadSucceeded(songPath);
                // auditionHelper is read when the callback runs, so playback starts only if this
                // download was not replaced and no stopAudition ran in between.
                if(!isCancelled() && auditionHelper != null) {
                    auditionHelper.togglePlayback();
                }
            }

            @Override
            public void onDownloadFailed(String songPath) {
                super.onDownloadFailed(songPath);
                final FragmentActivity activity = getActivity();
                if(activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showText("<" + song.audio_name + ">" + "下载失败");
                        }
                    });
                }
            }
        };
        callback.bindHolder(holder);
        adapter.attachCallback(song, callback);
        ApiProvider.getMusicLibraryApi().downloadSong(song, callback);
    }

    @Override
    public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerViewFor5sing, LoadMoreView loadMoreView) {
        // Load-more gestures are ignored while a request is running.
        if(!loading){
            loadSongs(false);
        }
    }

    @Override
    public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerViewFor5sing, RefreshView refreshView) {
        // Refresh gestures are ignored while a request is running.
        if(!loading){
            loadSongs(true);
        }
    }
}
