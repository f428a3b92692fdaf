// Stand-in for Baidu map's com.baidu.mapapi.search.geocode.GeoCoder: looks places up with the platform Geocoder.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoCoder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener resultListener) {
        listener = resultListener;
    }

    public void destroy() {
        listener = null;
    }

    public void geocode(GeoCodeOption option) {
        String address = option.address == null ? "" : option.address;
        final String query = option.city == null || address.contains(option.city) ? address : option.city + address;
        Context context = SDKInitializer.getContext();
        if (context == null || !Geocoder.isPresent()) {
            deliver(null, query);
            return;
        }
        final Geocoder geocoder = new Geocoder(context, Locale.CHINA);
        if (Build.VERSION.SDK_INT >= 33) {
            // the platform's own non-blocking form (its blocking one waits on this)
            geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    deliver(found, query);
                }

                @Override
                public void onError(String message) {
                    deliver(null, query);
                }
            });
            return;
        }
        new Thread(() -> {
            List<Address> found = null;
            try {
                found = geocoder.getFromLocationName(query, 1);
            } catch (IOException e) {
                // lookup failed: not found
            }
            deliver(found, query);
        }, "GeoCoder").start();
    }

    // Answers on the main thread: the first address found, or RESULT_NOT_FOUND.
    private void deliver(List<Address> found, String query) {
        GeoCodeResult result = new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
        if (found != null && !found.isEmpty()) {
            Address a = found.get(0);
            String line = a.getAddressLine(0);
            result = new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, new LatLng(a.getLatitude(), a.getLongitude()),
                    line == null ? query : line);
        }
        final GeoCodeResult answer = result;
        main.post(() -> {
            if (listener != null) {
                listener.onGetGeoCodeResult(answer);
            }
        });
    }
}
