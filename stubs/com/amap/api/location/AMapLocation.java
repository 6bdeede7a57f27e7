// Stand-in for the AMap location SDK (com.amap.api.location, not served by any registry):
// one fix as AMapLocationClient delivers it. A fix that failed lies at 0,0 with an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private String city = "";
    private String address = "";
    private int errorCode = LOCATION_SUCCESS;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city == null ? "" : city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }

    /**
     * The error code can only be set here; AMap's AMapLocation also offers getErrorCode and
     * getErrorInfo.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
