/*
 * Runs song search: the user confirms a keyword with the keyboard search action or taps a history
 * tag, and a paged result list is loaded into the shared songs list. search hides the keyboard and
 * does its work 500ms later, building the result list on first use, refreshing it, and then moving
 * the keyword to the front of the search history. The history is kept twice in the same order, as
 * the historyList strings and as tag views in historyFlow, so one index names the same entry in
 * both. It is saved to PreferenceStore under "song_search_history" after each change.
 */
package com.zaltatro.dalvatec.song.fragment;

import android.graphics.Color;
import android.os.Bundle;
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

import com.dalvatec.app_framework.content.PreferenceStore;
import com.dalvatec.recyclerview.RefreshLoadCallback;
import com.dalvatec.recyclerview.a.AbstractHolderAdapter;
import com.dalvatec.recyclerview.a.BaseListAdapter;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import android.support.v4.content.ContextCompat;
import com.dalvatec.utils.FormatUtils;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.TemplateListController;
import com.zaltatro.dalvatec.login.InputFilterBase;
import com.zaltatro.dalvatec.song.entity.SongInfo;
import com.zaltatro.dalvatec.song.holder.SongItemHolder;
import com.zaltatro.dalvatec.song.model.SongModel;
import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.dalvatec.utils.EditTextUtils;
import com.zaltatro.dalvatec.utils.InputMethodUtils;
import com.zaltatro.dalvatec.utils.StatisticsUtils;
import com.zaltatro.dalvatec.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseDalvatecPageFragment implements View.OnClickListener {

    private EditText searchInput;

    private View clearButton;
    /**
     * Hidden when the loaded history is empty or the user clears it.
     */
    public View relativeView;

    private PullRefreshLoadRecyclerViewFor5sing resultList;

    private FlowLayout historyFlow;
    private FlowLayout.LayoutParams historyParams;
    private View historyContainer;
    private View.OnClickListener historyClickListener;

    /**
     * Accepts any arguments; the page reads none.
     */
    @Override
    protected boolean isArgumentsValid(Bundle argument) {
        return true;
    }

    /**
     * Shows the clear button only while the input holds text, including text set by search.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void initViewOnAnimEnd(View savedInstanceState) {
        getBarHelper().setStatusBarColor(getResources().getColor(R.color.line));

        // findViews must run first because bindClicks and setupInput use the views it looks up.
        findViews();
        bindClicks();
        setupInput();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_song_search, null);
    }

    private final List<SongInfo> songs = new ArrayList<>();

    /**
     * Renders songs, the same list the result controller is given through setDataList; each row
     * tap records a search-result statistics event after the holder's own handling.
     */
    private final BaseListAdapter resultAdapter = new AbstractHolderAdapter<SongInfo>(songs) {

        @Override
        protected BaseViewHolder<SongInfo> createHolder(ViewGroup parent) {
            return new SongItemHolder(parent, R.layout.fragment_song_tab_item) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);

                    StatisticsUtils.onEvent(R.string.V100_musics_search_result_list_click);
                }
            };
        }
    };

    private void setupInput() {
        EditTextUtils.addInputFilter(searchInput, new InputFilterBase.XmlCharFilter());

        searchInput.addTextChangedListener(textWatcher);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Returns true for every editor action, so the action is consumed even when the trimmed
        // keyword is empty or the action is not search.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        search(keyword);
                    }
                }
                return true;
            }
        });

        // The input takes focus and the keyboard opens as soon as the page is shown.
        searchInput.requestFocus();
        InputMethodUtils.showKeyboard(searchInput);

        // A null result means no history has been stored yet, leaving historyList empty.
        List<String> histories = PreferenceStore.getStringList("song_search_history", null);
        if (histories != null) {
            historyList.addAll(histories);
        }

        refreshHistory();
    }

    /**
     * Rebuilds the tag views from historyList, appending in list order so view index i matches
     * list index i.
     */
    private void refreshHistory() {
        historyFlow.removeAllViewsInLayout();
        for (String keyword : historyList) {
            addHistoryTag(keyword, false);
        }

        if (historyList.isEmpty()) {
            relativeView.setVisibility(View.GONE);
        }
    }

    /**
     * One-element array handed to the result controller as its extra; each search overwrites slot
     * 0 before refreshing, so the controller built on the first search is reused with slot 0
     * holding the latest keyword.
     */
    private String[] keywordHolder = new String[1];

    private void bindClicks() {
        findViewById(R.id.search_cancel).setOnClickListener(this);
        findViewById(R.id.history_delete).setOnClickListener(this);

        clearButton.setOnClickListener(this);
    }

    private void findViews() {
        searchInput = (EditText) findViewById(R.id.search_input);
        clearButton = findViewById(R.id.search_clear);

        historyFlow = (FlowLayout) findViewById(R.id.search_history_list);

        relativeView = findViewById(R.id.relative);

        // The history flow's parent is hidden as a whole once a search starts.
        historyContainer = (View) historyFlow.getParent();
    }

    private void search(final String keyword) {
        // The keyboard closes at once, while the rest of the work runs 500ms later on the
        // foreground handler.
        InputMethodUtils.hideKeyboard(getActivity());

        getModelHandler().getForegroundHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getPageHelper().removeTips();

                // Written before refresh below so the list loads with this keyword.
                keywordHolder[0] = keyword;

                historyContainer.setVisibility(View.GONE);

                // The first search builds the result list; every search, the first included,
                // refreshes it.
                if (resultList == null) {
                    resultList = new TemplateListController<>(SearchFragment.this, getModel(SongModel.class))
                            .setCallback(new RefreshLoadCallback() {
                                @Override
                                public void onRefreshSuccess() {
                                    SongTaskManager.getInstance().release();
                                }
                            })
                            .setTemplateId(SearchFragment.class.hashCode())
                            .setExtra(keywordHolder)
                            .setDataList(songs)
                            .buildAdapter().setShowEmpty(false)
                            .setAdapter(resultAdapter)
                            .setShowRefresh(true)
                            .setShowLoadMore(true)
                            .setShowEmpty(true)
                            .build();
                }
                resultList.setVisibility(View.VISIBLE);
                resultList.refresh();

                // Drops an earlier copy of the keyword from the list and the flow at the same
                // index, so the keyword ends up only once, at the front.
                int index = historyList.indexOf(keyword);
                if (index != -1) {
                    historyList.remove(index);
                    historyFlow.removeViewsInLayout(index, 1);
                }
                // trim older entries so that at most nine remain before the new keyword is prepended
                int size = historyList.size();
                // Removal runs from the end backwards so the remaining indices stay valid. With 12
                // entries, indices 11, 10 and 9 go, leaving 9; with 9 the loop body never runs;
                // after the prepend below the history holds at most 10 entries.
                if (size >= 9) {
                    for (int i = size - 1; i >= 9; i--) {
                        historyList.remove(i);
                        historyFlow.removeViewsInLayout(i, 1);
                    }
                }
                // The view and the string are both inserted at index 0, keeping the two orders in
                // step.
                addHistoryTag(keyword, true);
                historyList.add(0, keyword);

                PreferenceStore.putStringList("song_search_history", historyList);

                // Echoes the keyword into the input, which matters for tag taps, and puts the
                // cursor at its end; the text watcher then shows the clear button.
                searchInput.setText(keyword);
                searchInput.setSelection(keyword.length());
            }
        }, 500);
    }

    private final List<String> historyList = new ArrayList<>();

    private void addHistoryTag(String keyword, boolean atFront) {
        // Layout params and the click listener are created for the first tag and shared by every
        // later tag.
        if (historyParams == null) {
            historyParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FormatUtils
                    .dpToPx(32.0F));
            historyParams.rightMargin = FormatUtils.dpToPx(5.0F);
            historyParams.bottomMargin = FormatUtils.dpToPx(10.0F);
        }

        if (historyClickListener == null) {
            historyClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag's text is its keyword, so tapping it searches again and moves it to
                    // the front.
                    String text = ((TextView) v).getText().toString();
                    search(text);

                    StatisticsUtils.onEvent(R.string.V100_musics_search_history_list_click);
                }
            };
        }

        TextView child = new TextView(getContext());
        child.setOnClickListener(historyClickListener);
        child.setBackgroundResource(R.drawable.shape_tag_bg);
        child.setCompoundDrawablePadding(FormatUtils.dpToPx(4.0F));
        child.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        child.setGravity(Gravity.CENTER);
        child.setTextColor(Color.parseColor("#666666"));
        child.setText(keyword);
        child.setSingleLine();
        child.setEllipsize(TextUtils.TruncateAt.END);
        child.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.foundpage_search_history_icon_music), null, null, null);
        // atFront is true only when called from search; refreshHistory appends.
        if (atFront) {
            historyFlow.addView(child, 0, historyParams);
        } else {
            historyFlow.addView(child, historyParams);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel:
                popPageOrFinish();
                break;
            case R.id.search_clear:
                searchInput.getText().clear();
                break;

            case R.id.history_delete:
                // Clears the list, the saved copy and the views together so the three stay in
                // step.
                historyList.clear();
                PreferenceStore.putStringList("song_search_history", historyList);
                historyFlow.removeAllViews();

                relativeView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPause() {
        // Pauses a playing song before the page leaves; togglePlayback is only called when
        // isPlaying is true, so it pauses rather than starts playback.
        if (SongTaskManager.getInstance().isPlaying()) {
            SongTaskManager.getInstance().togglePlayback();
        }

        super.onPause();
    }
}
