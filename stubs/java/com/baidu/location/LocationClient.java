// Stand-in for Baidu location's com.baidu.location.LocationClient: one fix per start() from the platform LocationManager.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static final long FIX_TIMEOUT_MS = 15000;
    private static final int TYPE_CRITERIA_EXCEPTION = 62;
    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Runnable timeout = this::noFix;
    private LocationClientOption option = new LocationClientOption();
    private LocationListener waiting;
    private int serial;

    public LocationClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption locOption) {
        option = locOption;
    }

    public void start() {
        stop();
        final int request = serial;
        boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = fine || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
        List<String> providers = new ArrayList<>();
        if (option.openGps && fine && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (coarse && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (providers.isEmpty()) {
            deliver(request, new BDLocation(TYPE_CRITERIA_EXCEPTION));
            return;
        }
        waiting = location -> {
            if (request == serial && waiting != null) {
                stopWaiting();
                resolve(request, location);
            }
        };
        for (String provider : providers) {
            manager.requestLocationUpdates(provider, 0, 0, waiting, Looper.getMainLooper());
        }
        main.postDelayed(timeout, FIX_TIMEOUT_MS);
    }

    public void stop() {
        serial++;
        stopWaiting();
    }

    private void noFix() {
        stopWaiting();
        deliver(serial, new BDLocation(TYPE_CRITERIA_EXCEPTION));
    }

    private void stopWaiting() {
        main.removeCallbacks(timeout);
        if (waiting != null) {
            manager.removeUpdates(waiting);
            waiting = null;
        }
    }

    // Turns a platform fix into a BDLocation, reverse-geocoded on a worker thread when the option asks for the address.
    private void resolve(final int request, Location fix) {
        final BDLocation result = new BDLocation(LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        result.adCode = "000000";
        if (!option.isNeedAddress) {
            deliver(request, result);
            return;
        }
        new Thread(() -> {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(result.latitude, result.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    result.city = address.getLocality();
                    result.district = address.getSubLocality();
                    result.addrStr = address.getAddressLine(0);
                }
            } catch (Exception e) {
                // no address from the platform geocoder: the strings stay null
            }
            deliver(request, result);
        }, "LocationClient-geocode").start();
    }

    private void deliver(final int request, final BDLocation location) {
        main.post(() -> {
            if (request == serial) {
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private boolean granted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
