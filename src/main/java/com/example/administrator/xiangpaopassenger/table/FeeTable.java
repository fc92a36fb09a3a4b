/*
 * Maps one pricing rule row of the xUtils "fee" table for a car code: start fee, start mileage,
 * fee per extra kilometre and a description. Every value is stored as text and parsed by callers.
 * type has a setter only, so this class never returns it.
 */
package com.example.administrator.xiangpaopassenger.table;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 车型的计费规则（type为"freight"货运或"move"搬家）
 */
@Table(name = "fee")
public class FeeTable {
    /**
     * Generated on insert. Rows are linked to cars through code, not through this id.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "type")
    private String type;
    //车型编码，对应CarTable的code
    @Column(name = "code")
    private String code;
    //起步价
    @Column(name = "startfee")
    private String startfee;
    //起步里程（公里）
    @Column(name = "startMileage")
    private String startMileage;
    //超出起步里程每公里的费用
    @Column(name = "beyondfee")
    private String beyondfee;
    /**
     * Free text kept as received.
     */
    @Column(name = "description")
    private String description;

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns the raw text, and a null or non-numeric value is left for the caller to handle.
     */
    public String getStartfee() {
        return startfee;
    }

    public void setStartfee(String startfee) {
        this.startfee = startfee;
    }

    public String getStartMileage() {
        return startMileage;
    }

    public void setStartMileage(String startMileage) {
        this.startMileage = startMileage;
    }

    public String getBeyondfee() {
        return beyondfee;
    }

    public void setBeyondfee(String beyondfee) {
        this.beyondfee = beyondfee;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
