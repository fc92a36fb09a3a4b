// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer: written from this app's callers;
// makes camera moves.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate();
    }
}
