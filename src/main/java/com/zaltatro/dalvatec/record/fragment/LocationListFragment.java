/*
 * Shows a pageable list of places near the device's current position and returns the chosen one to
 * the hosting activity. A pull-to-refresh, including the first one posted in setupViews, calls
 * startLocation, which resets paging and starts an AMap location client. onLocationChanged then
 * stops the client and runs a page-0 POI search whose result replaces the list through
 * firstPageListener. Reaching the end calls loadNextPage, which bumps pageIndex and searches from
 * the last known fix, appending through nextPageListener. poiItems is the one list shared by the
 * adapter and both listeners, and each change to it is followed by notifyDataSetChanged.
 */
package com.zaltatro.dalvatec.record.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.view.TitleBarView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;

public class LocationListFragment extends BaseDalvatecPageFragment implements View.OnClickListener, AMapLocationListener {

    TextView searchInputTips;
    RelativeLayout searchInputLayout;
    DalvaTecRecyclerView locationList;
    TitleBarView titleBar;
    DalvaTecPromptView errorView;

    /**
     * Set in onAttach only when the host activity implements SearchClickListener and cleared in
     * onDetach, which is why onClick null-checks it.
     */
    private SearchClickListener searchListener;
    /**
     * Created on the first startLocation and reused after that; onDestroyView destroys and nulls
     * it, so a rebuilt view gets a new client.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption = null;
    /**
     * Page number sent with each POI query: 0 for the first page, reset by startLocation and
     * incremented by loadNextPage.
     */
    private int pageIndex = 0;
    /**
     * Backing list given to the adapter; the listeners change it in place instead of replacing it,
     * so the adapter keeps seeing the same object.
     */
    private ArrayList<PoiItem> poiItems = new ArrayList<>(10);

    /**
     * Pull-to-refresh restarts from a new location fix, while reaching the end of the list asks
     * for the next page.
     */
    private OnLoadRefreshListener loadMoreListener = new OnLoadRefreshListener() {
        @Override
        public void onRefresh() {
            startLocation();
        }

        @Override
        public void onLoadMore(int lastVisibleItem, int visibleItemCount) {
            super.onLoadMore(lastVisibleItem, visibleItemCount);
            loadNextPage();
        }
    };

    /**
     * Handles the page-0 search. A null result or an empty page shows the empty-type prompt;
     * otherwise the list is replaced. finishRefresh runs on every path so the refresh indicator
     * stops.
     */
    private PoiSearch.OnPoiSearchListener firstPageListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {
            //Do nothing
        }

        @Override
        public void onPoiSearched(PoiResult searchResult, int resultCode) {
            if(searchResult != null) {
                if(searchResult.getPois().size() == 0) {
                    showLoadError();
                    locationList.finishRefresh();
                    return;
                }

                // Clearing first makes a refresh replace earlier pages instead of appending to
                // them.
                poiItems.clear();
                poiItems.addAll(searchResult.getPois());
                locationList.getAdapter().notifyDataSetChanged();
            } else {
                showLoadError();
            }

            locationList.finishRefresh();
        }
    };

    /**
     * Handles pages after the first; a null result is ignored without any prompt and the list
     * keeps what it has.
     */
    private PoiSearch.OnPoiSearchListener nextPageListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {
            //Do nothing
        }

        @Override
        public void onPoiSearched(PoiResult searchResult, int resultCode) {
            // A page asked for before a refresh reset pageIndex is dropped.
            if(searchResult != null && searchResult.getQuery().getPageNum() <= pageIndex) {
                poiItems.addAll(searchResult.getPois());
                locationList.getAdapter().notifyDataSetChanged();

                // a page shorter than the page size means there is nothing more to load
                if(searchResult.getPois().size() < 20) {
                    // Stays off until startLocation turns it back on; e.g. a page of 13 results
                    // ends paging, while a full page of 20 leaves it on even if the next page
                    // comes back empty.
                    locationList.setLoadMoreEnabled(false);
                }
            }
        }
    };

    public static LocationListFragment newInstance() {
        return new LocationListFragment();
    }

    /**
     * Implemented by the host activity to take over when the search bar is tapped; see onAttach.
     */
    public interface SearchClickListener {
        void onSearchClick();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_location,null);
    }

    @Override
    public void initViewOnAnimEnd(View resultView) {
        findViews();
        setupViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        searchListener = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // One fix per request: without stopping, the client set to a 2000 ms interval would keep
        // delivering fixes and each would start another page-0 search.
        locationClient.stopLocation();

        if(aMapLocation!=null){
            // Error code 0 is the success case; any other code, or a null location, shows the
            // error-type prompt and stops the refresh indicator.
            if(aMapLocation.getErrorCode()==0){
                searchPoi(aMapLocation, 0);
            } else{
                showEmptyError();
            }
        }else{
            showEmptyError();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.search_input_layout:
                if(searchListener != null) {
                    searchListener.onSearchClick();
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the host activity does not implement the interface, taps on the search bar do
        // nothing.
        if(activity instanceof SearchClickListener) {
            searchListener = (SearchClickListener)activity;
        }
    }

    private void findViews() {
        searchInputTips = (TextView) findViewById(R.id.search_input_tips);
        searchInputLayout = (RelativeLayout) findViewById(R.id.search_input_layout);
        locationList = (DalvaTecRecyclerView) findViewById(R.id.location_list);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        errorView = (DalvaTecPromptView) findViewById(R.id.error_view);
    }

    /**
     * Each fresh fix starts paging over: pageIndex goes back to 0 and load-more is re-enabled,
     * since a short last page may have turned it off.
     */
    private void startLocation() {
        pageIndex = 0;
        locationList.setLoadMoreEnabled(true);

        // First call only: builds the client in high-accuracy mode with a 2000 ms interval and
        // registers this fragment as its listener.
        if(locationClient == null) {
            locationClient = new AMapLocationClient(getActivity());
            locationOption = new AMapLocationClientOption();

            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setInterval(2000L);
            locationClient.setLocationOption(locationOption);
        }

        locationClient.startLocation();
    }

    /**
     * Increments pageIndex before searching, so after page 0 the load-more query asks for page 1.
     * It reuses the last known fix instead of locating again, and with no fix it sends no search.
     */
    private void loadNextPage() {
        pageIndex ++;
        AMapLocation location = locationClient.getLastKnownLocation();

        if(location != null) {
            // Type 1 sends the result to nextPageListener, which appends.
            searchPoi(location, 1);
        }
    }

    /**
     * Both refresh and load-more are shown, and the builder's own empty view is off because
     * errorView covers the empty and error states.
     */
    private void setupViews() {
        new LinearRecyclerBuilder(locationList)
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
                        // The holder carries the bound PoiItem, which becomes the activity's
                        // result.
                        PoiItem poiItem = (PoiItem) holder.getObject();
                        returnResult(poiItem);
                    }
                }))
                .setShowLoadMore(true)
                .setShowEmpty(false)
                .setShowRefresh(true)
                .build();

        // Retry from the prompt hides it and starts again from a new location fix.
        errorView.setOnPromptClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
                startLocation();
            }
        });

        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        searchInputLayout.setOnClickListener(this);

        // Posted so refresh runs on a later UI pass, after the builder has attached the
        // adapter and listener.
        locationList.post(new Runnable() {
            @Override
            public void run() {
                locationList.refresh();
            }
        });
    }

    /**
     * Used when the search finds nothing: shows the empty-type prompt, hides the list and clears
     * the items, so showList later does not reveal old rows.
     */
    private void showLoadError() {
        errorView.setEmptyType();
        errorView.updatePrompt();

        errorView.setVisibility(View.VISIBLE);
        locationList.setVisibility(View.GONE);
        poiItems.clear();
        locationList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Used when locating fails; unlike showLoadError it stops the refresh indicator itself,
     * because no search listener runs on this path to do it.
     */
    private void showEmptyError() {
        locationList.finishRefresh();
        errorView.setErrorType();
        errorView.updatePrompt();

        errorView.setVisibility(View.VISIBLE);
        locationList.setVisibility(View.GONE);
        poiItems.clear();
        locationList.getAdapter().notifyDataSetChanged();
    }

    private void showList() {
        errorView.setVisibility(View.GONE);
        locationList.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a query with an empty keyword, a fixed list of POI categories and the fix's city, 20
     * results per page at pageIndex. searchType 0 routes the result to firstPageListener and any
     * other value to nextPageListener. The search runs asynchronously, so the listener is called
     * later.
     */
    private void searchPoi(AMapLocation aMapLocation, int searchType) {
        String city = aMapLocation.getCity();
        LatLonPoint searchLocation = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        PoiSearch.Query query = new PoiSearch.Query("", "商务住宅,公司企业,餐饮服务",city);

        query.setPageSize(20);
        query.setPageNum(pageIndex);

        PoiSearch poiSearch = new PoiSearch(getActivity(), query);
        // Limits results to a 10000 m radius around the fix; the true flag sorts them by distance.
        poiSearch.setBound(new PoiSearch.SearchBound(searchLocation, 10000, true));

        if(searchType == 0) {
            poiSearch.setOnPoiSearchListener(firstPageListener);
        } else {
            poiSearch.setOnPoiSearchListener(nextPageListener);
        }

        poiSearch.searchPOIAsyn();
    }

    /**
     * Sends longitude, latitude and title back under fixed extra keys with RESULT_OK and finishes;
     * a null item leaves the screen open.
     */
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
}
