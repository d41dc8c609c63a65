/*
 * Keeps one lazily created instance around one AMap client: restartLocating asks for a single
 * low-power fix, and onLocationChanged copies a good fix into two objects the manager owns,
 * uploads the position when a session exists and passes both objects to the one registered
 * callback. The getters return those same objects, so readers see them updated in place.
 */
package com.zaltatro.dalvatec.app;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zaltatro.dalvatec.find.entity.PostPosition;
import com.zaltatro.dalvatec.http.APIService;
import com.zaltatro.dalvatec.http.DalvaTecHttpManager;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.utils.ContextHolder;

/**
 * Locates the phone once per restartLocating (AMap's client behind it), keeps the last fix,
 * reports the position to the server when a user is logged in and hands it to the callback.
 */
public class LocationManager implements AMapLocationListener {

    public interface LocationCallback {
        void onPositionReady(LocationInfo loc, PostPosition pos);
    }

    private static LocationManager instance;

    private AMapLocationClient client;
    private LocationCallback callback;
    private final LocationInfo locationInfo = new LocationInfo();
    private final PostPosition position = new PostPosition();
    /**
     * False until the first good fix, and error results leave it unchanged, so is_start is 1 on
     * the first successful report and 0 on every later one.
     */
    private boolean started;

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * The last position, with empty fields until a fix came.
     */
    public PostPosition getPosition() {
        return position;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    /**
     * The client is built once, with the application context. Stopping before starting restarts a
     * request that is already running, and once-location mode ends each request after one fix.
     */
    public void restartLocating() {
        if (client == null) {
            client = new AMapLocationClient(ContextHolder.getAppContext());
            client.setLocationOption(new AMapLocationClientOption()
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving)
                    .setOnceLocation(true));
            client.setLocationListener(this);
        }
        client.stopLocation();
        client.startLocation();
    }

    public void stopLocating() {
        if (client != null) {
            client.stopLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A null result or any nonzero error code is dropped, so the stored fix, the upload and
        // the callback all stay as they were.
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        locationInfo.latitude = location.getLatitude();
        locationInfo.longitude = location.getLongitude();
        locationInfo.city = location.getCity();
        locationInfo.district = location.getDistrict();
        position.city = location.getCity();
        position.latitude = location.getLatitude();
        position.longitude = location.getLongitude();
        // The hemisphere letters follow the sign, with zero counted as N or E; for example,
        // latitude -33.9 gives S.
        position.north_south = location.getLatitude() >= 0 ? "N" : "S";
        position.east_west = location.getLongitude() >= 0 ? "E" : "W";
        // is_start marks the first report after the app started
        position.is_start = started ? 0 : 1;
        started = true;
        // The upload comes before the callback but runs asynchronously, so the callback does not
        // wait for the server's reply.
        if (UserSession.hasSession()) {
            uploadPosition();
        }
        if (callback != null) {
            callback.onPositionReady(locationInfo, position);
        }
    }

    private void uploadPosition() {
        position.bulidToken();
        DalvaTecHttpManager.getManager()
                .getAppRetrofit(DalvaTecApplication.getInstance().getGlobalModelHandler())
                .create(APIService.HomePage.class)
                .uploadPosition(position)
                .enqueue(new OkHttpCallback<ResultJson>() {
                    // The reply is not acted on, so the upload is sent and left.
                    @Override
                    protected void onResponseResult(OkHttpData<ResultJson> data) {
                    }
                });
    }
}
