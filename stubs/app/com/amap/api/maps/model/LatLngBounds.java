// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model), a renderer: written from this app's callers;
// a box around the positions given to its builder (not kept: nothing reads it).
package com.amap.api.maps.model;

public class LatLngBounds {
    LatLngBounds() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
