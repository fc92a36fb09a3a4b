/*
 * Shows the signed-in user's coupons in a paged, pull-to-refresh list and lets the user redeem an
 * eight-character code, typed in or read from a scanned QR code. Page 1 is fetched on every
 * onStart and after each successful redemption. Each fetch adds rows to the shared list and then
 * nudges the adapter through the handler. The refresh and loadmore flags tell the network
 * callbacks which spinner to stop. When opened with from set to "OrderPayActivity", tapping a
 * usable coupon works out its discount against the passed-in price and returns it as the activity
 * result.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.adapter.CouponsAdapter;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.util.Util;
import com.example.administrator.xiangpaopassenger.view.SwipeRefreshAndMoreLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_coupons)
public class CouponsActivity extends Activity {
    @ViewInject(R.id.coupons_back)
    private ImageView coupons_back;
    @ViewInject(R.id.et_coupons)
    private EditText et_coupons;
    @ViewInject(R.id.tv_getcoupons)
    private TextView tv_getcoupons;
    @ViewInject(R.id.refresh_coupons)
    private SwipeRefreshAndMoreLoadLayout refresh_coupons;
    @ViewInject(R.id.lv_coupons)
    private ListView lv_coupons;
    /**
     * Rows backing the adapter; each map holds the string keys copied in getCoupons, which the
     * item click reads back (code, limit, doorsill, id, description).
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private CouponsAdapter adapter;
    private String userid;
    /**
     * Page requested next by getCoupons; load-more only moves it forward while it is below
     * totalPage.
     */
    private int page = 1;
    /**
     * Set to 1 before a page-1 fetch so the callbacks know to stop the pull-to-refresh spinner and
     * then reset it to 0.
     */
    private int refresh = 0;
    /**
     * Set to 1 on load-more so the callbacks stop the footer loading state and then reset it to 0.
     */
    private int loadmore = 0;
    /**
     * Taken from each successful response; starts at 1 so load-more does nothing before the first
     * reply.
     */
    private int totalPage = 1;
    /**
     * Order amount passed in by the caller; coupon thresholds and discounts are worked out against
     * it.
     */
    private double price = 0.00;
    /**
     * Static, so the last caller's value stays visible to every instance; it gates what an item
     * click does. Null when the screen is opened without the extra.
     */
    public static String from = "";
    /**
     * Discount amount from the last tapped coupon, sent back to OrderPayActivity.
     */
    private double coupons = 0.00;
    @ViewInject(R.id.iv_scan_code)
    private ImageView iv_scan_code;
    private String token = "";
    private String deviceid = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds the @Event click method; every view field is null
        // before this call.
        x.view().inject(this);
        Intent getdata = getIntent();
        from = getdata.getStringExtra("from");
        price = getdata.getDoubleExtra("price", 0.00);
        // Caps input at eight characters, the exact length press() requires before redeeming.
        et_coupons.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});//设置最大能输入的长度
        userid = getSharedPreferences("user", MODE_PRIVATE).getString("id", "");

        token = getSharedPreferences("user", MODE_PRIVATE).getString("token", "");
        deviceid = getSharedPreferences("user", MODE_PRIVATE).getString("deviceid", "");
        adapter = new CouponsAdapter(this, R.layout.item_coupons, list);
        lv_coupons.setAdapter(adapter);
        //实现刷新功能
        refresh_coupons.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 is reloaded and the rows cleared first, so new results replace the old
                // ones instead of being added after them.
                refresh = 1;
                list.clear();
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                getCoupons();
            }
        });
        //加载更多
        refresh_coupons.setOnLoadMoreListener(new SwipeRefreshAndMoreLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadmore = 1;
                if (page < totalPage) {
                    page++;
                    refresh_coupons.setLoadingContext("正在加载。。。");
                    getCoupons();
                } else {
                    // On the last page no request is made, so the loading footer has to be stopped
                    // and the flag cleared here.
                    refresh_coupons.setLoading(false);
                    loadmore = 0;
                    Toast.makeText(CouponsActivity.this, "到底了", Toast.LENGTH_SHORT).show();
                }
            }
        });
        refresh_coupons.scrollTo(0, 0);
        // Built in onCreate on the main thread, so adapter updates posted from getCoupons run on
        // that thread's looper; the field must be set before onStart's first fetch reaches it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        et_coupons.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes every character that is not an ASCII letter or digit, e.g. "ab-12 x"
                // becomes "ab12x". Calling setText fires this listener again, but the second pass
                // finds nothing to strip, so it stops there.
                String editable = et_coupons.getText().toString();
                String str = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(str);
                Matcher m = p.matcher(editable);
                String filtered = m.replaceAll("").trim();
                if (!editable.equals(filtered)) {
                    et_coupons.setText(filtered);
                    // Puts the cursor at the end, since replacing the text would otherwise move
                    // it.
                    et_coupons.setSelection(filtered.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        lv_coupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //当在订单信息界面跳转过来的时候
                if ("OrderPayActivity".equals(from)) {
                    // A "privilege" coupon is a fixed amount (limit) allowed only when price
                    // reaches doorsill. Other coupons treat limit as a multiplier: price 50 with
                    // limit 0.8 gives count 40 and a discount of 10. With price 1000, 1000 − 800 =
                    // 200 is cut to 100.
                    if (list.get(position).get("code").equals("privilege")) {
                        if (!(price >= Double.parseDouble(list.get(position).get("doorsill") + ""))) {
                            Toast.makeText(CouponsActivity.this, "当前不可用", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            coupons = Double.parseDouble(list.get(position).get("limit") + "");
                        }
                    } else {
                        double count = price * Double.parseDouble(list.get(position).get("limit") + "");
                        if (price - count > 100) {
                            coupons = 100;
                        } else {
                            coupons = price - count;
                        }

                    }

                    Intent intent = new Intent(CouponsActivity.this, OrderPayActivity.class);
                    intent.putExtra("id", list.get(position).get("id") + "");
                    intent.putExtra("coupons", coupons);
                    intent.putExtra("description", list.get(position).get("description") + "");
                    // The coupon id, discount and description go back to the caller through
                    // setResult, and finish() ends this screen.
                    setResult(RESULT_OK, intent);
                    CouponsActivity.this.finish();
                }
            }
        });
        //开始页面加载完成时关闭键盘
        closeKeyboard();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including after returning from the scanner,
        // so the list is always rebuilt from page 1.
        refresh = 1;
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getCoupons();
    }

    //关闭键盘
    private void closeKeyboard() {
        //关闭软键盘，开始页面加载完成时关闭键盘
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.coupons_back, R.id.tv_getcoupons, R.id.iv_scan_code})
    private void press(View view) {
        switch (view.getId()) {
            case R.id.coupons_back:
                closeKeyboard();
                CouponsActivity.this.finish();
                break;
            case R.id.tv_getcoupons:
                String exchangecode = et_coupons.getText().toString();
                // The filter and the length cap allow at most eight letters or digits, so only a
                // full-length code is sent.
                if (exchangecode.length() == 8) {
                    //兑换优惠券
                    exchangeCoupons(exchangecode);
                } else {
                    Toast.makeText(CouponsActivity.this, "请输入正确兑换码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_scan_code:
                //扫描二维码
                Intent intent = new Intent(CouponsActivity.this, ScannerActivity.class);
                // The scanner's reply arrives in onActivityResult; request code 1 is not checked
                // there.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String text = data.getStringExtra("text");
            // Everything before the first "?" is compared with the server's random-coupon address;
            // a match means the scanned text is itself a URL that returns a code.
            int k = text.indexOf("?");
            // a scanned code without a query part is taken as a plain code
            String address = k >= 0 ? text.substring(0, k) : text;
            if (address.equals(MyApplication.url + "xiangtaomanage/couponManager/ramdom")) {
                getcouponbynet(text);
            } else {
                // Otherwise the code is taken as whatever follows the first "=", e.g.
                // "x?code=AB12CD34" gives "AB12CD34". With no "=", k is −1 and the whole text is
                // kept.
                k = text.indexOf("=");
                text = text.substring(k + 1);
                et_coupons.setText(text);
            }
        }
    }

    //兑换优惠券
    private void exchangeCoupons(String exchangecode) {
        // The code and user id go in the query string, and the deviceId and token headers from the
        // "user" preferences go with every request in this class.
        RequestParams params = new RequestParams(MyApplication.url + "couponManager/convert?redeemCode=" + exchangecode + "&user_id=" + userid);
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    // A msg of "200" means success; any other reply shows the server's reason
                    // text. A failed request says so; cancellations are ignored.
                    if (json.getString("msg").equals("200")) {
                        Toast.makeText(getApplication(), "兑换成功", Toast.LENGTH_SHORT).show();
                        refresh = 1;
                        page = 1;
                        // Reloads page 1 so the newly redeemed coupon shows up.
                        list.clear();
                        adapter.notifyDataSetChanged();
                        getCoupons();
                    } else {
                        Toast.makeText(getApplication(), json.getString("reason"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(CouponsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });

    }
/**
 * Fetches the full scanned URL and puts the returned code in the input box; nothing is redeemed
 * until the user presses the redeem button.
 */
private void getcouponbynet(String url)
{
    RequestParams params = new RequestParams(url);
    params.addHeader("deviceId", deviceid);
    params.addHeader("token", token);
    x.http().get(params, new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String s) {
            try {
                JSONObject json = new JSONObject(s);
                if (json.getString("msg").equals("200")) {
                    String code=json.getString("code");
                    et_coupons.setText(code);
                } else {
                    Toast.makeText(getApplication(), json.getString("reason"), Toast.LENGTH_SHORT).show();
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

    //查询优惠券
    private void getCoupons() {
        // Requests one page of coupons. Rows are appended to list, so callers clear it first when
        // they want a fresh view.
        final int p = page;
        RequestParams params = new RequestParams(MyApplication.url + "coupon/getAvailableCoupons?userId=" + userid + "&page=" + page);
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A later page asked for before a refresh would land among the new rows.
                if (page < p) {
                    return;
                }
                JSONObject j;
                try {
                    j = new JSONObject(s);
                    if (j.getString("msg").equals("200")) {
                        // "coupons" is read as a string and parsed again as an object holding
                        // totalPage, totalAmount and the data array.
                        JSONObject jsonObject = new JSONObject(j.getString("coupons"));
                        totalPage = jsonObject.getInt("totalPage");
                        int totalAmount = jsonObject.getInt("totalAmount");
                        if (totalAmount > 0) {
                            JSONArray jsonarray = new JSONArray(jsonObject.getString("data"));
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jjo = jsonarray.getJSONObject(i);
                                Map<String, Object> map = new HashMap<>();
                                map.put("id", jjo.get("id"));
                                map.put("date", jjo.get("date"));
                                map.put("title", jjo.get("title"));
                                map.put("limit", jjo.get("limit"));
                                map.put("code", jjo.get("code"));
                                // Only "discount" coupons carry a ceiling; every other kind gets
                                // 0, so the key is always present for the adapter.
                                if (jjo.get("code").equals("discount")) {
                                    map.put("ceiling", jjo.get("ceiling"));
                                } else {
                                    map.put("ceiling", 0);
                                }
                                map.put("doorsill", jjo.get("doorsill"));
                                map.put("validtime", jjo.get("validtime"));
                                map.put("description", jjo.get("description"));
                                map.put("picture", jjo.get("picture"));
                                list.add(map);
                            }
                        }

                    }
                    // Sent even when msg is not "200", so a list that was cleared beforehand is
                    // redrawn as empty.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Each flag that is set gets its own failure toast and stops its own spinner, and
                // is cleared so onFinished does not stop it a second time. A failed load-more gives
                // its page back, so the next load-more asks for it again.
                if (p > 1 && p == page) {
                    page = p - 1;
                }
                if (refresh == 1) {
                    refresh = 0;
                    Toast.makeText(CouponsActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
                    refresh_coupons.setRefreshing(false);
                }
                if (loadmore == 1) {
                    loadmore = 0;
                    Toast.makeText(CouponsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    refresh_coupons.setLoading(false);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Stops whichever spinner this fetch started and closes the shared loading dialog
                // after success, error or cancel.
                if (refresh == 1) {
                    refresh = 0;
                    refresh_coupons.setRefreshing(false);
                }
                if (loadmore == 1) {
                    loadmore = 0;
                    refresh_coupons.setLoading(false);
                }
                Util.closeLoadingDialog();
            }
        });
    }

    private Handler handler;
}
