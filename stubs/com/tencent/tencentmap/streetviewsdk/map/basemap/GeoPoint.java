// Plain stand-in for the Tencent street view SDK (com.tencent.tencentmap.streetviewsdk), written for this project; not the SDK.
package com.tencent.tencentmap.streetviewsdk.map.basemap;

/** 经纬度点，单位为百万分之一度. */
public class GeoPoint {

    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
