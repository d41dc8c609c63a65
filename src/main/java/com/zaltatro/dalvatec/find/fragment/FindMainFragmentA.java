package com.zaltatro.dalvatec.find.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.find.adapter.FindMainAAdapter;
import com.zaltatro.dalvatec.find.entity.FindVideoInfo;
import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.home.model.HomeModel;

/**
 * The find tab: a horizontal pager of three pages, the messages on the left, the video feed in the
 * middle and the space of the user whose video shows on the right. The home page asks for the
 * middle or the left page; the wish is kept until the pager exists.
 */
public class FindMainFragmentA extends BaseDalvatecPageFragment implements ViewPager.OnPageChangeListener {
    private static final int PAGE_LEFT = 0;
    private static final int PAGE_MAIN = 1;

    private ViewPager viewPager;
    private FindMainAAdapter adapter;
    private int wantedPage = PAGE_MAIN;

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_find_main, null);
    }

    @Override
    public void onBaseViewCreate(View rootView, Bundle savedInstanceState) {
        super.onBaseViewCreate(rootView, savedInstanceState);
        viewPager = rootView.findViewById(R.id.find_main_pager);
        adapter = new FindMainAAdapter(getChildFragmentManager());
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(wantedPage, false);
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        // the pages load themselves once the pager has made them
    }

    /**
     * Shows the video feed.
     */
    public void showMainPage() {
        showPage(PAGE_MAIN);
    }

    /**
     * Shows the messages.
     */
    public void showLeftPage() {
        showPage(PAGE_LEFT);
    }

    private void showPage(int page) {
        wantedPage = page;
        if (viewPager != null) {
            viewPager.setCurrentItem(page, true);
        }
    }

    /**
     * The feed tells which video shows, so the right page shows its publisher.
     */
    public void onVideoSelected(FindVideoInfo video, int index) {
        if (adapter != null) {
            adapter.setSelectedVideo(video, index);
        }
    }

    private HomeInterface caller() {
        return (HomeInterface) getModel(HomeModel.class).getCaller();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 1 on the feed, 0 on either side page: the home page fades its tab bar with it
        float distance = Math.abs(position + positionOffset - PAGE_MAIN);
        caller().setScrollProgress(Math.max(0f, 1f - distance));
    }

    @Override
    public void onPageSelected(int position) {
        wantedPage = position;
        // the tab bar marks the message tab while the left page shows, the find tab otherwise
        caller().selectMessageTab(position == PAGE_LEFT);
        // the feed's pages check again whether they are the one to play
        caller().onFeedPageChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onBackIntercepted() {
        // back from a side page returns to the feed
        if (viewPager != null && viewPager.getCurrentItem() != PAGE_MAIN) {
            showMainPage();
            return true;
        }
        return super.onBackIntercepted();
    }
}
