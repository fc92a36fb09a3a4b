/*
 * Returns one stable identifier for this installation. It is ANDROID_ID when that is available.
 * Otherwise it is a UUID created on first use and kept in the "device" preferences.
 */
package com.example.administrator.xiangpaopassenger.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceUtil {

    /**
     * 本机安装的固定标识：优先ANDROID_ID，取不到时生成一个UUID存在"device"配置里
     * （不用"user"，那个在退出登录时会被清空）
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty or null ANDROID_ID falls through to the stored UUID.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences share = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = share.getString("deviceid", "");
        if (TextUtils.isEmpty(id)) {
            // The hyphens are removed, leaving 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so later calls read the same id.
            share.edit().putString("deviceid", id).commit();
        }
        return id;
    }
}
