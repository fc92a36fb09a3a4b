/*
 * Collects a real name and an ID card number, checks them on the device and submits them to the
 * server for identity verification. onCreate loads the user id, token and device id from the
 * "user" preferences. The commit button checks the name against regx, then the ID number with
 * CheckIdCard, then the network, and only then calls sendRealName. A "200" reply records realname
 * = true in the same preferences and closes the screen; any other reply shows the server's reason.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.util.CheckIdCard;
import com.example.administrator.xiangpaopassenger.util.NetWorkUtil;
import com.example.administrator.xiangpaopassenger.util.Util;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_realname)
public class RealnameActivity extends Activity{

    @ViewInject(R.id.realname_back)
    private ImageView realname_back;
    @ViewInject(R.id.et_realname_name)
    private EditText et_realname_name;
    @ViewInject(R.id.et_realname_idcard)
    private EditText et_realname_idcard;
    @ViewInject(R.id.tv_realname_commit)
    private TextView tv_realname_commit;
    /**
     * The whole name must be 2 to 7 characters in the range U+4E00 to U+9FA5, or 3 to 10 ASCII
     * letters. For example "Tom" passes, "Al" fails for being too short, and "Ann Lee" fails
     * because of the space; mixed scripts and digits also fail.
     */
    String regx = "(([\u4e00-\u9fa5]{2,7})|([a-zA-Z]{3,10}))";

    private String userid;
    private String token = "";
    private String deviceid = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        SharedPreferences share = getSharedPreferences("user", 0);
        // Empty when no id is stored; it is still sent as the "id" body parameter.
        userid = share.getString("id", "");
        token = share.getString("token", "");
        deviceid = share.getString("deviceid", "");
    }
    /**
     * 关闭软键盘
     */
    private void closeKeyboard() {
        // peekDecorView returns null if the window has no decor view yet, hence the guard before
        // asking for its token.
        View view = getWindow().peekDecorView();
        if (null != view) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }
    }

    @Event(value = {R.id.realname_back, R.id.tv_realname_commit}, type = View.OnClickListener.class)
    private void press(View v) {
        switch (v.getId()) {
            case R.id.realname_back:
                closeKeyboard();
                finish();
                break;
            case R.id.tv_realname_commit:
                // Concatenating with "" turns the Editable into a plain String.
                String name = ""+et_realname_name.getText();
                String idCard = ""+et_realname_idcard.getText();

                // Pattern.matches must match the whole input, so extra characters before or after
                // a valid name make it fail.
                if (Pattern.matches(regx, name)){
                    if (new CheckIdCard().IdCard(idCard)){
                        if (NetWorkUtil.isConnect(this)){
                            sendRealName(name,idCard);
                            // The request is asynchronous, so the dialog opens while it is in
                            // flight; onFinished closes it.
                            Util.showLoadingDialog(this,"正在提交",false);
                        }else {
                            Toast.makeText(this,"网络异常",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(this,"请输入正确身份证号码",Toast.LENGTH_SHORT).show();
                    }

                }else {
                    Toast.makeText(this,"请输入正确姓名",Toast.LENGTH_SHORT).show();
                }

                // The keyboard is hidden whether validation passed or failed.
                closeKeyboard();
                break;

        }

    }


    //开始认证
    private void sendRealName(String name,String idCard){
        // Posts the name, ID number and user id as body parameters, with the device id and token
        // headers.
        RequestParams params = new RequestParams(MyApplication.url +"user/authentication");
        params.addHeader("deviceId",deviceid);
        params.addHeader("token",token);
        params.addBodyParameter("name", name);
        params.addBodyParameter("idcard", idCard);
        params.addBodyParameter("id", userid);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("msg").equals("200")){
                        Toast.makeText(RealnameActivity.this,"认证成功",Toast.LENGTH_SHORT).show();
                        SharedPreferences share = getSharedPreferences("user", 0);
                        SharedPreferences.Editor editor = share.edit();
                        editor.putBoolean("realname", true);
                        // commit writes synchronously, so the flag is stored before the screen
                        // finishes.
                        editor.commit();
                        finish();
                    }else {
                        System.out.println("reason="+result);
                        // If the reply has no "reason" field, getString throws and the catch below
                        // shows the network error toast instead.
                        Toast.makeText(RealnameActivity.this,jsonObject.getString("reason"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RealnameActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(RealnameActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                Util.closeLoadingDialog();
            }
        });
    }

}
