// Stand-in for Baidu map's com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener: only the members the app calls.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
