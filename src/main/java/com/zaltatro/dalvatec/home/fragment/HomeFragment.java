/*
 * Hosts three tabs in a ViewPager under a HeadItemTitle header, and keeps the two in step in both
 * directions. Pages 0 and 1 are FullVideoDetailFragment instances tagged with PAGE_INDEX, and page
 * 2 is a FreshListFragment. Each page is built lazily and cached in pages. Playback follows the
 * visible page: once a swipe to a new page settles, the player is paused, every detail page is
 * disabled, and the current one is enabled and scheduled. Hiding or stopping disables and pauses
 * the current page; showing or resuming re-enables it.
 */
package com.zaltatro.dalvatec.home.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dalvatec.coolshotmediaplayer.PlayerManager;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.view.HeadItemTitle;

public class HomeFragment extends BaseDalvatecPageFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener, HeadItemTitle.CheckedChangeListener {
    private HeadItemTitle headTitle;
    private View topLayout;
    private ImageView searchButton;
    private ViewPager viewPager;

    private final String[] titles = {"关注", "推荐", "新鲜"};
    /**
     * Sized from titles, and used as the adapter count, so adding a title adds a page slot. Slots
     * stay null until the pager first asks for them, and the instanceof checks elsewhere skip null
     * slots.
     */
    private final Fragment[] pages = new Fragment[titles.length];
    private int currentPage;
    /**
     * Set in onPageSelected and consumed when scrolling goes idle, so playback is switched only
     * once per real page change.
     */
    private boolean pageChanged;

    @Override
    protected Animation createAnimation(int animID, boolean isEnter, int transition) {
        return null;
    }

    @Override
    protected boolean isArgumentsValid(Bundle bundle) {
        return true;
    }

    @Override
    public void onItemChecked(int position) {
        // The guard keeps a header tap on the page already shown from calling setCurrentItem
        // again.
        if (position != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public boolean onBackIntercepted() {
        // Back is delegated only when the current page is a detail fragment; otherwise the base
        // behaviour applies.
        Fragment f = pages[viewPager.getCurrentItem()];
        if (f instanceof FullVideoDetailFragment) {
            FullVideoDetailFragment fullVideoDetailFragment = (FullVideoDetailFragment) f;
            return fullVideoDetailFragment.onBackIntercepted();
        }
        return super.onBackIntercepted();
    }

    @Override
    public void initViewOnAnimEnd(View container) {
        headTitle = (HeadItemTitle) findViewById(R.id.home_head_title);
        headTitle.setItems(titles, Color.parseColor("#ffffff"), Color.parseColor("#b2ffffff"));
        headTitle.setLineColor(Color.parseColor("#ffffff"));
        headTitle.setCheckedChangeListener(this);
        topLayout = findViewById(R.id.layout_top);
        searchButton = (ImageView) findViewById(R.id.home_head_search);
        searchButton.setOnClickListener(this);

        viewPager = (ViewPager) container.findViewById(R.id.home_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            private Fragment createFragment(int position) {
                Fragment fragment = pages[position];
                // Case 0 falls through into case 1, so both tabs get a detail fragment. Only
                // position 1 starts with playback enabled, because the pager opens on that page.
                if (fragment == null) {
                    switch (position) {
                        case 0:
                            //关注
                        case 1:
                            //推荐
                            FullVideoDetailFragment detailFragment = new FullVideoDetailFragment();
                            FragmentArgsBuilder.of(detailFragment).withInt("PAGE_INDEX", position).build();
                            fragment=detailFragment;
                            if (position == 1) {
                                detailFragment.setPlayEnabled(true);
                            }
                            break;
                        case 2:
                            //新鲜
                            fragment = new FreshListFragment();
                            break;
                    }
                    // Caching here lets the other methods reach each page by index without going
                    // through the fragment manager.
                    pages[position] = fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Fragment getItem(int position) {
                return createFragment(position);
            }
        });
        viewPager.addOnPageChangeListener(this);
        // Opens on the middle tab rather than the first.
        viewPager.setCurrentItem(1);
    }


    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_home_page, null);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // viewPager is still null if this runs before initViewOnAnimEnd, so there is no
            // current page to disable.
            Fragment fragment = viewPager != null ? pages[viewPager.getCurrentItem()] : null;
            if (fragment instanceof FullVideoDetailFragment) {
                ((FullVideoDetailFragment) fragment).setPlayEnabled(false);
            }
            // The player is paused whether or not the current page is a detail page.
            PlayerManager.onPause();
        } else {
            if (viewPager != null) {
                Fragment fragment = pages[viewPager.getCurrentItem()];
                if (fragment instanceof FullVideoDetailFragment) {
                    ((FullVideoDetailFragment) fragment).setPlayEnabled(true);
                    ((FullVideoDetailFragment) fragment).schedulePlaybackIfSelected();
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Waiting for the idle state avoids switching playback mid-drag, while pages are still
        // moving.
        if (i == ViewPager.SCROLL_STATE_IDLE) {
            if (pageChanged) {
                pageChanged = false;
                PlayerManager.onPause();
                for (Fragment f : pages) {
                    if (f instanceof FullVideoDetailFragment) {
                        ((FullVideoDetailFragment) f).setPlayEnabled(false);
                    }
                }
                Fragment fragment = pages[viewPager.getCurrentItem()];
                if (fragment instanceof FullVideoDetailFragment) {
                    ((FullVideoDetailFragment) fragment).setPlayEnabled(true);
                    ((FullVideoDetailFragment) fragment).schedulePlaybackIfSelected();
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // i is the index of the leftmost visible page, and v is how far, from 0 to 1, it has
        // scrolled toward the next one.
        headTitle.updateIndicator(i, v);
    }

    @Override
    public void onPageSelected(int i) {
        pageChanged = currentPage != i;
        currentPage = i;
        // The third tab drops the top background and swaps to its own search icon; every other tab
        // restores both.
        if (i == 2) {
            topLayout.setBackgroundDrawable(null);
            searchButton.setImageResource(R.drawable.homepage_fresh_nav_icon_newfriends);
        } else {
            topLayout.setBackgroundResource(R.drawable.homepage_recommended_top_bg);
            searchButton.setImageResource(R.drawable.homepage_recommended_nav_icon_newfriends);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming and stopping reuse the hide/show path, but only while the fragment is visible,
        // so a hidden home page does not restart playback.
        if (isVisible()) {
            onHiddenChanged(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isVisible()) {
            onHiddenChanged(true);
        }
    }
}
