/*
 * Takes payment for an order already assembled elsewhere: it shows the price, lets the user apply
 * a coupon and a tip, choose Alipay or account balance, and then submits the order to the server.
 * onCreate reads the price, and onStart loads credentials and fetches the balance; press routes
 * every click. For Alipay, xiadanalipay asks the server for orderInfo, handler runs PayTask on a
 * worker thread, and mHandler reads the result and calls xiadanyue with the trade numbers. For
 * balance, a number or gesture password leads straight to xiadanyue. Both requests are built by
 * postParam from static order state in MyApplication, XiaDanFragment and PerfectOrderAvtivity.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.fragment.XiaDanFragment;
import com.example.administrator.xiangpaopassenger.table.AddressTable;
import com.example.administrator.xiangpaopassenger.util.AnimationUtil;
import com.example.administrator.xiangpaopassenger.util.NetWorkUtil;
import com.example.administrator.xiangpaopassenger.util.OnPasswordInputFinish;
import com.example.administrator.xiangpaopassenger.util.Util;
import com.example.administrator.xiangpaopassenger.view.PasswordView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils ContentView layout and the ViewInject fields below are bound by x.view().inject in
 * onCreate, so every view field is null until that call has run.
 */
@ContentView(R.layout.activity_orderpayment)
public class OrderPayActivity extends Activity {
    @ViewInject(R.id.pay_back)
    private ImageView pay_back;
    @ViewInject(R.id.ll_pay_coupons)
    private RelativeLayout ll_pay_coupons;//优惠券布局
    @ViewInject(R.id.tv_pay_coupons)
    private TextView tv_pay_coupons;//优惠券描述
    @ViewInject(R.id.ll_pay_tip)
    private LinearLayout ll_pay_tip;//小费布局
    @ViewInject(R.id.tv_pay_tip)
    private TextView tv_pay_tip;//小费详情
    @ViewInject(R.id.iv_pay_zhifubao)
    private ImageView iv_pay_zhifubao;
    @ViewInject(R.id.iv_pay_yue)
    private ImageView iv_pay_yue;
    @ViewInject(R.id.tv_pay_commit)
    private TextView tv_pay_commit;
    @ViewInject(R.id.tv_pay_totalprice)
    private TextView tv_pay_totalprice;
    @ViewInject(R.id.tv_pay_finalprice)
    private TextView tv_pay_finalprice;
    /**
     * Number-pad password entry; its finish callback set in onCreate submits the balance-paid
     * order.
     */
    @ViewInject(R.id.pv_orderpay)
    private PasswordView pv_orderpay;

    /**
     * Tip popup, shown by tapping ll_pay_tip and hidden again with a fade by either of its two
     * buttons.
     */
    @ViewInject(R.id.ll_pay_tip_windon)
    private LinearLayout ll_pay_tip_windon;
    @ViewInject(R.id.tv_pay_tip_cancel)
    private TextView tv_pay_tip_cancel;
    @ViewInject(R.id.tv_pay_tip_sure)
    private TextView tv_pay_tip_sure;
    @ViewInject(R.id.et_pay_tip_price)
    private EditText et_pay_tip_price;

    private SharedPreferences share;
    /**
     * Read from the "user" preferences in onStart and sent as userId in both order requests and in
     * the address rows saved locally.
     */
    private String userid;
    private String description = "";
    /**
     * Chosen coupon id; "0" means no coupon, and postParam adds couponId only when the value
     * differs from it.
     */
    private String id = "0";
    /**
     * Amount passed in by the caller, rounded by MyApplication.bigDouble; coupons are subtracted
     * from this value, not from finalprice.
     */
    private double price = 0;//初始应付款
    private double coupons = 0;//优惠券抵用金额
    private String role = "GENERAL";
    /**
     * Spendable balance, money plus returnMoney from getUserInfo; it stays 0.0 until that request
     * succeeds, so any positive balance payment is refused as insufficient until then.
     */
    private double yue = 0.0;
    /**
     * Price after the coupon, without the tip; the tip is added separately wherever the total is
     * shown or sent.
     */
    private double finalprice = 0.0;//最终应付款
    /**
     * Set only by tapping a payment icon; postParam uses it to decide whether to send trade
     * numbers ("ALI_PAY") or a password ("YU_E_PAY").
     */
    private String payType = "";//支付方式
    private String orderinfo = "";//支付宝下单信息
    private boolean realname = false;//是否实名
    /**
     * Tip entered in the popup; it is added to finalprice for the balance check, the displayed
     * total and budgetaryCharges, and is also sent on its own as tip.
     */
    private double tipfee = 0.0;//小费金额
    private String token = "";
    private String deviceid = "";
    private boolean isSetNumber = false;
    private boolean isSetGesture = false;
    private boolean isOpenGesture = false;
    /**
     * Filled from GesturePayActivity1's result; once non-empty, postParam sends gesturepwd instead
     * of paypwd.
     */
    private String gespsd = "";//手势密码
    private String numberpsd = "";//数字密码
    private AlertDialog.Builder builder;
    /**
     * Both trade numbers come from the Alipay result in mHandler; they are still empty when
     * xiadanalipay creates the payment order.
     */
    private String out_trade_no = "";
    private String trade_no = "";

    DbManager db;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any view field is used, since injection is what assigns them.
        x.view().inject(this);
        // Registered so a successful order can finish every listed activity at once in xiadanyue.
        MyApplication.activityList.add(this);
        price = getIntent().getDoubleExtra("price", 0);
        price = MyApplication.bigDouble(price);
        tv_pay_totalprice.setText(price + "元");
        tv_pay_finalprice.setText(price + "元");
        // Until a coupon result arrives, the final price equals the original price.
        finalprice = price;
        // Tip input is capped at three characters, for example "999" or "9.5".
        et_pay_tip_price.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        // Receives orderInfo from xiadanalipay; payV2 waits until the payment screen finishes, so
        // it runs on a new thread and posts its result map to mHandler, which was created on the
        // main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                orderinfo = msg.obj.toString();

                final Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(OrderPayActivity.this);
                        Map<String, String> result = alipay.payV2(orderinfo, true);
                        Message msg = new Message();
                        msg.obj = result;
                        mHandler.sendMessage(msg); //handler 发送消息
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        };
        // Called when the number pad is full; any gespsd left from an earlier gesture result would
        // still take priority in postParam.
        pv_orderpay.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                numberpsd = pv_orderpay.getStrPassword();
                if (NetWorkUtil.isConnect(OrderPayActivity.this)) {
                    xiadanyue();
                    Util.showLoadingDialog(OrderPayActivity.this, "正在下单", false);
                    tv_pay_commit.setText("正在下单。。。");
                } else {
                    Toast.makeText(OrderPayActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Preferences are re-read on every start, so returning from RealnameActivity or
     * SetPayPsdActivity1 picks up the new flags, and the balance is refreshed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        share = getSharedPreferences("user", Context.MODE_PRIVATE);
        userid = share.getString("id", "");
        token = share.getString("token", "");
        deviceid = share.getString("deviceid", "");
        realname = share.getBoolean("realname", false);
        isSetNumber = share.getBoolean("isSetNumber", false);
        isSetGesture = share.getBoolean("isSetGesture", false);
        isOpenGesture = share.getBoolean("isOpenGesture", false);
        // Database handle used by postParam to store sender and receiver addresses.
        db = x.getDb(MyApplication.daoConfig);
        if (NetWorkUtil.isConnect(this)) {
            getUserInfo();
        } else {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        }
    }

    @Event(value = {R.id.pay_back, R.id.ll_pay_coupons, R.id.ll_pay_tip, R.id.iv_pay_zhifubao, R.id.iv_pay_yue, R.id.tv_pay_commit, R.id.tv_pay_tip_cancel, R.id.tv_pay_tip_sure}, type = View.OnClickListener.class)
    private void press(View view) {
        switch (view.getId()) {
            case R.id.pay_back:
                this.finish();
                break;
            case R.id.ll_pay_coupons:
                // Opens the coupon picker with the original price; its result comes back in
                // onActivityResult under request code 0.
                Intent intent = new Intent(this, CouponsActivity.class);
                intent.putExtra("price", price);
                intent.putExtra("from", "OrderPayActivity");
                startActivityForResult(intent, 0);
                break;
            case R.id.ll_pay_tip:
                AnimationUtil.alphtShow(this, R.anim.alpha1, ll_pay_tip_windon, View.VISIBLE);
                break;
            case R.id.iv_pay_zhifubao:
                iv_pay_zhifubao.setSelected(true);
                iv_pay_yue.setSelected(false);
                payType = "ALI_PAY";
                break;
            case R.id.iv_pay_yue:
                iv_pay_yue.setSelected(true);
                iv_pay_zhifubao.setSelected(false);
                payType = "YU_E_PAY";
                break;
            // Submit: the Alipay icon is checked first, then balance; with neither selected only a
            // prompt is shown.
            case R.id.tv_pay_commit:
                if (iv_pay_zhifubao.isSelected()) {
                    if (NetWorkUtil.isConnect(this)) {
                        if (realname) {
                            // A zero total skips Alipay and submits directly; e.g. price 20 with a
                            // 20 coupon gives finalprice 0, and the order is sent with payType
                            // "ALI_PAY" and empty trade numbers. The tip is not part of this
                            // check.
                            if (finalprice == 0) {
                                xiadanyue();
                                tv_pay_commit.setText("正在下单。。。");
                            } else {
                                // Cleared so the order info from a previous attempt is not reused
                                // before the server sends a new one.
                                orderinfo = "";
                                xiadanalipay();
                            }
                            // Shown after the request starts; onFinished in either request
                            // callback closes it.
                            Util.showLoadingDialog(this, "正在下单", false);
                        } else {
                            // Users without real-name verification get a dialog whose button opens
                            // RealnameActivity; no order is sent.
                            builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            builder.setTitle("实名认证后才能下单");
                            builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(OrderPayActivity.this, RealnameActivity.class);
                                    OrderPayActivity.this.startActivity(intent);
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }
                    } else {
                        Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                } else if (iv_pay_yue.isSelected()) {
                    if (realname) {
                        // Balance must cover price plus tip; e.g. finalprice 30 and tip 5 against
                        // a balance of 34 is refused.
                        if (finalprice + tipfee > yue) {
                            Toast.makeText(this, "账户余额不足", Toast.LENGTH_SHORT).show();
                        } else {
                            // Order of preference: gesture password when enabled (result under
                            // code 123), otherwise the number pad if a number password exists,
                            // otherwise the screen to set one.
                            if (isOpenGesture) {
                                Intent intent1 = new Intent(this, GesturePayActivity1.class);
                                intent1.putExtra("from", "pay");
                                intent1.putExtra("price", MyApplication.bigDouble(finalprice + tipfee));
                                intent1.putExtra("gesturepsd", "");
                                startActivityForResult(intent1, 123);
                            } else {
                                if (isSetNumber) {
                                    // Slides the password view into place; finishing input there
                                    // triggers xiadanyue through the callback set in onCreate.
                                    AnimationUtil.translateShow(0, 0, 1, 0, View.VISIBLE, pv_orderpay);
                                } else {
                                    Intent intent2 = new Intent(this, SetPayPsdActivity1.class);
                                    startActivity(intent2);
                                }
                            }
                        }
                    } else {
                        builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setTitle("实名认证后才能下单");
                        builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(OrderPayActivity.this, RealnameActivity.class);
                                OrderPayActivity.this.startActivity(intent);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                } else {
                    Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_pay_tip_cancel:
                AnimationUtil.alphtShow(this, R.anim.alpha2, ll_pay_tip_windon, View.GONE);
                break;
            case R.id.tv_pay_tip_sure:
                // An empty entry leaves the previous tip unchanged; the popup is closed either
                // way.
                String tip = et_pay_tip_price.getText() + "";
                if (!TextUtils.isEmpty(tip)) {
                    tipfee = Double.parseDouble(tip);
                    tv_pay_tip.setText(tipfee + "元");
                    // Shows the new total rounded, e.g. finalprice 18.5 plus tip 5 shows 23.5元.
                    tv_pay_finalprice.setText(MyApplication.bigDouble(finalprice + tipfee) + "元");
                }
                AnimationUtil.alphtShow(this, R.anim.alpha2, ll_pay_tip_windon, View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coupon result: finalprice becomes price minus the coupon, e.g. 50 - 10 = 40, and the
        // display adds the tip on top.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            description = data.getStringExtra("description");
            id = data.getStringExtra("id");
            coupons = data.getDoubleExtra("coupons", 0);
            coupons = MyApplication.bigDouble(coupons);
            tv_pay_coupons.setText(description);
            finalprice = price - coupons;
            finalprice = MyApplication.bigDouble(finalprice);
            tv_pay_finalprice.setText(MyApplication.bigDouble(finalprice + tipfee) + "元");
        } else if (requestCode == 123 && resultCode == RESULT_OK && data != null) {
            gespsd = data.getStringExtra("gespsd");
            if (NetWorkUtil.isConnect(this)) {
                xiadanyue();
                Util.showLoadingDialog(this, "正在下单", false);
                tv_pay_commit.setText("正在下单。。。");
            } else {
                Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取个人信息
     */
    private void getUserInfo() {
        // Fetches the user record with the same deviceId and token headers that the order requests
        // use.
        RequestParams params = new RequestParams(MyApplication.url + "user/getUserById?userId=" + userid);
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The server reports success as the string "200" in msg; any other value
                    // leaves role and yue unchanged.
                    if (jsonObject.getString("msg").equals("200")) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("user"));
                        role = jsonObject1.getString("role");
                        // Balance is the sum of the two account fields, e.g. money 80 and
                        // returnMoney 20 give 100.
                        yue = Double.parseDouble(jsonObject1.get("money") + "") + Double.parseDouble(jsonObject1.get("returnMoney") + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(OrderPayActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private Handler handler;
    /**
     * Runs on the main thread with the payV2 result map. The map's text is cut from the response
     * key onward and prefixed with {" so it parses as a JSON object; if the key is missing,
     * indexOf gives -1, substring throws IndexOutOfBoundsException, and a payment-failure toast is
     * shown.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String obj = msg.obj.toString();
            System.out.println("obj=" + obj);
            try {
                String substring = obj.substring(obj.indexOf("alipay_trade_app_pay_response"));
                String res = "{\"" + substring;
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    JSONObject resJsonObject = jsonObject.getJSONObject("alipay_trade_app_pay_response");
                    System.out.print("11111111111111=" + resJsonObject.toString());
                    // Trade numbers are stored before the msg check, so the following xiadanyue
                    // call sends them through postParam's ALI_PAY branch.
                    out_trade_no = resJsonObject.getString("out_trade_no");
                    trade_no = resJsonObject.getString("trade_no");
                    // Only a "Success" msg submits the order; any other msg does nothing further.
                    if (resJsonObject.getString("msg").equals("Success")) {
                        xiadanyue();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IndexOutOfBoundsException e) {
                Toast.makeText(OrderPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 支付宝下单
     */
    private void xiadanalipay() {
        // Mode 1 posts to the payment-order endpoint with billType "out"; the order itself is
        // added later by xiadanyue.
        x.http().post(postParam(1), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("msg").equals("200")) {
                        String orderInfo = jsonObject.getString("orderInfo");
                        System.out.println("orderInfo=" + orderInfo);

                        Message mes = new Message();
                        mes.obj = orderInfo;
                        // Hands orderInfo to handler, which starts the payment thread.
                        handler.sendMessage(mes);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(OrderPayActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Closes the loading dialog once the payment order request ends, whatever its
                // outcome.
                Util.closeLoadingDialog();
            }
        });
    }

    /**
     * 下单付款
     */
    private void xiadanyue() {
        // Mode 0 posts the order itself to user/manifest/add.
        x.http().post(postParam(0), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("msg").equals("200")) {
                        Toast.makeText(OrderPayActivity.this, "下单成功", Toast.LENGTH_SHORT).show();
                        // Resets the shared order state (addresses, extra services, floors,
                        // distance, type) so the next order starts from defaults.
                        XiaDanFragment.index = 0;//初始化下单状态
                        MyApplication.listAddress.clear();
                        for (int i = 0; i < MyApplication.extraFreightList.size(); i++) {
                            MyApplication.extraFreightList.get(i).setSelect(false);
                        }
                        for (int i = 0; i < MyApplication.extraMoveList.size(); i++) {
                            MyApplication.extraMoveList.get(i).setSelect(false);
                        }
                        MyApplication.upfloornum = "0";
                        MyApplication.downfloornum = "0";
                        XiaDanFragment.list.clear();
                        XiaDanFragment.distance = 0.0;
                        XiaDanFragment.type = "freight";//重置默认为物流
                        Intent intent1 = new Intent(OrderPayActivity.this, MainActivity.class);
                        // Starts MainActivity as a new task, clearing the existing one, with index
                        // 1.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.putExtra("index", 1);
                        startActivity(intent1);
                        // Finishes every registered activity, this one included, then empties the
                        // list.
                        for (int i = 0; i < MyApplication.activityList.size(); i++) {
                            MyApplication.activityList.get(i).finish();
                        }
                        MyApplication.activityList.clear();
                    } else {
                        // On failure the server's reason is shown and the user stays on this
                        // screen.
                        Toast.makeText(OrderPayActivity.this, jsonObject.getString("reason"), Toast.LENGTH_SHORT).show();
                    }
                    tv_pay_commit.setText("下单");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(OrderPayActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Restores the button text and closes the dialog after any outcome.
                tv_pay_commit.setText("下单");
                Util.closeLoadingDialog();
            }
        });
    }

    /**
     * 调用下单接口组装参数
     */
    private RequestParams postParam(int mode) {
        // Separate counters keep the manifestMivas and manifestCars indices contiguous when
        // entries are skipped; e.g. carNumberList [0, 2, 1] yields manifestCars[0] from position 1
        // and manifestCars[1] from position 2.
        int l = 0;
        int k = 0;
        RequestParams params;
        if (mode == 0) {
            params = new RequestParams(MyApplication.url + "user/manifest/add");
        } else {
            params = new RequestParams(MyApplication.url + "pay/app/create/order");
            params.addBodyParameter("billType", "out");
        }
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        // The waybill is generated once and kept in a static field, so the payment-order request
        // and the later order request carry the same value.
        if (TextUtils.isEmpty(PerfectOrderAvtivity.waybill)) {
            PerfectOrderAvtivity.waybill = MyApplication.getWayBill();
        }
        params.addBodyParameter("waybill", PerfectOrderAvtivity.waybill);
        params.addBodyParameter("payType", payType);
        if (payType.equals("ALI_PAY")) {//阿里支付
            params.addBodyParameter("out_trade_no", out_trade_no);
            params.addBodyParameter("trade_no", trade_no);
        } else if (payType.equals("YU_E_PAY")) {//余额支付
            // A gesture password, when present, is sent instead of the number password.
            if (TextUtils.isEmpty(gespsd)) {
                params.addBodyParameter("paypwd", numberpsd);
            } else {
                //手势密码支付
                params.addBodyParameter("gesturepwd", gespsd);
            }

        }
        // carNumberList and carList are read by the same index; only car types with a non-zero
        // count are sent.
        for (int i = 0; i < MyApplication.carNumberList.size(); i++) {
            if (MyApplication.carNumberList.get(i) != 0) {
                params.addBodyParameter("manifestCars[" + k + "].num", MyApplication.carNumberList.get(i) + "" + "");
                params.addBodyParameter("manifestCars[" + k + "].carCategoryId", MyApplication.carList.get(i).getServerid());
                k++;
            }
        }
        // Freight orders send one goods category and the selected extra services; the other branch
        // handles moving orders.
        if (XiaDanFragment.type.equals("freight")) {//物流

            params.addBodyParameter("infos[0].categoryId", "" + PerfectOrderAvtivity.goodsTypeId);

            for (int j = 0; j < MyApplication.extraFreightList.size(); j++) {
                if (MyApplication.extraFreightList.get(j).isSelect()) {
                    String typeCode = MyApplication.extraFreightList.get(j).getTypeCode();
                    // The kickback fee is sent as its value plus one, e.g. fee 10 gives "11.0"; a
                    // nightfee item sets totalMivasfee to its fee. Every selected item is also
                    // listed under manifestMivas.
                    if (typeCode.equals("kickback")) {
                        double fee = Double.parseDouble(MyApplication.extraFreightList.get(j).getFee() + "");
                        //回单费加1
                        fee = fee + 1;
                        params.addBodyParameter("kickbackfee", fee + "");
                    } else if (typeCode.equals("nightfee")) {
                        double fee = Double.parseDouble(MyApplication.extraFreightList.get(j).getFee() + "");
                        params.addBodyParameter("totalMivasfee", fee + "");
                    }
                    params.addBodyParameter("manifestMivas[" + l + "].mivasId", MyApplication.extraFreightList.get(j).getServerid() + "");
                    l++;
                }
            }
        } else {//搬家
            // Moving extras are summed: floor fees times the floor count plus any night fee, e.g.
            // upfloor fee 20 with upfloornum "3" plus nightfee 30 gives 90.0; the total is sent
            // even when it is 0.
            double totalfee = 0;
            for (int j = 0; j < MyApplication.extraMoveList.size(); j++) {
                if (MyApplication.extraMoveList.get(j).isSelect()) {
                    // The service id and its floor count share index l, so both are written before
                    // l is advanced.
                    params.addBodyParameter("manifestMivas[" + l + "].mivasId", MyApplication.extraMoveList.get(j).getServerid());

                    String typeCode = MyApplication.extraMoveList.get(j).getTypeCode();//上楼、下楼或夜间费用
                    if (typeCode.equals("upfloor")) {
                        totalfee += Double.parseDouble(MyApplication.extraMoveList.get(j).getFee()) * Double.parseDouble(MyApplication.upfloornum);
                        params.addBodyParameter("manifestMivas[" + l + "].floors", MyApplication.upfloornum + "");
                    } else if (typeCode.equals("downfloor")) {
                        totalfee += Double.parseDouble(MyApplication.extraMoveList.get(j).getFee()) * Double.parseDouble(MyApplication.downfloornum);
                        params.addBodyParameter("manifestMivas[" + l + "].floors", MyApplication.downfloornum + "");
                    } else if (typeCode.equals("nightfee")) {
                        totalfee += Double.parseDouble(MyApplication.extraMoveList.get(j).getFee());
                    }
                    l++;
                }

            }
            params.addBodyParameter("totalMivasfee", totalfee + "");
        }
        // listAddress position 0 is the start and positions 1 and up are stops, so stop i is sent
        // as manifestStations[i-1].
        for (int i = 1; i < MyApplication.listAddress.size(); i++) {//收货地址
            params.addBodyParameter("manifestStations[" + (i - 1) + "].stationName", MyApplication.listAddress.get(i).get("address") + "");
            params.addBodyParameter("manifestStations[" + (i - 1) + "].detailedEndAddress", MyApplication.listAddress.get(i).get("addressdetail") + "");
            params.addBodyParameter("manifestStations[" + (i - 1) + "].longitude", MyApplication.listAddress.get(i).get("lon") + "");
            params.addBodyParameter("manifestStations[" + (i - 1) + "].latitude", MyApplication.listAddress.get(i).get("lat") + "");
            params.addBodyParameter("manifestStations[" + (i - 1) + "].receiver", MyApplication.listAddress.get(i).get("name") + "");
            params.addBodyParameter("manifestStations[" + (i - 1) + "].receiverPhoneNum", MyApplication.listAddress.get(i).get("phone") + "");


            // Each stop is saved locally as an "end" address unless a row with the same station,
            // details, startend and userid already exists; the lat and lon values are cast to
            // Double, so they must be stored as Double in the map.
            AddressTable addressTable = new AddressTable();//收货地址插入数据库
            addressTable.setStation("" + MyApplication.listAddress.get(i).get("address"));
            addressTable.setDetails("" + MyApplication.listAddress.get(i).get("addressdetail"));
            addressTable.setCity("" + MyApplication.listAddress.get(i).get("city"));
            addressTable.setLat((Double) MyApplication.listAddress.get(i).get("lat"));
            addressTable.setLon((Double) MyApplication.listAddress.get(i).get("lon"));
            addressTable.setContent("" + MyApplication.listAddress.get(i).get("content"));
            addressTable.setName("" + MyApplication.listAddress.get(i).get("name"));
            addressTable.setPhone("" + MyApplication.listAddress.get(i).get("phone"));
            addressTable.setStartend("end");
            addressTable.setUserid(userid);
            WhereBuilder whereBuilder = WhereBuilder.b();
            whereBuilder.and("station", "=", "" + MyApplication.listAddress.get(i).get("address")).and("details", "=", MyApplication.listAddress.get(i).get("addressdetail") + "").and("startend", "=", "end").and("userid", "=", userid);
            try {
                List<AddressTable> addressTableList = db.selector(AddressTable.class).where(whereBuilder).findAll();
                // A null result and an empty list both count as no matching row.
                if (addressTableList == null || addressTableList.size() == 0) {//数据库中没有则储存
                    db.saveOrUpdate(addressTable);//插入收货地址
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        params.addBodyParameter("userId", userid);
        params.addBodyParameter("appointmentTime", PerfectOrderAvtivity.time);//时间
        // Charges sent are finalprice plus tip, not rounded again here.
        params.addBodyParameter("budgetaryCharges", (finalprice + tipfee) + "");
        System.out.println("finalprice=" + finalprice);
        // The sender address comes from position 0, so listAddress must hold at least one entry
        // when this runs.
        params.addBodyParameter("startPoint", MyApplication.listAddress.get(0).get("address") + "");
        params.addBodyParameter("city", MyApplication.listAddress.get(0).get("city") + "");
        params.addBodyParameter("detailedStartAddress", MyApplication.listAddress.get(0).get("addressdetail") + "");
        params.addBodyParameter("startLon", MyApplication.listAddress.get(0).get("lon") + "");
        params.addBodyParameter("startLat", MyApplication.listAddress.get(0).get("lat") + "");


        // The start address is saved under the same duplicate check, marked "start".
        AddressTable addressTable = new AddressTable();//发货地址插入数据库
        addressTable.setStation("" + MyApplication.listAddress.get(0).get("address"));
        addressTable.setDetails("" + MyApplication.listAddress.get(0).get("addressdetail"));
        addressTable.setCity("" + MyApplication.listAddress.get(0).get("city"));
        addressTable.setLat((Double) MyApplication.listAddress.get(0).get("lat"));
        addressTable.setLon((Double) MyApplication.listAddress.get(0).get("lon"));
        addressTable.setContent("" + MyApplication.listAddress.get(0).get("content"));
        addressTable.setName("" + MyApplication.listAddress.get(0).get("name"));
        addressTable.setPhone("" + MyApplication.listAddress.get(0).get("phone"));
        addressTable.setStartend("start");
        addressTable.setUserid(userid);
        WhereBuilder whereBuilder = WhereBuilder.b();
        whereBuilder.and("station", "=", "" + MyApplication.listAddress.get(0).get("address")).and("details", "=", MyApplication.listAddress.get(0).get("addressdetail") + "").and("startend", "=", "start").and("userid", "=", userid);
        try {
            List<AddressTable> addressTableList = db.selector(AddressTable.class).where(whereBuilder).findAll();
            if (addressTableList == null || addressTableList.size() == 0) {//数据库中没有则储存
                db.saveOrUpdate(addressTable);//插入发货地址
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        params.addBodyParameter("comment", PerfectOrderAvtivity.comment + "");
        params.addBodyParameter("totalMileage", XiaDanFragment.distance + "");
        params.addBodyParameter("manifestCategory", XiaDanFragment.type + "");
        params.addBodyParameter("sender", MyApplication.listAddress.get(0).get("name") + "");
        params.addBodyParameter("senderPhoneNum", MyApplication.listAddress.get(0).get("phone") + "");
        // The coupon id is sent only after a coupon was chosen in CouponsActivity.
        if (!id.equals("0")) {
            params.addBodyParameter("couponId", id);
        }
        // The tip is sent on its own here as well as being included in budgetaryCharges.
        params.addBodyParameter("tip", tipfee + "");
        return params;
    }
}
