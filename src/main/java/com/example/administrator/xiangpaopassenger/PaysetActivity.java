/*
 * Pay settings screen: shows whether a numeric pay password and a gesture password exist and lets
 * the user switch the gesture password on or off. onStart reloads three flags from the user
 * preferences every time the screen shows, then sets the labels, rows and switch from them.
 * Turning the switch sends the wanted state through setopen. setopen saves that state to the
 * preferences and to isOpenGesture only when the server answers msg 200. The pending state travels
 * in isopen between the listener and the callback.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.util.NetWorkUtil;
import com.example.administrator.xiangpaopassenger.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 支付设置界面
 */
@ContentView(value = (R.layout.activity_payset))
public class PaysetActivity extends Activity {
    @ViewInject(R.id.payset_back)
    private ImageView payset_back;
    @ViewInject(R.id.ll_payset_modifypwd)
    private LinearLayout ll_payset_modifypwd;
    @ViewInject(R.id.ll_payset_forgetpsd)
    private LinearLayout ll_payset_forgetpsd;
    @ViewInject(R.id.ll_payset_gesturepsd)
    private LinearLayout ll_payset_gesturepsd;
    @ViewInject(R.id.ll_payset_modifygesturepsd)
    private LinearLayout ll_payset_modifygesturepsd;
    @ViewInject(R.id.switch_payset)
    private Switch switch_payset;
    @ViewInject(R.id.tv_payset_modifypwd)
    private TextView tv_payset_modifypwd;

    /**
     * Mirrors of the isSetNumber, isSetGesture and isOpenGesture preference keys, refreshed in
     * onStart; isOpenGesture is also updated after a successful setopen.
     */
    private boolean isSetNumber = false;
    private boolean isSetGesture = false;
    private boolean isOpenGesture = false;

    private String userid;
    private String token;
    private String deviceid;
    private SharedPreferences share;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // One user preferences handle is kept so onStart and setopen read and write the same file
        // the login values are read from here.
        share = getSharedPreferences("user",MODE_PRIVATE);
        userid = share.getString("id","");
        token = share.getString("token","");
        deviceid = share.getString("deviceid", "");


        // The listener also fires when onStart or a failed setopen calls setChecked, but the
        // isOpenGesture checks make those calls do nothing. Setting true while already open, or
        // false while closed, enters no branch.
        switch_payset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    if (!isOpenGesture){
                        // With no gesture password yet, checking the switch opens
                        // ModifyPsdActivity1 with from set to gesture instead of calling the
                        // server. The switch stays checked until onStart resets it from the
                        // preferences on return.
                        if (isSetGesture){
                            if (NetWorkUtil.isConnect(PaysetActivity.this)){
                                // isopen carries the wanted state into setopen and into its
                                // callback.
                                isopen = true;
                                setopen();
                            }else {
                                Toast.makeText(PaysetActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                            }

                        }else {
                            Intent intent = new Intent(PaysetActivity.this,ModifyPsdActivity1.class);
                            intent.putExtra("from","gesture");
                            startActivity(intent);
                        }
                    }
                }else {
                    // Turning the switch off sends a request only when the stored state is open.
                    if (isOpenGesture){
                        if (NetWorkUtil.isConnect(PaysetActivity.this)){
                            isopen = false;
                            setopen();
                        }else {
                            Toast.makeText(PaysetActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }
        });
    }

    @Event(value = {R.id.payset_back,R.id.ll_payset_modifypwd,R.id.ll_payset_forgetpsd,R.id.ll_payset_modifygesturepsd},type = View.OnClickListener.class)
    private void press(View view){
        switch (view.getId()){
            case R.id.payset_back:
                finish();
                break;
            case R.id.ll_payset_modifypwd:
                // The modify and forget rows both open SetPayPsdActivity1, with no extras.
                Intent intent = new Intent(PaysetActivity.this,SetPayPsdActivity1.class);
                startActivity(intent);
                break;
            case R.id.ll_payset_forgetpsd:
                Intent intent1 = new Intent(PaysetActivity.this,SetPayPsdActivity1.class);
                startActivity(intent1);
                break;
            case R.id.ll_payset_modifygesturepsd:
                Intent intent2 = new Intent(PaysetActivity.this,ModifyPsdActivity1.class);
                intent2.putExtra("from","gesture");
                startActivity(intent2);
                break;
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Read on every start, so values saved by the password screens show as soon as the user
        // comes back.
        isSetNumber = share.getBoolean("isSetNumber",false);
        isSetGesture = share.getBoolean("isSetGesture",false);
        isOpenGesture = share.getBoolean("isOpenGesture",false);
        // Example: isSetNumber false shows the set label and hides the forget row; true shows the
        // modify label and the forget row.
        if (isSetNumber){
            tv_payset_modifypwd.setText("修改数字支付密码");
            ll_payset_forgetpsd.setVisibility(View.VISIBLE);
        }else {
            tv_payset_modifypwd.setText("设置数字支付密码");
            ll_payset_forgetpsd.setVisibility(View.GONE);
        }
        if (isOpenGesture){
            switch_payset.setChecked(true);
            // switch_shape1 marks the on state and switch_shape2 the off state, matching the
            // backgrounds setopen applies.
            switch_payset.setBackgroundResource(R.drawable.switch_shape1);
        }else {
            switch_payset.setChecked(false);
            switch_payset.setBackgroundResource(R.drawable.switch_shape2);
        }

        if (isSetGesture){
            ll_payset_modifygesturepsd.setVisibility(View.VISIBLE);
        }else {
            ll_payset_modifygesturepsd.setVisibility(View.GONE);
        }
    }
    /**
     * Target state of the pending setopen request; onSuccess reads it again to pick the toast and
     * the value to save.
     */
    private boolean isopen = false;
    //是否开启手势密码
    private void setopen(){
        Util.showLoadingDialog(PaysetActivity.this,"正在设置",true);
        // The user id and the boolean go into the query string; a boolean concatenates as true or
        // false.
        RequestParams params = new RequestParams(MyApplication.url+"user/setPaypwd?id="+userid
                + "&gesturepwdOpened="+isopen);
        params.addHeader("deviceId",deviceid);
        params.addHeader("token",token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only msg 200 changes the preference and isOpenGesture. Otherwise a failure
                    // toast shows and the switch goes back to the saved state.
                    if (jsonObject.getString("msg").equals("200")){
                        if (isopen){
                            Toast.makeText(PaysetActivity.this, "开启成功", Toast.LENGTH_SHORT).show();
                            switch_payset.setBackgroundResource(R.drawable.switch_shape1);
                        }else {
                            Toast.makeText(PaysetActivity.this, "关闭成功", Toast.LENGTH_SHORT).show();
                            switch_payset.setBackgroundResource(R.drawable.switch_shape2);
                        }
                        SharedPreferences.Editor editor = share.edit();
                        editor.putBoolean("isOpenGesture",isopen);
                        editor.commit();
                        // Updating the field keeps the listener's guards in step with the server
                        // for the next toggle.
                        isOpenGesture = isopen;
                    }else {
                        if (isopen){
                            Toast.makeText(PaysetActivity.this, "开启失败", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(PaysetActivity.this, "关闭失败", Toast.LENGTH_SHORT).show();
                        }
                        switch_payset.setChecked(isOpenGesture);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(PaysetActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                // The saved state is unchanged: the switch shows it again.
                switch_payset.setChecked(isOpenGesture);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Closes the dialog shown at the start of setopen, whatever the outcome.
                Util.closeLoadingDialog();
            }
        });
    }
}
