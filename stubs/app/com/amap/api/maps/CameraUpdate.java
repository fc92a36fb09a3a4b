// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer: written from this app's callers;
// a camera move (the stand-in draws nothing, so it holds nothing).
package com.amap.api.maps;

public class CameraUpdate {
    CameraUpdate() {
    }
}
