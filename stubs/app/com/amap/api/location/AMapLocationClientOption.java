// Stand-in for the AMap location SDK (com.amap.api.location), the device's position: written from this app's callers;
// takes the options and ignores them (the stand-in always reports one fix).
package com.amap.api.location;

public class AMapLocationClientOption {
    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
