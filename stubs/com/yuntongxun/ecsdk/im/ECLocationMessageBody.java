// Stub, plain stand-in for the IM SDK, not in the tree: ECLocationMessageBody.
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/** Stand-in for the IM SDK class ECLocationMessageBody, which is not in the tree: only the members its callers use. */
public class ECLocationMessageBody extends ECMessageBody {
    private double latitude;
    private double longitude;
    private String title;
    private String poi;

    public ECLocationMessageBody(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPoi() { return poi; }
    public void setPoi(String poi) { this.poi = poi; }
}
