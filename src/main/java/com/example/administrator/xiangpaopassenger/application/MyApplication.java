/*
 * Sets up the app's shared state when the process starts and offers two helpers used when placing
 * orders. onCreate reads the server address from resources, builds the xUtils database settings,
 * resets every shared list and flag to an empty or default value, and then starts xUtils and
 * JPush. Screens read and write these static fields directly, so they all see the same lists for
 * one process. bigDouble rounds money values, and getWayBill builds order numbers from the clock.
 */
package com.example.administrator.xiangpaopassenger.application;

import android.app.Activity;
import android.app.Application;

import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.table.CarTable;
import com.example.administrator.xiangpaopassenger.table.CityTable;
import com.example.administrator.xiangpaopassenger.table.ExtraServiceTable;
import com.example.administrator.xiangpaopassenger.table.FeeTable;
import com.example.administrator.xiangpaopassenger.table.GoodsTypeTable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import cn.jpush.android.api.JPushInterface;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 全局配置和共享数据：服务器地址、数据库配置、下单用的静态列表。
 */
public class MyApplication extends Application {
    //服务器地址和图片地址
    public static String url;
    /**
     * Built in onCreate as url plus "pic/", so both stay null until the Application has been
     * created.
     */
    public static String picurl;
    //数据库配置
    public static DbManager.DaoConfig daoConfig;

    //MainActivity从数据库读出的基础数据
    public static List<CarTable> carList;
    public static List<CityTable> cityList;
    public static List<GoodsTypeTable> goodsTypeList;
    public static List<FeeTable> feeFreightList;
    public static List<FeeTable> feeMoveList;
    public static List<ExtraServiceTable> extraFreightList;
    public static List<ExtraServiceTable> extraMoveList;

    //下单状态：每种车型的数量、地址列表、下单流程的页面
    public static List<Integer> carNumberList;
    public static List<Map<String, Object>> listAddress;
    public static List<Activity> activityList;
    //搬家的上下楼层数
    public static String upfloornum = "0";
    public static String downfloornum = "0";
    //推送消息只在前台时转发
    public static boolean isForeground = false;

    @Override
    public void onCreate() {
        // Every static is reset to a fresh empty list or default here, so no other code finds a
        // null list once the app has started.
        super.onCreate();
        url = getString(R.string.server_url);
        picurl = url + "pic/";
        daoConfig = new DbManager.DaoConfig().setDbName("xiangpao.db").setDbVersion(1);

        carList = new ArrayList<>();
        cityList = new ArrayList<>();
        goodsTypeList = new ArrayList<>();
        feeFreightList = new ArrayList<>();
        feeMoveList = new ArrayList<>();
        extraFreightList = new ArrayList<>();
        extraMoveList = new ArrayList<>();
        carNumberList = new ArrayList<>();
        listAddress = new ArrayList<>();
        activityList = new ArrayList<>();
        upfloornum = "0";
        downfloornum = "0";
        isForeground = false;

        // xUtils must be initialised before any x.view() or x.http() call, such as the injection
        // and requests in the fragments.
        x.Ext.init(this);
        JPushInterface.init(this);
    }

    /**
     * 价格保留两位小数（四舍五入）
     */
    public static double bigDouble(double d) {
        // BigDecimal.valueOf goes through the double's decimal text, so 2.675 becomes 2.68 with
        // HALF_UP, where new BigDecimal(2.675) would give 2.67.
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 生成运单号：时间（到毫秒）加4位随机数
     */
    public static String getWayBill() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        // The 17-digit timestamp gets a random number padded to 4 digits (42 becomes "0042"), so
        // the waybill is always 21 characters long.
        return time + String.format(Locale.CHINA, "%04d", new Random().nextInt(10000));
    }
}
