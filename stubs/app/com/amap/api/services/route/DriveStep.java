// Stand-in for the AMap search SDK (com.amap.api.services), the route service: written from this app's callers;
// one leg of a path and the points along it.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DriveStep {
    private final List<LatLonPoint> polyline = new ArrayList<>();

    DriveStep(LatLonPoint from, LatLonPoint to) {
        polyline.add(from);
        polyline.add(to);
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
