/*
 * One screen serves three modes, chosen by the "key" intent extra: registering a new account, or
 * resetting a password under the "forget" or "update" title. When the phone field holds exactly 11
 * characters, check() runs, and its reply sets isRegister. The verify-code and submit handlers in
 * press() then refuse to go on when that flag contradicts the mode. getVerify() asks for an SMS
 * code and, on success, starts a one-second Timer that counts the code button down and then
 * restores it. Submission goes to register() in the "注册" mode and to update() otherwise, and both
 * finish the activity on a "200" reply.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.util.NetWorkUtil;
import com.example.administrator.xiangpaopassenger.util.Util;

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

@ContentView(R.layout.activity_forget)
public class ForgetActivity extends Activity {
    @ViewInject(R.id.forget_back)
    private ImageView forget_back;
    @ViewInject(R.id.tv_forget_title)
    private TextView tv_forget_title;
    @ViewInject(R.id.et_forget_username)
    private EditText et_forget_username;
    @ViewInject(R.id.tv_forget_getVerify)
    private TextView tv_forget_getVerify;
    @ViewInject(R.id.bt_forget_commit)
    private Button bt_forget_commit;
    @ViewInject(R.id.iv_forget_agree)
    private ImageView iv_forget_agree;
    @ViewInject(R.id.et_forget_password)
    private EditText et_forget_password;
    @ViewInject(R.id.et_forget_verify)
    private EditText et_forget_verify;
    @ViewInject(R.id.et_forget_password_sure)
    private EditText et_forget_password_sure;
    @ViewInject(R.id.ll_register_lay)
    private LinearLayout ll_register_lay;
    @ViewInject(R.id.tv_forget_lay)
    private TextView tv_forget_lay;

    /**
     * Only check()'s reply sets this: false when the server answers msg "500", true for any other
     * parsed reply. It stays false until a check completes, so in the reset modes the code and
     * submit actions are refused until then.
     */
    private Boolean isRegister=false;

    /**
     * Read from the "user" preferences in onCreate, defaulting to empty when nothing is stored,
     * and sent as headers only by check().
     */
    private String token="";
    private String deviceid="";
    /**
     * A new Timer is created for each successful code request. It is cancelled when the countdown
     * passes zero or in onDestroy.
     */
    private Timer timer;
    /**
     * Seconds left on the countdown. Set to 60 for each successful code request and decremented
     * only inside the UI-thread runnable.
     */
    private int recLen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        token = getSharedPreferences("user", 0).getString("token", "");
        deviceid = getSharedPreferences("user", 0).getString("deviceid", "");

        // Later code reads the mode back from the title text, not from this extra. Register mode
        // also preselects the agreement image and shows the agreement row; any other value leaves
        // the title as the layout sets it.
        String value = getIntent().getStringExtra("key");
        if (value.equals("register")){
            tv_forget_title.setText("注册");
            iv_forget_agree.setSelected(true);
            ll_register_lay.setVisibility(View.VISIBLE);
        }else if (value.equals("forget")){
            tv_forget_title.setText("忘记密码");
        }else if (value.equals("update")){
            tv_forget_title.setText("修改密码");
        }

        //实现输入内容物理层控制
        et_forget_username.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
        // The code input is capped at 4 characters and the new password at 20. The phone cap of 11
        // above is the exact length the watcher below waits for.
        et_forget_verify.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
        et_forget_password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

        et_forget_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A request goes out whenever an edit leaves exactly 11 characters, so retyping
                // the last digit sends another check. Shorter input sends nothing and leaves the
                // previous isRegister value in place.
                String phone = et_forget_username.getText().toString();
                if (phone.length()==11){
                    if (NetWorkUtil.isConnect(ForgetActivity.this)) {
                        check(phone);
                    }else {
                        Toast.makeText(ForgetActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the countdown task posts no UI updates after the activity is
        // destroyed. timer is still null if no code was ever sent successfully.
        if (timer != null) {
            timer.cancel();
        }
    }
    //收起键盘
    private void closeKeyboard() {
        // 隐藏软键盘
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * xUtils routes clicks on these five views to this method, so a view id only does something
     * here if it is listed in the annotation and has a matching case.
     */
    @Event(value = {R.id.forget_back, R.id.iv_forget_agree, R.id.bt_forget_commit, R.id.tv_forget_lay, R.id.tv_forget_getVerify},type = View.OnClickListener.class)
    private void press(View view){
        switch (view.getId()){
            //返回
            case R.id.forget_back:
                closeKeyboard();
                finish();
                break;
            //获取验证码
            case R.id.tv_forget_getVerify:
                String phone = et_forget_username.getText().toString();
                if (!NetWorkUtil.isConnect(ForgetActivity.this)) {
                    Toast.makeText(ForgetActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (phone.length() != 11) {
                    Toast.makeText(ForgetActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The button text works as a lock. While a request is pending it reads "正在请求验证码",
                // and during the countdown it reads "Ns", so taps do nothing until getVerify()
                // restores "获取验证码".
                if (tv_forget_getVerify.getText().equals("获取验证码")){
                    if (tv_forget_title.getText().equals("注册")) {
                        // Register mode needs an unused number, so a number already known to be
                        // registered stops here.
                        if (isRegister){
                            Toast.makeText(ForgetActivity.this, "账号已注册", Toast.LENGTH_SHORT).show();
                            break;
                        }else {
                            getVerify(phone);
                            tv_forget_getVerify.setText("正在请求验证码");
                        }
                    }else {
                        // Reset modes need an existing account. Here a loading dialog also opens,
                        // which getVerify()'s onFinished closes.
                        if (isRegister){
                            getVerify(phone);
                            Util.showLoadingDialog(this, "正在提交", true);
                            tv_forget_getVerify.setText("正在请求验证码");
                        }else {
                            Toast.makeText(ForgetActivity.this, "账号未注册", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    // Reached only when a request was actually sent; each failed check breaks out
                    // before the keyboard is hidden.
                    closeKeyboard();
                }
                break;
            //提交
            case R.id.bt_forget_commit:
                String phone1 = et_forget_username.getText().toString();
                String password1 = et_forget_password.getText().toString();
                String code = et_forget_verify.getText().toString();
                String passwordSure = et_forget_password_sure.getText().toString();

                // Both branches check the same fields, in a slightly different order. They differ
                // only in which isRegister value blocks submission and in which endpoint receives
                // the data.
                if (tv_forget_title.getText().equals("注册")) {
                    if (!NetWorkUtil.isConnect(ForgetActivity.this)) {
                        Toast.makeText(ForgetActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (isRegister) {
                        Toast.makeText(ForgetActivity.this, "该账号已注册", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (phone1.length() != 11) {
                        Toast.makeText(ForgetActivity.this, "账号输入错误", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(ForgetActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (TextUtils.isEmpty(password1)) {
                        Toast.makeText(ForgetActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Six characters is the shortest password accepted; a length of 5, for
                    // example, stops here.
                    if (password1.length() < 6) {
                        Toast.makeText(ForgetActivity.this, "密码必须大于6位", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (TextUtils.isEmpty(passwordSure)) {
                        Toast.makeText(ForgetActivity.this, "请确认密码", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!passwordSure.equals(password1)) {
                        Toast.makeText(ForgetActivity.this, "两次密码输入不同", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Submission goes ahead only while the button reads "提交". The loading dialog
                    // opened next is closed by register()'s onFinished, whether the call succeeds
                    // or fails.
                    if (bt_forget_commit.getText().equals("提交")) {
                        register(phone1, password1, code);
                        Util.showLoadingDialog(this, "正在提交", true);
                    }

                } else {
                    if (!NetWorkUtil.isConnect(ForgetActivity.this)) {
                        Toast.makeText(ForgetActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (phone1.length() != 11) {
                        Toast.makeText(ForgetActivity.this, "账号输入错误", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!isRegister) {
                        Toast.makeText(ForgetActivity.this, "账号未注册", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(ForgetActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (TextUtils.isEmpty(password1)) {
                        Toast.makeText(ForgetActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (password1.length() < 6) {
                        Toast.makeText(ForgetActivity.this, "密码必须大于6位", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (TextUtils.isEmpty(passwordSure)) {
                        Toast.makeText(ForgetActivity.this, "请确认密码", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!passwordSure.equals(password1)) {
                        Toast.makeText(ForgetActivity.this, "两次密码输入不同", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Same gate as in register mode; update()'s onFinished closes the dialog
                    // opened next.
                    if (bt_forget_commit.getText().equals("提交")) {
                        update(phone1, password1, code);
                        Util.showLoadingDialog(this, "正在提交", true);
                    }
                }
                // Hidden only once every check has passed.
                closeKeyboard();
                break;
            case R.id.tv_forget_lay:
                Intent intent = new Intent(this, NoticeWebActivity.class);
                // Passes the agreement page name and this screen's name as extras to
                // NoticeWebActivity.
                intent.putExtra("url", "UserAgreement.html");
                intent.putExtra("from", "ForgetActivity");
                startActivity(intent);
                closeKeyboard();
                break;
        }
    }

    //注册
    private void register(String phone1,String password1,String code){
        // Posts the three form fields to the register endpoint under MyApplication.url. A reply
        // lacking "msg", or lacking "reason" on failure, throws JSONException, which is only
        // printed, so no toast appears.
        RequestParams params = new RequestParams(MyApplication.url+"user/register");
        params.addBodyParameter("password", password1);
        params.addBodyParameter("code", code);
        params.addBodyParameter("phoneNum", phone1);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("register=" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // A "200" msg closes the screen; any other value shows the server's "reason"
                    // text.
                    if (json.getString("msg").equals("200")) {
                        Toast.makeText(ForgetActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(ForgetActivity.this, json.getString("reason"), Toast.LENGTH_SHORT).show();
                        bt_forget_commit.setText("提交");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ForgetActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                Util.closeLoadingDialog();
            }
        });
    }
    //获取验证码
    private void getVerify(String phone){
        // Unlike register() and update(), the code request is a GET with the phone number in the
        // query string.
        RequestParams params = new RequestParams(MyApplication.url+"phoneMessage/user/getCode");
        params.addQueryStringParameter("phoneNum", phone);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // msg is read with get() and concatenated, so a numeric 200 and a string "200"
                    // both match.
                    if ((json.get("msg")+"").equals("200")) {
                        Toast.makeText(ForgetActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();

                        timer = new Timer();
                        recLen = 60;
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                //更改UI操作
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Wrapped in runOnUiThread because TimerTask runs on the
                                        // Timer's own thread, and views may only be changed on the
                                        // main thread.
                                        recLen--;
                                        tv_forget_getVerify.setText(recLen + "s");
                                        if (recLen < 0) {
                                            timer.cancel();
                                            tv_forget_getVerify.setText("获取验证码");
                                        }
                                    }
                                });
                            }
                        };
                        // The first tick fires one second after success and then every second
                        // after that: 60 becomes 59 and shows "59s". On the 61st tick recLen
                        // reaches -1, "-1s" is at once replaced by "获取验证码", and the timer stops,
                        // freeing the button about 61 seconds after the code was sent.
                        timer.schedule(task, 1000, 1000);
                    } else {
                        Toast.makeText(ForgetActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                        // Restoring this exact label is what unlocks the button for another try.
                        tv_forget_getVerify.setText("获取验证码");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ForgetActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                tv_forget_getVerify.setText("获取验证码");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the dialog opened in the reset modes; in register mode press() opened
                // none for this request.
                Util.closeLoadingDialog();
            }
        });
    }
    //核对手机号
    private void check(String phone){
        // Sends the device id and token saved in preferences as headers.
        RequestParams params = new RequestParams(MyApplication.url + "user/checkphonenumoraccount");
        params.addQueryStringParameter("phoneNum", phone);
        params.addHeader("deviceId",deviceid);
        params.addHeader("token",token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only "500" counts as unregistered. The toast wording depends on the mode: in
                    // register mode an unregistered number is "available", while in the reset
                    // modes a registered one is.
                    if ((json.get("msg")+"").equals("500")) {
                        isRegister=false;
                        if (tv_forget_title.getText().equals("注册")) {
                            Toast.makeText(ForgetActivity.this, "账号可用", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(ForgetActivity.this, "账号尚未注册", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        isRegister=true;
                        if (tv_forget_title.getText().equals("注册")){
                            Toast.makeText(ForgetActivity.this, "账号已注册", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(ForgetActivity.this, "账号可用", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed check leaves isRegister at its previous value.
                Toast.makeText(ForgetActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    //修改密码
    private void update(String phone1,String password1,String code){
        // Both the "forget" and "update" modes submit here, to the forgetPwd endpoint, with the
        // same three fields register() sends. Unlike register(), a non-"200" reply leaves the
        // button text alone.
        RequestParams params = new RequestParams(MyApplication.url+"user/forgetPwd");
        params.addBodyParameter("phoneNum", phone1);
        params.addBodyParameter("password", password1);
        params.addBodyParameter("code", code);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getString("msg").equals("200")) {
                        Toast.makeText(ForgetActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(ForgetActivity.this, json.getString("reason"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ForgetActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                Util.closeLoadingDialog();
            }
        });
    }
}
