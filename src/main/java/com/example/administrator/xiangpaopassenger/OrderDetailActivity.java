/*
 * Shows one order fetched from the server and lets the passenger tip a driver once that driver's
 * delivery is complete. onStart clears the shared lists and calls getOrder, which fills list1,
 * list2 and the parallel groupArray/childArray from the JSON, then posts what=1 so handler writes
 * the text views and refreshes all three adapters. For a tip, press checks the amount and payment
 * type, then asks for a gesture password (GesturePayActivity1, request 1234) or a numeric one
 * (pv_orderdetail); both paths end in payTip. A balance tip is settled by that response, while an
 * Alipay tip goes through handler what=2, PayTask on a worker thread, mHandler and sendSussess.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.administrator.xiangpaopassenger.adapter.CarneedAdapter;
import com.example.administrator.xiangpaopassenger.adapter.OrderDetailAddressAdapter;
import com.example.administrator.xiangpaopassenger.adapter.OrderDetailGridviewAdapter;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.util.AnimationUtil;
import com.example.administrator.xiangpaopassenger.util.NetWorkUtil;
import com.example.administrator.xiangpaopassenger.util.OnPasswordInputFinish;
import com.example.administrator.xiangpaopassenger.util.Util;
import com.example.administrator.xiangpaopassenger.view.CustomExpandableListView;
import com.example.administrator.xiangpaopassenger.view.MyGridView;
import com.example.administrator.xiangpaopassenger.view.PasswordView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_orderdetail)
public class OrderDetailActivity extends Activity {

    @ViewInject(R.id.orderdetail_back)
    private ImageView orderdetail_back;
    @ViewInject(R.id.tv_orderdetail_waybill)
    private TextView tv_orderdetail_waybill;
    @ViewInject(R.id.tv_orderdetail_goodstype)
    private TextView tv_orderdetail_goodstype;
    @ViewInject(R.id.tv_orderdetail_extra)
    private TextView tv_orderdetail_extra;
    @ViewInject(R.id.tv_orderdetail_totalmileage)
    private TextView tv_orderdetail_totalmileage;
    @ViewInject(R.id.tv_orderdetail_price)
    private TextView tv_orderdetail_price;
    @ViewInject(R.id.lv_orderdetail_car)
    private ListView lv_orderdetail_car;
    @ViewInject(R.id.lv_orderdetail_cares)
    private CustomExpandableListView lv_orderdetail_cares;
    @ViewInject(R.id.lv_detail_address)
    private ListView lv_detail_address;
    /**
     * Numeric password panel; press slides it in, its finish listener starts payTip, and a
     * successful balance tip slides it out again.
     */
    @ViewInject(R.id.pv_orderdetail)
    private PasswordView pv_orderdetail;
    /**
     * Tip dialog container; the tip label on a completed driver fades it in, and cancel or a
     * successful tip fades it out.
     */
    @ViewInject(R.id.ll_tip)
    private LinearLayout ll_tip;
    @ViewInject(R.id.iv_pay_tip_zhifubao)
    private ImageView iv_pay_tip_zhifubao;
    @ViewInject(R.id.iv_pay_tip_yue)
    private ImageView iv_pay_tip_yue;
    @ViewInject(R.id.tv_tip_cancel)
    private TextView tv_tip_cancel;
    @ViewInject(R.id.tv_tip_sure)
    private TextView tv_tip_sure;
    /**
     * Limited to three characters in onCreate and read with Integer.parseInt in press.
     */
    @ViewInject(R.id.et_tip_price)
    private EditText et_tip_price;

    /**
     * One map per manifestCars entry, holding only the key "name" that CarneedAdapter displays.
     */
    private List<Map<String, Object>> list1 = new ArrayList<>();
    /**
     * Route points for OrderDetailAddressAdapter: the start point first, then the stations in
     * server order, each with address, longitude and latitude. Being static, the same list is
     * shared by every instance of this activity.
     */
    public static List<Map<String, Object>> list2 = new ArrayList<>();
    /**
     * Index i here and index i in childArray describe the same driver; the expandable adapter
     * reads both by group position, so the two lists must always be added to and cleared together.
     */
    private List<Map<String, Object>> groupArray = new ArrayList<>();
    /**
     * Per-driver times: grabTime, takenTime and completeTime, with empty strings for steps that
     * have not happened yet.
     */
    private List<Map<String, Object>> childArray = new ArrayList<>();

    private CarneedAdapter adapter1;
    private OrderDetailAddressAdapter adapter2;
    private MyExpandableListViewAdapter adapter3;
    private SharedPreferences share;

    private String orderId = "";
    private String waybill = "";
    private String categoryName = "";
    /**
     * Names of the extra services, joined with "、"; onStart replaces it before each fetch so names
     * do not pile up across reloads.
     */
    private StringBuffer sb = new StringBuffer();
    private double totalMileage = 0;
    /**
     * Starts from budgetaryCharges and is raised locally by each successful tip; the new total is
     * shown without fetching the order again.
     */
    private double totalPrice = 0;

    private Handler handler;

    /**
     * Empty until a payment icon is tapped, then "ALI_PAY" or "YU_E_PAY"; payTip's callback
     * branches on the value it holds when the response arrives, and a successful tip resets it to
     * empty.
     */
    private String payType = "";
    private String token = "";

    private String orderinfo = "";
    private String userid = "";
    /**
     * Set by press before any password step, then read again by the password callback and by
     * onActivityResult, so both paths send the amount that was confirmed.
     */
    private double tip = 0;
    /**
     * Set when a driver's tip label is tapped and sent with both the create request and the Alipay
     * notify request.
     */
    private String driverid = "";
    private String deviceid = "";

    /**
     * These three flags are reread in every onStart, so a password set up in another screen takes
     * effect when the user comes back.
     */
    private boolean isSetNumber = false;
    private boolean isSetGesture = false;
    private boolean isOpenGesture = false;
    /**
     * At most one password is sent: payTip sends gesturepwd when gespsd is non-empty and otherwise
     * sends paypwd from numberpsd.
     */
    private String numberpsd = "";
    private String gespsd = "";
    /**
     * Both numbers come from the Alipay response in mHandler and are passed on to sendSussess.
     */
    private String out_trade_no = "";
    private String trade_no = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // token and deviceid become the headers of every request in this class; userid is sent in
        // the tip order.
        share = getSharedPreferences("user", MODE_PRIVATE);
        token = share.getString("token", "");
        userid = share.getString("id", "");
        deviceid = share.getString("deviceid", "");
        // The order id from the launching intent is sent as manifestId in both the order and tip
        // requests.
        orderId = getIntent().getStringExtra("id");

        // Each adapter wraps its list directly, so a refresh means changing the list in place and
        // then calling notifyDataSetChanged.
        adapter1 = new CarneedAdapter(this, R.layout.item_carneed, list1);
        lv_orderdetail_car.setAdapter(adapter1);
        adapter2 = new OrderDetailAddressAdapter(this, R.layout.item_orderdetail_address, list2);
        lv_detail_address.setAdapter(adapter2);

        adapter3 = new MyExpandableListViewAdapter();
        lv_orderdetail_cares.setAdapter(adapter3);
        // Passing null removes the default expand arrow from the group rows.
        lv_orderdetail_cares.setGroupIndicator(null);

        // i is the group index, so the driver comes from groupArray; the cast expects getOrder to
        // have stored "evaluated" as a Boolean. Returning false leaves the click reported as not
        // handled.
        lv_orderdetail_cares.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                Intent intent = new Intent(OrderDetailActivity.this, DoingActivity.class);
                intent.putExtra("driverId", groupArray.get(i).get("driverId") + "");
                intent.putExtra("orderId", orderId);
                intent.putExtra("evaluated", (boolean) groupArray.get(i).get("evaluated"));
                startActivity(intent);
                return false;
            }
        });

        // Caps the tip text at three characters, so the largest amount that can be typed is 999.
        et_tip_price.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        // Created on the main thread in onCreate, so handleMessage runs there: what=1 follows a
        // filled getOrder, and what=2 carries the Alipay order string from payTip.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        tv_orderdetail_waybill.setText(waybill);
                        tv_orderdetail_goodstype.setText(categoryName);
                        tv_orderdetail_extra.setText(sb);
                        // A double concatenates with its decimal, so 12 km is shown as "12.0km".
                        tv_orderdetail_totalmileage.setText(totalMileage + "km");
                        tv_orderdetail_price.setText("¥" + MyApplication.bigDouble(totalPrice));
                        adapter1.notifyDataSetChanged();
                        adapter2.notifyDataSetChanged();
                        adapter3.notifyDataSetChanged();
                        break;
                    case 2:
                         // Kept in a field because the Runnable below reads it on another thread.
                         orderinfo = msg.obj.toString();
                        // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and
                        // its result map is sent to mHandler to return to the main thread.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(OrderDetailActivity.this);
                                Map<String, String> result = alipay.payV2(orderinfo, true);

                                Message msg = new Message();
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();

                        break;
                }
            }
        };

        // Fires when all digits are entered; the digits become numberpsd and payTip runs only when
        // a network connection is present.
        pv_orderdetail.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                if (NetWorkUtil.isConnect(OrderDetailActivity.this)) {
                    numberpsd = pv_orderdetail.getStrPassword();
                    //这次用数字密码,不带上一次的手势密码
                    gespsd = "";
                    payTip(tip);
                } else {
                    Toast.makeText(OrderDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    // Parses the Alipay result and reports a successful payment to the server
    private Handler mHandler = new Handler() {
        // msg.obj is the Map from payV2, and its toString gives "{key=value, ...}" text. Cutting
        // at "alipay_trade_app_pay_response" and adding {" in front makes text that opens a JSON
        // object whose first key is that response.
        @Override
        public void handleMessage(Message msg) {
            String obj = msg.obj.toString();
            System.out.println("obj=" + obj);
            try{
                // When the key is absent, indexOf returns -1 and substring(-1) throws; the catch
                // below turns that into the payment-failed toast.
                obj = "{\"" + obj.substring(obj.indexOf("alipay_trade_app_pay_response"));
                try {
                    JSONObject objobject = new JSONObject(obj);
                    JSONObject jsonObject = objobject.getJSONObject("alipay_trade_app_pay_response");
                    System.out.print("11111111111111=" + jsonObject.toString());

                    // getString throws JSONException when a key is missing, so both trade numbers
                    // must be present before msg is checked.
                    out_trade_no = jsonObject.getString("out_trade_no");
                    trade_no =jsonObject.getString("trade_no");
                    // The server is told about the payment only when msg equals "Success"; any
                    // other value does nothing visible.
                    if(jsonObject.getString("msg").equals("Success")){
                        sendSussess(out_trade_no,trade_no);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }catch (IndexOutOfBoundsException e){
                Toast.makeText(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        };
    };

    /**
     * Reports a finished Alipay tip to the server with both trade numbers and the driver. On msg
     * "200" it clears the tip dialog and adds the tip to the shown total, as the balance path in
     * payTip does.
     */
    private void sendSussess(String out_trade_no,String trade_no) {
        RequestParams params = new RequestParams(MyApplication.url + "pay/notify/tip/order");
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        params.addBodyParameter("out_trade_no",out_trade_no);
        params.addBodyParameter("trade_no",trade_no);
        params.addBodyParameter("driverId",driverid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.getString("msg").equals("200")){
                        Toast.makeText(getApplication(), "打赏成功", Toast.LENGTH_SHORT).show();
                        et_tip_price.setText("");
                        iv_pay_tip_zhifubao.setSelected(false);
                        iv_pay_tip_yue.setSelected(false);
                        payType = "";
                        // For example, a 120.0 total plus a tip of 5 shows 125.0 after
                        // MyApplication.bigDouble formatting.
                        totalPrice = totalPrice + tip;
                        tv_orderdetail_price.setText("¥" + MyApplication.bigDouble(totalPrice));
                        AnimationUtil.alphtShow(OrderDetailActivity.this, R.anim.alpha2, ll_tip, View.GONE);
                    }else{
                        Toast.makeText(getApplication(), "打赏失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(OrderDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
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
     * Runs on first display and again on every return from another screen, such as the gesture or
     * evaluation screens, so the order is fetched again each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isSetNumber = share.getBoolean("isSetNumber",false);
        isSetGesture = share.getBoolean("isSetGesture",false);
        isOpenGesture = share.getBoolean("isOpenGesture",false);

        // getOrder only appends, so the lists are cleared and the adapters told before the fetch;
        // without this, every return would duplicate rows. With no network, the old contents stay
        // on screen.
        if (NetWorkUtil.isConnect(this)) {
            list1.clear();
            list2.clear();
            groupArray.clear();
            childArray.clear();
            sb = new StringBuffer();
            adapter1.notifyDataSetChanged();
            adapter2.notifyDataSetChanged();
            adapter3.notifyDataSetChanged();
            getOrder();
        }else{
            Toast.makeText(this,"网络异常",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * xUtils binds this method as the click listener of the five views listed; view.getId() picks
     * the action.
     */
    @Event(value = {R.id.orderdetail_back,R.id.iv_pay_tip_zhifubao,R.id.iv_pay_tip_yue,R.id.tv_tip_cancel,R.id.tv_tip_sure}, type = View.OnClickListener.class)
    private void press(View view){
        switch (view.getId()){
            case R.id.orderdetail_back:
                finish();
                break;
            case R.id.iv_pay_tip_zhifubao:
                iv_pay_tip_zhifubao.setSelected(true);
                iv_pay_tip_yue.setSelected(false);
                payType = "ALI_PAY";
                break;
            case R.id.iv_pay_tip_yue:
                iv_pay_tip_yue.setSelected(true);
                iv_pay_tip_zhifubao.setSelected(false);
                payType = "YU_E_PAY";
                break;
            case R.id.tv_tip_cancel:
                AnimationUtil.alphtShow(this, R.anim.alpha2, ll_tip, View.GONE);
                break;
            case R.id.tv_tip_sure:
                // Concatenating with "" turns the Editable into a String, so an empty field gives
                // "".
                String tipprice = et_tip_price.getText()+"";
                if(TextUtils.isEmpty(tipprice)){
                    Toast.makeText(this,"请输入小费金额",Toast.LENGTH_SHORT).show();
                }else{
                    // Whole units only: "050" parses to 50 and is stored as 50.0, while "0" or
                    // "000" parse to zero and are rejected below.
                    tip = Integer.parseInt(tipprice);
                    if(tip==0){
                        Toast.makeText(this,"请输入小费金额",Toast.LENGTH_SHORT).show();
                    }else{
                        if(TextUtils.isEmpty(payType)){
                            Toast.makeText(this,"请选择支付方式",Toast.LENGTH_SHORT).show();
                        }else{
                            // The gesture check wins when enabled; request code 1234 is matched in
                            // onActivityResult, which then calls payTip with the stored tip.
                            if(isOpenGesture){
                                Intent intent = new Intent(this, GesturePayActivity1.class);
                                intent.putExtra("from","tip");
                                intent.putExtra("price",tip);
                                intent.putExtra("gesturepsd","");
                                startActivityForResult(intent,1234);
                            }else{
                                // With a numeric password set, the panel slides in and its finish
                                // listener pays. Otherwise SetPayPsdActivity1 opens, nothing is
                                // sent, and the user must confirm again after returning.
                                if (isSetNumber) {
                                    AnimationUtil.translateShow(0, 0, 1, 0, View.VISIBLE, pv_orderdetail);
                                }else{
                                    Intent intent = new Intent(this,SetPayPsdActivity1.class);
                                    startActivity(intent);
                                }
                            }

                        }
                    }
                }
                break;
        }
    }

    /**
     * Creates the tip order on the server; only a balance payment carries a password. For balance,
     * a "200" answer completes the tip here, and any other answer shows the server's reason. For
     * Alipay, a "200" answer passes orderInfo to handler with what=2, and any other answer shows
     * nothing.
     */
    private void payTip(final double tipprice){
        Util.showLoadingDialog(this, "正在打赏", true);
        RequestParams params = new RequestParams(MyApplication.url + "pay/create/tip/order");
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        params.addBodyParameter("manifestId",orderId);
        // The double is sent as text, so a tip of 5 is sent as "5.0".
        params.addBodyParameter("tip",tipprice+"");
        params.addBodyParameter("driverId",driverid);
        params.addBodyParameter("payType",payType);
        params.addBodyParameter("billType","tip");
        params.addBodyParameter("userId",userid);
        if(payType.equals("YU_E_PAY")){
            if(TextUtils.isEmpty(gespsd)){
                params.addBodyParameter("paypwd",numberpsd);
            }else{
                params.addBodyParameter("gesturepwd",gespsd);
            }
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    System.out.println("paytip="+s);
                    // Branches on payType when the response arrives, not on the value it had when
                    // the request was sent.
                    if(payType.equals("YU_E_PAY")){
                        if(jsonObject.getString("msg").equals("200")){
                            Toast.makeText(getApplication(), "打赏成功", Toast.LENGTH_SHORT).show();
                            et_tip_price.setText("");
                            iv_pay_tip_zhifubao.setSelected(false);
                            iv_pay_tip_yue.setSelected(false);
                            payType = "";
                            // Slides the numeric password panel back out.
                            AnimationUtil.translateShow(0, 0, 0, 1, View.GONE, pv_orderdetail);
                            totalPrice = totalPrice + tipprice;
                            tv_orderdetail_price.setText("¥" + MyApplication.bigDouble(totalPrice));
                            AnimationUtil.alphtShow(OrderDetailActivity.this, R.anim.alpha2, ll_tip, View.GONE);
                        }else{
                            Toast.makeText(getApplication(), jsonObject.getString("reason"), Toast.LENGTH_SHORT).show();
                        }
                    }else if(payType.equals("ALI_PAY")){
                        if(jsonObject.getString("msg").equals("200")){
                            String orderInfo = jsonObject.getString("orderInfo");
                            System.out.println("orderInfo="+orderInfo);
                            Message mes = new Message();
                            mes.what = 2;
                            mes.obj = orderInfo;
                            handler.sendMessage(mes);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(OrderDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so the loading dialog shown at the
                // start is always closed.
                Util.closeLoadingDialog();
            }
        });

    }


    /**
     * Fetches the manifest by id and fills every list from it. If msg is not "200", nothing is
     * posted. A JSONException stops parsing where it occurs and skips the what=1 message, so
     * partly filled lists are not refreshed.
     */
    private void getOrder() {
        RequestParams params = new RequestParams(MyApplication.url + "user/manifest/getById?manifestId=" + orderId);
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("msg").equals("200")) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("manifest"));
                        waybill = jsonObject1.getString("waybill");
                        // Converting through a String accepts either a JSON number or a numeric
                        // string.
                        totalMileage = Double.parseDouble(jsonObject1.get("totalMileage") + "");
                        totalPrice = Double.parseDouble(jsonObject1.get("budgetaryCharges")+"");
                        JSONArray jsonArray = new JSONArray(jsonObject1.getString("manifestCars"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            Map<String, Object> map = new HashMap<>();
                            // For example, category "Van", existingNum 1 and num 3 give
                            // "Van(1/3辆)".
                            map.put("name", jsonObject2.getString("category") + "(" + jsonObject2.getString("existingNum") + "/" + jsonObject2.getString("num") + "辆" + ")");
                            list1.add(map);
                        }
                        JSONArray jsonArray1 = new JSONArray(jsonObject1.getString("categories"));
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                            // Each pass overwrites categoryName, so the last category's name is
                            // the one shown.
                            categoryName = jsonObject2.getString("categoryName");
                        }
                        JSONArray jsonArray2 = new JSONArray(jsonObject1.getString("mivas"));
                        if (jsonArray2.length() > 0) {
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
                                // Entries with typeCode "nightfee" are skipped; the first kept
                                // name goes in bare, and later ones get "、" in front, so A,
                                // nightfee, B gives "A、B".
                                if(!jsonObject2.getString("typeCode").equals("nightfee")){
                                    if (TextUtils.isEmpty(sb.toString())) {
                                        sb.append(jsonObject2.getString("mivasName"));
                                    } else {
                                        sb.append("、" + jsonObject2.getString("mivasName"));
                                    }
                                }

                            }
                        }
                        // The start point is added before the stations so the address list begins
                        // at the origin.
                        Map<String, Object> map = new HashMap<>();
                        map.put("address", jsonObject1.getString("startPoint"));
                        map.put("longitude", jsonObject1.getString("startLon"));
                        map.put("latitude", jsonObject1.getString("startLat"));
                        list2.add(map);
                        JSONArray jsonArray3 = new JSONArray(jsonObject1.getString("manifestStations"));
                        for (int j = 0; j < jsonArray3.length(); j++) {
                            JSONObject jsonObject2 = jsonArray3.getJSONObject(j);
                            Map<String, Object> map1 = new HashMap<>();
                            map1.put("address", jsonObject2.getString("stationName"));
                            map1.put("longitude", jsonObject2.getString("longitude"));
                            map1.put("latitude", jsonObject2.getString("latitude"));
                            list2.add(map1);
                        }
                        JSONArray jsonArray4 = new JSONArray(jsonObject1.getString("drivers"));
                        if (jsonArray4.length() > 0) {
                            for (int j = 0; j < jsonArray4.length(); j++) {
                                JSONObject jsonObject2 = jsonArray4.getJSONObject(j);
                                Map<String, Object> map1 = new HashMap<>();
                                map1.put("driverId", jsonObject2.getString("id"));
                                map1.put("driverName", jsonObject2.getString("driverName"));
                                map1.put("avatar", jsonObject2.getString("avatar"));
                                map1.put("account", jsonObject2.getString("phoneNum"));
                                map1.put("plate", jsonObject2.getString("plate"));
                                map1.put("title", jsonObject2.getString("category") + jsonObject2.getString("plate"));
                                map1.put("code", jsonObject2.getString("code"));
                                // Stored with get() so the JSON type is kept; the adapter and
                                // click listeners later cast it to boolean.
                                map1.put("evaluated",jsonObject2.get("evaluated"));

                                Map<String, Object> map2 = new HashMap<>();
                                map2.put("grabTime", jsonObject2.getString("grabTime"));
                                // goodStatus sets the state label and which times are filled.
                                // "untaken" blanks both later times, "taken" fills takenTime, and
                                // "complete" fills both and adds the photo list.
                                if (jsonObject2.getString("goodStatus").equals("untaken")) {
                                    map1.put("state", "(未揽件)");
                                    map2.put("takenTime", "");
                                    map2.put("completeTime", "");
                                } else if (jsonObject2.getString("goodStatus").equals("taken")) {
                                    map1.put("state", "(已揽件)");
                                    map2.put("takenTime", jsonObject2.getString("takenTime"));
                                    map2.put("completeTime", "");
                                } else if (jsonObject2.getString("goodStatus").equals("complete")) {
                                    // For example, "a.jpg,b.jpg" splits into a two-item list saved
                                    // under "pic" for the photo grid and the image viewer.
                                    String[] arr = jsonObject2.getString("pictures").split(",");
                                    List<String> listpic = Arrays.asList(arr);
                                    map1.put("pic", listpic);
                                    map1.put("state", "(已完成)");
                                    map2.put("takenTime", jsonObject2.getString("takenTime"));
                                    map2.put("completeTime", jsonObject2.getString("completeTime"));
                                }

                                // Added at the same index in both lists, which is what the
                                // expandable adapter relies on.
                                groupArray.add(map1);
                                childArray.add(map2);
                            }
                        }

                        // Posting the message moves the view updates into handler's what=1 branch.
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
                Toast.makeText(OrderDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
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

    /**
     * Shows each driver as a group with exactly one child row; the child row reads childArray and
     * groupArray at the group's position.
     */
    private class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groupArray.size();
        }

        @Override
        public int getChildrenCount(int i) {
            return 1;
        }

        @Override
        public Object getGroup(int i) {
            return groupArray.get(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            return childArray.get(i).get(i1);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int parentPos, boolean b, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = inflater2.inflate(R.layout.parent_item, null);
            }
            // The positions are stored on the view under the layout ids as tag keys; a group row
            // marks its child position as -1.
            convertView.setTag(R.layout.parent_item, parentPos);
            convertView.setTag(R.layout.child_item, -1);

            TextView title = (TextView) convertView.findViewById(R.id.parent_title);
            TextView state = (TextView) convertView.findViewById(R.id.parent_state);
            title.setText(groupArray.get(parentPos).get("title") + "");
            state.setText(groupArray.get(parentPos).get("state") + "");
            return convertView;
        }

        @Override
        public View getChildView(final int parentPos, final int childPos, boolean b, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.child_item, null);
            }
            convertView.setTag(R.layout.parent_item, parentPos);
            convertView.setTag(R.layout.child_item, childPos);
            TextView child_received = (TextView) convertView.findViewById(R.id.child_received);

            TextView child_taken = (TextView) convertView.findViewById(R.id.child_taken);

            TextView child_complete = (TextView) convertView.findViewById(R.id.child_complete);

            TextView child_price = (TextView) convertView.findViewById(R.id.child_price);

            final TextView child_appraise = (TextView) convertView.findViewById(R.id.child_appraise);

            TextView child_tip = (TextView) convertView.findViewById(R.id.child_tip);

            GridView gv_orderdetail = (MyGridView) convertView.findViewById(R.id.gv_orderdetail);
            // Opens the image viewer with this driver's photo list and the index of the tapped
            // photo.
            gv_orderdetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(OrderDetailActivity.this,ImagepicActivity.class);
                    intent.putExtra("listurl", (Serializable) groupArray.get(parentPos).get("pic"));
                    intent.putExtra("index",i);
                    startActivity(intent);
                }
            });

            child_received.setText("接单时间：" + childArray.get(parentPos).get("grabTime"));
            child_taken.setText("揽件时间：" + childArray.get(parentPos).get("takenTime"));
            child_complete.setText("完成时间：" + childArray.get(parentPos).get("completeTime"));
            child_price.setVisibility(View.GONE);

            // Recycled child views may come from another state, so every branch sets the
            // visibility of the buttons and the grid. Completed drivers show photos, plus "评价" and
            // the tip label unless already evaluated; any other driver shows only "投诉".
            if (groupArray.get(parentPos).get("state").equals("(已完成)")) {
                if((boolean)groupArray.get(parentPos).get("evaluated")){
                    child_appraise.setVisibility(View.GONE);
                    child_tip.setVisibility(View.GONE);
                }else{
                    child_appraise.setVisibility(View.VISIBLE);
                    child_tip.setVisibility(View.VISIBLE);
                    child_appraise.setText("评价");
                }
                OrderDetailGridviewAdapter adpter = new OrderDetailGridviewAdapter(getApplication(), R.layout.item_gv_orderdetail, (List<String>) groupArray.get(parentPos).get("pic"));
                gv_orderdetail.setAdapter(adpter);
                gv_orderdetail.setVisibility(View.VISIBLE);
            } else {
                child_tip.setVisibility(View.GONE);
                child_appraise.setVisibility(View.VISIBLE);
                child_appraise.setText("投诉");
                gv_orderdetail.setVisibility(View.GONE);
            }

            // The action is chosen from the label set above: "投诉" opens ComplainActivity with
            // order and driver details, and "评价" opens DoingActivity just like the child-row
            // click.
            child_appraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (child_appraise.getText().equals("投诉")) {
                        Intent intent = new Intent(OrderDetailActivity.this, ComplainActivity.class);
                        intent.putExtra("orderid", orderId);
                        intent.putExtra("ordernum",waybill);
                        intent.putExtra("driverid",groupArray.get(parentPos).get("driverId")+"");
                        intent.putExtra("drivername",groupArray.get(parentPos).get("driverName")+"");
                        intent.putExtra("driverplate",groupArray.get(parentPos).get("plate")+"");
                        startActivity(intent);
                    } else if (child_appraise.getText().equals("评价")) {
                        Intent intent = new Intent(OrderDetailActivity.this, DoingActivity.class);
                        intent.putExtra("driverId", groupArray.get(parentPos).get("driverId") + "");
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("evaluated", (boolean) groupArray.get(parentPos).get("evaluated"));
                        startActivity(intent);
                    }
                }
            });

            child_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnimationUtil.alphtShow(OrderDetailActivity.this, R.anim.alpha1, ll_tip, View.VISIBLE);
                    //打赏前记下司机,手势密码返回时onStart已清空groupArray
                    driverid = groupArray.get(parentPos).get("driverId")+"";
                }
            });
            return convertView;
        }

        /**
         * Children must be selectable, or the child click listener set in onCreate is never
         * called.
         */
        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }

    /**
     * For request 1234, only RESULT_OK with data sends the tip, using the returned gesture
     * password and the amount saved in tip; a cancel or missing data sends nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1234:
                if(resultCode==Activity.RESULT_OK){
                    if(data!=null){
                        gespsd = data.getStringExtra("gespsd");
                        if (NetWorkUtil.isConnect(this)) {
                            payTip(tip);
                        }else{
                            Toast.makeText(this,"网络异常",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }
}
