/*
 * Page that searches topics as the user types. A list built through BaseTemplate loads from
 * TopicModel with the one-element searchKeys array as its query parameter. Each edit writes the
 * text into that array and, once 600 ms pass with no further change, refreshes the list. An
 * optional search_key argument seeds the box when the view is ready, which also opens the
 * keyboard.
 */
package com.zaltatro.dalvatec.topic;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.record.video.entity.Topic;
import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.utils.InputMethodUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicSearchFragment extends BaseDalvatecPageFragment {
    @BindView(R.id.search_edt)
    EditText mSearchEdt;

    private DalvaTecRecyclerView recyclerView;
    private TopicListAdapter adapter;
    /**
     * The same array object is handed to the template, so writing element 0 changes the key
     * without passing a new parameter; it starts as the empty string.
     */
    private String[] searchKeys = {""};

    /**
     * Always accepts the arguments; its only effect is copying a non-null search_key into
     * searchKeys[0], otherwise the empty default stays.
     */
    @Override
    protected boolean isArgumentsValid(Bundle param) {
        if (param != null) {
            String seachKey = param.getString("search_key");
            if (seachKey != null) searchKeys[0] = seachKey;
        }
        return true;
    }

    @Override
    public View onBaseCreateView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.fragment_topic_search, null, false);
    }

    @OnClick(R.id.cancel)
    public void back() {
        popPageOrFinish();
    }

    @Override
    public void initViewOnAnimEnd(View contentView) {
        ButterKnife.bind(this, contentView);

        List<Topic> list = new ArrayList<>();
        adapter = new TopicListAdapter(list);
        // One list instance goes to both the adapter and the template, so items loaded into it are
        // the ones the adapter shows; pages start at index 0 and this class's hash code is the
        // tag.
        recyclerView = new BaseTemplate<TopicModel>(this, getModel(TopicModel.class)).dataList(list)
                .param(searchKeys)
                .pageIndex(0)
                .tag(TopicSearchFragment.class.hashCode())
                .createLinearList()
                .setAdapter(adapter)
                .setShowRefresh(true)
                .setShowLoadMore(true)
                .setShowEmpty(true)
                .build();

        mSearchEdt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit cancels the pending search, so only a pause after the last change
                // fires; typing a, b, c quickly gives one refresh with key abc. Clearing the box
                // cancels the search and leaves the previous key in place without refreshing.
                getModelHandler().getForegroundHandler().removeCallbacks(searchRunnable);
                if (s != null && s.length() > 0) {
                    searchKeys[0] = s.toString();
                    getModelHandler().getForegroundHandler().postDelayed(searchRunnable, 600);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher is already attached, so setting a non-empty initial key schedules the first
        // search; the cursor is placed after the last character.
        String text = searchKeys[0];
        mSearchEdt.setText(text);
        mSearchEdt.setSelection(text.length());
        InputMethodUtils.showKeyboard(mSearchEdt);
    }

    /**
     * Runs on the foreground handler after the debounce delay, when searchKeys[0] holds the latest
     * non-empty text.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            recyclerView.refresh();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on return only when rows are already shown; before initViewOnAnimEnd both
        // fields are still null.
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
            recyclerView.refresh();
        }
    }
}
