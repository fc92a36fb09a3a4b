/*
 * Reports whether the device's active network exists and is connected, using ConnectivityManager.
 */
package com.example.administrator.xiangpaopassenger.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
    //判断网络是否连接
    public static Boolean isConnect(Context context){
        //连接管理器
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取活动的网络连接信息
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        //判断是否为空以及是否连接
        if (networkInfo!=null && networkInfo.isConnected()){
            return true;
        }else{
            return false;
        }
    }
}
