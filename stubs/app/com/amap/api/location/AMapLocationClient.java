// Stand-in for the AMap location SDK (com.amap.api.location), the device's position: written from this app's callers;
// after startLocation() it reports one fix on the main thread, read from the system properties
// location.lat, location.lon and location.city (defaults: 天安门广场, 北京市).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                AMapLocation location = new AMapLocation("lbs");
                location.setLatitude(Double.parseDouble(System.getProperty("location.lat", "39.908823")));
                location.setLongitude(Double.parseDouble(System.getProperty("location.lon", "116.397470")));
                location.city = System.getProperty("location.city", "北京市");
                listener.onLocationChanged(location);
            }
        });
    }

    public void onDestroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
