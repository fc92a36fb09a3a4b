/*
 * Startup screen that fetches base data once and then decides where to go. getBaseData sends a GET
 * with the stored device id and token. When the response's "msg" is "200", saveData parses cars,
 * fees, cities, goods types and extra services into table objects, and only then replaces each
 * table. onFinished runs after success, error or cancel, so goNext opens the login or main screen
 * based on whether a token is stored.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.table.CarTable;
import com.example.administrator.xiangpaopassenger.table.CityTable;
import com.example.administrator.xiangpaopassenger.table.ExtraServiceTable;
import com.example.administrator.xiangpaopassenger.table.FeeTable;
import com.example.administrator.xiangpaopassenger.table.GoodsTypeTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * 启动加载页：从服务器取车型、计费、城市、货物类型和额外服务存入数据库，
 * 然后未登录进登录页，已登录进首页
 */
@ContentView(R.layout.activity_loading)
public class LoadingActivity extends Activity {
    /**
     * The "user" preferences, which supply the device id and token headers and the token check in
     * goNext.
     */
    private SharedPreferences share;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        share = getSharedPreferences("user", MODE_PRIVATE);
        getBaseData();
    }

    private void getBaseData() {
        RequestParams params = new RequestParams(MyApplication.url + "common/getBaseData");
        // Missing values go out as empty strings rather than leaving the header out.
        params.addHeader("deviceId", share.getString("deviceid", ""));
        params.addHeader("token", share.getString("token", ""));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    // Any other "msg" leaves the database as it was. A response with no "msg" key
                    // throws JSONException, which is caught below.
                    if (result.getString("msg").equals("200")) {
                        saveData(result);
                    }
                } catch (JSONException e) {
                    // A parse error is thrown before any table is touched, so the database keeps
                    // its old data.
                    e.printStackTrace();
                } catch (DbException e) {
                    // A database error stops at the failing table; tables replaced before it keep
                    // their new rows.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            // Routing waits until the request is over; with old or empty tables the next screen
            // works from what is already stored.
            @Override
            public void onFinished() {
                //取数据失败也继续，首页读数据库里已有的数据
                goNext();
            }
        });
    }

    /**
     * 先解析全部数据，再按服务器的顺序替换各表（夜间费保持在每种额外服务的第一条）
     */
    private void saveData(JSONObject result) throws JSONException, DbException {
        // The lists are typed as Object so a single replace helper can take every table's rows.
        List<Object> cars = new ArrayList<>();
        JSONArray array = result.getJSONArray("cars");
        for (int i = 0; i < array.length(); i++) {
            // getString throws for any missing key, so one incomplete entry rejects the whole
            // response before anything is written.
            JSONObject o = array.getJSONObject(i);
            CarTable car = new CarTable();
            car.setServerid(o.getString("id"));
            car.setName(o.getString("name"));
            car.setCode(o.getString("code"));
            car.setSize(o.getString("size"));
            car.setLoad(o.getString("load"));
            car.setPicture(o.getString("picture"));
            car.setPicture1(o.getString("picture1"));
            cars.add(car);
        }

        List<Object> fees = new ArrayList<>();
        array = result.getJSONArray("fees");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            FeeTable fee = new FeeTable();
            fee.setType(o.getString("type"));
            fee.setCode(o.getString("code"));
            fee.setStartfee(o.getString("startfee"));
            fee.setStartMileage(o.getString("startMileage"));
            fee.setBeyondfee(o.getString("beyondfee"));
            fee.setDescription(o.getString("description"));
            fees.add(fee);
        }

        List<Object> cities = new ArrayList<>();
        array = result.getJSONArray("cities");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            CityTable city = new CityTable();
            city.setServerid(o.getString("id"));
            city.setName(o.getString("name"));
            cities.add(city);
        }

        List<Object> goodsTypes = new ArrayList<>();
        array = result.getJSONArray("goodsTypes");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            GoodsTypeTable goodsType = new GoodsTypeTable();
            goodsType.setServerid(o.getString("id"));
            goodsType.setName(o.getString("name"));
            goodsTypes.add(goodsType);
        }

        List<Object> extras = new ArrayList<>();
        array = result.getJSONArray("extraServices");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            ExtraServiceTable extra = new ExtraServiceTable();
            extra.setServerid(o.getString("id"));
            extra.setType(o.getString("type"));
            extra.setTypeCode(o.getString("typeCode"));
            extra.setName(o.getString("name"));
            extra.setFee(o.getString("fee"));
            extra.setOperator(o.getString("operator"));
            extra.setIcon(o.getString("icon"));
            extras.add(extra);
        }

        // Writing starts only here, after all five arrays have parsed; a JSON error can never
        // leave a table half replaced.
        DbManager db = x.getDb(MyApplication.daoConfig);
        // Tables are replaced one after another in this order, each in the server's row order.
        replace(db, CarTable.class, cars);
        replace(db, FeeTable.class, fees);
        replace(db, CityTable.class, cities);
        replace(db, GoodsTypeTable.class, goodsTypes);
        replace(db, ExtraServiceTable.class, extras);
    }

    //清空表后逐条按顺序存入
    private void replace(DbManager db, Class<?> table, List<Object> rows) throws DbException {
        // Deletes every row first, then saves the parsed rows in list order; an empty array from
        // the server leaves the table empty.
        db.delete(table);
        for (Object row : rows) {
            db.save(row);
        }
    }

    //未登录（没有token）进登录页，否则进首页
    private void goNext() {
        Intent intent;
        // An empty or absent token counts as logged out.
        if (TextUtils.isEmpty(share.getString("token", ""))) {
            intent = new Intent(LoadingActivity.this, LoginActivity.class);
        } else {
            intent = new Intent(LoadingActivity.this, MainActivity.class);
            // Tells the main screen to open on its first page.
            intent.putExtra("index", 0);
        }
        startActivity(intent);
        // Removes the loading screen from the back stack, so pressing back on the next screen does
        // not return here.
        LoadingActivity.this.finish();
    }
}
