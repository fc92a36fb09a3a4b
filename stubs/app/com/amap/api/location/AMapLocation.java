// Stand-in for the AMap location SDK (com.amap.api.location), the device's position: written from this app's callers;
// one fix with its city; error code 0 means success.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    String city;

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getCity() {
        return city;
    }

    public int getErrorCode() {
        return 0;
    }

    public String getErrorInfo() {
        return "success";
    }
}
