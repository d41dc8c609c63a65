// Stub, plain stand-in: AMap POI search, answered by the replacement server.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for AMap's POI search, which asks AMap's servers with an API key. It asks the app's
 * replacement server instead, under the partner path of the same server (GET
 * partner/amap/place/around or partner/amap/place/text with location "lon,lat", radius, keywords,
 * types, city, offset and page counted from 1, answering {"pois":[{"id","name","address",
 * "location":"lon,lat"}]}), on a thread, and reports on the main looper with AMap's codes: 1000
 * with the page, or 1804 and no result when the server can't be reached.
 */
public class PoiSearch {
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_NETWORK_ERROR = 1804;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int resultCode);

        /**
         * Never called here, as this stub has no search by POI id; in AMap, searchPOIIdAsyn
         * answers through this method.
         */
        void onPoiItemSearched(PoiItem item, int resultCode);
    }

    public static class Query {
        private final String keyword;
        private final String types;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String types, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.types = types == null ? "" : types;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public String getQueryString() {
            return keyword;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }

    /**
     * The context is ignored here, whereas AMap's search uses it.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code = CODE_SUCCESS;
                try {
                    result = search();
                } catch (Exception e) {
                    // Every exception lands here, a bad reply or a parse failure as well as no
                    // network, so all give 1804; AMap reports other failures with their own codes.
                    code = CODE_NETWORK_ERROR;
                }
                final PoiResult finalResult = result;
                final int finalCode = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(finalResult, finalCode);
                        }
                    }
                });
            }
        }, "PoiSearch").start();
    }

    private PoiResult search() throws Exception {
        HttpUrl.Builder url = HttpUrl.parse(DalvaTecHttpManager.getBaseUrl()).newBuilder()
                .addPathSegments(bound != null ? "partner/amap/place/around" : "partner/amap/place/text")
                .addQueryParameter("keywords", query.keyword)
                .addQueryParameter("types", query.types)
                .addQueryParameter("city", query.city)
                .addQueryParameter("offset", String.valueOf(query.pageSize))
                .addQueryParameter("page", String.valueOf(query.pageNum + 1));
        if (bound != null) {
            url.addQueryParameter("location", String.format(Locale.US, "%f,%f", bound.center.getLongitude(), bound.center.getLatitude()))
                    .addQueryParameter("radius", String.valueOf(bound.radius))
                    .addQueryParameter("sortrule", bound.distanceSort ? "distance" : "weight");
        }
        Request request = new Request.Builder().url(url.build()).get().build();
        try (Response response = DalvaTecHttpManager.getManager().getNormalHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new Exception("HTTP " + response.code());
            }
            JSONArray array = new JSONObject(response.body().string()).optJSONArray("pois");
            ArrayList<PoiItem> pois = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject poi = array.getJSONObject(i);
                String[] lonLat = poi.optString("location", "0,0").split(",");
                LatLonPoint point = new LatLonPoint(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]));
                pois.add(new PoiItem(poi.optString("id"), point, poi.optString("name"), poi.optString("address")));
            }
            return new PoiResult(query, pois);
        }
    }
}
