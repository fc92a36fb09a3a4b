package com.example.administrator.xiangpaopassenger.util;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route on the map: markers for the start, the waypoints and the end, and one line
 * along the points of the path's steps.
 */
public class DrivingRouteOverlay {
    private AMap aMap;
    private DrivePath drivePath;
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    private List<LatLonPoint> throughPoints;
    private List<LatLng> linePoints = new ArrayList<>();

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPoints) {
        this.aMap = aMap;
        this.drivePath = drivePath;
        this.startPoint = start;
        this.endPoint = end;
        this.throughPoints = throughPoints;
    }

    //绘制起点、途经点、终点和线路
    public void addToMap() {
        aMap.addMarker(new MarkerOptions().position(toLatLng(startPoint)).title("起点"));
        if (throughPoints != null) {
            for (LatLonPoint point : throughPoints) {
                aMap.addMarker(new MarkerOptions().position(toLatLng(point)).title("途经点"));
            }
        }
        aMap.addMarker(new MarkerOptions().position(toLatLng(endPoint)).title("终点"));
        // Each step starts where the previous one ended, so only the first step gives its first point.
        linePoints.clear();
        for (DriveStep step : drivePath.getSteps()) {
            List<LatLonPoint> polyline = step.getPolyline();
            for (int i = linePoints.isEmpty() ? 0 : 1; i < polyline.size(); i++) {
                linePoints.add(toLatLng(polyline.get(i)));
            }
        }
        aMap.addPolyline(new PolylineOptions().addAll(linePoints));
    }

    //移动镜头到能看到整条线路的范围
    public void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(toLatLng(startPoint));
        builder.include(toLatLng(endPoint));
        for (LatLng point : linePoints) {
            builder.include(point);
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    // This overlay draws no icons at the step nodes, so there is nothing to hide.
    public void setNodeIconVisibility(boolean visible) {
    }

    private LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
