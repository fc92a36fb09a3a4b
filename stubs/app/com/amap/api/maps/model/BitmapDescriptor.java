// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model), a renderer: written from this app's callers;
// a marker icon.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
