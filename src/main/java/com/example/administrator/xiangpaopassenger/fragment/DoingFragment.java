/*
 * Loads the orders of one status, one page at a time, for the user id kept in preferences, and
 * shows them in a list with pull-to-refresh and load-more. onCreateView reads the user id, token
 * and device id from the "user" preferences, binds an OrderAdapter over this instance's rows list,
 * and requests page 1. A refresh clears rows and restarts at page 1. A load-more advances the page
 * only while it is below the totalPage from the last reply. getData appends the parsed orders to
 * rows. The refresh and loadmore flags mark which gesture is pending, so the error and finish
 * callbacks stop the matching spinner and reset the flag.
 */
package com.example.administrator.xiangpaopassenger.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.OrderDetailActivity;
import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.adapter.OrderAdapter;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shows the passenger's orders of one status as a paged list, with pull-to-refresh and load-more.
 * CompleteFragment and CancelFragment reuse it with another status; each instance keeps its own
 * rows, and the incomplete one also publishes them in the static list and adapter.
 */
@ContentView(R.layout.fragment_doing)
public class DoingFragment extends Fragment{

    @ViewInject(R.id.refresh_doingfragment)
    private SwipeRefreshAndMoreLoadLayout refresh_doingfragment;
    @ViewInject(R.id.lv_doingfragment)
    private ListView lv_doingfragment;

    //listview的adapter
    public static OrderAdapter adapter;

    //存放每一项的列表
    public static List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    //订单状态:incomplete,子类改为complete或cancel
    protected String status = "incomplete";
    //本页自己的列表和adapter
    private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    private OrderAdapter rowsAdapter;


    //当前页数
    private int page = 1;

    //是否处于刷新动作,默认是0,不是
    private int refresh = 0;

    //是否处于加载动作,默认是0,不是
    private int loadmore = 0;

    //总页数
    private int totalPage = 1;

    //请求头token
    private String token = "";

    //手机唯一标识
    private String deviceid = "";

    //定义handler,来具体更新主页面UI
    private Handler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields, so
        // the views below are usable only after this call.
        View view = x.view().inject(DoingFragment.this, inflater, container);

        // The three values come from the "user" preferences, with empty text when a key is absent,
        // and go into each request's URL and headers.
        userid = getActivity().getSharedPreferences("user", 0).getString("id", "");

        token = getActivity().getSharedPreferences("user", 0).getString("token", "");

        deviceid = getActivity().getSharedPreferences("user", 0).getString("deviceid", "");

        lv_doingfragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击每一项,跳转到订单详情界面
                Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                // position indexes rows directly because the list view's adapter is built over
                // that same list; the id is passed on as text.
                intent.putExtra("id", rows.get(position).get("id") + "");
                startActivity(intent);

            }
        });

        // The adapter holds the rows list itself, so every later clear() or add() shows up after
        // notifyDataSetChanged. OrderAdapter removes a cancelled order from this list itself.
        rowsAdapter = new OrderAdapter(getActivity(), R.layout.item_order, rows);
        if (status.equals("incomplete")) { list = rows; adapter = rowsAdapter; }
        lv_doingfragment.setAdapter(rowsAdapter);


        //刚进来,模拟刷新
        refresh = 1;
        page = 1;
        // rows is a field, so if this instance builds its view again it still holds the earlier
        // orders; clearing before page 1 keeps them from appearing twice.
        rows.clear();
        getData(status);

        //设置监听,下拉刷新和上拉加载
        refresh_doingfragment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The flag tells onError and onFinished to stop the pull spinner; page returns to
                // 1 so the next load-more asks for page 2.
                refresh = 1;
                rows.clear();
                page = 1;
                getData(status);
            }
        });
        refresh_doingfragment.setOnLoadMoreListener(new SwipeRefreshAndMoreLoadLayout.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            loadmore = 1;
                            // With totalPage 3, page 2 leads to a request for page 3, while at
                            // page 3 the spinner is stopped and a toast shows instead of a
                            // request; on that path loadmore stays 1 until a later request
                            // finishes.
                            if (page < totalPage) {//加载更多
                                page = page + 1;
                                getData(status);
                            } else {
                                refresh_doingfragment.setLoading(false);
                                Toast.makeText(getActivity(), "到底了", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    //初始位置
        refresh_doingfragment.scrollTo(0,0);

        // A message with what 1 redraws the list from rows; other codes are ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        rowsAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static adapter holds this screen's activity; release it with the view, and
        // onCreateView publishes the new one.
        if (adapter == rowsAdapter) adapter = null;
    }


    //登录账号
    private String userid;
    //获取数据 type:complete或incomplete
    private void getData(final String type) {

        // The user id, status and current page travel in the query string of a POST, so page must
        // already hold the page wanted, e.g. 1 after a refresh.
        RequestParams params = new RequestParams(MyApplication.url + "user/manifest/getByManifestQuery?userId=" + userid + "&status=" + type + "&page=" + page);
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        // xUtils runs onSuccess or onError and afterwards onFinished, which clears whichever flag
        // a successful reply left set.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("doing=" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a msg of "200" leads to parsing; any other reply adds no rows, though
                    // the list is still redrawn below.
                    if (jsonObject.getString("msg").equals("200")) {//请求成功后的生成订单页面

                        // getString turns the manifests value into JSON text, which is then parsed
                        // again as an object.
                        jsonObject = new JSONObject(jsonObject.getString("manifests"));

                        //总页数
                        totalPage = jsonObject.getInt("totalPage");
                        //订单总数
                        int totalAmount = jsonObject.getInt("totalAmount");

                        // A total of 0 skips reading data, so rows stays as it was.
                        if (totalAmount > 0) {
                            //解析订单列表
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                            for (int i = 0; i < jsonArray.length(); i++) {
                                //存储每条订单信息
                                JSONObject orderObject = jsonArray.getJSONObject(i);

                                //每一项存储的map
                                Map<String,Object> map = new HashMap<String,Object>();
                                map.put("id",orderObject.get("id"));
                                map.put("manifestCategory", orderObject.get("manifestCategory"));
                                map.put("startPoint", orderObject.get("startPoint"));
                                map.put("budgetaryCharges", orderObject.get("budgetaryCharges"));
                                // Incomplete rows are tagged "uncomplete", which shows their cancel
                                // button; the others keep their status.
                                map.put("type", type.equals("incomplete") ? "uncomplete" : type);
                                map.put("dateTime",orderObject.get("dateTime"));

                                JSONArray jsonArray_center = new JSONArray(orderObject.getString("manifestStations"));
                                // The last entry of manifestStations supplies stationName; an
                                // empty array makes getJSONObject(-1) throw, and the catch below
                                // takes it, keeping the rows added so far and skipping the rest of
                                // the page.
                                map.put("stationName",jsonArray_center.getJSONObject(jsonArray_center.length()-1).get("stationName"));

                                // middle counts the stations before the last one, e.g. 3 stations
                                // give 2.
                                map.put("middle",jsonArray_center.length()-1);

                                rows.add(map);

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The redraw happens outside the parse, so the list updates even when the reply
                // failed to parse or was empty.
                rowsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // After the user has left the screen there is no activity to show a toast in;
                // onFinished still stops the spinners.
                if (getActivity() == null) return;
                // A failed refresh resets its flag here, so onFinished does not stop the spinner a
                // second time.
                if (refresh == 1) {
                    refresh = 0;
                    Toast.makeText(getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
                    //结束下拉刷新
                    refresh_doingfragment.setRefreshing(false);
                }
                // For example, a failed request for page 3 leaves page at 2, so the next load-more
                // asks for page 3 again.
                if(loadmore==1){
                    loadmore = 0;
                    //这一页没有加载到,退回页数,下次加载更多重新请求这一页
                    page = page - 1;
                    Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();

                    //结束加载更多
                    refresh_doingfragment.setLoading(false);
                }

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // After a successful reply the flags are still set, so this is where they are
                // cleared and the spinners stopped.
                if (refresh == 1) {
                    refresh = 0;
                    //结束下拉刷新
                    refresh_doingfragment.setRefreshing(false);
                }
                if(loadmore==1){
                    loadmore = 0;

                    //结束加载更多
                    refresh_doingfragment.setLoading(false);


                }
                // The loading dialog is closed on every finish, whichever callback came before.
                Util.closeLoadingDialog();
            }
        });
    }
}
