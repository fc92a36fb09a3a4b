/*
 * Shows the user's balance and recharges it through Alipay. onCreate reads the stored user id,
 * token and device id, shows the balance passed in the intent, and loads the recharge tiers that
 * back both adapters. Tapping commit checks the amount, then recharge asks the server for an order
 * string. handler passes it to a worker thread that runs the Alipay PayTask, and mHandler parses
 * the result. When Alipay reports success, sendRechargeResult reports the trade to the server, and
 * handler shows the outcome. The what codes in handler are the only link between these steps.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.administrator.xiangpaopassenger.adapter.BalanceGridviewAdapter;
import com.example.administrator.xiangpaopassenger.adapter.BalanceListviewAdapter;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.util.AnimationUtil;
import com.example.administrator.xiangpaopassenger.util.Util;

import java.util.ArrayList;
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

/**
 * 账户余额界面
 */

@ContentView(R.layout.activity_accountbalance)
public class AccountBalanceActivity extends Activity {

    /**
     * userId, token and deviceid come from the "user" preferences and go into every request, as a
     * query parameter or as headers; each is "" when not stored.
     */
    private String userId;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.account)
    private ImageView account;
    //账户余额
    @ViewInject(R.id.tv_balance_balance)
    private TextView tv_balance_balance;
    //充值金额
    @ViewInject(R.id.et_balance_money)
    private EditText et_balance_money;
    //确定
    @ViewInject(R.id.tv_balance_commit)
    private TextView tv_balance_commit;
    @ViewInject(R.id.gv_balance)
    private GridView gv_balance;
    @ViewInject(R.id.lv_balance)
    private ListView lv_balance;
    private BalanceGridviewAdapter adapter;
    private BalanceListviewAdapter adapter1;
    //账户信息
    @ViewInject(R.id.tv_balance_account)
    private TextView tv_balance_account;
    //支付设置
    @ViewInject(R.id.tv_balance_psdset)
    private TextView tv_balance_psdset;
    @ViewInject(R.id.tv_balance_cancel)
    private TextView tv_balance_cancel;
    //支付方式选择
    @ViewInject(R.id.ll_balance_method)
    private LinearLayout ll_balance_method;
    /**
     * Set from the intent extra "balance", defaulting to 0; each successful recharge adds its
     * amount.
     */
    private double totalBalance = 0;
    /**
     * Main-thread dispatcher keyed on msg.what: 1 refreshes the tier views, 3 starts payment with
     * an order string, 4 reports recharge success, 5 reports recharge failure.
     */
    private Handler handler;
    //本次充值金额
    private String recharge = "";
    //接口获得的充值档位
    private List<Map<String,Object>> list = new ArrayList<>();
    /**
     * Order string from the server in case 3, read later by the payment thread.
     */
    private String orderinfo;
    private String token = "";
    private String deviceid = "";
    /**
     * Merchant order number and Alipay trade number taken from the payment result and sent back to
     * the server by sendRechargeResult.
     */
    private String out_trade_no;
    private String trade_no;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注入xutils视图
        x.view().inject(this);
        //获得键值对
        SharedPreferences share = getSharedPreferences("user", 0);
        userId = share.getString("id","");
        token = share.getString("token","");
        deviceid = share.getString("deviceid","");

        //获取账户余额
        totalBalance = getIntent().getDoubleExtra("balance",0);
        tv_balance_balance.setText("¥"+totalBalance);

        //充值框，只可以输入5个字符
        et_balance_money.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        //适配器
        adapter = new BalanceGridviewAdapter(this,R.layout.item_gv_balance,list);
        // Both adapters wrap the same list instance, so tiers appended in getRechargeMoney appear
        // in both views after a single what=1 message.
        adapter1 = new BalanceListviewAdapter(this,R.layout.item_lv_balance,list);
        gv_balance.setAdapter(adapter);
        lv_balance.setAdapter(adapter1);

        //gridview设置点击事件，把选中档位的金额填入充值框
        gv_balance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // Copies the tapped tier's "doorsill" value into the amount box, where commit
                // later reads it; the tier's other fields are not used here.
                et_balance_money.setText(""+list.get(position).get("doorsill"));

            }
        });

        //获得充值档位
        getRechargeMoney();

        //声明一个Handler，用于子线程和主线程之间的数据传递
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        // Sent by getRechargeMoney after it appends tiers to the shared list; the
                        // views show the new rows only after this notification.
                        adapter.notifyDataSetChanged();
                        adapter1.notifyDataSetChanged();
                        break;
                    case 3:
                        // Kept in a field so the anonymous Runnable below can read it.
                        orderinfo = msg.obj.toString();

                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // payV2 blocks until the user finishes or leaves Alipay, which is
                                // why it runs on its own thread. Its result map goes to mHandler,
                                // not to handler.
                                PayTask alipay = new PayTask(AccountBalanceActivity.this);
                                Map<String, String> result = alipay.payV2(orderinfo, true);
                                Message msg = new Message();
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();

                        break;
                    case 4:
                        Toast.makeText(AccountBalanceActivity.this,"充值成功",Toast.LENGTH_SHORT).show();
                        // For example, a balance of 50.0 with recharge "20" shows "¥70.0".
                        // recharge still holds the amount read at the last commit.
                        tv_balance_balance.setText("¥"+(totalBalance+=Double.parseDouble(recharge)));
                        break;
                    case 5:
                        Toast.makeText(AccountBalanceActivity.this,"充值失败",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * 支付宝支付结果处理
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            // The result map's toString is searched as text instead of reading the map keys.
            String obj = msg.obj.toString();
            System.out.println("obj="+obj);
            try {
                // Cuts the text at the response key and puts back the opening brace and quote to
                // rebuild a JSON object whose first member is that key. If the key is absent,
                // indexOf returns -1, substring(-1) throws IndexOutOfBoundsException, and the
                // empty catch below leaves the UI untouched.
                String res = "{\""+ obj.substring(obj.indexOf("alipay_trade_app_pay_response"));
                try {
                    JSONObject resJsonObject = new JSONObject(res).getJSONObject("alipay_trade_app_pay_response");
                    System.out.print("11111111111111="+resJsonObject.toString());
                    out_trade_no = resJsonObject.getString("out_trade_no");
                    trade_no = resJsonObject.getString("trade_no");
                    // The trade numbers above are read before this check, so a missing field
                    // throws JSONException and the server is never told. Only msg "Success" leads
                    // to the server charge call.
                    if(resJsonObject.getString("msg").equals("Success")){
                        sendRechargeResult(out_trade_no,trade_no);
                        // The loading dialog is closed by sendRechargeResult's onFinished once
                        // that request ends in any way.
                        Util.showLoadingDialog(AccountBalanceActivity.this,"正在加载",false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
    };

    //点击事件，包括弹出和收起支付方式选框
    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.account,R.id.tv_balance_commit
            ,R.id.tv_balance_account,R.id.tv_balance_psdset,R.id.tv_balance_cancel})
    private void press(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.account:
                // Toggles the payment-option panel: if it is visible it slides out and becomes
                // GONE, otherwise it slides in and becomes VISIBLE.
                if(ll_balance_method.getVisibility() == View.VISIBLE){
                    AnimationUtil.translateShow(0f, 0f, 0f, 1f, View.GONE, ll_balance_method);
                }else {
                    AnimationUtil.translateShow(0f, 0f, 1f, 0f, View.VISIBLE, ll_balance_method);
                }
                break;
            case R.id.tv_balance_commit:
                // Saved in the field so that case 4 of handler can add it to the displayed balance
                // after payment.
                recharge = ""+et_balance_money.getText();
                // The box takes decimals, so a point alone is no amount either.
                if(TextUtils.isEmpty(recharge) || recharge.equals(".")){
                    Toast.makeText(this,"请输入充值金额",Toast.LENGTH_SHORT).show();
                }else if(Double.parseDouble(recharge)>=100000){
                    Toast.makeText(this,"充值金额过大，请谨慎操作",Toast.LENGTH_SHORT).show();
                }else {
                    recharge(recharge);
                    // recharge's onFinished closes this dialog whether the order request succeeds,
                    // fails or is cancelled.
                    Util.showLoadingDialog(this,"正在充值",false);
                }
                // Runs on every commit, including rejected input.
                closeKeyboard();
                break;
            case R.id.tv_balance_account:
                // Each panel option first hides the panel so it is not left open when the user
                // returns.
                AnimationUtil.translateShow(0f, 0f, 0f, 1f, View.GONE, ll_balance_method);
                Intent intent = new Intent(this, BillingDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_balance_psdset:
                AnimationUtil.translateShow(0f, 0f, 0f, 1f, View.GONE, ll_balance_method);
                Intent intent1 = new Intent(this, PaysetActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_balance_cancel:
                AnimationUtil.translateShow(0f, 0f, 0f, 1f, View.GONE, ll_balance_method);
                break;
        }
    }

    /**
     * 处理键盘输入时的问题
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret;
        //判断是否点击了Enter键
        if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if(imm.isActive()){
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            ret = true;
        }else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    private void closeKeyboard() {
        // peekDecorView returns null if the window has no decor view yet; in that case there is
        // nothing to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void recharge(String money){
        // Builds a GET with the amount as price, ALI_PAY as the payment type and income as the
        // bill type. The session travels in the deviceId and token headers.
        RequestParams params = new RequestParams(MyApplication.url+"pay/app/create/order"+"?price="+money+"&payType=ALI_PAY&userId="+userId+"&billType=income");
        params.addHeader("deviceId",deviceid);
        params.addHeader("token",token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The server signals success with msg "200". Any other msg, and errors or
                    // cancellation, send nothing to handler, so payment never starts.
                    if(jsonObject.getString("msg").equals("200")){
                        String orderInfo = jsonObject.getString("orderInfo");

                        System.out.println("orderInfo="+orderInfo);
                        Message mes = new Message();
                        // what=3 makes handler launch the Alipay thread with orderInfo.
                        mes.what = 3;
                        mes.obj = orderInfo;
                        handler.sendMessage(mes);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                Util.closeLoadingDialog();
            }
        });
    }

    /**
     * @param out_trade_no 调用者自己的商户订单号
     * @param trade_no 该交易在支付宝系统中的交易流水号
     */
    private void sendRechargeResult(String out_trade_no,String trade_no){
        // Reports the finished Alipay trade to the server so it can credit the account.
        RequestParams params = new RequestParams(MyApplication.url+"pay/app/charge"+"?out_trade_no="+out_trade_no+"&trade_no="+trade_no);
        params.addHeader("deviceId",deviceid);
        params.addHeader("token",token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // msg "200" leads to the success toast and balance update (what=4); any other
                    // msg leads to the failure toast (what=5). Network errors and bad JSON send
                    // neither.
                    if(jsonObject.getString("msg").equals("200")){
                        Message message = new Message();
                        message.what = 4;
                        handler.sendMessage(message);
                    }else {
                        Message message = new Message();
                        message.what = 5;
                        handler.sendMessage(message);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                Util.closeLoadingDialog();
            }
        });
    }

    /**
     * 获得充值档位
     */
    private void getRechargeMoney(){
        // Loads the recharge tiers with the same session headers. No loading dialog is shown here,
        // so onFinished has nothing to close.
        RequestParams params = new RequestParams(MyApplication.url+"scale/getAll");
        params.addHeader("deviceId",deviceid);
        params.addHeader("token",token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.getString("msg").equals("200")){
                        // "scales" is read as a string and then parsed as an array. Each tier's
                        // fields are stored as strings under the same keys the adapters and the
                        // grid click read.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("scales"));
                        if(jsonArray.length()>0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                Map<String, Object> map = new HashMap<>();
                                map.put("id", jsonObject1.getString("id"));
                                map.put("doorsill", jsonObject1.getString("doorsill"));
                                map.put("limit", jsonObject1.getString("limit"));
                                map.put("ceiling", jsonObject1.getString("ceiling"));
                                map.put("description", jsonObject1.getString("description"));
                                // Appends without clearing, so each successful call adds its tiers
                                // to those already listed.
                                list.add(map);
                            }
                        }
                        // Sent even when the array is empty, which leaves both views with no rows.
                        Message mes = new Message();
                        mes.what = 1;
                        handler.sendMessage(mes);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


}
