/*
 * Abstract fragment that loads a paged list through a TemplateModel and passes each page to the
 * subclass through appendItems or replaceItems. A subclass supplies the model in createModel,
 * which runs in onBaseViewCreate, and sets paging through createLoadParams()...build(); build
 * copies the values into the fragment and shows the loading page. refreshData and loadMore start
 * requests. The two result methods check the answer in checkData, advance pageIndex and set the
 * header and footer states of an optional pull view. Taps on the empty or error page retry by
 * refresh or load-more, as refreshOnRetry says.
 */
package com.zaltatro.dalvatec.basics;

import android.os.Bundle;
import android.view.View;

import com.dalvatec.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvatec.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.sing.myrecycleview.LoadMoreViewFor5sing;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.dalvatec.utils.ToastHelper;
import com.dalvatec.utils.NetworkUtils;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.template.OnTemplateCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class ListPageFragment<T> extends BaseDalvatecPageFragment implements OnTemplateCallback {
    /**
     * checkData uses whether this is empty to choose between full-page states and toasts, and
     * loadMore and refreshData use it to decide whether to show loading.
     */
    protected final ArrayList<T> items = new ArrayList<>();

    private PullRefreshLoadRecyclerViewFor5sing refreshRecyclerView;
    private DalvaTecRecyclerView recyclerView;

    private TemplateModel model;

    private int tag;

    /**
     * A successful refresh sets pageIndex to this value plus one.
     */
    private int defaultPageIndex;
    private int pageSize = 20;
    // 当前页数
    private int pageIndex;
    private Object param;
    /**
     * Stays -1 until LoadParams.build sets it. It is the view id passed to every page-state call.
     */
    private int stateViewId = -1;
    /**
     * When true, retry taps call refreshData; when false, they call loadMore.
     */
    private boolean refreshOnRetry = true;

    /**
     * Builder over a copy of the fragment's paging settings. Nothing in the fragment changes until
     * build runs. pageIndex has no setter and keeps the value from createLoadParams.
     */
    public final class LoadParams {
        int tag;
        int pageSize;
        // 当前页数
        int pageIndex;
        int viewId;
        Object param;
        boolean refreshOnRetry;

        /**
         * Only createLoadParams fills it, so any setting not changed keeps its current value.
         */
        protected LoadParams(){
        }

        public LoadParams tag(int tag) {
            this.tag = tag;
            return this;
        }

        public LoadParams viewId(int viewId) {
            this.viewId = viewId;
            return this;
        }

        public LoadParams param(Object param) {
            this.param = param;
            return this;
        }

        public LoadParams refreshOnRetry(boolean refreshOnRetry) {
            this.refreshOnRetry = refreshOnRetry;
            return this;
        }
        /**
         * Copies every field at once, puts both the default and the current page at the builder's
         * pageIndex, then shows the loading page over the chosen view.
         */
        public void build(){
            ListPageFragment.this.tag = tag;
            ListPageFragment.this.defaultPageIndex = ListPageFragment.this.pageIndex = pageIndex;
            ListPageFragment.this.pageSize = pageSize;
            ListPageFragment.this.param = param;
            ListPageFragment.this.stateViewId = viewId;
            ListPageFragment.this.refreshOnRetry = refreshOnRetry;
            showLoadingOverView(stateViewId);
        }
    }


    /**
     * A successful body that is null or not a List returns null, like no rows; the no-data page
     * appears only if nothing is shown yet. The cast to List<T> is unchecked.
     */
    private List<T> checkData(OkHttpData<?> okHttpData) {
        List<T> list = null;

        if (okHttpData.isSuccessful()) {
            Object data = okHttpData.getBody();
            if (data == null || !(data instanceof List)) {
                if (items.isEmpty()) {
                    showNoDataPage(stateViewId);
                }
            } else {
                list = (List<T>) data;
                // An empty page over rows already shown hides the tips page instead of showing
                // no-data.
                if (items.isEmpty() && list.isEmpty()) {
                    showNoDataPage(stateViewId);
                } else {
                    hideTipsPage();
                }
            }
        } else {
            if (items.isEmpty()) {
                if (okHttpData.getErrorType() == OkHttpData.ERROR_TYPE_NETWORK) {
                    showNetworkErrorPage(stateViewId);
                } else {
                    showServiceErrorPage(stateViewId);
                }
            } else {
                // A failure with rows already shown only toasts its error text, if there is any.
                String errorText = okHttpData.getErrorText();
                if (errorText != null && errorText.length() > 0) {
                    ToastHelper.showText(errorText);
                }
            }
        }

        return list;
    }

    protected abstract void appendItems(List<T> list);

    protected abstract void replaceItems(List<T> list);

    @Override
    public void dispatchNoDataClick() {
        super.dispatchNoDataClick();
        if (NetworkUtils.isNetworkAvailable()) {
            if (refreshOnRetry) {
                refreshData();
            } else {
                loadMore();
            }
            showLoadingOverView(stateViewId);
        }
    }

    @Override
    public void onClickNoDataPage() {
        super.onClickNoDataPage();
        if (refreshOnRetry) {
            refreshData();
        } else {
            loadMore();
        }
        showLoadingOverView(stateViewId);
    }

    @Override
    public void onClickServiceErrorPage() {
        super.onClickServiceErrorPage();
        if (refreshOnRetry) {
            refreshData();
        } else {
            loadMore();
        }
        showLoadingOverView(stateViewId);
    }

    @Override
    public void onLoadMoreResult(OkHttpData okHttpData) {
        // With pageSize 20: 20 rows are appended and the footer goes back to NORMAL; 8 rows are
        // appended and it shows NO_MORE; a failure shows LOAD_FAIL and keeps the page. A non-null
        // empty list is still passed to appendItems and still advances pageIndex.
        List<T> list = checkData(okHttpData);

        if (list != null) {
            appendItems(list);
            pageIndex++;
        }
        if (refreshRecyclerView != null) {
            LoadMoreViewFor5sing loadMoreView = refreshRecyclerView.getLoadMoreView();
            if (okHttpData.isSuccessful()) {
                if (list == null || list.size() < pageSize) {
                    loadMoreView.setState(LoadMoreView.State.NO_MORE);
                } else {
                    loadMoreView.setState(LoadMoreView.State.NORMAL);
                }
            } else {
                loadMoreView.setState(LoadMoreView.State.LOAD_FAIL);
            }
        }

        if (recyclerView != null) {
            // This only turns load-more off; nothing here turns it back on.
            if (okHttpData.isSuccessful() && (list == null || list.size() < pageSize)) {
                recyclerView.setLoadMoreEnabled(false);
            }
        }
    }

    @Override
    public void onRefreshResult(OkHttpData okHttpData) {
        final List<T> list = checkData(okHttpData);

        if (list != null) {
            replaceItems(list);
            if (list.isEmpty()) {
                // replaceItems has just run, so an empty page shows no-data even when checkData
                // hid the tips page because old rows were still shown.
                showNoDataPage(stateViewId);
            }

            // With a default of 0 this becomes 1, so the next load-more asks for page 1. The
            // model's default refresh fetches page 0.
            pageIndex = defaultPageIndex + 1;
        }

        if (refreshRecyclerView != null) {
            refreshRecyclerView.getRefreshView().setState(RefreshView.State.NORMAL);
            // The footer is updated only while the pull view allows load-more.
            if (refreshRecyclerView.canLoadMore()) {
                LoadMoreViewFor5sing loadMoreView = refreshRecyclerView.getLoadMoreView();
                if (okHttpData.isSuccessful()) {
                    if (list == null || list.size() < pageSize) {
                        loadMoreView.setState(LoadMoreView.State.NO_MORE);
                    } else {
                        loadMoreView.setState(LoadMoreView.State.NORMAL);
                    }
                } else {
                    loadMoreView.setState(LoadMoreView.State.LOAD_FAIL);
                }
            }
        }

        if (recyclerView != null) {
            recyclerView.finishRefresh();
            // Re-checked only while load-more is on, so a refresh never turns it back on once it
            // is off.
            if (recyclerView.isLoadMoreEnabled()) {
                if (okHttpData.isSuccessful()) {
                    recyclerView.setLoadMoreEnabled(!(list == null || list.size() < pageSize));
                }
            }
        }
    }

    /**
     * Filled with the current values, including the current pageIndex rather than the default one.
     */
    protected ListPageFragment<T>.LoadParams createLoadParams(){
        LoadParams loadParams = new LoadParams();
        loadParams.param = param;
        loadParams.pageSize = pageSize;
        loadParams.pageIndex = pageIndex;
        loadParams.tag = tag;
        loadParams.viewId = stateViewId;
        loadParams.refreshOnRetry = refreshOnRetry;
        return loadParams;
    }

    /**
     * Called once from onBaseViewCreate; loadMore and refreshData use the model it returns.
     */
    protected abstract TemplateModel createModel();

    /**
     * model is null until onBaseViewCreate has run, so loading must not start earlier.
     */
    public void loadMore() {
        if (items.isEmpty()) {
            showLoadingOverView(stateViewId);
        }
        // Asks for the current pageIndex, which only the result methods advance.
        model.loadTemplateData(this, tag, pageIndex, pageSize, param);
    }

    public void refreshData() {
        if (items.isEmpty()) {
            showLoadingOverView(stateViewId);
        }
        // No page index is passed; the model picks the start page.
        model.refreshTemplateData(this, tag, pageSize, param);
    }

    @Override
    public void onBaseViewCreate(View rootView, Bundle savedInstanceState) {
        super.onBaseViewCreate(rootView, savedInstanceState);

        model = createModel();
    }

    /**
     * Optional pull view whose header and footer states the result methods set; while null, that
     * step is skipped.
     */
    public void setRefreshRecyclerView(PullRefreshLoadRecyclerViewFor5sing refreshRecyclerView) {
        this.refreshRecyclerView = refreshRecyclerView;
    }
}
