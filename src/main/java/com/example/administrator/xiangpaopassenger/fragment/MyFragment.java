/*
 * Shows the signed-in user's phone number and account balance and opens the balance, coupon,
 * question, feedback and settings screens. onCreateView binds the views through xUtils and reads
 * the user id, token and device id from the "user" preferences once. onResume then calls
 * getBalance, which sends a GET with the id in the query and the device id and token as headers.
 * When the reply's msg is "200", the balance is money plus returnMoney rounded to two places. It
 * is kept in a field so a tap on the balance row can pass it on.
 */
package com.example.administrator.xiangpaopassenger.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.AccountBalanceActivity;
import com.example.administrator.xiangpaopassenger.CouponsActivity;
import com.example.administrator.xiangpaopassenger.FeedbackActivity;
import com.example.administrator.xiangpaopassenger.QuestionActivity;
import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.SettingActivity;
import com.example.administrator.xiangpaopassenger.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * "我的"页:手机号、账户余额,以及余额、优惠券、常见问题、意见反馈、设置的入口
 */
@ContentView(R.layout.fragment_my)
public class MyFragment extends Fragment {
    @ViewInject(R.id.tv_my_phone)
    private TextView tv_my_phone;
    @ViewInject(R.id.tv_my_balance)
    private TextView tv_my_balance;

    //账户余额 = money + returnMoney
    private double balance = 0;
    /**
     * Read once in onCreateView. A missing key gives an empty string, and the request is then sent
     * with an empty id and empty headers.
     */
    private String userid, token, deviceid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = x.view().inject(MyFragment.this, inflater, container);
        // Mode 0 is Context.MODE_PRIVATE. These are the same preferences the login stores the
        // user's phone and credentials in.
        SharedPreferences share = getActivity().getSharedPreferences("user", 0);
        userid = share.getString("id", "");
        token = share.getString("token", "");
        deviceid = share.getString("deviceid", "");
        tv_my_phone.setText(share.getString("phone", ""));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //每次回到本页都刷新余额,充值后能看到新余额
        getBalance();
    }

    //获取账户余额
    private void getBalance() {
        RequestParams params = new RequestParams(MyApplication.url + "user/getUserById?userId=" + userid);
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Any other msg leaves the balance that is already shown in place.
                    if (jsonObject.getString("msg").equals("200")) {
                        // The user value is read as text and parsed again. Android's getString
                        // turns a nested object into its JSON text, so this works whether the
                        // server sends an object or a string.
                        JSONObject user = new JSONObject(jsonObject.getString("user"));
                        // Appending "" turns each value, number or string, into text before
                        // parsing. For example, money 10.5 and returnMoney 2.25 give 12.75, shown
                        // as ¥12.75.
                        balance = MyApplication.bigDouble(Double.parseDouble(user.get("money") + "") + Double.parseDouble(user.get("returnMoney") + ""));
                        tv_my_balance.setText("¥" + balance);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors and cancellation are ignored, so the screen keeps the last balance it showed
            // (¥ text from an earlier load or the layout's default).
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

    /**
     * xUtils attaches this handler to the five listed ids during inject, which is why a private
     * method works as the click listener.
     */
    @Event(value = {R.id.ll_my_balance, R.id.tv_my_coupons, R.id.tv_my_question, R.id.tv_my_feedback, R.id.tv_my_setting}, type = View.OnClickListener.class)
    private void press(View view) {
        switch (view.getId()) {
            case R.id.ll_my_balance:
                Intent balanceIntent = new Intent(getContext(), AccountBalanceActivity.class);
                // This is the last fetched value, or 0 if no successful reply has arrived yet.
                balanceIntent.putExtra("balance", balance);
                startActivity(balanceIntent);
                break;
            case R.id.tv_my_coupons:
                Intent couponsIntent = new Intent(getContext(), CouponsActivity.class);
                //不是从下单页来的,点优惠券不返回
                couponsIntent.putExtra("from", "MyFragment");
                startActivity(couponsIntent);
                break;
            case R.id.tv_my_question:
                startActivity(new Intent(getContext(), QuestionActivity.class));
                break;
            case R.id.tv_my_feedback:
                startActivity(new Intent(getContext(), FeedbackActivity.class));
                break;
            case R.id.tv_my_setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
        }
    }
}
