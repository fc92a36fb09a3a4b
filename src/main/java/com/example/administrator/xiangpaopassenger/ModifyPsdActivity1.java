/*
 * Runs the first of two numeric payment-password screens, whose behaviour depends on the "from"
 * extra. In "number" mode the entered digits go unchecked to ModifyPsdActivity2 for confirmation.
 * In "gesture" mode the digits are checked on the server, and a success opens GesturePayActivity.
 * Each instance joins either SetPayPsdActivity1.psdList or the static gesList so that later
 * screens can finish the whole flow, and onDestroy removes it from both lists.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.util.NetWorkUtil;
import com.example.administrator.xiangpaopassenger.util.OnPasswordInputFinish;
import com.example.administrator.xiangpaopassenger.util.Util;
import com.example.administrator.xiangpaopassenger.view.PasswordView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_modifypsd1)
public class ModifyPsdActivity1 extends Activity {

    @ViewInject(R.id.modifypsd1_back)
    private ImageView modifypsd1_back;
    @ViewInject(R.id.pv_modifypsd1)
    private PasswordView pv_modifypsd1;
    @ViewInject(R.id.tv_modifypsd1_title)
    private TextView tv_modifypsd1_title;
    @ViewInject(R.id.tv_modifypsd1_content)
    private TextView tv_modifypsd1_content;

    private String token, deviceid;
    private SharedPreferences share;
    private String from, userid;
    /**
     * Holds the instances opened in gesture mode. It is static so that other screens can reach and
     * finish them.
     */
    public static List<Activity> gesList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        share = getSharedPreferences("user", Context.MODE_PRIVATE);
        userid = share.getString("id", "");
        token = share.getString("token", "");
        deviceid = share.getString("deviceid", "");
        // "from" is expected to be "number" or "gesture". Any other value keeps the layout's
        // texts, and a completed input then does nothing.
        from = getIntent().getStringExtra("from");

        if (from.equals("number")) {
            // Joining psdList lets ModifyPsdActivity2 finish this screen once the new password has
            // been saved.
            SetPayPsdActivity1.psdList.add(this);
            tv_modifypsd1_content.setText("请设置数字密码");
        } else if (from.equals("gesture")) {
            gesList.add(this);
            tv_modifypsd1_title.setText("身份验证");
            tv_modifypsd1_content.setText("请输入数字密码，以验证身份");
        }

        pv_modifypsd1.dismissTitle();
        // When input is complete, number mode hands the digits on as the "psd" extra. Gesture mode
        // checks connectivity first, so an offline user gets a toast and no request or loading
        // dialog.
        pv_modifypsd1.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                if (from.equals("number")) {
                    Intent intent = new Intent(ModifyPsdActivity1.this, ModifyPsdActivity2.class);
                    intent.putExtra("psd", pv_modifypsd1.getStrPassword());
                    startActivity(intent);
                } else if (from.equals("gesture")) {
                    if(NetWorkUtil.isConnect(ModifyPsdActivity1.this)){
                        checknumber(pv_modifypsd1.getStrPassword());
                    } else {
                        Toast.makeText(ModifyPsdActivity1.this , "网络异常" , Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The instance is removed from both lists whatever its mode. List.remove just returns
        // false for the list it never joined.
        gesList.remove(this);
        SetPayPsdActivity1.psdList.remove(this);
    }

    @Event(value = {R.id.modifypsd1_back},
            type = View.OnClickListener.class)
    private void press(View view) {
        switch (view.getId()) {
            case R.id.modifypsd1_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The loading dialog opens before the POST, and onFinished closes it whatever the outcome. The
     * user id and the password go in the body, and the device id and token go as headers.
     */
    private void checknumber(String psd) {
        Util.showLoadingDialog(this , "正在验证" , true);

        RequestParams params = new RequestParams(MyApplication.url + "user/checkPayowd");
        params.addBodyParameter("userId", userid);
        params.addBodyParameter("paypwd", psd);
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    // A "200" opens GesturePayActivity with from "payset" and leaves this screen
                    // open. Any other code shows the server's "reason" text, and a reply that
                    // can't be parsed shows the network-error toast.
                    if(json.getString("msg").equals("200")){
                        Toast.makeText(ModifyPsdActivity1.this , "验证成功" , Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ModifyPsdActivity1.this , GesturePayActivity.class);
                        intent.putExtra("from" , "payset");
                        startActivity(intent);
                    } else Toast.makeText(ModifyPsdActivity1.this , json.getString("reason") , Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ModifyPsdActivity1.this , "网络异常" , Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Transport errors show a network-error toast, and cancellation is silent.
                Toast.makeText(ModifyPsdActivity1.this , "网络异常" , Toast.LENGTH_SHORT).show();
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
}
