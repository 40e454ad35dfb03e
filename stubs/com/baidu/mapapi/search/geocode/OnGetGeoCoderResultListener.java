/*
 * Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.geocode): a geocoder's callbacks.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
