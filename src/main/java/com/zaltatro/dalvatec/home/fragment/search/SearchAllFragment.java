/*
 * Hosts a search box above a three-page ViewPager of result tabs, and ties together the keyboard's
 * search action, the clear and cancel buttons and a tab strip. When the entry animation ends,
 * initViewOnAnimEnd binds the views and calls setupSearchInput, which then calls setupTabs, so the
 * pager is bound before the tabs are built. A submitted query is stored in keyword and sent only
 * to the tab on screen, and selecting another page sends the stored keyword to that tab. Tapping
 * the tab strip moves the pager, and scrolling the pager moves the strip's indicator.
 */
package com.zaltatro.dalvatec.home.fragment.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.storage.SongTaskManager;
import com.zaltatro.dalvatec.utils.InputMethodUtils;
import com.zaltatro.dalvatec.view.ItemTitle;

import java.util.ArrayList;
import java.util.List;

public class SearchAllFragment extends BaseDalvatecPageFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, ItemTitle.CheckedChangeListener {

    @BindView(R.id.search_result_viewpager)
    ViewPager mPager;
    @BindView(R.id.search_result_tab)
    ItemTitle searchResultTab;

    /**
     * These are looked up by id in initViewOnAnimEnd rather than by annotation, and clearButton is
     * shown or hidden by the text watcher and by the clear click.
     */
    EditText searchInput;
    View clearButton;
    View cancelButton;

    /**
     * One fragment per page, set by setupTabs and kept in fields so that dispatchSearch can reach
     * the visible tab directly.
     */
    private SearchResultTabFragment userTabFragment;
    private SearchResultTabFragment topicTabFragment;
    private SearchResultTabFragment songTabFragment;

    /**
     * Backing list for the pager adapter, whose order fixes each page index to a tab: 0 for users,
     * 1 for topics and 2 for songs.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    private void setupSearchInput() {
        searchInput.addTextChangedListener(searchTextWatcher);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled and an empty box is ignored, but true is
                // returned for every action, so the editor treats each action as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchInput.getText())) {
                        String text = searchInput.getText().toString();
                        submitSearch(text);
                    }
                }
                return true;
            }
        });
        // Focus and keyboard come up as soon as the page is ready, so the user can start typing at
        // once.
        searchInput.requestFocus();
        InputMethodUtils.showKeyboard(searchInput);
        setupTabs();
    }

    public void setupTabs() {

        searchResultTab.setItems(new String[] {"用户", "话题", "音乐"},
                Color.parseColor("#181818"), Color.parseColor("#A5A5A5"));
        searchResultTab.setLineColor(Color.parseColor("#181818"));
        searchResultTab.setCheckedChangeListener(this);
        // Reuses a tab fragment that the child manager already holds, or else makes a new one with
        // the given page type; SearchResultTabFragment.setupList branches on these numbers.
        userTabFragment = findOrCreateTab(0, 268435473);
        topicTabFragment = findOrCreateTab(1, 16777234);
        songTabFragment = findOrCreateTab(2, 268435475);
        // The list is cleared first so that calling setupTabs again does not grow it past three
        // pages.
        fragments.clear();
        fragments.add(userTabFragment);
        fragments.add(topicTabFragment);
        fragments.add(songTabFragment);

        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });

        mPager.addOnPageChangeListener(this);
    }

    private SearchResultTabFragment findOrCreateTab(int position, int pageType) {
        Fragment existing = getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + mPager.getId() + ":" + position);
        if (existing instanceof SearchResultTabFragment) {
            return (SearchResultTabFragment) existing;
        }
        return SearchResultTabFragment.newInstance(pageType);
    }

    private String keyword;

    public void submitSearch(String text) {
        InputMethodUtils.hideKeyboard(getActivity());
        dispatchSearch(text);
    }

    public void dispatchSearch(String text) {
        Log.d("SearchAll", "##search text:" + text);
        // Kept so that onPageSelected can run the same query again on the page the user moves to.
        keyword = text;
        // Only the visible tab is queried. For example, typing "abc" on page 0 refreshes only the
        // user tab, and swiping later to page 1 runs onPageSelected(1), which sends "abc" to the
        // topic tab. Any other index does nothing.
        switch (mPager.getCurrentItem()) {
            case 0:
                userTabFragment.search(text);
                break;
            case 1:
                topicTabFragment.search(text);
                break;
            case 2:
                songTabFragment.search(text);
                break;
        }
    }

    @Override
    protected boolean isArgumentsValid(Bundle bundle) {
        return true;
    }

    @Override
    public void onItemChecked(int flag) {
        // flag is the index of the tapped tab. If it matches the current page nothing happens;
        // otherwise the song task manager is released before the pager moves.
        if (mPager != null && flag != mPager.getCurrentItem()) {
            SongTaskManager.getInstance().release();
            mPager.setCurrentItem(flag);
        }
    }

    @Override
    public void initViewOnAnimEnd(View baseContentView) {
        // Binding comes first because setupSearchInput leads on to setupTabs, which reads mPager
        // and searchResultTab.
        ButterKnife.bind(this, baseContentView);
        searchInput = (EditText) findViewById(R.id.search_input);
        clearButton = findViewById(R.id.search_clear);
        cancelButton = findViewById(R.id.search_cancel);
        setupSearchInput();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_home_search_all_page, null);
    }

    @OnClick({R.id.search_clear, R.id.search_cancel})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear:
                // Emptying the text also fires the watcher, which hides the button as well; hiding
                // it here as well gives the same result either way.
                searchInput.setText("");
                clearButton.setVisibility(View.GONE);
                break;
            case R.id.search_cancel:
                popPageOrFinish();
                break;
        }
    }

    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button shows only while the box has text, and it is made visible only from
            // GONE, so other visibility states are left as they are.
            if (s.length() == 0) {
                clearButton.setVisibility(View.GONE);
            } else {
                if (clearButton.getVisibility() == View.GONE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onDestroy() {
        // The song task manager is released whenever this page is destroyed, as well as on each
        // tab switch made from the strip.
        SongTaskManager.getInstance().release();
        super.onDestroy();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passes the fractional scroll so the indicator follows the swipe; halfway from page 0 to
        // page 1 gives position 0 and offset 0.5.
        searchResultTab.updateIndicator(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // This also hides the keyboard, and the new page is queried with the last keyword that
        // dispatchSearch stored.
        submitSearch(keyword);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
