// Stand-in for the AMap search SDK (com.amap.api.services), the route service: written from this app's callers;
// named by the route listener only; this app asks for driving routes alone.
package com.amap.api.services.route;

public class WalkRouteResult {
}
