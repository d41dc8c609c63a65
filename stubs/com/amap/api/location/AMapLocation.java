// Stub, plain stand-in: AMap location result (the fix comes from android.location).
package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location result: a Location with AMap's error code (0 is a fix) and the
 * city and district it lies in.
 */
public class AMapLocation extends Location {
    private int errorCode;
    private String city = "";
    private String district = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city == null ? "" : city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district == null ? "" : district;
    }
}
