/*
 * Builds the settings screen: each row opens another screen, and the logout row asks for
 * confirmation and then wipes the session. onCreate injects the views and registers the activity
 * in MainActivity.activityList. onStart shows or hides the real-name row from the stored "user"
 * preferences, and press routes every click. Logout clears those preferences, resets the order
 * state held in static fields of MyApplication and XiaDanFragment, and posts an empty alias to
 * JPush through mHandler. It then opens LoginActivity and finishes every registered activity.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.fragment.XiaDanFragment;
import com.example.administrator.xiangpaopassenger.util.Util;

import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends Activity {
    @ViewInject(R.id.setting_back)
    private ImageView setting_back;
    @ViewInject(R.id.tv_setting_logout)
    private TextView tv_setting_logout;
    @ViewInject(R.id.ll_setting_paypsd)
    private LinearLayout ll_setting_paypsd;
    @ViewInject(R.id.ll_setting_updatepassword)
    private LinearLayout ll_setting_updatepassword;
    @ViewInject(R.id.ll_setting_realname)
    private LinearLayout ll_setting_realname;
    @ViewInject(R.id.ll_setting_enterprise)
    private LinearLayout ll_setting_enterprise;
    @ViewInject(R.id.ll_setting_lay)
    private LinearLayout ll_setting_lay;
    @ViewInject(R.id.ll_setting_aboutus)
    private LinearLayout ll_setting_aboutus;
    @ViewInject(R.id.ll_setting_version)
    private LinearLayout ll_setting_version;
    private AlertDialog.Builder builder;
    private SharedPreferences.Editor editor;
    /**
     * Last value read from the "realname" preference; it stays false until onStart has run.
     */
    private boolean realname=false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils sets the @ContentView layout, fills the @ViewInject fields and wires the @Event
        // handler here, so no view may be touched before this call.
        x.view().inject(this);
        // Registered so that the logout loop can finish this screen along with the others.
        MainActivity.activityList.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read in onStart rather than onCreate, so the row is checked again each time the screen
        // becomes visible, including on return from a screen it opened.
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        realname = sharedPreferences.getBoolean("realname", false);
        // When the flag is true the real-name entry is hidden; a missing key reads as false, so
        // the row shows.
        if (realname){
            ll_setting_realname.setVisibility(View.GONE);
        }
        else{
            ll_setting_realname.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One handler serves all nine clickable ids; xUtils attaches it as an OnClickListener to each
     * listed view.
     */
    @Event(value = {R.id.setting_back,R.id.tv_setting_logout,R.id.ll_setting_paypsd,
            R.id.ll_setting_updatepassword,R.id.ll_setting_realname,
            R.id.ll_setting_enterprise,R.id.ll_setting_lay,
            R.id.ll_setting_aboutus,R.id.ll_setting_version},
            type = View.OnClickListener.class)
    private void press(View view){
        switch (view.getId()){
            case R.id.setting_back:
                finish();
                break;
            case R.id.ll_setting_paypsd:
                Intent paypsdIntent=new Intent(SettingActivity.this,PaysetActivity.class);
                startActivity(paypsdIntent);
                break;
            case R.id.ll_setting_updatepassword:
                Intent forgetIntent=new Intent(SettingActivity.this,ForgetActivity.class);
                // ForgetActivity is reused with key "update" instead of a separate screen for
                // changing the password.
                forgetIntent.putExtra("key","update");
                startActivity(forgetIntent);
                break;
            case R.id.ll_setting_realname:
                Intent realIntent=new Intent(SettingActivity.this,RealnameActivity.class);
                startActivity(realIntent);
                break;
            case R.id.ll_setting_enterprise:
                Intent enterpriseIntent=new Intent(SettingActivity.this,EnterpriseActivity.class);
                startActivity(enterpriseIntent);
                break;
            case R.id.ll_setting_lay:
                Intent layIntent=new Intent(SettingActivity.this,NoticeWebActivity.class);
                // NoticeWebActivity receives a page name and the caller's class name, both as
                // plain string extras.
                layIntent.putExtra("url","regulations.html");
                layIntent.putExtra("from","SettingActivity");
                startActivity(layIntent);
                break;
            case R.id.ll_setting_aboutus:
                Intent aboutusIntent=new Intent(SettingActivity.this,AboutusActivity.class);
                startActivity(aboutusIntent);
                break;
            case R.id.ll_setting_version:
                Intent versiontIntent=new Intent(SettingActivity.this,VerisonActivity.class);
                startActivity(versiontIntent);
                break;
            case R.id.tv_setting_logout:
                builder=new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("确定退出登录？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Everything below runs synchronously on the UI thread, so the loading
                        // dialog opened next is closed again at the end of this same call.
                        dialog.dismiss();
                        Util.showLoadingDialog(SettingActivity.this,"正在退出",true);
                        SharedPreferences share=getSharedPreferences("user",MODE_PRIVATE);
                        editor=share.edit();
                        // clear() followed by commit() writes the emptied preferences
                        // synchronously, so the next read of "user", including realname in
                        // onStart, finds no stored values.
                        editor.clear();
                        editor.commit();
                        //还原筐车选择
                        for (int i=0;i<MyApplication.carNumberList.size();i++){
                            MyApplication.carNumberList.set(i,0);
                        }
                        //还原额外显示
                        for (int i=0;i<MyApplication.extraFreightList.size();i++){
                            MyApplication.extraFreightList.get(i).setSelect(false);
                        }
                        //还原搬家
                        for (int i=0;i<MyApplication.extraMoveList.size();i++){
                            MyApplication.extraMoveList.get(i).setSelect(false);
                        }
                        //还原楼层
                        MyApplication.upfloornum="0";
                        MyApplication.downfloornum="0";
                        //还原地址
                        MyApplication.listAddress.clear();
                        MyApplication.activityList.clear();
                        //清除筐车显示
                        XiaDanFragment.list.clear();
                        //还原距离
                        XiaDanFragment.distance=0.0;
                        //还原页面显示
                        XiaDanFragment.type="freight";

                        // Sends an empty alias through mHandler; handleMessage passes it to
                        // JPushInterface.setAliasAndTags with null tags.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, ""));

                        // LoginActivity is started before the loop below finishes every registered
                        // activity, this one included, so the app still has a screen to show.
                        Intent finishIntent=new Intent(SettingActivity.this,LoginActivity.class);
                        startActivity(finishIntent);
                        // Walks MainActivity.activityList, not the MyApplication.activityList
                        // cleared above.
                        for (int i=0;i<MainActivity.activityList.size();i++){
                            MainActivity.activityList.get(i).finish();
                        }
                        Util.closeLoadingDialog();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog=builder.create();
                // A tap outside dismisses the dialog just like the cancel button and leaves all
                // state untouched.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                break;
        }
    }

    /**
     * The what-code that routes a message to the alias call in mHandler.
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * 极光推送别名
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    break;

                case 6002:
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
            }
        }

    };

    /**
     * Created with the no-argument constructor, so it is tied to the looper of the thread that
     * creates the activity, the main thread; msg.obj must be a String alias.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // Null tags are passed together with the alias from msg.obj, and the outcome
                    // arrives in mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };
}
