/*
 * Maps one extra-service row of the xUtils "extraservice" table: its type, typeCode, name, fee,
 * operator and icon, all stored as text. type has a setter only. select has no @Column and is not
 * stored, so every row read from the database starts unselected.
 */
package com.example.administrator.xiangpaopassenger.table;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 额外服务（type为"freight"或"move"，每种的第一条是夜间费）
 */
@Table(name = "extraservice")
public class ExtraServiceTable {
    /**
     * Generated on insert, separate from serverid.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    //服务器上的id
    @Column(name = "serverid")
    private String serverid;
    @Column(name = "type")
    private String type;
    //"nightfee"、"upfloor"、"downfloor"、"kickback"等
    @Column(name = "typeCode")
    private String typeCode;
    @Column(name = "name")
    private String name;
    /**
     * Stored as text, so callers parse it, and how they apply it depends on operator.
     */
    @Column(name = "fee")
    private String fee;
    //"plus"按车加价，否则按比例
    @Column(name = "operator")
    private String operator;
    /**
     * Kept as text exactly as received.
     */
    @Column(name = "icon")
    private String icon;
    //界面用，不存库：是否选中
    private boolean select;

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Always false after a read from the database, because select is not a stored column. It keeps
     * a choice only for as long as the object is in memory.
     */
    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
