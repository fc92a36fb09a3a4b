/*
 * Maps one row of the xUtils "user" table, holding a server user id and a phone. Both have setters
 * only, so rows can be written but not read back through this class.
 */
package com.example.administrator.xiangpaopassenger.table;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录过的用户
 */
@Table(name = "user")
public class UserTable {
    /**
     * Generated on insert.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    //服务器上的用户id
    @Column(name = "serverid")
    private String serverid;
    @Column(name = "phone")
    private String phone;

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
