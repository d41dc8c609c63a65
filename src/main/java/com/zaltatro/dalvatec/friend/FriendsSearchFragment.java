/*
 * Searches users as the user types. It builds a list tagged with this class's hash, so
 * FriendsModel calls the search endpoint with params.keyword; the empty view is turned off. Each
 * text change stores the new keyword and reschedules refreshRunnable 600 ms ahead on the
 * foreground handler, so the list reloads once typing pauses. Cancel pops the page or finishes the
 * host.
 */
package com.zaltatro.dalvatec.friend;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.home.entity.SearchUser;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.utils.InputMethodUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendsSearchFragment extends BaseDalvatecPageFragment {

    @OnClick(R.id.cancel)
    public void cancel() {
        // Leaves the search page through the page helper; the ButterKnife binding calls this on a
        // debounced click.
        popPageOrFinish();
    }

    private SearchUserAdapter adapter;
    private DalvaTecRecyclerView recyclerView;
    private FriendsParams params = new FriendsParams();

    @Override
    protected boolean isArgumentsValid(Bundle args) {
        return true;
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_topic_search, null, false);
    }

    /**
     * Assigned in initViewOnAnimEnd; null before that runs.
     */
    EditText searchEdit;

    @Override
    public void initViewOnAnimEnd(View containerView) {
        ButterKnife.bind(this, containerView);
        params.userId = UserSession.getUserId();

        List<SearchUser> items = new ArrayList<>();
        adapter = new SearchUserAdapter(items);
        // recyclerView is assigned before the text listener is added, so any posted refresh finds
        // it set.
        recyclerView = new BaseTemplate<>(this, getModel(FriendsModel.class))
                .dataList(items)
                .param(params)
                .pageIndex(0)
                .tag(FriendsSearchFragment.class.hashCode())
                .createLinearList()
                .setAdapter(adapter)
                .setShowRefresh(true)
                .setShowLoadMore(true)
                .setShowEmpty(false)
                .build();
        getPageHelper().removeTips();

        searchEdit = (EditText) findViewById(R.id.search_edt);
        // Shows a search action on the soft keyboard.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Cancelling the pending refresh first leaves at most one queued; typing "a" then
                // "b" 200 ms apart posts at 600 ms, then cancels it and posts at 800 ms, giving
                // one refresh with "ab".
                getModelHandler().getForegroundHandler().removeCallbacks(refreshRunnable);
                if (charSequence != null && charSequence.length() > 0) {
                    FriendsSearchFragment.this.params.keyword = charSequence.toString();
                } else {
                    // Cleared input stores "" rather than null, so the keyword sent is always a
                    // string.
                    FriendsSearchFragment.this.params.keyword = "";
                }
                // debounce: refresh the list once typing pauses
                getModelHandler().getForegroundHandler().postDelayed(refreshRunnable, 600);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Opens the keyboard on the search field.
        InputMethodUtils.showKeyboard(searchEdit);
    }

    /**
     * Created with the fragment but reads recyclerView only when run, after initViewOnAnimEnd has
     * set it.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            recyclerView.refresh();
        }
    };
}
