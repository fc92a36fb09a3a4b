// Stand-in for the AMap search SDK (com.amap.api.services), the route service: written from this app's callers;
// one step per leg between consecutive stops; the distance is the sum of the legs' great-circle
// lengths in metres.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DrivePath {
    private final List<DriveStep> steps = new ArrayList<>();
    private float distance;

    DrivePath(List<LatLonPoint> stops) {
        for (int i = 1; i < stops.size(); i++) {
            steps.add(new DriveStep(stops.get(i - 1), stops.get(i)));
            distance += metres(stops.get(i - 1), stops.get(i));
        }
    }

    public float getDistance() {
        return distance;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }

    private static double metres(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
