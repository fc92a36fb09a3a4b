/*
 * Collects a complaint about the driver of one order and sends it to the server. onCreate reads
 * the passenger id, token and device id from the "user" preferences and the order and driver
 * details from the starting intent, then shows the order number, driver name and plate. Each of
 * six reason toggles keeps a Boolean flag and one slot of a six-entry list. Submitting joins the
 * slots and the typed text into one content string, then sends it through sengComplaint while a
 * loading dialog shows. The request's onFinished closes the dialog, and a "200" msg in the reply
 * finishes the screen.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.example.administrator.xiangpaopassenger.util.NetWorkUtil;
import com.example.administrator.xiangpaopassenger.util.Util;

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

/**
 * 描述:投诉界面
 */
@ContentView(R.layout.activity_complaint)
public class ComplainActivity extends Activity {
    @ViewInject(R.id.complaint_back)
    private ImageView complaint_back;//返回
    @ViewInject(R.id.tv_complaint_ordernum)
    private TextView tv_complaint_ordernum;//订单编号
    @ViewInject(R.id.tv_complaint_user)
    private TextView tv_complaint_user;//被投诉人
    @ViewInject(R.id.tv_complaint_plate)
    private TextView tv_complaint_plate;//车牌号
    @ViewInject(R.id.et_complain_text)
    private EditText et_complain_text;//投诉内容
    @ViewInject(R.id.tv_complain1)
    private TextView tv_complain1;//投诉理由：态度差
    @ViewInject(R.id.tv_complain2)
    private TextView tv_complain2;//投诉理由：提货晚
    @ViewInject(R.id.tv_complain3)
    private TextView tv_complain3;//投诉理由：送货晚
    @ViewInject(R.id.tv_complain4)
    private TextView tv_complain4;//投诉理由：货物破损
    @ViewInject(R.id.tv_complain5)
    private TextView tv_complain5;//投诉理由：未穿工服
    @ViewInject(R.id.tv_complain6)
    private TextView tv_complain6;//投诉理由：车况差
    @ViewInject(R.id.tv_complaint_commit)
    private TextView tv_complaint_commit;//提交
    private String userid;//乘客id
    private String driverid;//司机id
    private String orderid;//订单id
    private String drivername;//司机姓名
    private String ordernum;//订单编号
    private String driverplate;//司机车牌号
    /**
     * Rebuilt on every submit from the reason slots and the typed text, then sent as the "content"
     * parameter.
     */
    private String context = "";//投诉内容
    /**
     * Each selectN flag tracks whether tv_complainN is currently selected; submit reads all six to
     * tell whether any reason was picked.
     */
    private Boolean select1 = false;//过滤选中
    private Boolean select2 = false;//过滤选中
    private Boolean select3 = false;//过滤选中
    private Boolean select4 = false;//过滤选中
    private Boolean select5 = false;//过滤选中
    private Boolean select6 = false;//过滤选中
    /**
     * Slot N-1 holds the reason text for tv_complainN, or an empty string when it is not selected,
     * so joining the slots simply skips unselected reasons.
     */
    private List<String> list = new ArrayList<>();//服务 数据容器
    /**
     * Both are sent as request headers with the complaint; each stays empty if the preference is
     * missing.
     */
    private String deviceid = "";
    private String token = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        SharedPreferences share = getSharedPreferences("user", Context.MODE_PRIVATE);
        userid = share.getString("id", "");
        token=share.getString("token","");
        deviceid=share.getString("deviceid","");
        Intent intent = getIntent();
        // Only orderid and driverid are sent to the server; the number, name and plate are just
        // displayed.
        orderid = intent.getStringExtra("orderid");
        driverid = intent.getStringExtra("driverid");
        ordernum = intent.getStringExtra("ordernum");
        drivername = intent.getStringExtra("drivername");
        driverplate = intent.getStringExtra("driverplate");
        tv_complaint_ordernum.setText(ordernum);
        tv_complaint_user.setText(drivername);
        tv_complaint_plate.setText(driverplate);
        // The six empty strings must be added here, because press calls list.set, which throws
        // IndexOutOfBoundsException on indices not yet present.
        for (int i = 0; i < 6; i++) {
            list.add("");
        }

    }

    private void closeKeyboard(){
        // peekDecorView returns null before the window's decor exists, and then there is no
        // keyboard to hide. Using the window token hides the keyboard no matter which field has
        // focus.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    @Event(type = View.OnClickListener.class, value = {R.id.complaint_back, R.id.tv_complain1, R.id.tv_complain2, R.id.tv_complain3, R.id.tv_complain4, R.id.tv_complain5, R.id.tv_complain6, R.id.tv_complaint_commit})
    private void press(View view) {
        switch (view.getId()) {
            case R.id.complaint_back://返回
                closeKeyboard();
                finish();
                break;
            case R.id.tv_complain1://投诉原因选中
                // Each reason button toggles in the same way: its selected state, its flag and its
                // list slot are all flipped together, so a second tap fully undoes the first.
                if (!select1) {
                    tv_complain1.setSelected(true);
                    list.set(0, "态度差");
                    select1 = true;
                } else {
                    tv_complain1.setSelected(false);
                    list.set(0, "");
                    select1 = false;
                }
                break;
            case R.id.tv_complain2://投诉原因选中
                if (!select2) {
                    tv_complain2.setSelected(true);
                    list.set(1, "提货晚");
                    select2 = true;
                } else {
                    tv_complain2.setSelected(false);
                    list.set(1, "");
                    select2 = false;
                }
                break;
            case R.id.tv_complain3://投诉原因选中
                if (!select3) {
                    tv_complain3.setSelected(true);
                    list.set(2, "送货晚");
                    select3 = true;
                } else {
                    tv_complain3.setSelected(false);
                    list.set(2, "");
                    select3 = false;
                }
                break;
            case R.id.tv_complain4://投诉原因选中
                if (!select4) {
                    tv_complain4.setSelected(true);
                    list.set(3, "货物破损");
                    select4 = true;
                } else {
                    tv_complain4.setSelected(false);
                    list.set(3, "");
                    select4 = false;
                }
                break;
            case R.id.tv_complain5://投诉原因选中
                if (!select5) {
                    tv_complain5.setSelected(true);
                    list.set(4, "未穿工服");
                    select5 = true;
                } else {
                    tv_complain5.setSelected(false);
                    list.set(4, "");
                    select5 = false;
                }
                break;
            case R.id.tv_complain6://投诉原因选中
                if (!select6) {
                    tv_complain6.setSelected(true);
                    list.set(5, "车况差");
                    select6 = true;
                } else {
                    tv_complain6.setSelected(false);
                    list.set(5, "");
                    select6 = false;
                }
                break;
            case R.id.tv_complaint_commit://提交
                String contexts = "" + et_complain_text.getText();
                // Submission is refused only when the text is empty and no reason is selected; one
                // reason or any typed text is enough, and the text is not trimmed.
                if (contexts.equals("") && !select1 && !select2 && !select3 && !select4 && !select5 && !select6) {
                    Toast.makeText(ComplainActivity.this, "请录入投诉详情", Toast.LENGTH_SHORT).show();
                } else if (NetWorkUtil.isConnect(ComplainActivity.this)) {
                    // Resetting first keeps a second submit from appending onto the previous
                    // content.
                    context = "";
                    // For example, with reasons 1 and 3 selected and the text "late", the loop
                    // gives "态度差送货晚" and the line after it gives "态度差送货晚,late". Reasons are joined
                    // with no separator, and the comma always comes before the text, even when the
                    // text is empty.
                    for (int i = 0; i < list.size(); i++) {
                        String text = list.get(i);
                        context = context + text;
                    }
                    context = context + "," + contexts;
                    sengComplaint();
                    Util.showLoadingDialog(ComplainActivity.this, "正在提交", false);
                } else {
                    Toast.makeText(ComplainActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
                // The keyboard is closed after every submit outcome, including the refusal and
                // no-network toasts.
                closeKeyboard();
                break;
        }
    }

    //执行投诉
    private void sengComplaint() {
        // The endpoint is the shared base URL from MyApplication followed by the complaint path.
        RequestParams params = new RequestParams(MyApplication.url + "complaint/add");
        params.addHeader("deviceId",deviceid);
        params.addHeader("token",token);
        params.addBodyParameter("userId", userid);
        params.addBodyParameter("manifestId", orderid);
        params.addBodyParameter("driverId", driverid);
        params.addBodyParameter("content", context);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Success depends on the reply's "msg" field equalling "200", not on the HTTP
                    // status. Any other msg shows the failure toast. A reply without msg throws
                    // JSONException, which is only printed, so the user sees no toast.
                    String msg = jsonObject.getString("msg");
                    if (msg.equals("200")) {
                        Toast.makeText(ComplainActivity.this, "投诉成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        Toast.makeText(ComplainActivity.this, "投诉失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(ComplainActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation alike, so the loading
                // dialog opened on submit is always closed here.
                Util.closeLoadingDialog();
            }
        });
    }
}
