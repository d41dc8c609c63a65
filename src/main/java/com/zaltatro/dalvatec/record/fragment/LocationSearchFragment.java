/*
 * Lets the user type a keyword, searches for matching places within 10 km of the current position,
 * and returns the picked place to the hosting activity. Pressing confirm, or enter, with text
 * present stores the keyword, clears the list and calls requestLocation. requestLocation searches
 * at once from the last known fix, or starts the location client and searches from
 * onLocationChanged. All pages come back through one searchListener, which drops responses that no
 * longer match keyword and pageIndex. For each accepted page it advances pageIndex and appends to
 * poiItems, the list shared with the adapter; confirm with an empty box leaves through
 * onBackPressed.
 */
package com.zaltatro.dalvatec.record.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dalvatec.recyclerview.DalvaTecPromptView;
import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.OnLoadRefreshListener;
import com.dalvatec.recyclerview.a.ClickableItemAdapter;
import com.dalvatec.recyclerview.a.ItemCallback;
import com.dalvatec.recyclerview.b.LinearRecyclerBuilder;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.login.SimpleTextWatcher;
import com.zaltatro.dalvatec.utils.InputMethodUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;

public class LocationSearchFragment extends BaseDalvatecPageFragment implements View.OnClickListener, AMapLocationListener {

    ImageView searchTipsIcon;
    ImageView clearButton;
    LinearLayout searchInputLayout;
    EditText searchInput;
    Button confirmButton;
    RelativeLayout searchBar;
    DalvaTecPromptView errorView;
    DalvaTecRecyclerView resultList;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption = null;
    /**
     * Page the next query asks for: set to 0 for a new keyword and advanced only by searchListener
     * after a page is accepted, so a load-more requests the page after the last one shown.
     */
    private int pageIndex = 0;
    private ArrayList<PoiItem> poiItems = new ArrayList<>(10);
    /**
     * Keyword of the current search, set only when confirm is pressed with text; later edits in
     * the box do not change it until confirm is pressed again.
     */
    private String keyword;

    /**
     * Only load-more is handled, since refresh is off for this list; it continues the current
     * keyword from pageIndex.
     */
    private OnLoadRefreshListener loadMoreListener = new OnLoadRefreshListener() {
        @Override
        public void onLoadMore(int lastVisibleItem, int visibleItemCount) {
            super.onLoadMore(lastVisibleItem, visibleItemCount);
            requestLocation(true);
        }
    };

    private PoiSearch.OnPoiSearchListener searchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {
            //Do nothing
        }

        @Override
        public void onPoiSearched(PoiResult searchResult, int resultCode) {
            if(searchResult != null) {
                PoiSearch.Query resultQuery = searchResult.getQuery();
                // A response for an earlier keyword or page is dropped.
                if(resultQuery != null && (!TextUtils.equals(resultQuery.getQueryString(), keyword)
                        || resultQuery.getPageNum() != pageIndex)) {
                    return;
                }
                // An empty first page means no match, so the empty-type prompt replaces the list;
                // an empty later page falls through, turns load-more off below and leaves the
                // shown results in place.
                if(searchResult.getPois().size() == 0 && pageIndex == 0) {
                    showNoResult();
                    return;
                }

                // a page shorter than the page size means there is nothing more to load
                if(searchResult.getPois().size() < 20) {
                    resultList.setLoadMoreEnabled(false);
                }

                // Advanced only for an accepted page; e.g. once page 0 arrives pageIndex is 1, so
                // the next load-more asks for page 1, and a late second page-0 response now fails
                // the page check.
                pageIndex += 1;

                poiItems.addAll(searchResult.getPois());
                resultList.getAdapter().notifyDataSetChanged();

                showResultList();
            } else if(pageIndex == 0){
                showNoResult();
            }
        }
    };

    public static LocationSearchFragment newInstance() {
        return new LocationSearchFragment();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_location_search,null);
    }

    @Override
    public void initViewOnAnimEnd(View resultView) {
        // findViews must run first because setupViews uses every view field.
        findViews();
        setupViews();
    }

    private void findViews() {
        searchTipsIcon = (ImageView) findViewById(R.id.search_input_tips);
        searchInputLayout = (LinearLayout) findViewById(R.id.search_input_layout);
        resultList = (DalvaTecRecyclerView) findViewById(R.id.location_list);
        errorView = (DalvaTecPromptView) findViewById(R.id.error_view);
        clearButton = (ImageView) findViewById(R.id.search_clear);
        searchInput = (EditText) findViewById(R.id.search_input);
        confirmButton = (Button) findViewById(R.id.confirm);
        searchBar = (RelativeLayout) findViewById(R.id.search_bar);
    }

    /**
     * Refresh is off and load-more on; the screen opens on the empty prompt until the first search
     * returns.
     */
    private void setupViews() {
        new LinearRecyclerBuilder(resultList)
                .setRefreshListener(loadMoreListener)
                .setAdapter(new ClickableItemAdapter(poiItems, new ItemCallback<PoiItem>(R.layout.item_location_list) {
                    @Override
                    public void onItemBound(UltimateRecyclerviewViewHolder holder, PoiItem item, int position) {
                        super.onItemBound(holder, item, position);

                        TextView poiTitle = (TextView) holder.itemView.findViewById(R.id.location_title);
                        TextView poiDes = (TextView) holder.itemView.findViewById(R.id.location_description);

                        poiTitle.setText(item.getTitle());
                        poiDes.setText(item.getSnippet());
                    }

                    @Override
                    public void onItemClick(UltimateRecyclerviewViewHolder holder) {
                        super.onItemClick(holder);
                        PoiItem poiItem = (PoiItem) holder.getObject();
                        returnResult(poiItem);
                    }
                }))
                .setShowLoadMore(true)
                .setShowEmpty(false)
                .setShowRefresh(false)
                .build();

        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                // The confirm button's label follows the input, matching the two branches in
                // onClick: text present means search, an empty box means leave.
                if(searchInput.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    confirmButton.setText("搜索");
                } else {
                    clearButton.setVisibility(View.GONE);
                    confirmButton.setText("取消");
                }
            }
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release only, so one enter press gives one search; returning true
                // consumes that release.
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    confirmButton.performClick();
                    return true;
                }

                return false;
            }
        });

        searchInput.requestFocus();

        clearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Starts with the prompt showing and the list hidden until results arrive.
        showNoResult();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.search_clear:
                searchInput.getText().clear();
                break;
            case R.id.confirm:
                // A new keyword clears the old results before searching, and
                // requestLocation(false) resets pageIndex to 0.
                if(searchInput.getText().length() > 0) {
                    keyword = searchInput.getText().toString();
                    poiItems.clear();
                    resultList.getAdapter().notifyDataSetChanged();
                    requestLocation(false);
                } else {
                    // With an empty box the keyboard is hidden first, then the screen is left as
                    // if back were pressed.
                    poiItems.clear();
                    InputMethodUtils.hideKeyboard(getActivity());
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    /**
     * Empty-type prompt for no matches; it also clears poiItems, so nothing old appears when the
     * list is shown again.
     */
    private void showNoResult() {
        errorView.setEmptyType();
        errorView.updatePrompt();

        errorView.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        poiItems.clear();
        resultList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Error-type prompt, shown when a location fix comes back with an error code.
     */
    private void showErrorView() {
        errorView.setErrorType();
        errorView.updatePrompt();

        errorView.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        poiItems.clear();
        resultList.getAdapter().notifyDataSetChanged();
    }

    private void showResultList() {
        errorView.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
    }

    /**
     * An empty keyword only shows a toast and sends no query. Otherwise the list is shown first,
     * then a keyword query with no category filter goes out asynchronously to searchListener. It
     * covers the fix's city, 20 per page at pageIndex, within a 10000 m radius sorted by distance.
     */
    private void searchPoi(AMapLocation aMapLocation, String keyWord) {
        if(TextUtils.isEmpty(keyWord)) {
            ToastHelper.showText("搜索内容不能为空");
        } else {
            showResultList();

            String city = aMapLocation.getCity();
            LatLonPoint searchLocation = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            PoiSearch.Query query = new PoiSearch.Query(keyWord, "",city);

            query.setPageSize(20);
            query.setPageNum(pageIndex);

            PoiSearch poiSearch = new PoiSearch(getActivity(), query);
            poiSearch.setBound(new PoiSearch.SearchBound(searchLocation, 10000, true));
            poiSearch.setOnPoiSearchListener(searchListener);

            poiSearch.searchPOIAsyn();
        }
    }

    private void returnResult(PoiItem result) {
        if(result != null) {
            Intent resultData = new Intent();
            resultData.putExtra("extras_longitude", result.getLatLonPoint().getLongitude());
            resultData.putExtra("extras_latitude", result.getLatLonPoint().getLatitude());
            resultData.putExtra("extras_poi_description", result.getTitle());

            getActivity().setResult(Activity.RESULT_OK, resultData);
            getActivity().finish();
        }
    }

    /**
     * loadMore false starts a new search from page 0. When getLastKnownLocation() returns a
     * location the search goes out at once; otherwise it is left to onLocationChanged.
     */
    private void requestLocation(boolean loadMore) {
        if(!loadMore) {
            pageIndex = 0;
        }

        // Load-more is re-enabled on each request; searchListener turns it off again when a page
        // comes back with fewer than 20 results.
        resultList.setLoadMoreEnabled(true);

        // Built on first use in high-accuracy mode with a 2000 ms interval and this fragment as
        // listener, then reused until onDestroy.
        if(locationClient == null) {
            locationClient = new AMapLocationClient(getActivity());
            locationOption = new AMapLocationClientOption();

            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setInterval(2000L);
            locationClient.setLocationOption(locationOption);
        }

        AMapLocation location = locationClient.getLastKnownLocation();

        if(location != null) {
            searchPoi(location, keyword);
        } else {
            locationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Stopped after the first fix so the 2000 ms interval does not start repeated searches for
        // the same page.
        locationClient.stopLocation();

        // Only a successful fix searches; an error code shows the error prompt and a null location
        // leaves the screen as it is.
        if(aMapLocation!=null){
            if(aMapLocation.getErrorCode() == 0){
                searchPoi(aMapLocation, keyword);
            } else{
                showErrorView();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The client is released with the fragment itself rather than its view, so it survives a
        // view teardown.
        super.onDestroy();
        if(locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
