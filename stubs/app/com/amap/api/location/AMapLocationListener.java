// Stand-in for the AMap location SDK (com.amap.api.location), the device's position: written from this app's callers;
// receives the fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
