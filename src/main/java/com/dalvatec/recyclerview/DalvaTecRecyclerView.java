package com.dalvatec.recyclerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

/**
 * Pull-to-refresh / load-more list. Refresh and load-more events go to one OnLoadRefreshListener.
 * When the empty prompt is on, a DalvaTecPromptView covers the list while it has no items: the
 * empty prompt after a load that delivered data, the error prompt after one that failed
 * (setHasData(false)). A tap on the prompt starts a refresh, or a load-more when the prompt was
 * set up without refresh.
 */
public class DalvaTecRecyclerView extends UltimateRecyclerView {

    private OnLoadRefreshListener loadRefreshListener;
    private boolean refreshEnabled;
    private boolean hasData = true;
    private DalvaTecPromptView promptView;

    public DalvaTecRecyclerView(Context context) {
        super(context);
    }

    public DalvaTecRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DalvaTecRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLoadRefreshListener(final OnLoadRefreshListener listener) {
        this.loadRefreshListener = listener;
        setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // while a refresh fetches the first page, the next page waits for it
                if (loadRefreshListener != null && !mSwipeRefreshLayout.isRefreshing()) {
                    loadRefreshListener.onLoadMore(itemsCount, maxLastVisiblePosition);
                }
            }
        });
        if (refreshEnabled) {
            setRefreshEnabled(true);
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        if (enabled) {
            // setDefaultOnRefreshListener also enables the swipe layout.
            setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (loadRefreshListener != null) {
                        loadRefreshListener.onRefresh();
                    }
                }
            });
        } else {
            enableDefaultSwipeRefresh(false);
        }
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    /**
     * Load-more needs a footer view in the adapter, so one is set the first time it is enabled.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        if (enabled) {
            com.marshalchen.ultimaterecyclerview.UltimateViewAdapter adapter = ultimateAdapter();
            if (adapter != null && adapter.getCustomLoadMoreView() == null) {
                View footer = LayoutInflater.from(getContext())
                        .inflate(com.marshalchen.ultimaterecyclerview.R.layout.bottom_progressbar, mRecyclerView, false);
                setLoadMoreView(footer);
                adapter.setCustomLoadMoreView(footer);
            }
            reenableLoadmore();
        } else {
            disableLoadmore();
        }
    }

    /**
     * Shows the spinner and asks the listener for the first page.
     */
    public void refresh() {
        setRefreshing(true);
        hidePrompt();
        if (loadRefreshListener != null) {
            loadRefreshListener.onRefresh();
        }
    }

    public void startLoadMore() {
        hidePrompt();
        if (loadRefreshListener != null) {
            RecyclerView.Adapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getItemCount();
            loadRefreshListener.onLoadMore(count, count - 1);
        }
    }

    public void finishRefresh() {
        setRefreshing(false);
        handler.post(stateUpdate);
    }

    public void finishLoading() {
        handler.post(stateUpdate);
    }

    /**
     * Callers finish a load before they hand the list its items, so the prompt is decided after
     * they have (on the main looper, whether or not a tips page has taken the list's place).
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stateUpdate = new Runnable() {
        @Override
        public void run() {
            updateState();
        }
    };

    /**
     * Tells whether the last load delivered data; false shows the error prompt on an empty list.
     */
    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    /**
     * Turns on the prompt shown over an empty list. retryByRefresh picks what a tap on it starts.
     */
    public void setEmptyPrompt(final boolean retryByRefresh) {
        if (promptView == null) {
            promptView = new DalvaTecPromptView(getContext());
            promptView.setVisibility(View.GONE);
            addView(promptView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        promptView.setOnPromptClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryByRefresh) {
                    refresh();
                } else {
                    startLoadMore();
                }
            }
        });
    }

    public DalvaTecPromptView getPromptView() {
        return promptView;
    }

    /**
     * Shows the prompt while the list has no items of its own, hides it otherwise.
     */
    public void updateState() {
        if (promptView == null) {
            return;
        }
        com.marshalchen.ultimaterecyclerview.UltimateViewAdapter adapter = ultimateAdapter();
        if (adapter == null || adapter.getAdapterItemCount() == 0) {
            if (hasData) {
                promptView.setEmptyType();
            } else {
                promptView.setErrorType();
            }
            promptView.updatePrompt();
            promptView.setVisibility(View.VISIBLE);
        } else {
            hidePrompt();
        }
    }

    private void hidePrompt() {
        if (promptView != null) {
            promptView.setVisibility(View.GONE);
        }
    }

    public RecyclerView.ViewHolder findViewHolderAt(int position) {
        return mRecyclerView.findViewHolderForAdapterPosition(position);
    }

    private com.marshalchen.ultimaterecyclerview.UltimateViewAdapter ultimateAdapter() {
        RecyclerView.Adapter adapter = getAdapter();
        return adapter instanceof com.marshalchen.ultimaterecyclerview.UltimateViewAdapter
                ? (com.marshalchen.ultimaterecyclerview.UltimateViewAdapter) adapter : null;
    }
}
