package com.zaltatro.dalvatec.app;

/**
 * The last fix LocationManager got: coordinates, city and district.
 */
public class LocationInfo {
    public double latitude;
    public double longitude;
    public String city;
    public String district;

    public String getDistrict() {
        return district == null ? "" : district;
    }
}
