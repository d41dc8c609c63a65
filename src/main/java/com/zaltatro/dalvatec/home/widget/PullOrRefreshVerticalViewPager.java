/*
 * Wraps a VerticalViewPager in a vertical swipe-refresh layout, so pulling down on the first page
 * starts a refresh and settling where the pager cannot scroll further down asks a LoadMoreListener
 * for more data. The pager is created in code with the same attributes, and this class receives
 * its page-change callbacks. The nested RefreshPagerAdapter appends one shared load-more page
 * after the data pages, which setLoadMoreEnabled turns on or off.
 */
package com.zaltatro.dalvatec.home.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.dalvatec.R;
import com.marshalchen.ultimaterecyclerview.ui.VerticalSwipeRefreshLayout;

public class PullOrRefreshVerticalViewPager extends VerticalSwipeRefreshLayout implements ViewPager.OnPageChangeListener {
    private final VerticalViewPager viewPager;
    private LoadMoreListener loadMoreListener;

    public PullOrRefreshVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        VerticalViewPager pager = new VerticalViewPager(context, attrs);
        this.viewPager = pager;
        pager.setFocusableInTouchMode(true);
        addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Registering itself is what drives onPageScrollStateChanged and thus the load-more
        // request.
        pager.addOnPageChangeListener((ViewPager.OnPageChangeListener) this);
    }

    public void hideRefreshing() {
        setRefreshing(false);
    }

    public void setPullEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * Takes effect only with a RefreshPagerAdapter; other adapters are left untouched. This method
     * does not call notifyDataSetChanged, so the pager sees the new page count only when it next
     * reads getCount.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        PagerAdapter adapter = this.viewPager.getAdapter();
        if (adapter instanceof RefreshPagerAdapter) {
            ((RefreshPagerAdapter) adapter).setHasLoadMore(enabled);
        }
    }

    /**
     * A refresh may start only when the pager cannot scroll up, that is on its first page;
     * elsewhere the pull goes to the pager.
     */
    @Override // com.marshalchen.ultimaterecyclerview.ui.VerticalSwipeRefreshLayout
    public boolean canChildScrollUp() {
        return this.viewPager.canScrollVertically(-1);
    }

    public VerticalViewPager getViewPager() {
        return this.viewPager;
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public void onPageScrollStateChanged(int state) {
        // idle on the last page: ask for more data
        if (state == 0 && !this.viewPager.canScrollVertically(1) && this.loadMoreListener != null) {
            // Nothing here tracks a pending load, so every idle state at the end calls the
            // listener again.
            this.loadMoreListener.onLoadMore();
        }
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public void onPageSelected(int position) {
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Subclasses supply data pages through createDataItem, destroyDataItem and getDataCount; any
     * position at or past getDataCount belongs to the load-more page.
     */
    public static abstract class RefreshPagerAdapter extends PagerAdapter {
        private boolean hasLoadMore = true;
        private View loadMoreView;

        public abstract Object createDataItem(ViewGroup viewGroup, int i);

        public abstract void destroyDataItem(ViewGroup viewGroup, int i, Object obj);

        public abstract int getDataCount();

        public void setHasLoadMore(boolean hasLoadMore) {
            this.hasLoadMore = hasLoadMore;
        }

        /**
         * Final so the shared load-more view is never handed to destroyDataItem; it is not removed
         * from the container here, and instantiateItem detaches it before reuse.
         */
        @Override // android.support.v4.view.PagerAdapter
        public final void destroyItem(ViewGroup container, int position, Object object) {
            if (object != this.loadMoreView) {
                destroyDataItem(container, position, object);
            }
        }

        @Override // android.support.v4.view.PagerAdapter
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        /**
         * Example: 5 data items give 6 pages with load-more on and 5 with it off; an empty list
         * gives 0, so no lone footer page appears.
         */
        @Override // android.support.v4.view.PagerAdapter
        public final int getCount() {
            int count = getDataCount();
            if (count == 0) {
                return 0;
            }
            return this.hasLoadMore ? count + 1 : count;
        }

        @Override // android.support.v4.view.PagerAdapter
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged the pager drops the
            // footer page and instantiates it again at its new position.
            if (object == this.loadMoreView) {
                return -2;
            }
            return super.getItemPosition(object);
        }

        @Override // android.support.v4.view.PagerAdapter
        public float getPageWidth(int position) {
            if (position < getDataCount()) {
                return super.getPageWidth(position);
            }
            // the trailing load-more page only takes a small part of the pager
            return 0.14f;
        }

        /**
         * A position at or past the data count returns the single footer view, inflated on first
         * use; it is detached from any previous parent before being added, because a view can have
         * only one parent.
         */
        @Override // android.support.v4.view.PagerAdapter
        public final Object instantiateItem(ViewGroup container, int position) {
            if (position >= getDataCount()) {
                if (this.loadMoreView == null) {
                    this.loadMoreView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_recyclerview_loadmore, (ViewGroup) null);
                }
                if (this.loadMoreView.getParent() != null) {
                    ((ViewGroup) this.loadMoreView.getParent()).removeView(this.loadMoreView);
                }
                container.addView(this.loadMoreView);
                return this.loadMoreView;
            }
            return createDataItem(container, position);
        }

        @Override // android.support.v4.view.PagerAdapter
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by equality with the view, so createDataItem must return the view
            // it added for its page to be recognised.
            return view.equals(object);
        }
    }
}
