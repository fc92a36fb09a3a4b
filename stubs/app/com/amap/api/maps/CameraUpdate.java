// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer: written from this app's callers;
// a camera move to some bounds.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    private final LatLngBounds bounds;

    CameraUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
