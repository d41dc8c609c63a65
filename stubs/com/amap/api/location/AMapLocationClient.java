// Stub, plain stand-in: AMap location client, the fix from the host's android.location.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AMap's location client, which locates through AMap's servers with an API key. It
 * takes the host's own fix instead: the newest last-known location of android.location's
 * providers, with its city from android.location.Geocoder, delivered on the main looper. With
 * no fix the listener gets AMap's code 12 (no location permission or provider) or 13 (no fix).
 */
public class AMapLocationClient {
    public static final int ERROR_NO_PERMISSION = 12;
    public static final int ERROR_NO_FIX = 13;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocation lastLocation;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        final AMapLocation location = locate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public AMapLocation getLastKnownLocation() {
        return lastLocation;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return new AMapLocation("lbs", ERROR_NO_PERMISSION);
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation("lbs", ERROR_NO_PERMISSION);
        }
        if (best == null) {
            return new AMapLocation("lbs", ERROR_NO_FIX);
        }
        AMapLocation result = new AMapLocation(best);
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    result.setCity(addresses.get(0).getLocality());
                    result.setDistrict(addresses.get(0).getSubLocality());
                }
            } catch (IOException ignored) {
            }
        }
        lastLocation = result;
        return result;
    }
}
