/*
 * Hosts the passenger app's three-tab home screen, a non-swiping pager holding an ordering
 * fragment, an orders fragment and a personal fragment, with the bottom bar restyled by showTab
 * whenever the page changes. On creation it reads the saved credentials from the "user"
 * preferences, copies cached vehicle, city, goods-type, fee and extra-service rows from the local
 * database into MyApplication's static lists, starts an update check, and then checks the token
 * locally and the account's frozen state on the server. A registered broadcast receiver and the
 * server check both lead into logout, which wipes the preferences, resets shared ordering state
 * and opens LoginActivity. Both also set the isSingle flag, which stops onStart from showing the
 * real-name prompt once a forced logout has begun. Leaving the screen by the back key takes two
 * presses within two seconds.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.adapter.MainPagerAdapter;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.fragment.MyFragment;
import com.example.administrator.xiangpaopassenger.fragment.OrderFragment;
import com.example.administrator.xiangpaopassenger.fragment.XiaDanFragment;
import com.example.administrator.xiangpaopassenger.table.CarTable;
import com.example.administrator.xiangpaopassenger.table.CityTable;
import com.example.administrator.xiangpaopassenger.table.ExtraServiceTable;
import com.example.administrator.xiangpaopassenger.table.FeeTable;
import com.example.administrator.xiangpaopassenger.table.GoodsTypeTable;
import com.example.administrator.xiangpaopassenger.update.UpdateChecker;
import com.example.administrator.xiangpaopassenger.view.NoScrollViewPager;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity {

    @ViewInject(R.id.ll_main_tab1)
    private LinearLayout ll_main_tab1;
    @ViewInject(R.id.ll_main_tab2)
    private LinearLayout ll_main_tab2;
    @ViewInject(R.id.ll_main_tab3)
    private LinearLayout ll_main_tab3;

    @ViewInject(R.id.main_tab1_icon)
    private ImageView main_tab1_icon;
    @ViewInject(R.id.main_tab2_icon)
    private ImageView main_tab2_icon;
    @ViewInject(R.id.main_tab3_icon)
    private ImageView main_tab3_icon;
    @ViewInject(R.id.main_tab1_text)
    private TextView main_tab1_text;
    @ViewInject(R.id.main_tab2_text)
    private TextView main_tab2_text;
    @ViewInject(R.id.main_tab3_text)
    private TextView main_tab3_text;
    @ViewInject(R.id.vp_main)
    private NoScrollViewPager vp_main;

    private SharedPreferences share;
    private String token = "";
    private String phone, deviceid;
    public static List<Activity> activityList = new ArrayList<>();
    private List<Fragment> list = new ArrayList<>();
    private AlertDialog.Builder builder;
    /**
     * These static fragment references are replaced on every onCreate, so other code reading them
     * sees the instances of the most recently created MainActivity.
     */
    public static OrderFragment orderFragment;
    public static MyFragment myFragment;
    public static XiaDanFragment xiaDanFragment;
    DbManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first, because vp_main and the tab views used below are only
        // assigned here.
        x.view().inject(this);
        MyApplication.activityList.add(this);
        activityList.add(this);
        share = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Missing keys come back as "", so a fresh or cleared install has an empty token and
        // checkToken below forces a logout.
        token = share.getString("token", "");
        phone = share.getString("phone", "");
        deviceid = share.getString("deviceid", "");

        // The "index" extra picks the starting tab, with 0 (ordering) as the default. Values
        // outside 0 to 2 match no case in showTab, so the pager stays on page 0 and the tab bar
        // keeps its layout styling.
        int index = getIntent().getIntExtra("index", 0);

        xiaDanFragment = new XiaDanFragment();
        orderFragment = new OrderFragment();
        myFragment = new MyFragment();
        // The order of these adds fixes the page positions 0, 1 and 2 that showTab and press rely
        // on.
        list.add(xiaDanFragment);
        list.add(orderFragment);
        list.add(myFragment);

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), list);
        vp_main.setAdapter(adapter);
        // A limit of 2 with three pages keeps every fragment attached, so switching tabs never
        // recreates a page.
        vp_main.setOffscreenPageLimit(2);

        showTab(index);

        registerMessageReceiver();

        UpdateChecker updateChecker = new UpdateChecker(this);
        updateChecker.setCheckUrl(MyApplication.url + "appVersion/getAppVersion?clientType=userType&platform=Android");
        updateChecker.checkForUpdates();

        // The cached lists are loaded before the login checks. checkToken can open the logout
        // dialog right away, while checkLogin only answers later through its asynchronous
        // callback.
        getData();
        checkToken();
        checkLogin();
    }

    /**
     * 从数据库读数据
     */
    private void getData() {
        // Each list is reassigned in turn. If a query throws, the lists after it keep whatever
        // values MyApplication already held.
        db = x.getDb(MyApplication.daoConfig);

        try {
            MyApplication.carList = db.findAll(CarTable.class);
            MyApplication.cityList = db.findAll(CityTable.class);
            MyApplication.goodsTypeList = db.findAll(GoodsTypeTable.class);
            // Fee and extra-service rows share one table each and are split by their "type" column
            // into freight and move lists.
            MyApplication.feeFreightList = db.selector(FeeTable.class)
                    .where("type", "=", "freight")
                    .findAll();

            MyApplication.feeMoveList = db.selector(FeeTable.class)
                    .where("type", "=", "move")
                    .findAll();

            MyApplication.extraFreightList = db.selector(ExtraServiceTable.class)
                    .where("type", "=", "freight")
                    .findAll();

            MyApplication.extraMoveList = db.selector(ExtraServiceTable.class)
                    .where("type", "=", "move")
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each tab container to its page: tab1 to 0, tab2 to 1, tab3 to 2.
     */
    @Event(value = {R.id.ll_main_tab1, R.id.ll_main_tab2, R.id.ll_main_tab3},
            type = View.OnClickListener.class)
    private void press(View view) {
        switch (view.getId()) {
            case R.id.ll_main_tab1:
                showTab(0);
                break;
            case R.id.ll_main_tab2:
                showTab(1);
                break;
            case R.id.ll_main_tab3:
                showTab(2);
                break;
            default:
                break;
        }
    }

    /**
     * 极光推送 注册接收者
     */
    private MessageReceiver mMessageReceiver;

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority only affects ordered broadcasts. The receiver is registered here at runtime
        // and unregistered in onDestroy.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Only broadcasts with exactly this action string reach MessageReceiver.
        filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * 未实名认证时，弹窗提示去认证
     */
    private boolean realname = false;
    /**
     * Starts true and is set false once a push message arrives or the server reports a frozen
     * account, which stops onStart from adding the real-name prompt on top of the logout dialog.
     */
    private boolean isSingle = true;

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs every time the screen becomes visible, so the prompt comes back on each
        // return until "realname" reads true. The flag is re-read from preferences each time.
        if (isSingle) {
            realname = share.getBoolean("realname", false);
            if (!realname) {
                builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("实名认证后才能下单");
                builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(MainActivity.this, RealnameActivity.class);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                // Touching outside the dialog closes it the same way as the ignore button, with no
                // navigation.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }

    //退出程序
    private static Boolean isExit = false;

    @Override
    public void onResume() {
        // Sets the shared foreground flag before the lifecycle call.
        MyApplication.isForeground = true;
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is sent to exitBy2Click; other keys get no handling here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }

        return false;
    }

    /**
     * The first press sets the static flag, shows a "press again to exit" toast and schedules a
     * Timer to clear the flag after 2000 ms on the Timer's own thread. For example, a press at 0 s
     * followed by one at 1.5 s finishes the activity, while a second press at 2.5 s just shows the
     * toast again.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000);

        } else {
            finish();
        }
    }

    /**
     * 选项卡的切换
     *
     * @param indeex
     */
    private void showTab(int indeex) {
        // Each case moves the pager without animation, gives the chosen tab its pressed icon and
        // the colorMain text colour, and gives the other two tabs their unpressed icons and grey
        // text.
        switch (indeex) {
            case 0:
                vp_main.setCurrentItem(indeex, false);
                main_tab1_icon.setImageResource(R.mipmap.tab_xiadan_press);
                main_tab1_text.setTextColor(getResources().getColor(R.color.colorMain));
                main_tab2_icon.setImageResource(R.mipmap.tab_order_unpress);
                main_tab2_text.setTextColor(Color.parseColor("#888a8a"));
                main_tab3_icon.setImageResource(R.mipmap.tab_my_unpress);
                main_tab3_text.setTextColor(Color.parseColor("#888a8a"));
                break;
            case 1:
                vp_main.setCurrentItem(indeex, false);
                main_tab1_icon.setImageResource(R.mipmap.tab_xiadan_unpress);
                main_tab1_text.setTextColor(Color.parseColor("#888a8a"));
                main_tab2_icon.setImageResource(R.mipmap.tab_order_press);
                main_tab2_text.setTextColor(getResources().getColor(R.color.colorMain));
                main_tab3_icon.setImageResource(R.mipmap.tab_my_unpress);
                main_tab3_text.setTextColor(Color.parseColor("#888a8a"));
                break;
            case 2:
                vp_main.setCurrentItem(indeex, false);
                main_tab1_icon.setImageResource(R.mipmap.tab_xiadan_unpress);
                main_tab1_text.setTextColor(Color.parseColor("#888a8a"));
                main_tab2_icon.setImageResource(R.mipmap.tab_order_unpress);
                main_tab2_text.setTextColor(Color.parseColor("#888a8a"));
                main_tab3_icon.setImageResource(R.mipmap.tab_my_press);
                main_tab3_text.setTextColor(getResources().getColor(R.color.colorMain));
                break;
        }
    }

    //极光推送通知的接收者
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                String message = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
                System.out.println("message=" + message);
                System.out.println("extras=" + extras);

                // Any message on this action disables the real-name prompt, whether or not it
                // leads to a logout.
                isSingle = false;

                // "isfreezed" means the account is frozen. Any other message that differs from
                // this device's stored deviceid and is not "unreceived" counts as a login on
                // another device. For example, with stored id "A", the message "B" logs out, while
                // "A" or "unreceived" does nothing.
                if (message.equals("isfreezed")) {//被封
                    logout("账号已被冻结");
                } else if (!deviceid.equals(message) && !message.equals("unreceived")) {
                    logout("账号在其他设备登录，需重新登录");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        getSupportFragmentManager().getFragments().clear();
        // Matches the registerReceiver call in onCreate, so the receiver stops getting broadcasts
        // once the activity is gone.
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * 友盟分享回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UMShareAPI so that share flows started from this activity or
        // its fragments can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * token缺失则退出登录
     */
    private void checkToken() {
        // An empty token, including a missing key, forces a logout whose message tells the user to
        // log in again after the app update.
        if (TextUtils.isEmpty(token)) {
            logout("应用更新需重新登录");
        }
    }

    /**
     * 启动软件时，若账号已被冻结则退出登录
     */
    private void checkLogin() {
        // Sends a GET with the token header and the account and device id as parameters. Only a
        // "msg" of "200" with "isfreezed" true has any effect. Other replies are ignored, a
        // missing key is caught as a JSONException, and errors or cancellation are silent.
        RequestParams params = new RequestParams(MyApplication.url + "user/boundDeviceId");
        params.addHeader("token", token);
        params.addBodyParameter("account", phone);
        params.addBodyParameter("deviceId", deviceid);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("msg").equals("200")) {
                        boolean isfreezed = jsonObject.getBoolean("isfreezed");
                        if (isfreezed) {
                            // The flag is cleared before logout so that a later onStart cannot
                            // stack the real-name prompt over the warning.
                            isSingle = false;
                            logout("账号已被冻结");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 退出登录
     *
     * @param title
     */
    private void logout(String title) {
        // The preferences are wiped with a synchronous commit before the user confirms. If the app
        // dies while the dialog is open, the next launch therefore finds an empty token and
        // checkToken logs out again.
        SharedPreferences.Editor editor = share.edit();
        editor.clear();
        editor.commit();
        builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("警告");
        builder.setMessage(title);
        // Confirming resets the app-wide ordering state held in static fields before the login
        // screen opens.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Each car count is set back to 0 while the list keeps its size.
                for (int i = 0; i < MyApplication.carNumberList.size(); i++) {
                    MyApplication.carNumberList.set(i, 0);
                }

                //额外费用选中的状态清空
                for (int i = 0; i < MyApplication.extraFreightList.size(); i++) {
                    MyApplication.extraFreightList.get(i).setSelect(false);
                }
                for (int i = 0; i < MyApplication.extraMoveList.size(); i++) {
                    MyApplication.extraMoveList.get(i).setSelect(false);
                }

                //楼层数清空
                MyApplication.upfloornum = "0";
                MyApplication.downfloornum = "0";

                // The addresses and the MyApplication activity list are emptied, and
                // XiaDanFragment's static state goes back to its defaults: an empty list, distance
                // 0 and type "freight".
                MyApplication.listAddress.clear();
                MyApplication.activityList.clear();
                XiaDanFragment.list.clear();
                XiaDanFragment.distance = 0;
                XiaDanFragment.type = "freight";
                Intent intent3 = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent3);
                finish();

            }
        });

        AlertDialog dialog = builder.create();
        // The dialog can't be cancelled, so the back key and outside touches can't dismiss it and
        // the confirm button is the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }
}
