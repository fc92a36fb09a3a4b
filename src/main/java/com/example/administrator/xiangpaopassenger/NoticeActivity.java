/*
 * Shows a paged list of announcements fetched from the server and opens the tapped one's link in
 * NoticeWebActivity. The first load, pull-to-refresh and load-more all end in getNotice. getNotice
 * posts with the stored device id and token, then appends the parsed items to the list that backs
 * NoticeAdapter. The refresh and loadmore flags mark which indicator a pending request must stop,
 * and the callbacks clear them. page and totalPage decide whether load-more may ask again, with
 * totalPage taken from each reply.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.adapter.NoticeAdapter;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.util.NetWorkUtil;
import com.example.administrator.xiangpaopassenger.util.Util;
import com.example.administrator.xiangpaopassenger.view.SwipeRefreshAndMoreLoadLayout;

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

@ContentView(value = (R.layout.activity_notice))
public class NoticeActivity extends Activity {
    @ViewInject(R.id.notice_back)
    private ImageView notice_back;
    @ViewInject(R.id.lv_notice)
    private ListView lv_notice;
    @ViewInject(R.id.refresh_notice)
    private SwipeRefreshAndMoreLoadLayout refresh_notice;

    /**
     * Backing list shared with NoticeAdapter, where each map holds id, title, picture, date and
     * url. Refresh clears it and load-more only appends, and changes show only after
     * notifyDataSetChanged.
     */
    private List<Map<String,Object>> list = new ArrayList<>();
    private NoticeAdapter adapter;
    private int page = 1;
    /**
     * Set to 1 when a refresh starts; onError or onFinished resets it to 0 and stops the
     * pull-to-refresh spinner. loadmore does the same for the load-more footer.
     */
    private int refresh = 0;
    private int loadmore = 0;
    /**
     * Replaced from every successful reply. It starts at 1, so load-more asks for nothing until a
     * reply reports more pages.
     */
    private int totalPage = 1;

    private String token = "";
    private String deviceid = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Both credentials default to empty text when nothing was saved, and are sent as headers
        // on every request.
        token =   getSharedPreferences("user",MODE_PRIVATE).getString("token","");
        deviceid = getSharedPreferences("user",MODE_PRIVATE).getString("deviceid","");
        adapter = new NoticeAdapter(NoticeActivity.this,R.layout.item_notice,list);
        lv_notice.setAdapter(adapter);
        lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NoticeActivity.this,NoticeWebActivity.class);
                // The item's url entry holds the announcement's content field; string
                // concatenation turns the stored JSON value into text for the extra.
                intent.putExtra("url",list.get(position).get("url")+"");
                intent.putExtra("from","NoticeActivity");
                startActivity(intent);
            }
        });
        //首次进入，自动刷新
        refresh = 1;
        // With refresh already set to 1, the first load behaves like a pull-to-refresh, so
        // onFinished clears the flag and stops the spinner state.
        page = 1;
        list.clear();
        // Offline, no request is made and the list stays empty apart from the toast.
        if (NetWorkUtil.isConnect(NoticeActivity.this)){
            getNotice();
        }else {
            Toast.makeText(NoticeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
        }

        refresh_notice.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh = 1;
                // Clearing before the request makes the reply replace the list instead of adding
                // to it; the adapter is told at once, so the list view never holds rows the list lost.
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                if (NetWorkUtil.isConnect(NoticeActivity.this)){
                    getNotice();
                }else {
                    refresh = 0;
                    refresh_notice.setRefreshing(false);
                    Toast.makeText(NoticeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
        refresh_notice.setOnLoadMoreListener(new SwipeRefreshAndMoreLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadmore = 1;
                // Example: with totalPage 3, successive pulls request pages 2 and 3. Once page is
                // 3, the else branch stops the footer and shows the end toast without sending a
                // request.
                if (page<totalPage){
                    page += 1;
                    if (NetWorkUtil.isConnect(NoticeActivity.this)){
                        getNotice();
                    }else {
                        page -= 1;
                        loadmore = 0;
                        refresh_notice.setLoading(false);
                        Toast.makeText(NoticeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }

                }else {
                    refresh_notice.setLoading(false);
                    Toast.makeText(NoticeActivity.this, "到底了", Toast.LENGTH_SHORT).show();
                }
            }
        });
        refresh_notice.scrollTo(0,0);
    }
    @Event(value = {R.id.notice_back},type = View.OnClickListener.class)
    private void press(View view){
        switch (view.getId()){
            case R.id.notice_back:
                finish();
                break;
        }
    }
    private void getNotice(){
        // Posts with type set to u, the page to fetch and the stored credentials as headers; the callbacks below
        // update the list and indicators directly.
        RequestParams params = new RequestParams(MyApplication.url+"announcement/getByPage");
        params.addHeader("deviceId",deviceid);
        params.addHeader("token",token);
        params.addBodyParameter("type","u");
        params.addBodyParameter("page",page+"");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // msg is compared as text, so only the string 200 counts as success and any
                    // other reply adds nothing.
                    if (jsonObject.getString("msg").equals("200")){
                        // announcements is read as text and parsed again, which works whether the
                        // server nests an object or sends JSON text; data is handled the same way.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("announcements"));
                        totalPage = jsonObject1.getInt("totalPage");
                        int totalAmount = jsonObject1.getInt("totalAmount");
                        // When totalAmount is 0 the data array is never read, so no items are
                        // added.
                        if (totalAmount>0){
                            JSONArray jsonArray = new JSONArray(jsonObject1.getString("data"));
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                Map<String,Object> map = new HashMap<>();
                                map.put("id",jsonObject2.get("id"));
                                map.put("title",jsonObject2.get("title"));
                                map.put("picture",jsonObject2.get("picture"));
                                map.put("date",jsonObject2.get("date"));
                                map.put("url",jsonObject2.get("content"));
                                list.add(map);
                            }
                        }
                    }
                    // Runs whatever msg holds, so a non-200 reply after a refresh shows the
                    // emptied list.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A malformed reply is only logged; onFinished still stops the indicators.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // onError clears each flag it handles, so the following onFinished finds it 0 and
                // skips that indicator.
                if (refresh == 1){
                    refresh = 0;
                    Toast.makeText(NoticeActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
                    refresh_notice.setRefreshing(false);
                }
                if (loadmore == 1){
                    loadmore = 0;
                    page -= 1;
                    Toast.makeText(NoticeActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    refresh_notice.setLoading(false);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so this is where a
                // successful request stops its indicator and the loading dialog is closed.
                if (refresh == 1){
                    refresh = 0;
                    refresh_notice.setRefreshing(false);
                }
                if (loadmore == 1){
                    loadmore = 0;
                    refresh_notice.setLoading(false);
                }
                Util.closeLoadingDialog();
            }
        });
    }
}
