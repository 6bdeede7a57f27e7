// Stand-in for the AMap location SDK (com.amap.api.location, not served by any registry):
// the listener AMapLocationClient calls with each fix, on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation aMapLocation);
}
