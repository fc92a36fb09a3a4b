/*
 * Maps one row of the xUtils "address" table, a place a user has used as an order's start or end.
 * The fields with @Column are stored, and id is generated by the database. content, startend and
 * userid have setters only, so this class never hands them back. lat and lon are boxed Doubles, so
 * they can be null.
 */
package com.example.administrator.xiangpaopassenger.table;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 历史地址（每个用户的起点、终点记录）
 */
@Table(name = "address")
public class AddressTable {
    /**
     * Generated on insert. A new object keeps Java's default 0 until it is saved.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    //站点名称
    @Column(name = "station")
    private String station;
    //详细地址
    @Column(name = "details")
    private String details;
    /**
     * Has a setter but no getter, so callers can store this value but cannot read it back through
     * this class.
     */
    @Column(name = "content")
    private String content;
    @Column(name = "city")
    private String city;
    /**
     * Boxed, so a row saved without coordinates reads back as null, and unboxing it would throw.
     */
    @Column(name = "lat")
    private Double lat;
    @Column(name = "lon")
    private Double lon;
    //联系人和电话
    @Column(name = "name")
    private String name;
    @Column(name = "phone")
    private String phone;
    //"start"起点 "end"终点
    @Column(name = "startend")
    private String startend;
    /**
     * Marks which user the row belongs to, so the saved history is kept apart for each account.
     */
    @Column(name = "userid")
    private String userid;

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStartend(String startend) {
        this.startend = startend;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
