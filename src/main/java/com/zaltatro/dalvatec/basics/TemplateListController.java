/*
 * Drives a paged pull-to-refresh template list. The pull listener asks dataSource for a refresh or
 * for the next page and passes this controller along; the replies are handled in onRefreshResult
 * and onLoadMoreResult. Both go through handleResult, which chooses the state page the fragment
 * shows. They then update dataList, the adapter, currentPage and the load-more footer, and tell
 * the optional RefreshLoadCallback. Setters configure the controller before buildAdapter or
 * buildRefreshAdapter attaches the listener and adapter. Clicks on the no-data or service-error
 * page retry, and a scroll listener pauses Fresco image loading while the list flings.
 */
package com.zaltatro.dalvatec.basics;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.dalvatec.linfaxin.recyclerview.builder.RecyclerViewBuilder;
import com.dalvatec.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvatec.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvatec.record.video.ui.RecordEditListener;
import com.dalvatec.record.video.widget.ErrorPageListener;
import com.dalvatec.recyclerview.RefreshLoadCallback;
import com.dalvatec.recyclerview.a.ClickableItemAdapter;
import com.dalvatec.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.template.OnTemplateCallback;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 模版列表Controller
 */
public class TemplateListController<T> implements ErrorPageListener, OnTemplateCallback {
    private final TemplateModel dataSource;//数据源
    private final PullRefreshLoadRecyclerViewFor5sing listView;//列表View
    /**
     * Items behind the adapter. A refresh clears and refills this same list object, and load-more
     * passes it to the adapter with each new page, so it must stay the list given to the adapter
     * at build time.
     */
    private List<T> dataList;

    private com.dalvatec.recyclerview.a.ItemCallback<T> itemFactory;//适配器工厂
    private RefreshLoadCallback callback;//回调函数

    private int pageSize = 20;// 每一页的数量
    /**
     * Page index sent with load-more. onRefresh resets it to firstPage, and each result with items
     * adds one. Example: with firstPage 0, a refresh returning 20 items sets it to 1, so the next
     * load-more asks for page 1.
     */
    private int currentPage = 0;// 当前加载的页数
    private int firstPage = 0;// 第一页界面
    private int templateId;//列表TemplateId
    private Object extra;
    /**
     * The fragment that draws the loading, no-data and error pages over the list. It is set once
     * in the constructor.
     */
    private RecordEditListener stateView;
    /**
     * The first request calls stateView.showLoadingOverView once, whether it is a refresh or a load
     * more. After that, only retry calls it.
     */
    private boolean firstLoad = true; //第一次请求动画
    /**
     * Both handlers tell the callback first, then show the loading overlay on the very first
     * request only, then send the request; the answer arrives later in the result methods.
     */
    private final PullRefreshLoadRecyclerViewFor5sing.LoadRefreshListener pullListener = new PullRefreshLoadRecyclerViewFor5sing.LoadRefreshListener() {
        /*-- 加载更多列表 --*/
        @Override
        public void onLoadMore(final PullRefreshLoadRecyclerViewFor5sing pullView, LoadMoreView headerView) {
            if (callback != null) {
                callback.onLoadMoreStart();
            }
            if (firstLoad) {
                firstLoad = false;
                stateView.showLoadingOverView(R.id.recyclerview_template);
            }
            // currentPage is the next page to fetch. It advances only when a reply holds items, so
            // a failed or empty page is asked for again on the next load-more.
            dataSource.loadTemplateData(TemplateListController.this, templateId, currentPage, pageSize, extra);
        }
        /*-- 刷新列表  --*/
        @Override
        public void onRefresh(final PullRefreshLoadRecyclerViewFor5sing pullView, final RefreshView headerView) {
            if (callback != null) {
                callback.onRefreshStart();
            }
            if (firstLoad) {
                firstLoad = false;
                stateView.showLoadingOverView(R.id.recyclerview_template);
            }
            // Reset before the request, so a successful refresh counts pages from firstPage again.
            currentPage = firstPage;
            dataSource.refreshTemplateData(TemplateListController.this, templateId, pageSize, extra);
        }
    };

    /**
     * The fragment must hold a view with id recyclerview_template of the pull-refresh type, or the
     * cast throws. Registering this controller makes clicks on error pages reach retry().
     */
    public TemplateListController(BaseDalvatecPageFragment fragment, TemplateModel dataSource) {
        this.stateView = fragment;
        stateView.setErrorPageListener(this);
        this.dataSource = dataSource;
        //配置列表控件
        listView = (PullRefreshLoadRecyclerViewFor5sing) fragment.findViewById(R.id.recyclerview_template);
        attachScrollListener();
    }

    /**
     * 处理返回结果
     *
     * @param result 返回数据
     * @return 列表数据
     */
    private List<T> handleResult(OkHttpData<List<T>> result) {
        // Returns null on failure, and on success the body, which may be null or empty. State
        // pages are shown only while the list has no items. Otherwise a failure only shows its error text
        // as a toast, if there is any.
        List<T> response = null;
        // Example: a success with an empty body on a list with 0 rows shows the no-data page and
        // returns the empty list. A network failure while 5 rows are shown shows no page, toasts
        // the error text if there is any, and returns null.
        if (result.isSuccessful()) {
            response = result.getBody();
            if (response == null || response.isEmpty()) {
                // The row count comes from the layout manager, so it counts rows the list
                // currently holds, not rows in the new reply.
                if (listView.getRecyclerView().getLayoutManager().getItemCount() == 0) {
                    stateView.showNoDataPage(R.id.recyclerview_template);//显示暂无数据页面
                }
            } else {
                stateView.hideTipsPage();//关闭异常页面
            }
        } else if (listView.getRecyclerView().getLayoutManager().getItemCount() == 0) {
            //列表为空时显示异常页面
            if (result.getErrorType() == OkHttpData.ERROR_TYPE_NETWORK) {
                stateView.showNetworkErrorPage(R.id.recyclerview_template);
            } else {
                stateView.showServiceErrorPage(R.id.recyclerview_template);
            }
        } else if (!TextUtils.isEmpty(result.getErrorText())) {
            ToastHelper.showText(result.getErrorText());
        }
        return response;
    }


    /**
     * 绑定recycleview监听，滑动时暂停图片加载
     */
    private void attachScrollListener() {
        // Without the list view no listener is added, and images are never paused.
        if (listView != null) {
            listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                // This is set on fling and cleared when the list goes idle or is dragged again.
                // idleRunnable checks it, so resume() is skipped if a new fling starts within the 100
                // ms delay.
                boolean scrolling;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // The cases match RecyclerView's scroll states: 0 is idle, 1 is dragging and 2
                    // is settling after a fling.
                    switch (newState) {
                        case 0:// 静止
                        case 1:// 拖动
                            if (scrolling) {
                                scrolling = false;
                                // Removing any pending runnable first keeps only one delayed resume()
                                // call queued.
                                recyclerView.removeCallbacks(idleRunnable);
                                // A drag that starts right after a fling also arrives here, so
                                // image loading resumes 100 ms into that drag.
                                recyclerView.postDelayed(idleRunnable, 100);
                            }
                            break;

                        case 2:// 惯性滑动
                            scrolling = true;
                            // Pausing the shared Fresco pipeline holds image requests app-wide,
                            // not only for this list, until resume() runs.
                            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().pause();
                            break;

                        default:
                            break;
                    }
                }

                Runnable idleRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (scrolling == false)
                            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().resume();
                    }
                };
            });
        }
    }

    /**
     * 重试
     */
    private void retry() {
        // Refresh is tried first because it reloads from firstPage. Load-more is used only when
        // refresh is disabled on the list.
        stateView.showLoadingOverView(R.id.recyclerview_template);
        if (listView.canRefresh()) {//重新刷新列表
            listView.refresh();
        } else if (listView.canLoadMore()) {//重新加载更多
            listView.loadMore();
        }
    }

    /*-- 绑定刷新列表接口 --*/
    public RecyclerViewBuilder buildRefreshAdapter() {
        // Same steps as buildAdapter. Without an item factory the adapter is null, and a dataList
        // must already be set, or this throws. With a factory and no list, an empty list is made
        // and used.
        ClickableItemAdapter adapter = null;
        if (itemFactory != null) {
            if (dataList == null) {
                dataList = new ArrayList<T>();
            }
            adapter = new ClickableItemAdapter<T>(dataList, itemFactory);
        }
        if (dataList == null) {
            throw new RuntimeException("请设置数据源，dataList");
        }
        return new RecyclerViewBuilder(listView).setLoadRefreshListener(pullListener).setAdapter(adapter);
    }

    /*-- getter and setter --*/
    public TemplateListController setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * The factory is stored raw, with no type check. It is used only when a build method runs, so
     * set it first.
     */
    public TemplateListController setAdapterFactory(com.dalvatec.recyclerview.a.ItemCallback factory) {
        this.itemFactory = factory;
        return this;
    }

    public TemplateListController setCallback(RefreshLoadCallback callback) {
        this.callback = callback;
        return this;
    }

    public TemplateListController setExtra(Object extra) {
        this.extra = extra;
        return this;
    }

    /**
     * Takes effect only if set before a build call. Later setters do not reach an adapter that has
     * already been built.
     */
    public TemplateListController setDataList(List dataList) {
        this.dataList = dataList;
        return this;
    }

    /**
     * Builds a RecyclerViewBuilder for the list with pullListener and the adapter, creating an
     * empty dataList when a factory is present and no list is set.
     */
    public RecyclerViewBuilder buildAdapter() {
        ClickableItemAdapter adapter = null;
        if (itemFactory != null) {
            if (dataList == null) {
                dataList = new ArrayList<T>();
            }
            adapter = new ClickableItemAdapter<T>(dataList, itemFactory);
        }
        if (dataList == null) {
            throw new RuntimeException("请设置数据源，dataList");
        }
        return new RecyclerViewBuilder(listView).setLoadRefreshListener(pullListener).setAdapter(adapter);
    }

    public TemplateListController setTemplateId(int templateId) {
        this.templateId = templateId;
        return this;
    }

    /*-- callback --*/
    @Override
    public void onClickNoDataPage() {
        retry();
    }

    @Override
    public void onClickServiceErrorPage() {
        retry();
    }

    @Override
    public void onLoadMoreResult(OkHttpData result) {
        // handleResult has already chosen the state page; this method only appends items and sets
        // the footer.
        List<T> response = handleResult(result);
        // The adapter must be an UltimateViewAdapter, and it receives the new items together with dataList.
        if (response != null && response.size() > 0) {
            // The page counter moves only when items were appended, keeping it in step with the
            // pages the list holds.
            currentPage++;
            ((UltimateViewAdapter) listView.getRecyclerView().getAdapter())
                    .insertInternal(response, dataList);
        }
        if (result.isSuccessful()) {
            // Example: with pageSize 20, a reply of 12 items marks NO_MORE, while 20 items keeps
            // NORMAL so another load-more can run. A successful null body also ends paging.
            if (response == null || response.size() < pageSize) {
                listView.getLoadMoreView().setState(LoadMoreView.State.NO_MORE);
            } else {
                listView.getLoadMoreView().setState(LoadMoreView.State.NORMAL);
            }
        } else {
            // A failure shows the retryable fail state, whatever the list holds.
            listView.getLoadMoreView().setState(LoadMoreView.State.LOAD_FAIL);
        }
        if (callback != null) {
            if (result.isSuccessful()) {
                callback.onLoadMoreSuccess();
            } else {
                callback.onLoadMoreFailed();
            }
        }
    }

    @Override
    public void onRefreshResult(OkHttpData result) {
        List<T> response = handleResult(result);
        // The refresh header is reset on success and on failure alike.
        listView.getRefreshView().setState(RefreshView.State.NORMAL);
        // A failed refresh returns null and leaves the list as it was. A successful empty one
        // clears it and calls showNoDataPage regardless of the rows already shown.
        if (response != null) {
            UltimateViewAdapter adapter = (UltimateViewAdapter) listView.getRecyclerView().getAdapter();
            // The list is emptied before refilling, so rows from the old pages never mix with the
            // new first page.
            dataList.clear();
            if (response.isEmpty()) {
                stateView.showNoDataPage(R.id.recyclerview_template);
            } else {
                // Moves the counter past the first page, so the next load-more fetches the page
                // after it.
                currentPage++;
                dataList.addAll(response);
            }
            adapter.notifyDataSetChanged();
        }
        // The footer is touched only when load-more is enabled. A failed refresh, which gives a
        // null response, also sets NO_MORE.
        if (listView.canLoadMore()) {
            if (response == null || response.size() < pageSize) {
                listView.getLoadMoreView().setState(LoadMoreView.State.NO_MORE);
            } else {
                listView.getLoadMoreView().setState(LoadMoreView.State.NORMAL);
            }
        }
        if (callback != null) {
            if (result.isSuccessful()) {
                callback.onRefreshSuccess();
            } else {
                callback.onRefreshFailed();
            }
        }
    }
}
