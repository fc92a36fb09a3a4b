/*
 * Lets the user draw a gesture on a lock grid and either confirms a new gesture password or
 * returns the drawn gesture to the screen that asked for it, based on the "from" extra. For
 * "psdset" the drawn gesture must match the one passed in as "gesturepsd"; it is then sent to the
 * server by setGesture(). For "pay" and "tip" the gesture string is handed back through setResult
 * and the activity closes. Each instance joins the shared ModifyPsdActivity1.gesList on creation
 * and leaves it on destruction, so a successful save can close every screen in that list at once.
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
import com.example.administrator.xiangpaopassenger.util.Util;
import com.example.administrator.xiangpaopassenger.view.GestureLockViewGroup;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//手势密码支付
@ContentView(R.layout.activity_gesturepay)
public class GesturePayActivity1 extends Activity{
    @ViewInject(R.id.id_gestureLockViewGroup)
    private GestureLockViewGroup id_gestureLockViewGroup;
    @ViewInject(R.id.gesturepay_back)
    private ImageView gesturepay_back;
    @ViewInject(R.id.tv_gesturepay_money)
    private TextView tv_gesturepay_money;
    @ViewInject(R.id.tv_gesturepay_title)
    private TextView tv_gesturepay_title;


    /**
     * Mode chosen by the caller: "psdset", "pay" or "tip"; any other value leaves the title
     * unchanged and ignores drawn gestures.
     */
    private String from;
    /**
     * Gesture entered on the previous step; only used in "psdset" mode, both for the match check
     * and as the value uploaded.
     */
    private String oldpsd;
    /**
     * Amount shown for payment modes; defaults to 0 when the extra is absent.
     */
    private double price;
    private String userid;
    private SharedPreferences share;
    private String token;
    private String deviceid;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Registered here so that a successful save in setGesture() can finish this screen along
        // with the others in the list.
        ModifyPsdActivity1.gesList.add(this);
        share=getSharedPreferences("user", Context.MODE_PRIVATE);
        // Session values written by LoginActivity; an empty string is used when a key is missing.
        userid=share.getString("id","");
        token=share.getString("token","");
        deviceid=share.getString("deviceid","");

        Intent intent=getIntent();
        from=intent.getStringExtra("from");
        price=intent.getDoubleExtra("price",0);
//        判断页面来源以改变UI显示及传值
        oldpsd=intent.getStringExtra("gesturepsd");
        // Confirming a new gesture hides the amount, while the payment modes show it, e.g. price
        // 12.5 displays "支付金额：12.5元".
        if (from.equals("psdset")){
            tv_gesturepay_title.setText("确认手势密码");
            tv_gesturepay_money.setVisibility(View.GONE);
        }else if (from.equals("pay")||from.equals("tip")){
            tv_gesturepay_title.setText("输入手势密码");
            tv_gesturepay_money.setVisibility(View.VISIBLE);
            tv_gesturepay_money.setText("支付金额："+price+"元");
        }


        id_gestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
            @Override
            public void onBlockSelected(int cId) {
            }

            @Override
            public void getAnswer(List<Integer> IDList) {
                // Cell IDs are joined in drawing order, e.g. [1, 5, 9] gives "159".
                String newpsd="";
                for (int i=0;i<IDList.size();i++){
                    newpsd+=String.valueOf(IDList.get(i));
                }
                //获取答案
                if (from.equals("psdset")){
                    // Nothing is sent unless both drawings give the same string and the device
                    // reports a connection.
                    if (oldpsd.equals(newpsd)){
                        if (NetWorkUtil.isConnect(GesturePayActivity1.this)){
                            setGesture();
                        }else {
                            Toast.makeText(GesturePayActivity1.this,"网络异常",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(GesturePayActivity1.this,"两次密码不同",Toast.LENGTH_SHORT).show();
                    }

                }else if(from.equals("pay")){
                    Intent intent=new Intent(GesturePayActivity1.this, OrderPayActivity.class);
                    // The caller reads the drawn gesture from the "gespsd" extra of the result.
                    intent.putExtra("gespsd",newpsd);
                    setResult(RESULT_OK,intent);
                    finish();
                }else if(from.equals("tip")){
                    Intent intent=new Intent(GesturePayActivity1.this,OrderDetailActivity.class);
                    intent.putExtra("gespsd",newpsd);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the shared list from holding a destroyed activity.
        ModifyPsdActivity1.gesList.remove(this);
    }

    @Event(type = View.OnClickListener.class,value = {R.id.gesturepay_back})
    private void press(View v){
        switch (v.getId()){
            case R.id.gesturepay_back:
                finish();
                break;
        }
    }

    /**
     * Posts oldpsd as the new gesture password and turns the gesture option on, authenticated by
     * the stored token and device ID headers. The loading dialog opened here is closed in
     * onFinished, which xUtils calls after success, error or cancellation.
     */
    private void setGesture(){
        Util.showLoadingDialog(this,"正在设置",true);

        RequestParams params=new RequestParams(MyApplication.url+"user/setPaypwd");
        params.addBodyParameter("id",userid);
        params.addBodyParameter("gesturepwd",oldpsd);
        params.addBodyParameter("gesturepwdOpened","true");
        params.addHeader("deviceId",deviceid);
        params.addHeader("token",token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject result=new JSONObject(s);
                    // A "msg" of "200" means success; any other value only shows a failure toast.
                    if (result.getString("msg").equals("200")){
                        Toast.makeText(GesturePayActivity1.this,"设置成功",Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor=share.edit();
                        // These flags record locally that a gesture is set and enabled, matching
                        // the values LoginActivity stores from the login response.
                        editor.putBoolean("isSetGesture",true);
                        editor.putBoolean("isOpenGesture",true);
                        editor.commit();
                        // Finishes every registered screen, this one included, then empties the
                        // list.
                        for (int i=0;i<ModifyPsdActivity1.gesList.size();i++){
                            ModifyPsdActivity1.gesList.get(i).finish();
                        }
                        ModifyPsdActivity1.gesList.clear();

                    }else{
                        Toast.makeText(GesturePayActivity1.this,"设置失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(GesturePayActivity1.this,"网络异常",Toast.LENGTH_SHORT).show();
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
