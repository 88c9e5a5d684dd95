/*
 * Computes the great-circle distance in kilometres with the haversine formula on a sphere of mean
 * Earth radius.
 */
package com.eldero.android.platform.util;

/**
 * 两个经纬度之间的球面距离
 */
public class DistanceUtils {

    private static final double EARTH_RADIUS_KM = 6371.0088;

    /** 返回两点间距离（千米） */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // min(1, ...) keeps rounding from passing a value above 1 to asin, which would give NaN.
        // Two equator points one degree apart come out near 111.19km.
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
