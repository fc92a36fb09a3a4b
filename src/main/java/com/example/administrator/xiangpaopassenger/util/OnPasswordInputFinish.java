/*
 * Callback whose single method takes no arguments and returns nothing.
 */
package com.example.administrator.xiangpaopassenger.util;

public interface OnPasswordInputFinish {
    public void inputFinish();
}
