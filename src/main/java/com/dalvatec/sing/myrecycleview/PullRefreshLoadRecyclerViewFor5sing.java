/*
 * Stacks a RefreshView, a RecyclerView and a LoadMoreViewFor5sing in a vertical LinearLayout and
 * turns the list's scroll events into refresh and loadMore calls. The pull is read from the
 * over-scroll offset of the layout manager, so pull-to-refresh needs one of the OverScroll
 * managers that setSpanCount installs. Both requests put their view into LOADING before calling
 * the listener. The scroll guards read those states, so a pull waits while the header is LOADING,
 * and an automatic load-more waits until the footer is back in NORMAL.
 */
package com.dalvatec.sing.myrecycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvatec.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvatec.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvatec.linfaxin.recyclerview.overscroll.OverScrollGridManager;
import com.dalvatec.linfaxin.recyclerview.overscroll.OverScrollHelper;
import com.dalvatec.linfaxin.recyclerview.overscroll.OverScrollLinearLayoutManager;

/**
 * A RecyclerView between a RefreshView header and a load-more footer. Pulling the list down past
 * the refresh distance and letting go refreshes; scrolling to the last item loads more. Both go to
 * the LoadRefreshListener, which sets the header and footer state when its result arrives.
 */
public class PullRefreshLoadRecyclerViewFor5sing extends LinearLayout {

    public interface LoadRefreshListener {
        void onLoadMore(PullRefreshLoadRecyclerViewFor5sing view, LoadMoreView loadMoreView);

        void onRefresh(PullRefreshLoadRecyclerViewFor5sing view, RefreshView refreshView);
    }

    private final RefreshView refreshView;
    private final RecyclerView recyclerView;
    private final LoadMoreViewFor5sing loadMoreView;
    private LoadRefreshListener listener;
    /**
     * These two flags are checked only on the scroll path; refresh() and loadMore() called
     * directly ignore them.
     */
    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    /**
     * The pull needed to refresh: 40 dp in pixels, e.g. 120 px at density 3.
     */
    private final int refreshDistance;

    public PullRefreshLoadRecyclerViewFor5sing(Context context) {
        this(context, null);
    }

    public PullRefreshLoadRecyclerViewFor5sing(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshDistance = (int) (40 * context.getResources().getDisplayMetrics().density);
        refreshView = new RefreshView(context);
        recyclerView = new RecyclerView(context);
        loadMoreView = new LoadMoreViewFor5sing(context);
        addView(refreshView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the list whatever height the header and footer leave.
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(loadMoreView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Installs the over-scroll linear manager the pull check needs, so the list can refresh
        // before any caller sets a span count.
        setSpanCount(1);

        loadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap retries only after a failed load; in any other state it does nothing.
                if (loadMoreView.getState() == LoadMoreView.State.LOAD_FAIL) {
                    loadMore();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // The pull is read when the finger lets go, before the offset springs back.
                if (newState != RecyclerView.SCROLL_STATE_DRAGGING && canRefresh
                        && rv.getLayoutManager() instanceof OverScrollHelper.OverScrollable
                        && ((OverScrollHelper.OverScrollable) rv.getLayoutManager()).getOffset() >= refreshDistance
                        && refreshView.getState() != RefreshView.State.LOADING) {
                    // The LOADING check keeps another release from sending a second refresh while
                    // one is running.
                    refresh();
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // dy > 0 means the content moved toward its end, and canScrollVertically(1) false
                // means the end is reached.
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    loadMoreIfReady();
                }
            }
        });
    }

    /**
     * 1 gives a list, more a grid of that many columns.
     */
    public void setSpanCount(int spanCount) {
        // Each call makes a new manager. Top and bottom over-scroll settings made on the old one
        // through setCanOverTop or setCanOverBottom stay with it, so set them again after changing
        // the span count.
        RecyclerView.LayoutManager layoutManager = spanCount > 1
                ? new OverScrollGridManager(recyclerView, spanCount)
                : new OverScrollLinearLayoutManager(recyclerView, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setLoadRefreshListener(LoadRefreshListener listener) {
        this.listener = listener;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RefreshView getRefreshView() {
        return refreshView;
    }

    public LoadMoreViewFor5sing getLoadMoreView() {
        return loadMoreView;
    }

    public boolean canRefresh() {
        return canRefresh;
    }

    public void setRefreshEnabled(boolean enabled) {
        canRefresh = enabled;
        // Also turns top over-scroll on or off on the current layout manager.
        setCanOverTop(enabled);
    }

    public boolean canLoadMore() {
        return canLoadMore;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        canLoadMore = enabled;
        // Hiding the footer leaves its state as it is; canLoadMore alone stops automatic loads.
        loadMoreView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setCanOverTop(boolean canOverTop) {
        // With a layout manager that is not OverScrollable, this and setCanOverBottom do nothing.
        if (recyclerView.getLayoutManager() instanceof OverScrollHelper.OverScrollable) {
            ((OverScrollHelper.OverScrollable) recyclerView.getLayoutManager()).setTopEnabled(canOverTop);
        }
    }

    public void setCanOverBottom(boolean canOverBottom) {
        if (recyclerView.getLayoutManager() instanceof OverScrollHelper.OverScrollable) {
            ((OverScrollHelper.OverScrollable) recyclerView.getLayoutManager()).setBottomEnabled(canOverBottom);
        }
    }

    public void setNoMoreHideWhenNoMoreData(boolean hide) {
        loadMoreView.setNoMoreHide(hide);
    }

    /**
     * Shows the header spinner and asks the listener for the first page.
     */
    public void refresh() {
        // Runs whatever canRefresh or the header's current state is.
        refreshView.setState(RefreshView.State.LOADING);
        if (listener != null) {
            listener.onRefresh(this, refreshView);
        }
    }

    public void loadMore() {
        // From here until the listener sets another state, loadMoreIfReady and a tap on the footer
        // both do nothing.
        loadMoreView.setState(LoadMoreView.State.LOADING);
        if (listener != null) {
            listener.onLoadMore(this, loadMoreView);
        }
    }

    // Only a footer waiting in NORMAL starts a load; NO_MORE, LOAD_FAIL and LOADING wait.
    private void loadMoreIfReady() {
        // Also waits while the header is LOADING, so a scroll doesn't start a page load during a
        // refresh.
        if (canLoadMore && loadMoreView.getState() == LoadMoreView.State.NORMAL
                && refreshView.getState() != RefreshView.State.LOADING) {
            loadMore();
        }
    }
}
