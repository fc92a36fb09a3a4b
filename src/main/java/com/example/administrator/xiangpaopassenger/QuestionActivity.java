/*
 * Shows a help screen of frequently asked questions under four tabs, loading each tab's question
 * and answer list from the server into an expandable list. onCreate reads the session token and
 * device id from the "user" preferences, attaches the adapter, marks the first tab active and,
 * when online, requests both the category list and the first tab's questions. Tapping a tab calls
 * getQuestionDetail with that tab's code, which empties the shared groupArray and childArray
 * lists, requests the new set and refills them on success. The refresh then reaches the adapter
 * through the handler's message 1. The inner adapter reads those two parallel lists directly, so
 * they must stay the same length, with matching entries at each index.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.util.NetWorkUtil;
import com.example.administrator.xiangpaopassenger.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_question)
public class QuestionActivity extends Activity{

    @ViewInject(R.id.tv_question_account)
    private TextView tv_question_account;
    @ViewInject(R.id.tv_question_order)
    private TextView tv_question_order;
    @ViewInject(R.id.tv_question_pay)
    private TextView tv_question_pay;
    @ViewInject(R.id.tv_question_other)
    private TextView tv_question_other;
    @ViewInject(R.id.question_back)
    private ImageView question_back;

    @ViewInject(R.id.question_exlv)
    private ExpandableListView question_exlv;

    /**
     * One indicator view per tab, in the same order as the four tab labels; exactly one is VISIBLE
     * at a time and the others are INVISIBLE, so they keep their layout space.
     */
    @ViewInject(R.id.question_view1)
    private View question_view1;
    @ViewInject(R.id.question_view2)
    private View question_view2;
    @ViewInject(R.id.question_view3)
    private View question_view3;
    @ViewInject(R.id.question_view4)
    private View question_view4;
    /**
     * Reads groupArray and childArray directly, so any change to those lists must be followed by
     * notifyDataSetChanged.
     */
    private MyExpandableListViewAdapter adapter3;
    /**
     * Assigned at the end of onCreate; a message with what == 1 asks it to refresh the adapter.
     */
    private Handler handler;

    /**
     * One map per question under the key "question"; index i here and index i in childArray come
     * from the same JSON element.
     */
    private List<Map<String,Object>> groupArray = new ArrayList<Map<String,Object>>();
    /**
     * One map per answer under the single key "answer"; because each map holds exactly one entry,
     * getChildrenCount reports one child per group.
     */
    private List<Map<String,Object>> childArray = new ArrayList<>();
    /**
     * Filled by getQuestionType with one map per category holding its "code" and "category"
     * strings; entries are only appended, never cleared.
     */
    private List<Map<String,Object>> listQuestion = new ArrayList<>();
    /**
     * Loaded from the "user" preferences in onCreate and sent as headers on both requests; an
     * empty string when nothing is stored.
     */
    private String token = "";
    private String deviceid = "";
    /**
     * Code of the most recently requested tab; getQuestionDetail's callback compares against it to
     * drop replies for a tab the user has already left.
     */
    private String questionCode = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        org.xutils.x.view().inject(this);
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences share = getSharedPreferences("user", 0);
        token = share.getString("token", "");
        deviceid = share.getString("deviceid", "");

        // The adapter must be attached before getQuestionDetail runs, because that method calls
        // adapter3.notifyDataSetChanged straight away.
        adapter3 = new MyExpandableListViewAdapter();
        question_exlv.setAdapter(adapter3);
        // Passing null removes the default expand arrow from group rows.
        question_exlv.setGroupIndicator(null);

        // The first tab starts active, matching the "zhq" code requested below.
        tv_question_account.setTextColor(Color.parseColor("#49a3f7"));
        tv_question_order.setTextColor(Color.parseColor("#888a8a"));
        tv_question_pay.setTextColor(Color.parseColor("#888a8a"));
        tv_question_other.setTextColor(Color.parseColor("#888a8a"));
        question_view1.setVisibility(View.VISIBLE);
        question_view2.setVisibility(View.INVISIBLE);
        question_view3.setVisibility(View.INVISIBLE);
        question_view4.setVisibility(View.INVISIBLE);

        // When offline, no request is made, the lists stay empty and no loading dialog is shown.
        if (NetWorkUtil.isConnect(this)){
            getQuestionType();
            getQuestionDetail("zhq");
            // The dialog opens after the asynchronous request has started and is closed in
            // getQuestionDetail's onFinished.
            Util.showLoadingDialog(this,"正在加载",false);
        }else {
            Toast.makeText(this,"网络异常",Toast.LENGTH_SHORT).show();
        }

        // Created on the main thread in onCreate, so handleMessage runs there; the success path of
        // getQuestionDetail posts message 1 to it.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        adapter3.notifyDataSetChanged();
                        break;
                }
            }
        };
    }


    /**
     * Every tab case repeats the same steps: request that tab's code, show the loading dialog,
     * give the tapped label the active colour and the other three the inactive one, and show only
     * its indicator view. Tapping the tab that is already active fetches it again.
     */
    @Event(value = {R.id.question_back, R.id.tv_question_account, R.id.tv_question_order, R.id.tv_question_pay, R.id.tv_question_other}, type = View.OnClickListener.class)
    private void press(View v){
        switch (v.getId()){
            case R.id.question_back:
                finish();
                break;
            case R.id.tv_question_account:
                getQuestionDetail("zhq");
                Util.showLoadingDialog(this,"正在加载",false);
                tv_question_account.setTextColor(Color.parseColor("#49a3f7"));
                tv_question_order.setTextColor(Color.parseColor("#888a8a"));
                tv_question_pay.setTextColor(Color.parseColor("#888a8a"));
                tv_question_other.setTextColor(Color.parseColor("#888a8a"));
                question_view1.setVisibility(View.VISIBLE);
                question_view2.setVisibility(View.INVISIBLE);
                question_view3.setVisibility(View.INVISIBLE);
                question_view4.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_question_order:
                getQuestionDetail("ddq");
                Util.showLoadingDialog(this,"正在加载",false);
                tv_question_account.setTextColor(Color.parseColor("#888a8a"));
                tv_question_order.setTextColor(Color.parseColor("#49a3f7"));
                tv_question_pay.setTextColor(Color.parseColor("#888a8a"));
                tv_question_other.setTextColor(Color.parseColor("#888a8a"));
                question_view1.setVisibility(View.INVISIBLE);
                question_view2.setVisibility(View.VISIBLE);
                question_view3.setVisibility(View.INVISIBLE);
                question_view4.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_question_pay:
                getQuestionDetail("zfq");
                Util.showLoadingDialog(this,"正在加载",false);
                tv_question_account.setTextColor(Color.parseColor("#888a8a"));
                tv_question_order.setTextColor(Color.parseColor("#888a8a"));
                tv_question_pay.setTextColor(Color.parseColor("#49a3f7"));
                tv_question_other.setTextColor(Color.parseColor("#888a8a"));
                question_view1.setVisibility(View.INVISIBLE);
                question_view2.setVisibility(View.INVISIBLE);
                question_view3.setVisibility(View.VISIBLE);
                question_view4.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_question_other:
                getQuestionDetail("qtq");
                Util.showLoadingDialog(this,"正在加载",false);
                tv_question_account.setTextColor(Color.parseColor("#888a8a"));
                tv_question_order.setTextColor(Color.parseColor("#888a8a"));
                tv_question_pay.setTextColor(Color.parseColor("#888a8a"));
                tv_question_other.setTextColor(Color.parseColor("#49a3f7"));
                question_view1.setVisibility(View.INVISIBLE);
                question_view2.setVisibility(View.INVISIBLE);
                question_view3.setVisibility(View.INVISIBLE);
                question_view4.setVisibility(View.VISIBLE);
                break;
        }
    }




    //获取问题类型
    private void getQuestionType(){
        // Posts with only the device id and token headers; the result goes into listQuestion, and
        // failures are ignored without a message.
        RequestParams params = new RequestParams(MyApplication. url + "question/getCategories");
        params.addHeader("deviceId",deviceid);
        params.addHeader("token",token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("msg").equals("200")){
                        // getString also returns an embedded array as its text, so re-parsing
                        // works whether the server sends "categories" as an array or as a string
                        // holding one.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("categories"));
                        if (jsonArray.length()>0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                Map<String,Object> map = new HashMap<>();
                                map.put("code",jsonObject1.getString("code"));
                                map.put("category",jsonObject1.getString("category"));
                                // Each category is appended at the end, so calling this method
                                // again adds duplicates.
                                listQuestion.add(map);
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });


    }



    //获取问题详情
    private void getQuestionDetail(String code){
        // Both lists are cleared together and the adapter is told at once, so the old tab's
        // questions disappear while loading and the adapter never reads stale counts.
        groupArray.clear();
        childArray.clear();
        adapter3.notifyDataSetChanged();
        questionCode = code;
        // The code and page size travel in the URL query; size=100 caps the reply at 100
        // questions, and no further pages are requested.
        RequestParams params = new RequestParams(MyApplication.url + "question/getQuestionsByQuery?code=" + code+"&size=100");
        params.addHeader("deviceId",deviceid);
        params.addHeader("token",token);
        params.addBodyParameter("type","u");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Stale reply guard. Example: the user taps the order tab ("ddq") and then the pay
                // tab ("zfq") before the first reply arrives; questionCode is now "zfq", so the
                // "ddq" reply returns here and cannot mix into the lists.
                if (!code.equals(questionCode)) return;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("msg").equals("200")){
                        // The array sits two levels down, under "questions" and then "data". Each
                        // element adds one group and one child at the same index, keeping the two
                        // lists aligned.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("questions"));
                        JSONArray jsonArray = new JSONArray(jsonObject1.getString("data"));
                        if (jsonArray.length()>0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                Map<String,Object> map = new HashMap<>();
                                map.put("question",jsonObject2.getString("question"));
                                groupArray.add(map);

                                Map<String,Object> map1 = new HashMap<>();
                                map1.put("answer",jsonObject2.getString("answer"));
                                childArray.add(map1);
                            }

                        }
                    }
                    // Sent even when msg is not "200", so the list still refreshes and shows the
                    // now empty data.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter3.notifyDataSetChanged();
                    Toast.makeText(QuestionActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(QuestionActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation alike, so the loading dialog is closed
                // in every case.
                Util.closeLoadingDialog();
            }
        });

    }


    /**
     * Group rows come from groupArray and child rows from childArray at the same position. Ids are
     * just positions, which change whenever the lists are replaced, so hasStableIds returns false.
     */
    private class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groupArray.size();
        }

        @Override
        public Object getGroup(int parentPos) {
            return groupArray.get(parentPos);
        }

        @Override
        public long getGroupId(int parentPos) {
            return parentPos;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int parentPos, boolean isExpanded, View convertView, ViewGroup parent) {

            // Recycled views are reused and inflated only when none is supplied; the tags and text
            // are set on every call because a recycled view may still hold another position's
            // values.
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.question_parent_item, null);
            }
            convertView.setTag(R.layout.parent_item, parentPos);
            // A child tag of -1 marks this row as a group header rather than an answer.
            convertView.setTag(R.layout.child_item, -1);

            TextView question_title = (TextView)convertView.findViewById(R.id.question_parent_title);
            question_title.setText(""+groupArray.get(parentPos).get(("question")));


            return convertView;
        }

        @Override
        public int getChildrenCount(int parentPos) {
            // Returns the entry count of the answer map, which is 1 for every group filled by
            // getQuestionDetail.
            return childArray.get(parentPos).size();
        }

        @Override
        public Object getChild(int parentPos, int childPos) {
            return childArray.get(parentPos).get(childPos);
        }

        @Override
        public long getChildId(int parentPos, int childPos) {
            return childPos;
        }

        @Override
        public boolean isChildSelectable(int parentPos, int childPos) {

            // Answer rows cannot be selected or clicked.
            return false;
        }

        @Override
        public View getChildView(int parentPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.item_lv_balance, null);
            }

            convertView.setTag(R.layout.parent_item, parentPos);
            convertView.setTag(R.layout.item_lv_balance, childPos);

            TextView tv_city_item = (TextView) convertView
                    .findViewById(R.id.tv_item_lv_number);
            // String concatenation turns a missing "answer" value into the text "null" instead of
            // throwing.
            tv_city_item.setText(""+childArray.get(parentPos).get("answer"));


            return convertView;
        }

    }

}
