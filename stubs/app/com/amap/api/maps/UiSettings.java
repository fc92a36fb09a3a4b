// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer: written from this app's callers;
// takes the switches and ignores them.
package com.amap.api.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
