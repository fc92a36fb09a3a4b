/*
 * Maps one row of the xUtils "city" table: a local id, the server's id and the city name.
 */
package com.example.administrator.xiangpaopassenger.table;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 开通的城市
 */
@Table(name = "city")
public class CityTable {
    /**
     * Generated on insert. serverid has only a setter, so only name can be read back through this
     * class.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    //服务器上的id
    @Column(name = "serverid")
    private String serverid;
    @Column(name = "name")
    private String name;

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
