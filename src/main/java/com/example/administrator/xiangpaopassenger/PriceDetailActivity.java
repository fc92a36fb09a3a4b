/*
 * Shows an order's price breakdown and draws its driving route on an AMap map. onCreate takes the
 * total from the price extra, and the distance and breakdown rows from static data on
 * XiaDanFragment. It then splits MyApplication.listAddress into start, waypoints and end and
 * starts an asynchronous drive route search. The answer comes back in onDriveRouteSearched, which
 * draws the first path. The map view follows the activity's onCreate and onDestroy.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.example.administrator.xiangpaopassenger.adapter.PriceDetailAdapter;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.fragment.XiaDanFragment;
import com.example.administrator.xiangpaopassenger.util.DrivingRouteOverlay;
import com.example.administrator.xiangpaopassenger.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pricedetail)
public class PriceDetailActivity extends Activity implements RouteSearch.OnRouteSearchListener{
    @ViewInject(R.id.pricedetail_back)
    private ImageView pricedetail_back;
    @ViewInject(R.id.map_price)
    private MapView map_price;
    @ViewInject(R.id.lv_pricedetail)
    private ListView  lv_pricedetail;
    @ViewInject(R.id.tv_pricedetail_lay)
    private TextView tv_pricedetail_lay;
    @ViewInject(R.id.tv_pricedetail_total)
    private TextView tv_pricedetail_total;
    @ViewInject(R.id.tv_pricedetail_totaldistance)
    private TextView tv_pricedetail_totaldistance;

    private AMap aMap;
    private UiSettings mUiSettings;
    private PriceDetailAdapter adapter;
    private DrivingRouteOverlay drivingRouteOverlay;
    private RouteSearch routeSearch;
    LatLonPoint mStartLatlng = null;
    LatLonPoint mEndLatlng = null;
    private List<LatLonPoint> listpoint = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The MapView gets its onCreate with the saved state before getMap is used; onDestroy
        // below pairs with it.
        map_price.onCreate(savedInstanceState);
        if (aMap == null){
            aMap = map_price.getMap();
        }
        //隐藏缩放按钮
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        //初始化路线规划
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        //初始化数据
        double price = getIntent().getDoubleExtra("price",0);
        // The raw extra, 0 when absent, passes through MyApplication.bigDouble before it is shown.
        price = MyApplication.bigDouble(price);
        tv_pricedetail_total.setText("总金额：¥"+price);
        tv_pricedetail_totaldistance.setText("单车里程："+ XiaDanFragment.distance+"公里");
        // The adapter uses XiaDanFragment.list directly, so the rows are whatever that static list
        // holds when this screen opens.
        adapter = new PriceDetailAdapter(PriceDetailActivity.this,R.layout.item_pricedetail,XiaDanFragment.list);
        lv_pricedetail.setAdapter(adapter);
        // Example: with four addresses, index 0 becomes the start, index 3 the end, and indexes 1
        // and 2 become waypoints in that order. Each entry must hold lat and lon as Double values
        // for the casts to succeed.
        for (int i=0;i<MyApplication.listAddress.size();i++){
            if (i==0){
                mStartLatlng = new LatLonPoint((double)MyApplication.listAddress.get(i).get("lat"),(double)MyApplication.listAddress.get(i).get("lon"));

            }else if (i == MyApplication.listAddress.size()-1){
                mEndLatlng = new LatLonPoint((double)MyApplication.listAddress.get(i).get("lat"),(double)MyApplication.listAddress.get(i).get("lon"));
            }else {
                listpoint.add(new LatLonPoint((double)MyApplication.listAddress.get(i).get("lat"),(double)MyApplication.listAddress.get(i).get("lon")));
            }
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartLatlng, mEndLatlng);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, listpoint, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        // The result arrives through this activity's onDriveRouteSearched, registered as the
        // listener above.
        routeSearch.calculateDriveRouteAsyn(query);

    }
    @Event(value = {R.id.pricedetail_back,R.id.tv_pricedetail_lay},type = View.OnClickListener.class)
    private void press(View view){
        switch (view.getId()){
            case R.id.pricedetail_back:
                finish();
                break;
            case R.id.tv_pricedetail_lay:
                Intent intent = new Intent(PriceDetailActivity.this,FeelayActivity.class);
                startActivity(intent);
                break;
        }
    }
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        // rCode is not read, and only a non-null, non-empty path list leads to drawing.
        if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
            List<DrivePath> path = driveRouteResult.getPaths();
            if ((path.size() != 0)){
                // Only the first path is drawn, with the same start, end and waypoints as the
                // query.
                DrivePath drivePath = path.get(0);
                drivingRouteOverlay = new DrivingRouteOverlay(
                        PriceDetailActivity.this, aMap, drivePath,
                        mStartLatlng, mEndLatlng,listpoint);
                //绘制线路
                drivingRouteOverlay.addToMap();
                //显示合适的地图范围
                drivingRouteOverlay.zoomToSpan();
                //隐藏节点
                drivingRouteOverlay.setNodeIconVisibility(false);
                // The loading dialog is closed only on this branch, once a route has been drawn.
                Util.closeLoadingDialog();
            }
        }
    }
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view together with the activity.
        map_price.onDestroy();
    }
}
