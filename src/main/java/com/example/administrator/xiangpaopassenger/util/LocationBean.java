/*
 * Immutable place value with longitude, latitude, name, address and city. Because it is
 * Serializable, it can be passed as an Intent extra.
 */
package com.example.administrator.xiangpaopassenger.util;

import java.io.Serializable;

/**
 * 一个地点：经纬度、名称、地址和城市，可放进Intent
 */
public class LocationBean implements Serializable {
    private double lon;
    private double lat;
    //地点名称
    private String title;
    //详细地址
    private String content;
    private String city;

    /**
     * Longitude comes before latitude in the arguments, which is the reverse of the usual lat/lon
     * order.
     */
    public LocationBean(double lon, double lat, String title, String content, String city) {
        this.lon = lon;
        this.lat = lat;
        this.title = title;
        this.content = content;
        this.city = city;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCity() {
        return city;
    }
}
