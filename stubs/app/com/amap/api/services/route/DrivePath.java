// Stand-in for the AMap search SDK (com.amap.api.services), the route service: written from this app's callers;
// one step per leg between consecutive stops.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DrivePath {
    private final List<DriveStep> steps = new ArrayList<>();

    DrivePath(List<LatLonPoint> stops) {
        for (int i = 1; i < stops.size(); i++) {
            steps.add(new DriveStep(stops.get(i - 1), stops.get(i)));
        }
    }

    public List<DriveStep> getSteps() {
        return steps;
    }
}
