/*
 * Signs the user in with phone and password, stores the returned session and account flags, then
 * opens MainActivity. The login response fills the "user" preferences and a UserTable row, and the
 * phone number is passed through a Handler to JPush as the push alias. Register and
 * forgot-password links open ForgetActivity with a "key" extra telling it which flow to run. The
 * back key must be pressed twice within two seconds to close the screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.table.UserTable;
import com.example.administrator.xiangpaopassenger.util.DeviceUtil;
import com.example.administrator.xiangpaopassenger.util.NetWorkUtil;
import com.example.administrator.xiangpaopassenger.util.Util;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity{
    @ViewInject(R.id.tv_login_register)
    private TextView tv_login_register;
    @ViewInject(R.id.tv_login_forget)
    private TextView tv_login_forget;
    @ViewInject(R.id.bt_login)
    private Button bt_login;
    @ViewInject(R.id.et_login_password)
    private EditText et_login_password;
    @ViewInject(R.id.et_login_username)
    private EditText et_login_username;
    /**
     * Filled from the "approved" field of the login response.
     */
    private Boolean realname=false;
    private String id;

    private SharedPreferences share;
    private SharedPreferences.Editor editor;
    /**
     * Static, so the double-back state is shared by all instances and reset by a timer thread.
     */
    private static Boolean isExit=false;
    /**
     * Sent as the token header on login; it stays empty in this class and is replaced in
     * preferences by the token from the response.
     */
    private String token="";
    private String deviceid="";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Sent with the login request and saved afterward, so later requests in
        // GesturePayActivity1 can send the same ID as a header.
        deviceid = DeviceUtil.getDeviceId(this);
        System.out.println("deviceid="+deviceid);
        //设置输入框的最大长度
        et_login_username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        et_login_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});



    }

    @Event(type = View.OnClickListener.class,value = {R.id.tv_login_register,R.id.tv_login_forget,R.id.bt_login})
    private void press(View view){
        switch (view.getId()){
            case R.id.tv_login_register:
                Intent intent1=new Intent(LoginActivity.this,ForgetActivity.class);
                intent1.putExtra("key","register");
                startActivity(intent1);
                closeKeyboard();
                break;
            case R.id.tv_login_forget:
                Intent intent2=new Intent(LoginActivity.this,ForgetActivity.class);
                intent2.putExtra("key","forget");
                startActivity(intent2);
                closeKeyboard();
                break;
            case R.id.bt_login:
                String password=et_login_password.getText().toString();
                String phone=et_login_username.getText().toString();
                // Empty input is caught before any network check or request.
                if (TextUtils.isEmpty(phone)||TextUtils.isEmpty(password)){
                    Toast.makeText(LoginActivity.this,"账号密码不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    if (NetWorkUtil.isConnect(this)){
                        login(phone,password);
                    }else{
                        Toast.makeText(this,"网络异常",Toast.LENGTH_SHORT).show();
                    }
                }
                closeKeyboard();
                break;
        }
    }

    //隐藏键盘
    private void closeKeyboard() {
        View v=getWindow().peekDecorView();
        if (v!=null){
            InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(),0);
        }
    }
    /**
     * Posts the credentials and, on a "200" reply, stores the session before moving on. If a field
     * is missing the JSONException is only printed, so the user stays on this screen. A
     * DbException from saveOrUpdate also skips the alias and navigation steps, although the
     * preferences are already committed.
     */
    private void login(final String phone,final String psd){
        Util.showLoadingDialog(LoginActivity.this,"正在登录",false);
        RequestParams params=new RequestParams(MyApplication.url+"user/login");
        params.addBodyParameter("account",phone);
        params.addBodyParameter("password",psd);
        params.addBodyParameter("deviceId",deviceid);
        params.addHeader("token",token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                try {
                    JSONObject result=new JSONObject(s);
//                   返回数据状态码为200，则交互成功
                    if (result.getString("msg").equals("200")){
                        id=result.getString("userId");
                        realname=result.getBoolean("approved");
                        share=getSharedPreferences("user",MODE_PRIVATE);
                        editor=share.edit();
                        //将登录成功的用户的Id发布至默认参数
                        editor.putString("id",id);
                        editor.putBoolean("realname",realname);
                        editor.putString("phone",phone);
                        //存入token和支付密码设置状态
                        editor.putString("token",result.getString("token"));
                        // The three payment flags come straight from the server and are later read
                        // by the payment screens.
                        editor.putBoolean("isSetNumber",result.getBoolean("paypwdSet"));
                        editor.putBoolean("isSetGesture",result.getBoolean("gesturepwdSet"));
                        editor.putBoolean("isOpenGesture",result.getBoolean("gesturepwdOpened"));
                        editor.putString("deviceid",deviceid);
                        editor.commit();
                        //取得数据库对象，存入手机号
                        DbManager db=x.getDb(MyApplication.daoConfig);
                        UserTable userTable=new UserTable();
                        userTable.setServerid(id);
                        userTable.setPhone(phone);
                        // Saves the server user ID and phone locally, updating the row if one
                        // already exists.
                        db.saveOrUpdate(userTable);

                        // Passes the phone number to mHandler, which registers it as the push
                        // alias.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,phone));


                        Intent intent=new Intent(LoginActivity.this,MainActivity.class);
                        intent.putExtra("index",0);
                        startActivity(intent);
                        LoginActivity.this.finish();

                    }else{
                        // On failure the server's "reason" text is shown as the message.
                        Toast.makeText(LoginActivity.this,result.getString("reason"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(LoginActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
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

    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Result of the alias registration: code 0 does nothing, code 6002 warns that some binding
     * failed and suggests logging in again, and any other code shows nothing to the user.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;

                case 6002:
                    Toast.makeText(LoginActivity.this,"部分信息绑定失败，建议重新登录",Toast.LENGTH_SHORT).show();
                    break;

                default:
                    String s = "Failed with errorCode = " + code;

            }

        }

    };

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // Sets the phone number as the JPush alias with no tags; the result arrives in
                    // mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

            }
        }
    };

    //重写返回键监听，实现退出程序功能
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled; the method returns false for every key without calling
        // super.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            exitBy2Click();
        }

        return false;
    }
    // 连续按两次返回键就退出
    private void exitBy2Click() {
        // Example: a press at 0 s shows the toast, and a second press at 1.5 s finishes the
        // activity; if the second press comes at 3 s, the timer has already reset the flag, so the
        // toast shows again.
        if (isExit==false) {
            isExit = true; // 准备退出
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
}
