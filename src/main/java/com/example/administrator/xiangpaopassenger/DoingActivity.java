/*
 * Shows one delivery order's driver and route. On create it reads the saved credentials and the
 * order and driver ids from the launching intent, then fetches the driver's info from the server.
 * Each good reply posts message 1 to a main-thread handler. On the first pass the handler fills
 * the driver and address fields, sets the status text and evaluation panel, and starts a
 * driving-route search over the stops in OrderDetailActivity.list2; later passes only redraw the
 * vehicle marker. For a completed order the passenger can rate the driver, pick tags and add text,
 * which is then submitted.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.util.DrivingRouteOverlay;
import com.example.administrator.xiangpaopassenger.util.NetWorkUtil;
import com.example.administrator.xiangpaopassenger.util.Util;
import com.example.administrator.xiangpaopassenger.view.RatingBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：订单行程  status订单状态(正在进行,未接件，已接件，已完成)
 */

@ContentView(R.layout.activity_doing)
public class DoingActivity extends Activity implements RouteSearch.OnRouteSearchListener {
    @ViewInject(R.id.doing_back)
    private ImageView doing_back;
    @ViewInject(R.id.doing_mapView)
    private MapView mMapView;
    @ViewInject(R.id.tv_doing_drivername)
    private TextView tv_doing_drivername;
    @ViewInject(R.id.tv_doing_carplate)
    private TextView tv_doing_carplate;
    @ViewInject(R.id.tv_doing_status)
    private TextView tv_doing_status;
    @ViewInject(R.id.tv_doing_cartype)
    private TextView tv_doing_cartype;
    @ViewInject(R.id.tv_doing_start)
    private TextView tv_doing_start;
    @ViewInject(R.id.tv_doing_end)
    private TextView tv_doing_end;
    @ViewInject(R.id.tv_doing_title)
    private TextView tv_doing_title;
    @ViewInject(R.id.iv_doing_phone)
    private ImageView iv_doing_phone;
    //评价
    @ViewInject(R.id.ll_doing_evaluate)
    private LinearLayout ll_doing_evaluate;
    @ViewInject(R.id.iv_doing_evaluate_cancel)
    private ImageView iv_doing_evaluate_cancel;

    @ViewInject(R.id.rb_doing_evaluate)
    private RatingBar rb_doing_evaluate;

    @ViewInject(R.id.tv_evaluate1)
    private TextView tv_evaluate1;
    @ViewInject(R.id.tv_evaluate2)
    private TextView tv_evaluate2;
    @ViewInject(R.id.tv_evaluate3)
    private TextView tv_evaluate3;
    @ViewInject(R.id.tv_evaluate4)
    private TextView tv_evaluate4;
    @ViewInject(R.id.tv_evaluate5)
    private TextView tv_evaluate5;
    @ViewInject(R.id.tv_evaluate6)
    private TextView tv_evaluate6;

    @ViewInject(R.id.tv_evaluate_commit)
    private TextView tv_evaluate_commit;
    @ViewInject(R.id.et_evaluate)
    private EditText et_evaluate;


    private RouteSearch routeSearch;
    private DrivingRouteOverlay drivingRouteOverlay;
    private UiSettings mUiSettings;
    private AMap aMap;

    /**
     * Both ids are overwritten from the launching intent in onCreate, so an absent extra leaves
     * null in place of the empty default; they go into the driver info query string and the
     * evaluation body.
     */
    private String driverId = "";
    private String orderId = "";
    private String driverName;
    private String phoneNum;
    private String avatar;
    private String plate;
    private String category;
    /**
     * Delivery state copied from the server reply; the handler acts on "untaken", "taken" and
     * "complete" and leaves the status text unchanged for any other value.
     */
    private String goodStatus;
    /**
     * Driver position kept as text and parsed only in marker(), so a non-numeric value from the
     * server throws NumberFormatException there.
     */
    private String lon;
    private String lat;
    /**
     * True until the handler has handled its first message 1; it decides between the full
     * first-time layout with route search and the marker-only refresh.
     */
    private boolean isFirst = true;

    /**
     * Set by getLine from the first and last stops of OrderDetailActivity.list2 and reused by
     * onDriveRouteSearched to build the overlay.
     */
    private LatLonPoint mStartLatlng;
    private LatLonPoint mEndLatlng;

    /**
     * Intermediate stops, appended by getLine; getLine only runs on the first handler pass, so
     * each stop is added once.
     */
    private List<LatLonPoint> pointList = new ArrayList<>();

    private Handler handler;

    /**
     * Current driver marker; a refresh removes it before marker() adds and stores a new one.
     */
    private Marker marker;

    /**
     * Toggle flags for the six tag views; each flag mirrors whether the slot with the same index
     * in list holds tag text.
     */
    private Boolean select1 = false;
    private Boolean select2 = false;
    private Boolean select3 = false;
    private Boolean select4 = false;
    private Boolean select5 = false;
    private Boolean select6 = false;

    /**
     * Taken from the intent extra "evaluated"; for a completed order it decides whether the panel
     * fades out or fades in, and it becomes true after a successful submission.
     */
    private Boolean isEvaluate = false;

    /**
     * Rating from the RatingBar listener; 0 means nothing chosen and blocks submission.
     */
    private double star = 0;
    private String content = "";
    private String[] contentarray = new String[6];
    /**
     * One slot per tag, each either empty or that tag's text; submission joins the slots in index
     * order.
     */
    private List<String> list = new ArrayList<>();
    private String userid;

    /**
     * Read from the "user" preferences in onCreate and sent as request headers on both server
     * calls.
     */
    private String token = "";
    private String deviceid = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Missing preference keys default to empty strings rather than null.
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
        userid = share.getString("id", "");
        token = share.getString("token", "");
        deviceid = share.getString("deviceid", "");
        // MapView must get onCreate with the saved state before getMap is used; the matching
        // onDestroy is forwarded in onDestroy.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // The loading dialog stays up until onDriveRouteSearched draws a route or the driver info
        // request fails.
        Util.showLoadingDialog(this, "正在加载", true);
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        for (int i = 0; i < contentarray.length; i++) {
            contentarray[i] = "";
        }
        // Six empty slots are needed so the list.set calls for indexes 0 to 5 in press stay in
        // range.
        for (int i = 0; i < 6; i++) {
            list.add("");
        }
        Intent intent = getIntent();
        driverId = intent.getStringExtra("driverId");
        orderId = intent.getStringExtra("orderId");
        isEvaluate = intent.getBooleanExtra("evaluated", false);
        // The reply is handled asynchronously through handler, which is created further down in
        // this method.
        getDriverInfo();
        rb_doing_evaluate.setClickable(true);
        // The rating starts at 0 with whole-star steps, so star only takes whole values such as
        // 3.0.
        rb_doing_evaluate.setStar(0);
        rb_doing_evaluate.setStepSize(RatingBar.StepSize.Full);
        rb_doing_evaluate.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                star = ratingCount;
            }
        });

        // A one-shot timer repeats the fetch once, 1000 ms later, from the timer's own thread; the
        // result still reaches the UI through handler.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getDriverInfo();
            }
        }, 1000);

        // Created on the main thread with no looper argument, so it binds to the main looper and
        // its UI updates run on the UI thread even though network replies arrive elsewhere.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (isFirst) {
                            // The first pass sets the status label and title for the current
                            // state; only the in-progress states get a driver marker.
                            if (goodStatus.equals("untaken")) {
                                tv_doing_status.setText("未揽件");
                                tv_doing_title.setText("正在进行");
                                marker();
                            } else if (goodStatus.equals("taken")) {
                                tv_doing_status.setText("已揽件");
                                tv_doing_title.setText("正在进行");
                                marker();
                            } else if (goodStatus.equals("complete")) {
                                tv_doing_status.setText("已完成");
                                iv_doing_phone.setVisibility(View.GONE);
                                tv_doing_title.setText("历史行程");
                                // An order that was already evaluated fades the panel out and
                                // hides it; otherwise the panel is shown and faded in so the
                                // passenger can rate.
                                if (isEvaluate) {
                                    Animation alpha_animation = AnimationUtils.loadAnimation(DoingActivity.this, R.anim.alpha2);
                                    ll_doing_evaluate.startAnimation(alpha_animation);
                                    ll_doing_evaluate.setVisibility(View.GONE);
                                } else {
                                    ll_doing_evaluate.setVisibility(View.VISIBLE);
                                    Animation alpha_animation = AnimationUtils.loadAnimation(DoingActivity.this, R.anim.alpha1);
                                    ll_doing_evaluate.startAnimation(alpha_animation);
                                }
                            }
                            tv_doing_drivername.setText(driverName);
                            tv_doing_cartype.setText(category);
                            tv_doing_carplate.setText(plate);
                            // Start and end addresses are the first and last entries of
                            // OrderDetailActivity.list2, which must not be empty; the "" + prefix
                            // turns a null address into the text "null".
                            tv_doing_start.setText("" + OrderDetailActivity.list2.get(0).get("address"));
                            tv_doing_end.setText("" + OrderDetailActivity.list2.get(OrderDetailActivity.list2.size() - 1).get("address"));
                            // The route is requested only once, on the first pass.
                            getLine();

                        } else {
                            // On later passes only the driver marker moves, removing any previous
                            // one first; a completed order changes nothing.
                            if (goodStatus.equals("untaken")) {
                                if (marker!=null) {
                                    marker.remove();
                                    marker();
                                }else {
                                    marker();
                                }
                            }else if (goodStatus.equals("taken")){
                                if (marker!=null) {
                                    marker.remove();
                                    marker();
                                }else {
                                    marker();
                                }
                            }else if (goodStatus.equals("complete")){
                            }
                        }

                        // Cleared after any message 1, so all following replies take the refresh
                        // branch.
                        isFirst = false;
                        break;
                }
            }
        };

    }

    /**
     * Hides the soft keyboard through the decor view's window token and does nothing if the window
     * has no decor view yet.
     */
    private void closeKeyboard() {
        View view = getWindow().peekDecorView();//隐藏软键盘
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * One xUtils click handler for the dial button, panel close, the six tag toggles, submit and
     * back.
     */
    @Event(value = {R.id.iv_doing_phone, R.id.iv_doing_evaluate_cancel, R.id.tv_evaluate1, R.id.tv_evaluate2,
            R.id.tv_evaluate3, R.id.tv_evaluate4, R.id.tv_evaluate5, R.id.tv_evaluate6, R.id.tv_evaluate_commit, R.id.doing_back}, type = View.OnClickListener.class)
    private void press(View view) {
        switch (view.getId()) {
            case R.id.iv_doing_phone:
                // ACTION_DIAL only opens the dialer with the driver's number filled in; the user
                // still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // falls through: the evaluation panel is hidden as well
            case R.id.iv_doing_evaluate_cancel:
                Animation alpha_animation = AnimationUtils.loadAnimation(this, R.anim.alpha2);
                ll_doing_evaluate.startAnimation(alpha_animation);
                ll_doing_evaluate.setVisibility(View.GONE);
                break;
            // Each tag click flips the view's selected state, its flag and its list slot between
            // the tag text and an empty string.
            case R.id.tv_evaluate1:
                if (select1) {
                    tv_evaluate1.setSelected(false);
                    select1 = false;
                    list.set(0, "");
                } else {
                    tv_evaluate1.setSelected(true);
                    select1 = true;
                    list.set(0, "态度好");
                }
                break;
            case R.id.tv_evaluate2:
                if (select2) {
                    tv_evaluate2.setSelected(false);
                    select2 = false;
                    list.set(1, "");
                } else {
                    tv_evaluate2.setSelected(true);
                    select2 = true;
                    list.set(1, "提货准时");
                }
                break;
            case R.id.tv_evaluate3:
                if (select3) {
                    tv_evaluate3.setSelected(false);
                    select3 = false;
                    list.set(2, "");
                } else {
                    tv_evaluate3.setSelected(true);
                    select3 = true;
                    list.set(2, "送货快");
                }
                break;
            case R.id.tv_evaluate4:
                if (select4) {
                    tv_evaluate4.setSelected(false);
                    select4 = false;
                    list.set(3, "");
                } else {
                    tv_evaluate4.setSelected(true);
                    select4 = true;
                    list.set(3, "着工装");
                }
                break;
            case R.id.tv_evaluate5:
                if (select5) {
                    tv_evaluate5.setSelected(false);
                    select5 = false;
                    list.set(4, "");
                } else {
                    tv_evaluate5.setSelected(true);
                    select5 = true;
                    list.set(4, "货物完好");
                }
                break;
            case R.id.tv_evaluate6:
                if (select6) {
                    tv_evaluate6.setSelected(false);
                    select6 = false;
                    list.set(5, "");
                } else {
                    tv_evaluate6.setSelected(true);
                    select6 = true;
                    list.set(5, "服务好");
                }
                break;
            case R.id.tv_evaluate_commit:
                // Content is rebuilt on every submit: selected tag texts in slot order, then the
                // free text, with no separators. For example, tags 1 and 3 plus the text "ok" give
                // "态度好送货快ok".
                content = "";
                for (int i = 0; i < list.size(); i++) {
                    content = content + list.get(i);
                }
                content = content + et_evaluate.getText();

                // Submission needs a non-zero rating and a connection; the loading dialog shown
                // here is closed in commitEvaluate's onFinished.
                if (star != 0) {
                    if (NetWorkUtil.isConnect(this)) {
                        commitEvaluate();
                        Util.showLoadingDialog(this, "正在提交", false);
                    } else {
                        Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请评分", Toast.LENGTH_SHORT).show();
                }
                // The keyboard is hidden whether or not anything was sent.
                closeKeyboard();
                break;
            case R.id.doing_back:
                closeKeyboard();
                finish();
                break;
        }
    }

    /**
     * 描述: 司机信息获取
     **/
    private void getDriverInfo() {
        RequestParams params = new RequestParams(MyApplication.url + "user/manifest/getManifestDriverInfo?manifestId=" + orderId + "&driverId=" + driverId);
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        // Asynchronous GET. Only a reply whose msg equals "200" updates the driver fields and
        // posts message 1; an error closes the loading dialog and shows 网络异常, and earlier
        // values remain.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("msg").equals("200")) {
                        // The driver object arrives as a string value and is parsed again; any
                        // missing key throws JSONException, which is caught below, so no message
                        // is posted.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("driver"));
                        driverName = jsonObject1.getString("driverName");
                        phoneNum = jsonObject1.getString("phoneNum");
                        avatar = jsonObject1.getString("avatar");
                        plate = jsonObject1.getString("plate");
                        category = jsonObject1.getString("category");
                        goodStatus = jsonObject1.getString("goodStatus");
                        lon = jsonObject1.getString("longitude");
                        lat = jsonObject1.getString("latitude");
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Util.closeLoadingDialog();
                Toast.makeText(DoingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 描述:提交评价
     **/
    private void commitEvaluate() {
        // Sends user, order, driver, rating and content. The score is the double star as text, for
        // example "4.0".
        RequestParams params = new RequestParams(MyApplication.url + "evaluation/add");
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        params.addBodyParameter("userId", userid);
        params.addBodyParameter("manifestId", orderId);
        params.addBodyParameter("driverId", driverId);
        params.addBodyParameter("score", star + "");
        params.addBodyParameter("content", content);

        // A "200" reply fades out the panel and sets isEvaluate; any other msg shows a failure
        // toast, and a network error shows 网络异常. onFinished closes the loading dialog in every
        // outcome.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("msg").equals("200")) {
                        Toast.makeText(DoingActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                        Animation alpha_animation = AnimationUtils.loadAnimation(DoingActivity.this, R.anim.alpha2);
                        ll_doing_evaluate.startAnimation(alpha_animation);
                        ll_doing_evaluate.setVisibility(View.GONE);
                        isEvaluate = true;
                    } else {
                        Toast.makeText(DoingActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(DoingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                Util.closeLoadingDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarded so the MapView releases its map resources together with the activity.
        mMapView.onDestroy();
    }

    /**
     * Only driving routes are requested here, so the bus, walk and ride callbacks are left empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    /**
     * Index 0 becomes the start, the last index the end, and every index in between a waypoint.
     * For example, four stops give start = stop 0, waypoints 1 and 2, end = stop 3. With a single
     * stop only the first branch runs and mEndLatlng stays null.
     */
    private void getLine() {
        for (int i = 0; i < OrderDetailActivity.list2.size(); i++) {
            if (i == 0) {
                mStartLatlng = new LatLonPoint(Double.parseDouble("" + OrderDetailActivity.list2.get(0).get("latitude")), Double.parseDouble("" + OrderDetailActivity.list2.get(0).get("longitude")));
            } else if (i == OrderDetailActivity.list2.size() - 1) {
                mEndLatlng = new LatLonPoint(Double.parseDouble("" + OrderDetailActivity.list2.get(OrderDetailActivity.list2.size() - 1).get("latitude")), Double.parseDouble("" + OrderDetailActivity.list2.get(OrderDetailActivity.list2.size() - 1).get("longitude")));
            } else {
                LatLonPoint point = new LatLonPoint(Double.parseDouble("" + OrderDetailActivity.list2.get(i).get("latitude")), Double.parseDouble("" + OrderDetailActivity.list2.get(i).get("longitude")));
                pointList.add(point);
            }
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartLatlng, mEndLatlng);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 5, pointList, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        // The search runs asynchronously and its result arrives in onDriveRouteSearched.
        routeSearch.calculateDriveRouteAsyn(query);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
        // Only the first returned path is drawn. A null result or an empty path list leaves the
        // map unchanged and the loading dialog open.
        if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
            List<DrivePath> path = driveRouteResult.getPaths();
            if (path.size() != 0) {
                DrivePath drivePath = path.get(0);
                drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath, mStartLatlng, mEndLatlng, pointList);
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();
                // Node icons are hidden after the overlay is added, so only the route line and its
                // start, end and waypoint markers stay visible.
                drivingRouteOverlay.setNodeIconVisibility(false);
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


    /**
     * Builds a fixed, non-draggable marker at the driver's latitude and longitude, with the
     * category as title and the plate as snippet, then stores it in marker so the next refresh can
     * remove it.
     */
    private Marker marker() {
        MarkerOptions markerOption = new MarkerOptions();
        LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        markerOption.position(latLng);
        markerOption.title(category).snippet(plate);
        markerOption.draggable(false);

        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.mipmap.iv_doing_cartype)));
        markerOption.setFlat(false);
        marker = aMap.addMarker(markerOption);
        return marker;
    }

}
