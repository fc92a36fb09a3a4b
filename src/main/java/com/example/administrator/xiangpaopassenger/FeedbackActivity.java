/*
 * Lets a signed-in user pick a feedback category from a list that can be shown and hidden, then
 * send typed text to the server. onCreate reads the user id, token and device id from the "user"
 * preferences, fills the category list from the question array and reads the app version code. The
 * list's click listener stores the chosen position in index. On commit, press puts question[index]
 * in front of the typed text and, when a network is available, sendFeedBack sends it with the
 * stored values while a loading dialog is shown. onFinished closes the dialog, and a success reply
 * finishes the activity.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.adapter.CityAdapter;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.table.CityTable;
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
 * 功能：意见反馈界面
 */
@ContentView(value = R.layout.activity_feedback)
public class FeedbackActivity extends Activity {

    @ViewInject(value = R.id.feedback_back)
    private ImageView feedback_back;
    @ViewInject(value = R.id.lv_feedback)
    private ListView lv_feedback;
    @ViewInject(value = R.id.ll_feedback_more)
    private LinearLayout ll_feedback_more;
    @ViewInject(value = R.id.iv_feedback_more)
    private ImageView iv_feedback_more;
    @ViewInject(value = R.id.tv_feedback_commit)
    private TextView tv_feedback_commit;//提交按钮
    @ViewInject(value = R.id.tv_feedback)
    private TextView tv_feedback;//反馈类型
    @ViewInject(value = R.id.et_feedback_context)
    private EditText et_feedback_context;//反馈内容
    private CityAdapter adapter;
    /**
     * Category labels. index points into this array and the chosen label is put in front of the
     * sent text, so the order here fixes what each list row sends.
     */
    private String[] question = {"订单问题", "支付问题", "账号问题", "服务问题", "其他问题"};
    private List<CityTable> list = new ArrayList<>();
    /**
     * Chosen category position. It stays 0 until a row is tapped, so an untouched form is sent
     * under the first label.
     */
    private int index = 0;
    /**
     * Stays 0 if the package lookup fails, and 0 is then sent as the version.
     */
    private int versionCode = 0;//版本号
    private String userid;
    private String token = "";
    private String deviceid = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        //获取用户id
        SharedPreferences share = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Missing keys fall back to empty strings, so the request is still built and sent with
        // empty header and user values.
        userid = share.getString("id", "");
        token = share.getString("token", "");
        deviceid = share.getString("deviceid", "");
        //为反馈类型列表添加数据, 装配适配器
        for (int i = 0; i < question.length; i++) {
            CityTable cityTable = new CityTable();
            cityTable.setName(question[i]);
            list.add(cityTable);
        }
        adapter = new CityAdapter(this, R.layout.item_city, list);
        lv_feedback.setAdapter(adapter);
        lv_feedback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row records the choice, shows its label and hides the list, the same
                // list that ll_feedback_more shows and hides.
                index = i;
                tv_feedback.setText(list.get(i).getName());
                lv_feedback.setVisibility(View.GONE);
            }
        });
        //获取版本号
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Event(value = {R.id.feedback_back, R.id.ll_feedback_more, R.id.tv_feedback_commit}, type = View.OnClickListener.class)
    private void press(View view) {
        switch (view.getId()) {
            case R.id.feedback_back:
                closeKeyboard();
                finish();
                break;
            case R.id.ll_feedback_more:
                if (lv_feedback.getVisibility() == View.VISIBLE) {
                    lv_feedback.setVisibility(View.GONE);
                } else {
                    lv_feedback.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_feedback_commit:
                // Appending an empty string turns the Editable into a String, so it is never null;
                // text of only spaces is not empty here and passes the check.
                String context = et_feedback_context.getText() + "";
                if (TextUtils.isEmpty(context)) {
                    Toast.makeText(this, "请录入反馈内容", Toast.LENGTH_SHORT).show();
                } else {
                    // Example: choosing the second row and typing abc sends 支付问题abc, with no
                    // separator between label and text.
                    context = question[index] + et_feedback_context.getText();
                    // Offline, nothing is sent and no dialog is shown, only a toast.
                    if (NetWorkUtil.isConnect(this)) {
                        sendFeedBack(context);
                        // The request runs asynchronously, so the dialog shown right after it
                        // starts is still closed by onFinished.
                        Util.showLoadingDialog(this, "正在提交", false);
                    } else {
                        Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs on every commit tap, whether or not the input passed the check.
                closeKeyboard();
                break;
        }
    }

    //隐藏键盘
    private void closeKeyboard() {
        // peekDecorView returns null if the window has no decor view yet, and then there is no
        // keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //提交反馈
    private void sendFeedBack(String context) {
        String url = MyApplication.url + "feedback/add";
        RequestParams params = new RequestParams(url);
        // Device id and token go in headers, and the feedback fields go as body parameters, all
        // taken from preferences or onCreate.
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        params.addBodyParameter("content", context);
        params.addBodyParameter("userId", userid);
        params.addBodyParameter("version", versionCode + "");
        params.addBodyParameter("cilentType", "userType");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a msg field equal to the string 200 counts as success. Any other value
                    // shows a failure toast and keeps the screen open. A missing msg field or a
                    // reply that is not JSON throws JSONException, which is only printed.
                    if (object.getString("msg").equals("200")) {
                        Toast.makeText(FeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(FeedbackActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancel, so the loading dialog is
                // closed on every outcome.
                Util.closeLoadingDialog();
            }
        });
    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        //为下拉列表定义一个监听器,如果用户选中了某项,触发事件.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            index = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
