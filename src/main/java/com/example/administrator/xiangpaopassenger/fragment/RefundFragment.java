/*
 * Shows the signed-in user's refund trade records as a paged list with pull-to-refresh and
 * load-more. onCreateView reads the user id, token and device id from the "user" preferences,
 * binds an adapter over the shared list, loads page 1 and wires both gestures. getData sends a GET
 * for one page. On success it appends the parsed rows to the list and stores totalPage. onFinished
 * then posts message 1, and onError posts message 2 before it. The handler uses the refresh and
 * loadmore flags to stop whichever indicator is pending, then redraws.
 */
package com.example.administrator.xiangpaopassenger.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.adapter.MainGoodsListViewAdapter;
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

@ContentView(R.layout.fragment_refund)
public class RefundFragment extends Fragment {
    /**
     * The adapter wraps this same list, so rows are added or cleared in place and only shown after
     * notifyDataSetChanged.
     */
    private List<Map<String,Object>> list=new ArrayList<>();
    /**
     * 1-based number of the last page requested; load-more compares it with totalPage, which is
     * taken from the latest successful response.
     */
    private int page=1;
    /**
     * Set to 1 while a refresh is pending; the handler resets it and stops the refresh indicator.
     */
    private int refresh=0;
    private int loadmore=0;
    private int totalPage=1;
    private String token="";
    private String deviceid="";
    private MainGoodsListViewAdapter adapter;
    private Handler handler;
    @ViewInject(R.id.refresh_refundfragment) private SwipeRefreshAndMoreLoadLayout refresh_refundfragment;
    @ViewInject(R.id.lv_refundfragment) private ListView lv_refundfragment;
    @ViewInject(R.id.iv_refund_noorder) private ImageView iv_refund_noorder;
    private String userid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this,inflater,container);
        SharedPreferences share = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
        // Missing values become empty strings, which are still sent in the query and headers.
        userid=share.getString("id",""); //userid赋值
        token=share.getString("token","");
        deviceid=share.getString("deviceid","");
        // Each row of the list is one map built in onSuccess.
        adapter=new MainGoodsListViewAdapter(getActivity(),R.layout.item_bdlist,list);//adapter初始化
        lv_refundfragment.setAdapter(adapter);

        //获取数据
        refresh=1;
        // The first load is flagged as a refresh so the handler stops the refresh indicator when
        // it finishes.
        page=1;
        list.clear();
        getData("refund");


        //下拉监听
        refresh_refundfragment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh = 1;
                // The list is emptied and redrawn before the request, so the old rows vanish at
                // once. Resetting page to 1 also makes onSuccess drop any later page still in
                // flight.
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getData("refund");
            }
        });

        //上拉监听
        refresh_refundfragment.setOnLoadMoreListener(new SwipeRefreshAndMoreLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Set before the page check; when the last page is already reached it is cleared
                // again below, as no request is made.
                loadmore = 1;
                //如果最大页数大于当前页数加载下一页
                if (page<totalPage){
                    page++;
                    getData("refund");
                }else {
                    //已到最大页数，停止列表加载
                    refresh_refundfragment.setLoading(false);
                    loadmore = 0;
                    Toast.makeText(getActivity(),"到底了",Toast.LENGTH_SHORT).show();
                }
            }
        });
        refresh_refundfragment.scrollTo(0,0);//置顶

        //handler处理请求数据后界面操作
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        // Message 1 follows every request, after success or failure, because it is
                        // sent from onFinished.
                        if(refresh==1){
                            refresh=0;
                            refresh_refundfragment.setRefreshing(false);//取消下拉刷新
                        }
                        if(loadmore==1){
                            loadmore=0;
                            refresh_refundfragment.setLoading(false);//取消上拉加载
                        }
                        // Redraws with whatever rows onSuccess appended. On a failure the rows are
                        // unchanged.
                        adapter.notifyDataSetChanged();
                        Util.closeLoadingDialog();
                        break;
                    // Sent from onError, and onFinished still sends message 1 afterwards for the
                    // same request; it alone clears the flags of a fragment no longer attached,
                    // which has no activity for a toast.
                    case 2:
                        if(getActivity()==null){
                            break;
                        }
                        if(refresh==1){
                            refresh=0;
                            Toast.makeText(getActivity(),"刷新失败",Toast.LENGTH_SHORT).show();
                            refresh_refundfragment.setRefreshing(false);
                        }
                        if(loadmore==1){
                            loadmore=0;
                            Toast.makeText(getActivity(),"加载失败",Toast.LENGTH_SHORT).show();
                            refresh_refundfragment.setLoading(false);
                        }
                        break;
                }
            }
        };
        return view;
    }

    //请求网络获取退款记录
    private void getData(final String type){
        // Captures the page this request is for; the callbacks compare it with the current page to
        // spot a refresh or load-more made in the meantime.
        final int p = page;
        // userId, billType and page go into the query string; the device id and token go in the
        // headers.
        RequestParams params = new RequestParams(MyApplication.url+"tradeRecord/getByQuery?userId="+userid+"&billType="+type+"&page="+ page);
        params.addHeader("deviceId",deviceid);//加入请求头deviceid
        params.addHeader("token",token);//加入请求头token
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A later page asked for before a refresh would land among the new rows.
                if (page<p){
                    // Example: a load-more sends page 3, then a pull resets page to 1; when page 3
                    // arrives, 1 < 3, so it is ignored.
                    return;
                }
                try {//请求成功
                    JSONObject jsonObject=new JSONObject(s);
                    // Rows are added only when msg is "200" and totalAmount is above 0. Any other
                    // msg leaves both the list and totalPage untouched.
                    if (jsonObject.getString("msg").equals("200")){
                        // tradeRecords is read as a string and parsed again as an object holding
                        // totalPage, totalAmount and data.
                        JSONObject jsonObject1=new JSONObject(jsonObject.getString("tradeRecords"));
                        totalPage=jsonObject1.getInt("totalPage");
                        int totalAmount=jsonObject1.getInt("totalAmount");
                        if (totalAmount>0){
                            JSONArray jsonArray=new JSONArray(jsonObject1.getString("data"));
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject2=jsonArray.getJSONObject(i);
                                Map<String,Object> map=new HashMap<String, Object>();
                                // Each row keeps seven fields as raw JSON values. A missing key
                                // throws JSONException, and rows added before it stay in the list.
                                map.put("id",jsonObject2.get("id"));
                                map.put("out_trade_no",jsonObject2.get("out_trade_no"));
                                map.put("orderPrice",jsonObject2.get("orderPrice"));
                                map.put("dateTime",jsonObject2.get("dateTime"));
                                map.put("payType",jsonObject2.get("payType"));
                                map.put("limit",jsonObject2.get("limit"));
                                map.put("billType",jsonObject2.get("billType"));
                                list.add(map);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed load-more gives its page back, so the next load-more asks for it again.
                if (p>1&&p==page){
                    page=p-1;
                }
                Message message=new Message();
                message.what=2;
                handler.sendMessage(message);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after onSuccess or onError, so the handler always clears the pending flags
                // and the loading dialog.
                Message message=new Message();
                message.what=1;
                handler.sendMessage(message);
            }
        });
    }
}
