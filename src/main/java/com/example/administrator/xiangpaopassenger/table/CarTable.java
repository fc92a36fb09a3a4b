/*
 * Maps one car type row of the xUtils "car" table: server id, name, code, size, load and two
 * pictures. The code links a car to its FeeTable rules. from and key have no @Column, so they are
 * never stored. They are null on every object read from the database until a screen sets them.
 */
package com.example.administrator.xiangpaopassenger.table;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 车型
 */
@Table(name = "car")
public class CarTable {
    /**
     * Local key generated on insert, separate from serverid.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    //服务器上的车型id
    @Column(name = "serverid")
    private String serverid;
    @Column(name = "name")
    private String name;
    //车型编码，对应FeeTable的code
    @Column(name = "code")
    private String code;
    /**
     * size and load are kept as text exactly as received and are not parsed here.
     */
    @Column(name = "size")
    private String size;
    @Column(name = "load")
    private String load;
    //货运图片
    @Column(name = "picture")
    private String picture;
    //搬家图片
    @Column(name = "picture1")
    private String picture1;
    //界面用，不存库："feelay"/"xiadan"
    private String from;
    //界面用，不存库："freight"/"move"
    private String key;

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLoad() {
        return load;
    }

    public void setLoad(String load) {
        this.load = load;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPicture1() {
        return picture1;
    }

    public void setPicture1(String picture1) {
        this.picture1 = picture1;
    }

    /**
     * Not a column. It only lives on the object in memory, so it is lost when the row is saved and
     * read again.
     */
    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Not a column. It only lives on the object in memory, so it is lost when the row is saved and
     * read again.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
