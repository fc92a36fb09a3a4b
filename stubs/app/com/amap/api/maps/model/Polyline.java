// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model), a renderer: written from this app's callers;
// a line placed on the map.
package com.amap.api.maps.model;

public class Polyline {
}
