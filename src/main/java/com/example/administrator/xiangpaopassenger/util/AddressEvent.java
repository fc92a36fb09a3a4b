/*
 * Carries one address choice: a key, a location bean, a detail string, a contact name and a phone.
 * All five are set once in the constructor and read through getters, with no setters.
 */
package com.example.administrator.xiangpaopassenger.util;

public class AddressEvent {
    private String key;
    private LocationBean bean;
    private String addressdetail;
    private String name;
    private String phone;

    public AddressEvent(String key, LocationBean bean, String addressdetail,String name,String phone) {
        this.key = key;
        this.bean = bean;
        this.addressdetail=addressdetail;
        this.name=name;
        this.phone=phone;
    }

    public String getAddressdetail() {
        return addressdetail;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public LocationBean getBean() {
        return bean;
    }

    public String getKey() {
        return key;
    }
}
