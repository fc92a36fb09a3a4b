/*
 * Confirms a new numeric payment password. It compares the re-entered digits with the first entry
 * passed as the "psd" extra, and only on a match with a connection does it post the password to
 * user/setPaypwd. On success it records "isSetNumber" in the "user" preferences and finishes every
 * activity in SetPayPsdActivity1.psdList, this one included since onCreate adds it, which closes
 * the whole set-password flow at once.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Context;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_modifypsd2)
public class ModifyPsdActivity2 extends Activity {

    @ViewInject(R.id.modifypsd2_back)
    private ImageView modifypsd2_back;
    @ViewInject(R.id.pv_modifypsd2)
    private PasswordView pv_modifypsd2;
    @ViewInject(R.id.tv_modifypsd2_title)
    private TextView tv_modifypsd2_title;
    @ViewInject(R.id.tv_modifypsd2_content)
    private TextView tv_modifypsd2_content;

    /**
     * oldpsd holds the first entry and is the value that gets sent to the server.
     */
    private String oldpsd = "", gesturepwd = "";
    private String token, deviceid;
    private SharedPreferences share;
    private String userid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Adding itself lets the success loop below close this screen together with the earlier
        // steps.
        SetPayPsdActivity1.psdList.add(this);
        share = getSharedPreferences("user", Context.MODE_PRIVATE);
        userid = share.getString("id", "");
        token = share.getString("token", "");
        deviceid = share.getString("deviceid", "");

        pv_modifypsd2.dismissTitle();
        // If the extra is missing, oldpsd is null and equals(null) is false, so every attempt
        // reports a mismatch.
        oldpsd = getIntent().getStringExtra("psd");
        tv_modifypsd2_content.setText("请确认数字密码");
        pv_modifypsd2.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                // On a mismatch only a toast is shown and the screen stays open for another try.
                if (pv_modifypsd2.getStrPassword().equals(oldpsd)) {
                    if(NetWorkUtil.isConnect(ModifyPsdActivity2.this)){
                        setnumberpsd();
                    } else {
                        Toast.makeText(ModifyPsdActivity2.this , "网络异常" , Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ModifyPsdActivity2.this, "两次密码不同", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SetPayPsdActivity1.psdList.remove(this);
    }

    @Event(value = {R.id.modifypsd2_back},
            type = View.OnClickListener.class)
    private void press(View view) {
        switch (view.getId()) {
            case R.id.modifypsd2_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void setnumberpsd() {
        Util.showLoadingDialog(this , "正在设置" , true);

        RequestParams params = new RequestParams(MyApplication.url + "user/setPaypwd");
        params.addBodyParameter("id", userid);
        // At this point oldpsd equals the confirmed entry, so either value would do.
        params.addBodyParameter("paypwd", oldpsd);
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    // Any code other than "200" shows a generic failure toast. A reply that can't
                    // be parsed is only logged, with no toast.
                    if(json.getString("msg").equals("200")){
                        Toast.makeText(ModifyPsdActivity2.this , "设置成功" , Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = share.edit();
                        // Records in the shared "user" preferences that a numeric password now
                        // exists.
                        editor.putBoolean("isSetNumber" , true);
                        editor.commit();
                        // finish() only schedules destruction, so the onDestroy removals run after
                        // this loop and the clear. By then the list is empty and those removals
                        // are no-ops.
                        for (int i=0 ; i<SetPayPsdActivity1.psdList.size() ; i++) {
                            SetPayPsdActivity1.psdList.get(i).finish();
                        }
                        SetPayPsdActivity1.psdList.clear();
                    } else Toast.makeText(ModifyPsdActivity2.this , "设置失败" , Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Transport errors show a network-error toast, and cancellation is silent.
                Toast.makeText(ModifyPsdActivity2.this , "网络异常" , Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // This runs after every outcome, so the loading dialog opened in setnumberpsd
                // always closes.
                Util.closeLoadingDialog();
            }
        });
    }
}
