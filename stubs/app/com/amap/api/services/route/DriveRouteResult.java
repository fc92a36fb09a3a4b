// Stand-in for the AMap search SDK (com.amap.api.services), the route service: written from this app's callers;
// the answer to a driving route query: one path.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class DriveRouteResult {
    private final List<DrivePath> paths = new ArrayList<>();

    DriveRouteResult(DrivePath path) {
        paths.add(path);
    }

    public List<DrivePath> getPaths() {
        return paths;
    }
}
