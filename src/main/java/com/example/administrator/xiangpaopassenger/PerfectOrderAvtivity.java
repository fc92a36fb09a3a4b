/*
 * Collects the remaining order details before payment (use time, goods type, extra services, floor
 * counts and a note) and keeps a running price on screen. On creation it reads the base price and
 * order type from XiaDanFragment, then asks the server for the current time. The reply sets the
 * night-fee state and a default time string, then posts a message whose handler reprices and
 * builds the day, hour and minute lists the time picker shows. Floor count changes, a confirmed
 * time pick and extras returned from ExtraActivity with the "select" flag all call checkPrice,
 * which rebuilds totalPrice1 from the shared extra lists in MyApplication. The chosen goods type,
 * time, note, extra price and waybill sit in public static fields, and confirming opens
 * OrderPayActivity with the base plus extra price.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.adapter.GoodsTypeAdapter;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.fragment.XiaDanFragment;
import com.example.administrator.xiangpaopassenger.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 完善订单
 */
@ContentView(R.layout.activity_perf_order)
public class PerfectOrderAvtivity extends Activity {
    @ViewInject(R.id.iv_order_back)
    private ImageView iv_order_back;
    @ViewInject(R.id.rl_userscar_time)
    private RelativeLayout rl_userscar_time;
    @ViewInject(R.id.rl_add_service)
    private RelativeLayout rl_add_service;
    /**
     * Price label, written once from the base price in onCreate and then rewritten by every
     * checkPrice call with base plus extras.
     */
    @ViewInject(R.id.price)
    private TextView price;
    @ViewInject(R.id.order_ok)
    private TextView order_ok;
    @ViewInject(R.id.tv_perfect_time)
    private TextView tv_perfect_time;
    @ViewInject(R.id.tv_perfect_service)
    private TextView tv_perfect_service;
    @ViewInject(R.id.tv_perfect_type)
    private TextView tv_perfect_type;
    /**
     * Goods type dropdown; tapping the goods type row shows or hides it, and picking an item hides
     * it again.
     */
    @ViewInject(R.id.lv_perfect)
    private ListView lv_perfect;
    @ViewInject(R.id.rl_cargo_type)
    private RelativeLayout rl_cargo_type;
    @ViewInject(R.id.ed_beizhu)
    private EditText ed_beizhu;
    @ViewInject(R.id.iv_car_downdelete)
    private ImageView iv_car_downdelete;
    @ViewInject(R.id.iv_car_downadd)
    private ImageView iv_car_downadd;
    @ViewInject(R.id.iv_car_updelete)
    private ImageView iv_car_updelete;
    @ViewInject(R.id.iv_car_upadd)
    private ImageView iv_car_upadd;
    /**
     * Floor count inputs for non-freight orders; watchers copy their non-empty text into
     * MyApplication.downfloornum and upfloornum, which the plus and minus buttons and checkPrice
     * read.
     */
    @ViewInject(R.id.iv_car_downnumber)
    private EditText iv_car_downnumber;
    @ViewInject(R.id.iv_car_upnumber)
    private EditText iv_car_upnumber;
    @ViewInject(R.id.price_detail)
    private TextView price_detail;
    @ViewInject(R.id.rl_cargo_downfloor)
    private RelativeLayout rl_cargo_downfloor;
    @ViewInject(R.id.rl_cargo_upfloor)
    private RelativeLayout rl_cargo_upfloor;
    /**
     * Time picker popup, built anew on each showTime call.
     */
    private PopupWindow mpopupWindow;
    /**
     * year stays 0 until the server time reply arrives, and both the time row and the confirm
     * button test that to refuse to go on; order_month and order_day are scratch values used while
     * when_month builds the day list.
     */
    private int year = 0, month = 0, month_days = 0, day = 0, order_month, order_day, hour = 0, minute = 0;// 用来全局控制 年，月，日的天数，，初始的时间，一个月的天数
    private NumberPicker np1, np2, np3;// 时间选择器
    private TextView tv_quxiao, tv_ok;// 取消，、确定
    /**
     * Picker labels filled by when_month: five days from today as MM月DD日, 24 hours as HH时 and six
     * ten-minute steps as MM分.
     */
    private List<String> show_month_day = new ArrayList<>();
    private List<String> show_hour = new ArrayList<>();
    private List<String> show_minute = new ArrayList<>();
    /**
     * true while the goods type list is hidden, so the next tap on the type row shows it.
     */
    private Boolean isCilck = true;
    /**
     * Base price copied from XiaDanFragment.price in onCreate; extras are kept apart in
     * totalPrice1.
     */
    private double totalPrice = 0;
    /**
     * Public static, so the chosen goods type server id, order time and note can be read outside
     * this screen; they keep their last values from one instance to the next.
     */
    public static String goodsTypeId = "";
    public static String time = "";
    public static String comment = "";
    private Handler handler;
    /**
     * Sum of extra charges, reset to 0 at the start of every checkPrice call; the detail and
     * payment screens receive totalPrice plus this.
     */
    public static double totalPrice1 = 0.0;//加价格
    /**
     * Token and device id come from the "user" SharedPreferences and are sent as headers on the
     * time request.
     */
    private String token = "";
    private String deviceid = "";
    /**
     * Refreshed from MyApplication.getWayBill on every onStart.
     */
    public static String waybill = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run first: it sets the content view, fills every @ViewInject field and
        // binds press to the listed ids, so any view access before it would find null fields.
        x.view().inject(this);
        // Registered in the shared activity list kept by MyApplication.
        MyApplication.activityList.add(this);
        token = getSharedPreferences("user", MODE_PRIVATE).getString("token", "");
        deviceid = getSharedPreferences("user", MODE_PRIVATE).getString("deviceid", "");
        // The first checkPrice runs with whatever extras are already selected; it runs again after
        // the time reply has set or cleared the night fee.
        totalPrice = XiaDanFragment.price;
        price.setText("一口价：¥" + totalPrice);
        checkPrice();
        getNowTime();
        // The loading dialog is closed in onFinished of the time request, whether that request
        // succeeds, fails or is cancelled.
        Util.showLoadingDialog(this, "正在加载", true);
        // Freight orders pick a goods type and extra services; other orders enter up and down
        // floor counts instead.
        if (XiaDanFragment.type.equals("freight")) {
            rl_add_service.setVisibility(View.VISIBLE);
            rl_cargo_type.setVisibility(View.VISIBLE);

            rl_cargo_downfloor.setVisibility(View.GONE);
            rl_cargo_upfloor.setVisibility(View.GONE);
        } else {
            rl_add_service.setVisibility(View.GONE);
            rl_cargo_type.setVisibility(View.GONE);
            rl_cargo_downfloor.setVisibility(View.VISIBLE);
            rl_cargo_upfloor.setVisibility(View.VISIBLE);
        }
        // The adapter and the click handler both read MyApplication.goodsTypeList, so the clicked
        // position indexes the same entry that is shown.
        GoodsTypeAdapter adapter = new GoodsTypeAdapter(this, R.layout.item_city, MyApplication.goodsTypeList);
        lv_perfect.setAdapter(adapter);
        lv_perfect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_perfect_type.setText(MyApplication.goodsTypeList.get(position).getName());
                // The server id, not the shown name, is kept for the order.
                goodsTypeId = MyApplication.goodsTypeList.get(position).getServerid();
                lv_perfect.setVisibility(View.GONE);
                isCilck = true;
            }
        });
        // Receives message 1 from the time request's success callback: it reprices for the night
        // fee just set, then builds the picker lists that showTime turns into picker values.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        checkPrice();
                        when_month();
                        break;
                }
            }
        };
        iv_car_upnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text is ignored, so clearing the field keeps the last count in
                // MyApplication.upfloornum. A count of 0 deselects the upfloor extra and any other
                // count selects it, then the price is recomputed; for example typing 3 stores "3",
                // and checkPrice adds the upfloor fee times 3 for each vehicle.
                if (s.length() > 0) {
                    MyApplication.upfloornum = iv_car_upnumber.getText().toString();
                    if (!MyApplication.upfloornum.equals("0")) {
                        for (int j = 0; j < MyApplication.extraMoveList.size(); j++) {

                            if (MyApplication.extraMoveList.get(j).getTypeCode().equals("upfloor")) {
                                MyApplication.extraMoveList.get(j).setSelect(true);
                            }
                        }
                    } else {
                        for (int j = 0; j < MyApplication.extraMoveList.size(); j++) {
                            if (MyApplication.extraMoveList.get(j).getTypeCode().equals("upfloor")) {
                                MyApplication.extraMoveList.get(j).setSelect(false);
                            }
                        }
                    }
                    checkPrice();
                }

            }
        });
        iv_car_downnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same rule as the up-floor watcher, applied to the downfloor extra and
                // MyApplication.downfloornum.
                if (s.length() > 0) {
                    MyApplication.downfloornum = iv_car_downnumber.getText().toString();
                    if (!MyApplication.downfloornum.equals("0")) {
                        for (int j = 0; j < MyApplication.extraMoveList.size(); j++) {

                            if (MyApplication.extraMoveList.get(j).getTypeCode().equals("downfloor")) {
                                MyApplication.extraMoveList.get(j).setSelect(true);
                            }
                        }
                    } else {

                        for (int j = 0; j < MyApplication.extraMoveList.size(); j++) {

                            if (MyApplication.extraMoveList.get(j).getTypeCode().equals("downfloor")) {
                                MyApplication.extraMoveList.get(j).setSelect(false);
                            }
                        }
                    }
                    checkPrice();
                }


            }
        });
    }


    /**
     * 关闭软键盘
     */
    private void closeKeyboard() {
        // peekDecorView gives null when the window has no decor view yet, and then nothing is
        // hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, including a return from another screen, so the waybill is read again
        // every time.
        waybill = MyApplication.getWayBill();
    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.iv_order_back, R.id.order_ok, R.id.iv_car_updelete, R.id.iv_car_upadd,
                    R.id.rl_add_service, R.id.rl_userscar_time, R.id.rl_cargo_type, R.id.iv_car_downadd, R.id.iv_car_downdelete,
                    R.id.price_detail})
    private void press(View view) {
        switch (view.getId()) {
            case R.id.iv_order_back:
                closeKeyboard();
                finish();
                break;
            case R.id.rl_userscar_time:
                // The picker needs both the server time and the lists when_month builds from it,
                // so it stays closed until year is set.
                if (year == 0) {
                    Toast.makeText(this, "未获取到网络时间", Toast.LENGTH_SHORT).show();
                } else {
                    showTime();
                }

                break;
            case R.id.rl_add_service:
                // Request code 0 is what onActivityResult checks before repricing.
                Intent intent = new Intent(this, ExtraActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.rl_cargo_type:
                if (isCilck) {
                    lv_perfect.setVisibility(View.VISIBLE);
                    isCilck = false;
                } else {
                    lv_perfect.setVisibility(View.GONE);
                    isCilck = true;
                }
                break;
            case R.id.iv_car_downadd:
                // The buttons step the kept count (the field's last non-empty text), so a cleared
                // field does not break them.
                iv_car_downnumber.setText((Integer.parseInt(MyApplication.downfloornum) + 1) + "");
                break;
            case R.id.iv_car_downdelete:
                // Decreasing stops at 0, so the count never goes negative by button.
                if (Integer.parseInt(MyApplication.downfloornum) > 0) {
                    iv_car_downnumber.setText((Integer.parseInt(MyApplication.downfloornum) - 1) + "");
                }
                break;
            case R.id.iv_car_upadd:
                iv_car_upnumber.setText((Integer.parseInt(MyApplication.upfloornum) + 1) + "");
                break;
            case R.id.iv_car_updelete:
                if (Integer.parseInt(MyApplication.upfloornum) > 0) {
                    iv_car_upnumber.setText((Integer.parseInt(MyApplication.upfloornum) - 1) + "");
                }
                break;
            case R.id.price_detail:
                Intent intent1 = new Intent(this, PriceDetailActivity.class);
                // The detail screen gets base plus extras as one double.
                intent1.putExtra("price", totalPrice + totalPrice1);
                startActivity(intent1);
                break;
            case R.id.order_ok:
                // The note is read only at confirm time and kept in the static comment.
                comment = ed_beizhu.getText() + "";
                // A goods type is required only for freight. Other order types go straight to
                // payment, once the server time has arrived (year stays 0 until then).
                if (XiaDanFragment.type.equals("freight") && TextUtils.isEmpty(tv_perfect_type.getText())) {

                    Toast.makeText(this, "请选择货物类型", Toast.LENGTH_SHORT).show();
                } else if (year == 0) {
                    Toast.makeText(this, "未获取到网络时间", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent2 = new Intent(this, OrderPayActivity.class);
                    intent2.putExtra("price", totalPrice + totalPrice1);
                    startActivity(intent2);
                }
                // The keyboard is hidden whether or not the checks pass.
                closeKeyboard();
                break;
        }
    }

    /**
     * 获取服务器的当前时间
     */
    private void getNowTime() {
        // Endpoint is relative to MyApplication.url; device id and token go as headers.
        RequestParams param = new RequestParams(MyApplication.url + "date/now");
        param.addHeader("deviceId", deviceid);
        param.addHeader("token", token);
        x.http().get(param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                //long（数字型）
                long date2 = (new Long(s)).longValue();
                Date date1 = new Date(date2);
                Calendar c = Calendar.getInstance();
                c.setTime(date1);
                // Calendar months are 0-based, so adding 1 gives 1 to 12, the form when_month and
                // the picker labels use.
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH) + 1;
                day = c.get(Calendar.DAY_OF_MONTH);
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
                // when_month needs month_days to roll the five-day list into the next month.
                month_days = getDaysByYearMonth(year, month);
                System.out.println("date=" + date1.toString() + "year=" + year + "month=" + month + "day=" + day + "hour=" + hour + "minute=" + minute + "month_day=" + month_days);
                // Hours 5 to 22 inclusive count as day: every map in XiaDanFragment.list gets
                // nightfee 0.0 and the nightfee extra of the current order type is deselected.
                // Hours 23 and 0 to 4 count as night: each map gets a fee and the nightfee extra
                // is selected. For example server hour 23 selects the night fee, hour 22 clears
                // it.
                if (hour <= 22 && hour >= 5) {
                    for (int i = 0; i < XiaDanFragment.list.size(); i++) {

                        XiaDanFragment.list.get(i).put("nightfee", 0.0);

                        if (XiaDanFragment.type.equals("freight")) {
                            for (int j = 0; j < MyApplication.extraFreightList.size(); j++) {

                                if (MyApplication.extraFreightList.get(j).getTypeCode().equals("nightfee")) {
                                    MyApplication.extraFreightList.get(j).setSelect(false);
                                }
                            }
                        } else {
                            for (int j = 0; j < MyApplication.extraMoveList.size(); j++) {

                                if (MyApplication.extraMoveList.get(j).getTypeCode().equals("nightfee")) {
                                    MyApplication.extraMoveList.get(j).setSelect(false);
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < XiaDanFragment.list.size(); i++) {

                        if (XiaDanFragment.type.equals("freight")) {
                            // The stored fee is read from index 0 of extraFreightList, so that
                            // list must not be empty here; the inner loop only sets the selection
                            // flag.
                            XiaDanFragment.list.get(i).put("nightfee", MyApplication.extraFreightList.get(0).getFee());
                            for (int j = 0; j < MyApplication.extraFreightList.size(); j++) {

                                if (MyApplication.extraFreightList.get(j).getTypeCode().equals("nightfee")) {
                                    MyApplication.extraFreightList.get(j).setSelect(true);
                                }
                            }
                        } else {
                            XiaDanFragment.list.get(i).put("nightfee", MyApplication.extraMoveList.get(0).getFee());

                            for (int j = 0; j < MyApplication.extraMoveList.size(); j++) {

                                if (MyApplication.extraMoveList.get(j).getTypeCode().equals("nightfee")) {
                                    MyApplication.extraMoveList.get(j).setSelect(true);
                                }
                            }
                        }
                    }
                }
                // Month and day are zero-padded, hour and minute are not; for example month 3, day
                // 7, hour 9, minute 5 gives year/03/07 9:5.
                if (month < 10) {
                    if (day < 10) {
                        time = year + "/" + "0" + month + "/" + "0" + day + " " + hour + ":" + minute;
                    } else {
                        time = year + "/" + "0" + month + "/" + day + " " + hour + ":" + minute;
                    }
                } else {
                    if (day < 10) {
                        time = year + "/" + month + "/" + "0" + day + " " + hour + ":" + minute;
                    } else {
                        time = year + "/" + month + "/" + day + " " + hour + ":" + minute;
                    }
                }
                // Posting to the handler makes the repricing and list building run in
                // handleMessage, after this callback has set all the time fields.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On error year stays 0, so the time row and confirm button keep showing the
                // network time toast.
                Toast.makeText(PerfectOrderAvtivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Closes the dialog opened in onCreate after success, error or cancel.
                Util.closeLoadingDialog();
            }
        });
    }

    /**
     * Returns the number of days in a month given as 1 to 12: it sets day 1 of that month, and
     * roll(DATE, -1) wraps within the month to its last day without changing the month. For
     * example month 2 of a leap year rolls from 1 back to 29, and month 4 gives 30.
     */
    public static int getDaysByYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        calendar.roll(Calendar.DATE, -1);
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }

    /**
     * 定义一个popupwindow 用来选择时间
     */
    private void showTime() {

        // 得到LayoutInflater实例,将xml文件转换为相应的布局控件
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        // 将要加载的xml布局文件转换为View,第2个参数：需要加载的布局为ViewGroup,将它设置为PopupWindow的内容,
        final View contentView = mLayoutInflater.inflate(
                R.layout.activity_choice_time, null);
        // 初始化
        np1 = (NumberPicker) contentView.findViewById(R.id.np1);
        np2 = (NumberPicker) contentView.findViewById(R.id.np2);
        np3 = (NumberPicker) contentView.findViewById(R.id.np3);
        tv_quxiao = (TextView) contentView.findViewById(R.id.tv_quxiao);
        tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);

        // 获取屏幕的宽高

        WindowManager wm = this.getWindowManager();
        // The popup is sized to 80% of the screen width and 40% of its height.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // 设置popupWindow的宽高
        mpopupWindow = new PopupWindow(contentView, (int) (width * 0.8),
                (int) (height * 0.4));
        // 设置popupWindow的内容
        mpopupWindow.setContentView(contentView);
        // 设置popupWindow可点击
        mpopupWindow.setOutsideTouchable(true);
        // 设置popupwindow可以点击屏幕其它地方消失（即失去积极状态）
        mpopupWindow.setFocusable(true);

        // The window is dimmed to 0.7 alpha while the popup shows; the dismiss listener sets it
        // back to 1.
        final WindowManager.LayoutParams params = this.getWindow().getAttributes();
        //当弹出Popupwindow时，背景变半透明
        params.alpha = 0.7f;
        this.getWindow().setAttributes(params);
        // 设置popupwindow的位置
        View parent = findViewById(R.id.rl_userscar_time);//获取锚点View
        mpopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //在dismiss中恢复透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // Shown centred in the window; the anchor view only supplies the window to attach to.
        mpopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        // The arrays are final so the confirm listener reads the same labels the pickers display,
        // using picker values as indexes.
        final String[] show_month_days = show_month_day.toArray(new String[show_month_day.size()]);// numberpicker没有默认的初始显示值，必须是string数组，所以需要List转换string的数组
        final String[] show_hours = show_hour.toArray(new String[show_hour.size()]);
        final String[] show_min = show_minute.toArray(new String[show_minute.size()]);
        // 初始化时，第一个时间选择器的值（日期）
        int minute1 = minute + 30;
        setNp(np1, show_month_days, 0);
        if (minute1 >= 60) {// 判断分钟是否＞60min
            setNp(np2, show_hours, hour + 1);
            setNp(np3, show_min, ((minute1 - 60) / 10) + 1);
        } else {
            setNp(np2, show_hours, hour);
            setNp(np3, show_min, (minute1 / 10) + 1);
        }

        // 控制popupwindow点击屏幕其它地方消失

        mpopupWindow.setOutsideTouchable(true);
        // 取消时间选择，关闭popupwindow
        tv_quxiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also restores full window alpha; the dismiss listener does the same when
                // the popup closes another way.
                if (mpopupWindow.isShowing()) {
                    mpopupWindow.dismiss();
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            }
        });
        // =====================确认选择时间
        tv_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Zero padding in when_month gives every day label the form MM月DD日, so characters
                // 0 to 1 are the month and 3 to 4 the day; hour and minute labels drop their 时 and
                // 分 suffix, leaving two digits.
                String choice_month = show_month_days[np1.getValue()].substring(
                        0, 2);
                String choice_day = show_month_days[np1.getValue()].substring(
                        3, 5);
                String choice_hour = show_hours[np2.getValue()].replace("时", "");
                String choice_min = show_min[np3.getValue()].replace("分", "");
                // Only a pick on today's day is held to the 30-minute lead; picks on other days in
                // the list pass.
                if (contrastTime(choice_day, choice_hour, choice_min)) {
                    Log.e("xxx", "时间");
                    // 判断是否跨年
                    if (choice_month.equals("01") && month == 12) {
                        time = (year + 1) + "/" + choice_month + "/" + choice_day + " " + choice_hour + ":" + choice_min;
                    } else {
                        time = year + "/" + choice_month + "/" + choice_day + " " + choice_hour + ":" + choice_min;
                    }
                    // Same day and night rule as the time reply, now on the chosen hour, so the
                    // pick overrides the night fee set from server time.
                    if (Integer.parseInt(choice_hour) <= 22 && Integer.parseInt(choice_hour) >= 5) {
                        for (int i = 0; i < XiaDanFragment.list.size(); i++) {

                            XiaDanFragment.list.get(i).put("nightfee", 0.0); //把所有的nightfee都先设为0

                            if (XiaDanFragment.type.equals("freight")) {
                                for (int j = 0; j < MyApplication.extraFreightList.size(); j++) {

                                    if (MyApplication.extraFreightList.get(j).getTypeCode().equals("nightfee")) {
                                        MyApplication.extraFreightList.get(j).setSelect(false);
                                    }
                                }
                            } else {
                                for (int j = 0; j < MyApplication.extraMoveList.size(); j++) {

                                    if (MyApplication.extraMoveList.get(j).getTypeCode().equals("nightfee")) {
                                        MyApplication.extraMoveList.get(j).setSelect(false);
                                    }
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < XiaDanFragment.list.size(); i++) {

                            if (XiaDanFragment.type.equals("freight")) {
                                XiaDanFragment.list.get(i).put("nightfee", MyApplication.extraFreightList.get(0).getFee());
                                for (int j = 0; j < MyApplication.extraFreightList.size(); j++) {

                                    if (MyApplication.extraFreightList.get(j).getTypeCode().equals("nightfee")) {
                                        MyApplication.extraFreightList.get(j).setSelect(true);
                                    }
                                }
                            } else {
                                XiaDanFragment.list.get(i).put("nightfee", MyApplication.extraMoveList.get(0).getFee());

                                for (int j = 0; j < MyApplication.extraMoveList.size(); j++) {

                                    if (MyApplication.extraMoveList.get(j).getTypeCode().equals("nightfee")) {
                                        MyApplication.extraMoveList.get(j).setSelect(true);
                                    }
                                }
                            }
                        }
                    }
                    // Repricing follows the night fee change; then the label is updated and the
                    // popup closed, which restores the window alpha through the dismiss listener.
                    checkPrice();
                    tv_perfect_time.setText(time);
                    mpopupWindow.dismiss();
                } else {
                    Log.e("xxx", "过去的时间");
                    // On a rejected pick the popup stays open so another time can be chosen.
                    Toast.makeText(PerfectOrderAvtivity.this, "时间选择有误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 生成可选择的日期、小时、分钟列表
     */
    private void when_month() {
        // 初始化 可选择的时间
        show_month_day.clear();
        // The lists are emptied first, so another call builds them afresh instead of appending
        // duplicates.
        show_hour.clear();
        show_minute.clear();

            // The first entry is today, the one contrastTime holds to the 30-minute lead.
            if (month < 10) {
                if(day<10) {
                    show_month_day.add("0"+month + "月0" + day + "日");
                }
                else
                    show_month_day.add("0"+month + "月" + day + "日");
            } else {
                if (day<10){
                    show_month_day.add(month + "月0" + day + "日");
                }else
                    show_month_day.add(month + "月" + day + "日");
            }

        // 依次加入之后的4天
        for (int i = 1; i < 5; i++) {
            // Days past month_days roll to the start of the next month, and month 13 becomes 1.
            // For example day 30 of a 31-day month 12 gives 12月30日, 12月31日, 01月01日, 01月02日 and
            // 01月03日.
            if (day + i > month_days) {// 如果超过该月的天数，则显示出/新的一个月的天数
                order_month = month + 1;// 新的月份
                order_day = day + i - month_days; // 新的日期
                if (order_month > 12) {// 判断是否跨年
                    order_month = 1;
                }
                if (order_month<10){
                    if (order_day<10){
                        show_month_day.add("0"+order_month + "月0" + order_day + "日");
                    }
                    else
                        show_month_day.add("0"+order_month + "月" + order_day + "日");
                }else{
                    if (order_day<10){
                        show_month_day.add(order_month + "月0" + order_day + "日");
                    }
                    else
                        show_month_day.add(order_month + "月" + order_day + "日");
                }

            } else {
                order_month = month;// 新的月份
                order_day = day + i; // 新的日期
                if (order_month<10){
                    if (order_day<10){
                        show_month_day.add("0"+order_month + "月0" + order_day + "日");
                    }
                    else
                        show_month_day.add("0"+order_month + "月" + order_day + "日");
                }else{
                    if (order_day<10){
                        show_month_day.add(order_month + "月0" + order_day + "日");
                    }
                    else
                        show_month_day.add(order_month + "月" + order_day + "日");
                }
            }
        }

        // Hours run 00 to 23, so a list position equals its hour, which lets showTime pass hour
        // straight in as an index.
        for (int i = 0; i < 24; i++) { //显示小时
            if (i < 10) {
                show_hour.add("0" + i + "时");
            } else
                show_hour.add(i + "时");
        }
        // Ten-minute steps, so position k stands for minute k times 10.
        show_minute.add("00分");
        show_minute.add("10分");
        show_minute.add("20分");
        show_minute.add("30分");
        show_minute.add("40分");
        show_minute.add("50分");
    }

    /**
     * 初始化 numberpicker
     *
     * @param np     要设置的选择器
     * @param values 显示的值
     * @param index  初始选中的位置
     */
    private void setNp(NumberPicker np, String[] values, int index) {
        // The range 0 to length minus 1 makes the picker value an index into the displayed labels.
        np.setMinValue(0);
        np.setMaxValue(values.length - 1);
        if (np.getId() == np1.getId()) {// 第一个表示日期，无法循环显示，便于跨天数时判断
            np.setWrapSelectorWheel(false);
        }
        // The initial index is set before the labels; it has to fall within the range set above.
        np.setValue(index);
        np.setDisplayedValues(values);

    }

    /**
     * 判断选择的时间是否是30分钟以后的时间
     *
     * @param choice_day  选择的天数
     * @param choice_hour 选择的小时
     * @param choice_min  选择的分钟
     */
    private boolean contrastTime(String choice_day, String choice_hour,
                                 String choice_min) {
        // Only the day of the month is compared, so any other day in the list counts as valid. On
        // today an earlier hour fails and the same hour needs the minute at least 30 ahead. The
        // next hour counts minutes across the boundary: now 14:50 with a pick of 15:10 gives
        // (60-50)+10 = 20 and is rejected, while 15:20 gives 30 and passes. Two or more hours
        // ahead always passes.
        if (Integer.parseInt(choice_day) != day) {// 非当天的天数
            return true;
        } else {// 当天天数
            if (Integer.parseInt(choice_hour) < hour) {// 选择的时间小于当前的时间
                return false;
            } else if (Integer.parseInt(choice_hour) == hour) {// 等于当前时
                if ((Integer.parseInt(choice_min) - minute) >= 30) {
                    return true;
                } else {
                    return false;
                }
            } else if ((Integer.parseInt(choice_hour) - hour) == 1) {
                if (((60 - minute) + Integer.parseInt(choice_min)) >= 30) {//跨时
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 from ExtraActivity with RESULT_OK and a "select" extra equal to
        // "select" reprices; any other result leaves the shown price as it was.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String select = data.getStringExtra("select");
            if (select.equals("select")) {
                checkPrice();
            }
        }
    }

    /**
     * Rebuilds totalPrice1 from zero out of the selected extras and the vehicle counts in
     * carNumberList, then shows base plus extras formatted by MyApplication.bigDouble.
     */
    private void checkPrice() {
        String service = "";
        totalPrice1 = 0;
        if (XiaDanFragment.type.equals("freight")) {
            for (int i = 0; i < MyApplication.extraFreightList.size(); i++) {
                if (MyApplication.extraFreightList.get(i).isSelect()) {
                    // A plus extra adds its fee once per vehicle for each nonzero entry of
                    // carNumberList; for example counts 2 and 1 with fee 10 add 30.
                    if (MyApplication.extraFreightList.get(i).getOperator().equals("plus")) {
                        for (int h = 0; h < MyApplication.carNumberList.size(); h++) {
                            if (MyApplication.carNumberList.get(h) != 0) {
                                totalPrice1 = totalPrice1 + MyApplication.carNumberList.get(h) * Double.parseDouble(MyApplication.extraFreightList.get(i).getFee());
                            }
                        }
                    } else {
                        // Any other operator treats the fee as a rate on the base plus the extras
                        // added so far in list order, so the item's position in extraFreightList
                        // changes the result; for example base 100 with 20 already added and fee
                        // 0.1 adds 12. The fee is also written as backfee into every map in
                        // XiaDanFragment.list.
                        totalPrice1 = totalPrice1 + (totalPrice + totalPrice1) * Double.parseDouble(MyApplication.extraFreightList.get(i).getFee());
                        for (int j = 0; j < XiaDanFragment.list.size(); j++) {
                            XiaDanFragment.list.get(j).put("backfee", MyApplication.extraFreightList.get(i).getFee());
                        }
                    }

                    // The item at index 0 is priced but left out of the service label; later
                    // selected names are joined with 、.
                    if (i > 0) {
                        if (service.equals("")) {
                            service = service + MyApplication.extraFreightList.get(i).getName();
                        } else {
                            service = service + "、" + MyApplication.extraFreightList.get(i).getName();
                        }
                    }
                }
            }
            tv_perfect_service.setText(service);

        } else {
            // Non-freight charges are counted per vehicle: each nonzero entry of carNumberList
            // multiplies the floor and night fees.
            for (int h = 0; h < MyApplication.carNumberList.size(); h++) {
                if (MyApplication.carNumberList.get(h) != 0) {
                    for (int i = 0; i < MyApplication.extraMoveList.size(); i++) {
                        if (MyApplication.extraMoveList.get(i).getTypeCode().equals("upfloor")) {
                            // Floor fees are added without checking isSelect, so the floor count
                            // alone decides them. A count of 0 adds nothing. The kept count is
                            // read, the one the order sends, as a cleared field leaves it in place.
                            totalPrice1 = totalPrice1 + MyApplication.carNumberList.get(h) * (Double.parseDouble(MyApplication.extraMoveList.get(i).getFee()) * (Double.parseDouble(MyApplication.upfloornum)));
                        } else if (MyApplication.extraMoveList.get(i).getTypeCode().equals("downfloor")) {
                            // For example 2 vehicles, a downfloor fee of 15 and a count of 3 add
                            // 90.
                            totalPrice1 = totalPrice1 + MyApplication.carNumberList.get(h) * (Double.parseDouble(MyApplication.extraMoveList.get(i).getFee()) * (Double.parseDouble(MyApplication.downfloornum)));
                        } else if (MyApplication.extraMoveList.get(i).getTypeCode().equals("nightfee")) {
                            // The night fee counts only while selected, which the time reply and
                            // the time picker decide from the hour.
                            if (MyApplication.extraMoveList.get(i).isSelect()) {
                                totalPrice1 = totalPrice1 + MyApplication.carNumberList.get(h) * Double.parseDouble(MyApplication.extraMoveList.get(i).getFee());
                            }
                        }
                    }

                }
            }
        }
        // Both parts are summed before formatting, so the label always shows the same total the
        // detail and payment screens receive.
        price.setText("一口价：¥" + MyApplication.bigDouble(totalPrice + totalPrice1));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The floor counts live in MyApplication, so they are reset to 0 when this screen is
        // destroyed, and the next instance starts its buttons and price from zero.
        MyApplication.downfloornum="0";
        MyApplication.upfloornum="0";
    }
}
