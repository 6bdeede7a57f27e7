// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient, not served by any
// registry): it hands on to Android's LocationManager (the newest last known location of the
// enabled providers the mode allows, else one requestSingleUpdate per provider) and Geocoder
// (city = locality, address = first address line; setGeocoder lets a test choose the Geocoder).
// Every fix reaches the listener on the main looper, always after startLocation has returned.
// With no location (no provider, or nothing within FIX_TIMEOUT) it delivers a failed fix at 0,0.
// Unless the option asks for one fix only, it locates again every interval until stopLocation
// or onDestroy.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    /** How long one fix may take before a failure is delivered. */
    public static final long FIX_TIMEOUT = 30000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    // Bumped on every start and stop, so that work of an older run is dropped.
    private int run;
    private final List<LocationListener> pendingUpdates = new ArrayList<LocationListener>();
    private Runnable pendingTimeout;
    // For tests only: the Geocoder every client uses instead of a new one (Robolectric keeps
    // the addresses a test sets per Geocoder instance).
    private static Geocoder geocoderOverride;

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option : new AMapLocationClientOption();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        final int current = ++run;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                locate(current);
            }
        });
    }

    public void stopLocation() {
        started = false;
        run++;
        cancelPending();
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** For tests only: every client looks addresses up in this Geocoder (null: a new one each time). */
    public static synchronized void setGeocoder(Geocoder geocoder) {
        geocoderOverride = geocoder;
    }

    private static synchronized Geocoder geocoderFor(Context context) {
        return geocoderOverride != null ? geocoderOverride : new Geocoder(context);
    }

    private void locate(final int current) {
        if (current != run) {
            return;
        }
        // Positions come only from Android's providers; AMap's own Wi-Fi and cell positioning,
        // which the real client uses, plays no part.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = manager == null ? new ArrayList<String>() : usableProviders(manager);
        Location best = null;
        for (String provider : providers) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for this provider, or it went away
            }
        }
        if (best != null) {
            resolve(best, current);
            return;
        }
        if (providers.isEmpty()) {
            deliver(failure(), current);
            return;
        }
        requestSingleFix(manager, providers, current);
    }

    /** Enabled providers the location mode allows (passive is only ever read, not asked). */
    private List<String> usableProviders(LocationManager manager) {
        List<String> result = new ArrayList<String>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mode == AMapLocationClientOption.AMapLocationMode.Device_Sensors
                    && !LocationManager.GPS_PROVIDER.equals(provider)) {
                continue;
            }
            if (mode == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                    && !LocationManager.NETWORK_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                if (manager.isProviderEnabled(provider)) {
                    result.add(provider);
                }
            } catch (IllegalArgumentException e) {
                // provider unknown on this device
            }
        }
        return result;
    }

    private void requestSingleFix(final LocationManager manager, List<String> providers, final int current) {
        for (String provider : providers) {
            LocationListener update = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (current != run) {
                        return;
                    }
                    cancelPending();
                    resolve(location, current);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                manager.requestSingleUpdate(provider, update, Looper.getMainLooper());
                pendingUpdates.add(update);
            } catch (SecurityException | IllegalArgumentException e) {
                // this provider cannot be asked
            }
        }
        if (pendingUpdates.isEmpty()) {
            deliver(failure(), current);
            return;
        }
        pendingTimeout = new Runnable() {
            @Override
            public void run() {
                pendingTimeout = null;
                cancelPending();
                deliver(failure(), current);
            }
        };
        mainHandler.postDelayed(pendingTimeout, FIX_TIMEOUT);
    }

    private void cancelPending() {
        if (pendingTimeout != null) {
            mainHandler.removeCallbacks(pendingTimeout);
            pendingTimeout = null;
        }
        if (!pendingUpdates.isEmpty()) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (LocationListener update : pendingUpdates) {
                try {
                    manager.removeUpdates(update);
                } catch (RuntimeException e) {
                    // already gone
                }
            }
            pendingUpdates.clear();
        }
    }

    /** Adds city and address (Geocoder may block, so it runs on a worker thread), then delivers. */
    private void resolve(final Location location, final int current) {
        // Coordinates stay as Android reports them (WGS-84), whereas AMap's client gives GCJ-02
        // coordinates inside mainland China.
        final AMapLocation fix = new AMapLocation(location);
        if (!option.isNeedAddress() || !Geocoder.isPresent()) {
            deliver(fix, current);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = geocoderFor(context)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        fix.setCity(address.getLocality() != null ? address.getLocality() : address.getAdminArea());
                        if (address.getMaxAddressLineIndex() >= 0) {
                            fix.setAddress(address.getAddressLine(0));
                        }
                    }
                } catch (Exception e) {
                    // no address: the fix goes out with its coordinates only
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(fix, current);
                    }
                });
            }
        }, "AMapLocationClient").start();
    }

    private void deliver(AMapLocation fix, int current) {
        if (current != run || !started) {
            return;
        }
        if (option.isOnceLocation()) {
            started = false;
        }
        if (listener != null) {
            listener.onLocationChanged(fix);
        }
        // The listener may have stopped or destroyed the client.
        if (started && current == run) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    locate(current);
                }
            }, option.getInterval());
        }
    }

    private static AMapLocation failure() {
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(0);
        fix.setLongitude(0);
        fix.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        return fix;
    }
}
