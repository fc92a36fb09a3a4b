// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model), a renderer: written from this app's callers;
// a marker placed on the map; remove() takes it off.
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions options;
    private boolean removed;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
