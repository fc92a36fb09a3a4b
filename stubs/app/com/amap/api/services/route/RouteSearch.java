// Stand-in for the AMap search SDK (com.amap.api.services), the route service: written from this app's callers;
// a driving route goes from the start through the waypoints to the end in straight legs; the answer
// comes on the main thread with rCode 1000 (1901 when the start or the end is missing, as for a bad
// parameter).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                FromAndTo fromAndTo = query.fromAndTo;
                if (fromAndTo == null || fromAndTo.from == null || fromAndTo.to == null) {
                    listener.onDriveRouteSearched(null, 1901);
                    return;
                }
                List<LatLonPoint> stops = new ArrayList<>();
                stops.add(fromAndTo.from);
                if (query.passedByPoints != null) {
                    stops.addAll(query.passedByPoints);
                }
                stops.add(fromAndTo.to);
                listener.onDriveRouteSearched(new DriveRouteResult(new DrivePath(stops)), 1000);
            }
        });
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final List<LatLonPoint> passedByPoints;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedByPoints = passedByPoints;
        }
    }
}
