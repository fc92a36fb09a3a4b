/*
 * First step of setting a payment password: sends an SMS verification code to the stored phone
 * number and, once the server accepts the entered code, opens ModifyPsdActivity1 with from =
 * "number". The code button's text also serves as its state. A new request can start only while it
 * shows the idle label; it then shows a sending label, then a countdown that ticks each second,
 * and it returns to idle on failure or when the countdown ends. The countdown runs on a Timer
 * whose ticks are posted to the UI thread, and onDestroy cancels it. Each live instance sits in
 * the static psdList between onCreate and onDestroy.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.util.NetWorkUtil;
import com.example.administrator.xiangpaopassenger.util.Util;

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

@ContentView(R.layout.activity_setpaypsd1)
public class SetPayPsdActivity1 extends Activity{

    @ViewInject(R.id.setpaypsd_back)
    private ImageView setpaypsd_back;
    @ViewInject(R.id.tv_setpaypsd1_phone)
    private TextView tv_setpaypsd1_phone;
    @ViewInject(R.id.et_setpaypsd1)
    private EditText et_setpaypsd1;
    @ViewInject(R.id.tv_setpaypsd1_code)
    private TextView tv_setpaypsd1_code;
    @ViewInject(R.id.tv_setpaypsd1_next)
    private TextView tv_setpaypsd1_next;
    private String token;
    private String deviceid;
    private String phone;
    /**
     * Created anew on each successful send; null until then.
     */
    private Timer timer;
    /**
     * Seconds left in the countdown, shown on the code button.
     */
    private int recLen = 0;

    /**
     * Static, so it is shared by every instance in the process; each instance adds itself in
     * onCreate and removes itself in onDestroy, so it lists only screens not yet destroyed.
     */
    public static List<Activity> psdList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        org.xutils.x.view().inject(this);
        psdList.add(this);
        SharedPreferences share = getSharedPreferences("user", 0);
        token = share.getString("token","");
        deviceid = share.getString("deviceid","");
        // With no stored phone this is empty, and the prompt and request carry an empty number.
        phone = share.getString("phone","");
        tv_setpaypsd1_phone.setText("验证码将发送到"+phone+"，请注意查看");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        psdList.remove(this);
        // timer is null when no code was sent successfully; cancelling stops further ticks from
        // touching the views after the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Event(value = {R.id.setpaypsd_back, R.id.tv_setpaypsd1_code, R.id.tv_setpaypsd1_next}, type = View.OnClickListener.class)
    private void press(View v) {
        switch (v.getId()) {
            case R.id.setpaypsd_back:
                finish();
                break;
            case R.id.tv_setpaypsd1_code:
                //发送中或倒计时中不再请求
                if (!tv_setpaypsd1_code.getText().equals("获取验证码")){
                    break;
                }
                if (NetWorkUtil.isConnect(this)){
                    getVerify();
                    // Set right after the asynchronous request starts; the reply later replaces
                    // this label with the countdown or the idle text.
                    tv_setpaypsd1_code.setText("正在发送验证码");
                }else {
                    Toast.makeText(this,"网络异常",Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.tv_setpaypsd1_next:
                String code = ""+et_setpaypsd1.getText();
                // Only emptiness is checked here; whether the code is correct is left to the
                // server.
                if (TextUtils.isEmpty(code)){
                    Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
                }else {
                    if (NetWorkUtil.isConnect(this)){
                        checkVerify(code);
                    }else {
                        Toast.makeText(this,"网络异常",Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }



    //获取验证码
    private void getVerify(){
        Util.showLoadingDialog(this,"正在请求",true);
        // Sends no token headers, only the phone number in the query string.
        RequestParams params = new RequestParams(MyApplication.url + "phoneMessage/user/getCode?phoneNum=" + phone);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);

                    // Appending "" lets a numeric or a string 200 in "msg" both match.
                    if((json.get("msg") + "").equals("200")) {
                        Toast.makeText(SetPayPsdActivity1.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                        timer = new Timer();
                        // Countdown trace: the first tick after 1 s sets recLen to 59 and shows
                        // "59s", and the label continues down to "0s". The next tick makes it -1,
                        // cancels the timer and restores the idle label, about 61 seconds after
                        // success.
                        recLen = 60;
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the timer's own thread, so view updates are
                                // posted to the UI thread.
                                runOnUiThread(new Runnable() {      // UI thread
                                    @Override
                                    public void run() {
                                        recLen--;
                                        tv_setpaypsd1_code.setText(recLen + "s");

                                        if (recLen < 0) {
                                            timer.cancel();
                                            tv_setpaypsd1_code.setText("获取验证码");
                                        }
                                    }
                                });
                            }
                        };

                        timer.schedule(task, 1000, 1000);       // timeTask
                    }else {
                        Toast.makeText(SetPayPsdActivity1.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                        // Restoring the idle label lets the user try again.
                        tv_setpaypsd1_code.setText("获取验证码");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    tv_setpaypsd1_code.setText("获取验证码");
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(SetPayPsdActivity1.this, "网络异常", Toast.LENGTH_SHORT).show();
                tv_setpaypsd1_code.setText("获取验证码");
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


    //校验验证码
    private void checkVerify(String code){
        Util.showLoadingDialog(this,"正在验证",true);
        // Sends the phone number and the entered code in the query string, with the device id and
        // token headers.
        RequestParams params = new RequestParams(MyApplication.url + "user/checkCode?phoneNum=" + phone+"&code="+code);
        params.addHeader("deviceId",deviceid);
        params.addHeader("token",token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);

                    if((json.get("msg") + "").equals("200")) {
                        Toast.makeText(SetPayPsdActivity1.this,"验证码校验成功",Toast.LENGTH_SHORT).show();
                        // This screen is not finished here, so it stays open underneath the next
                        // step.
                        Intent intent = new Intent(SetPayPsdActivity1.this,ModifyPsdActivity1.class);
                        intent.putExtra("from","number");
                        startActivity(intent);
                    }else {
                        Toast.makeText(SetPayPsdActivity1.this,"验证码校验失败",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A reply that cannot be parsed is only logged, with no toast; onFinished
                    // still closes the dialog.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(SetPayPsdActivity1.this, "网络异常", Toast.LENGTH_SHORT).show();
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

}
