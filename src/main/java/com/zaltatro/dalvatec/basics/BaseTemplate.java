/*
 * Binds a paged list in the recycler view with id recyclerview_template to a TemplateModel. The
 * view's pull-to-refresh and load-more events go through the listener to the model, and its
 * answers come back through onRefreshResult and onLoadMoreResult. Both answers pass through
 * checkData, which picks the loading, empty or error page shown by the page-operation object; the
 * result method then replaces or appends rows in the shared dataList and advances pageIndex. The
 * fluent setters must be called before a create...List method, because those read dataList and
 * callback to build the adapter. Taps on the tips pages retry through triggerLoadData, and flings
 * pause Fresco image loading.
 */
package com.zaltatro.dalvatec.basics;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.dalvatec.record.video.ui.RecordEditListener;
import com.dalvatec.record.video.widget.ErrorPageListener;
import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.a.ClickableItemAdapter;
import com.dalvatec.recyclerview.a.ItemCallback;
import com.dalvatec.recyclerview.OnLoadRefreshListener;
import com.dalvatec.recyclerview.b.GridRecyclerBuilder;
import com.dalvatec.recyclerview.b.LinearRecyclerBuilder;
import com.dalvatec.recyclerview.RefreshLoadCallback;
import com.dalvatec.utils.NetworkUtils;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.template.OnTemplateCallback;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表模板
 */
@Deprecated
public class BaseTemplate<T> implements ErrorPageListener, OnTemplateCallback {

    /**
     * Every page-state call in this class passes this view's id, so the tips pages always cover
     * the same list.
     */
    private final DalvaTecRecyclerView mRecyclerView;
    /**
     * Shows the loading, empty and error pages over the list. From an activity it is
     * getTipsPageOperation(); from a fragment it is the fragment itself.
     */
    private RecordEditListener mPageOperation;

    /**
     * Optional observer told when a refresh or load-more starts and how it ended; while null, no
     * one is told.
     */
    private RefreshLoadCallback OnLoadRefreshStateListener;

    private final TemplateModel mModel;

    /**
     * Rows asked for per request. A successful page with fewer rows than this marks the end of the
     * list.
     */
    private int pageSize = 20;
    /**
     * 当前下拉请求的页数
     */
    private int pageIndex = 0;
    /**
     * pageIndex is reset to this value on every refresh; only pageIndex(int) changes it.
     */
    private int defaultPageIndex = 0;

    /**
     * 数据实体
     */
    private List<T> dataList;

    /**
     * When null, the create methods pass a null adapter to the builder.
     */
    private ItemCallback<T> callback;

    /**
     * Passed unchanged to the model with every request.
     */
    private Object param;

    /**
     * 第一次数据加载
     */
    private boolean isFirstLoad = true;

    /**
     * Set when a short page turned load-more off at the end of the list.
     */
    private boolean pagingEnded;

    /**
     * Registers this template as the error-page listener, so taps on the tips pages reach the
     * onClick... methods below.
     */
    public BaseTemplate(BaseDalvatecActivity activity, TemplateModel model) {
        mPageOperation = activity.getTipsPageOperation();
        mPageOperation.setErrorPageListener(this);
        this.mModel = model;
        mRecyclerView = (DalvaTecRecyclerView) activity.findViewById_(R.id.recyclerview_template);
        createLazyLoadMode();
    }

    /**
     * Same wiring as the activity constructor, with the fragment itself as the page-operation
     * object.
     */
    public BaseTemplate(BaseDalvatecPageFragment fragment, TemplateModel model) {
        mPageOperation = fragment;
        fragment.setErrorPageListener(this);
        this.mModel = model;
        mRecyclerView = (DalvaTecRecyclerView) fragment.findViewById(R.id.recyclerview_template);
        createLazyLoadMode();
    }

    /**
     * Forwarded unchanged to the model with every request.
     */
    private int tag;

    /**
     * Handed to the view by each create...List method. Whichever callback runs first shows the
     * loading overlay, and isFirstLoad stops it from showing again.
     */
    private final OnLoadRefreshListener listener = new OnLoadRefreshListener() {
        @Override
        public void onRefresh() {
            if (OnLoadRefreshStateListener != null) {
                OnLoadRefreshStateListener.onRefreshStart();
            }

            if (isFirstLoad) {
                isFirstLoad = false;
                mPageOperation.showLoadingOverView(R.id.recyclerview_template);
            }

            // A refresh starts over from the default page. pageIndex moves on only in
            // onRefreshResult, and only if the page has rows: with a default of 0 a filled refresh
            // leaves it at 1, so the next load-more asks for page 1.
            pageIndex = defaultPageIndex;
            mModel.refreshTemplateData(BaseTemplate.this, tag, pageSize, param);
        }

        @Override
        public void onLoadMore(int itemsCount, int maxLastVisiblePosition) {
            if (OnLoadRefreshStateListener != null) {
                OnLoadRefreshStateListener.onLoadMoreStart();
            }

            if (isFirstLoad) {
                isFirstLoad = false;
                mPageOperation.showLoadingOverView(R.id.recyclerview_template);
            }

            // onLoadMoreResult increments pageIndex only after a page with rows, so a failed or
            // empty page is asked for again next time.
            mModel.loadTemplateData(BaseTemplate.this, tag, pageIndex, pageSize, param);
        }
    };

    /**
     * 校验数据
     */
    private List<T> checkData(OkHttpData<List<T>> okHttpData) {
        // Returns the body on success, which may still be null or empty, and null on failure.
        // Full-page states are shown only while the list has no rows. Otherwise a failure only
        // toasts its error text, if it has any.
        List<T> templateData = null;

        if (okHttpData.isSuccessful()) {
            templateData = okHttpData.getBody();
            // An empty page over rows already shown (a detail page's header and comments) takes
            // the loading page away like a filled one.
            if ((templateData == null || templateData.isEmpty()) && mRecyclerView.getLayoutManager().getItemCount() == 0) {
                mPageOperation.showNoDataPage(R.id.recyclerview_template);
            } else {
                mPageOperation.hideTipsPage();
            }
        } else {
            if (mRecyclerView.getLayoutManager().getItemCount() == 0) {
                // Without rows, a network error gets the network page and every other failure the
                // service page.
                if (okHttpData.getErrorType() == OkHttpData.ERROR_TYPE_NETWORK) {
                    mPageOperation.showNetworkErrorPage(R.id.recyclerview_template);
                } else {
                    mPageOperation.showServiceErrorPage(R.id.recyclerview_template);
                }
            } else {
                if (!TextUtils.isEmpty(okHttpData.getErrorText())) {
                    ToastHelper.showText(okHttpData.getErrorText());
                }
            }
        }

        return templateData;
    }

    /**
     * With no network the tap does nothing and the error page stays up.
     */
    public void onClickNetworkErrorPage() {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        triggerLoadData();
    }

    @Override
    public void onClickNoDataPage() {
        triggerLoadData();
    }

    @Override
    public void onClickServiceErrorPage() {
        triggerLoadData();
    }

    /**
     * Sets both the refresh start page and the current page, so the first load-more asks for this
     * page.
     */
    public BaseTemplate pageIndex(int pageIndex) {
        this.defaultPageIndex = pageIndex;
        this.pageIndex = pageIndex;
        return this;
    }

    public BaseTemplate pageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * The same list object goes to the adapter built later, and onRefreshResult clears and refills
     * this object in place.
     */
    public BaseTemplate dataList(List dataList) {
        this.dataList = dataList;
        return this;
    }


    public BaseTemplate loadRefreshStateListener(RefreshLoadCallback OnLoadRefreshStateListener) {
        this.OnLoadRefreshStateListener = OnLoadRefreshStateListener;
        return this;
    }

    public BaseTemplate tag(int tag) {
        this.tag = tag;
        return this;
    }

    public BaseTemplate dataCallback(ItemCallback callback) {
        this.callback = callback;
        return this;
    }

    public BaseTemplate param(Object param) {
        this.param = param;
        return this;
    }

    /**
     * Retries with a refresh when the view allows it, otherwise with load-more, so a list without
     * pull-to-refresh can still recover from a tips page.
     */
    private void triggerLoadData() {
        mPageOperation.showLoadingOverView(R.id.recyclerview_template);
        if (mRecyclerView.isRefreshEnabled()) {
            mRecyclerView.refresh();
        } else {
            mRecyclerView.startLoadMore();
        }
    }

    /**
     * An empty dataList is created only when a callback is set. Without a callback, dataList must
     * already be set or a RuntimeException is thrown, and the builder gets a null adapter.
     */
    public LinearRecyclerBuilder createLinearList() {
        ClickableItemAdapter<T> adapter = null;
        if (callback != null) {
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            adapter = new ClickableItemAdapter<T>(dataList, callback);
        }
        if (dataList == null) {
            throw new RuntimeException("请设置数据源，dataList");
        }
        LinearRecyclerBuilder recyclerBuilder = new LinearRecyclerBuilder(mRecyclerView).setRefreshListener(listener).setAdapter(adapter);
        return recyclerBuilder;
    }

    /**
     * Same checks as createLinearList, with a horizontal layout.
     */
    public LinearRecyclerBuilder createHorizontalList() {
        ClickableItemAdapter<T> adapter = null;
        if (callback != null) {
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            adapter = new ClickableItemAdapter<T>(dataList, callback);
        }
        if (dataList == null) {
            throw new RuntimeException("请设置数据源，dataList");
        }

        LinearRecyclerBuilder recyclerBuilder = new LinearRecyclerBuilder(mRecyclerView).setOrientation(LinearLayoutManager.HORIZONTAL).setRefreshListener(listener).setAdapter(adapter);
        return recyclerBuilder;
    }

    /**
     * Same checks as createLinearList, with a grid builder.
     */
    public GridRecyclerBuilder createGridList() {
        ClickableItemAdapter<T> adapter = null;
        if (callback != null) {
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            adapter = new ClickableItemAdapter<T>(dataList, callback);
        }
        if (dataList == null) {
            throw new RuntimeException("请设置数据源，dataList");
        }

        GridRecyclerBuilder recyclerBuilder = new GridRecyclerBuilder(mRecyclerView).setRefreshListener(listener).setAdapter(adapter);
        return recyclerBuilder;
    }

    @Override
    public void onLoadMoreResult(final OkHttpData okHttpData) {
        // With pageSize 20: 20 rows are inserted and load-more stays on; 7 rows are inserted, then
        // load-more is turned off and pagingEnded set. A failure inserts nothing and leaves
        // load-more unchanged. pageIndex goes up for any page with rows.
        final List<T> templateData = checkData(okHttpData);
        if (templateData != null && templateData.size() > 0) {
            pageIndex++;

            UltimateViewAdapter adapter = (UltimateViewAdapter) mRecyclerView.getAdapter();
            adapter.insertInternal(templateData, dataList);
        }

        // A successful response with a null body also counts as the end of the list.
        if (okHttpData.isSuccessful() && (templateData == null || templateData.size() < pageSize)) {
            mRecyclerView.setLoadMoreEnabled(false);
            pagingEnded = true;
        }

        if (OnLoadRefreshStateListener != null) {
            if (okHttpData.isSuccessful()) {
                OnLoadRefreshStateListener.onLoadMoreSuccess();
            } else {
                OnLoadRefreshStateListener.onLoadMoreFailed();
            }
        }
    }

    @Override
    public void onRefreshResult(final OkHttpData okHttpData) {
        final List<T> templateData = checkData(okHttpData);

        // The pull indicator is finished first, whatever the outcome.
        mRecyclerView.finishRefresh();
        if (templateData != null) {
            UltimateViewAdapter adapter = (UltimateViewAdapter) mRecyclerView.getAdapter();
            // Old rows are cleared only when a successful response has a body; a failed refresh
            // keeps them on screen.
            dataList.clear();

            // Once the rows are cleared, an empty page shows the no-data page here, even if
            // checkData hid the tips page because old rows were still counted.
            if (templateData.isEmpty()) {
                mPageOperation.showNoDataPage(R.id.recyclerview_template);
            } else {
                // Goes from the default page set in onRefresh to the next one, for example 0 to 1.
                pageIndex++;
                dataList.addAll(templateData);
            }

            adapter.notifyDataSetChanged();
        }

        // Load-more is re-evaluated 100 ms later, after finishRefresh, and only if it is still
        // enabled or was turned off at the end of the list. A refresh never turns load-more back
        // on when it was off for any other reason. The model's main-thread
        // handler runs it while a tips page holds the list off the window too.
        mModel.getModelHandler().getForegroundHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A failed refresh leaves load-more as it was.
                if (okHttpData.isSuccessful()) {
                    if (mRecyclerView.isLoadMoreEnabled() || pagingEnded) {
                        // With pageSize 20: 20 rows clear pagingEnded and turn load-more on; 5
                        // rows or a null body set it and turn load-more off.
                        pagingEnded = templateData == null || templateData.size() < pageSize;
                        mRecyclerView.setLoadMoreEnabled(!pagingEnded);
                    }
                }
            }
        }, 100);

        if (OnLoadRefreshStateListener != null) {
            if (okHttpData.isSuccessful()) {
                OnLoadRefreshStateListener.onRefreshSuccess();
            } else {
                OnLoadRefreshStateListener.onRefreshFailed();
            }
        }
    }

    /**
     * Pauses Fresco's image pipeline when a fling starts settling, and resumes it 100 ms after
     * the fling ends, unless a new fling has started by then.
     */
    private void createLazyLoadMode() {
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // True from the start of a settling fling until the next idle or dragging state.
                boolean scrolling;

                private Runnable idleRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!scrolling) {
                            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().resume();
                        }
                    }
                };

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            // The resume is scheduled only after a fling. Plain drags that never
                            // settle leave the pipeline alone.
                            if (scrolling) {
                                scrolling = false;
                                // Dropping any pending resume first keeps only one scheduled at a
                                // time.
                                recyclerView.removeCallbacks(idleRunnable);
                                recyclerView.postDelayed(idleRunnable, 100);
                            }
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            scrolling = true;
                            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().pause();
                            break;
                    }
                }
            });
        }
    }
}
