package com.dalvatec.recyclerview;

/**
 * State of a list's refresh and load-more requests, told to the page that owns the list. Every
 * hook does nothing unless overridden.
 */
public abstract class RefreshLoadCallback {

    public void onRefreshStart() {
    }

    public void onRefreshSuccess() {
    }

    public void onRefreshFailed() {
    }

    public void onLoadMoreStart() {
    }

    public void onLoadMoreSuccess() {
    }

    public void onLoadMoreFailed() {
    }
}
