// Stand-in for the AMap search SDK (com.amap.api.services.poisearch), the place service: one page of
// places found.
package com.amap.api.services.poisearch;

import java.util.ArrayList;

public class PoiResult {
    private final ArrayList<PoiItem> pois;

    PoiResult(ArrayList<PoiItem> pois) {
        this.pois = pois;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
