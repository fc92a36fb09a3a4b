/*
 * Event posted to switch between freight and move; msg carries "freight" or "move".
 */
package com.example.administrator.xiangpaopassenger.util;

/**
 * EventBus消息：切换货运/搬家（"freight"/"move"）
 */
public class FirstEvent {
    private String msg;

    public FirstEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
