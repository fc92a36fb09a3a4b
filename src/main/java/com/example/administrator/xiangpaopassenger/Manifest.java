/*
 * Holds the app's push-message permission name as a string constant.
 */
package com.example.administrator.xiangpaopassenger;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.example.administrator.xiangpaopassenger.permission.JPUSH_MESSAGE";
    }
}
