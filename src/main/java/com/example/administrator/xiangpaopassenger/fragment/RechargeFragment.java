/*
 * Lists the user's incoming trade records in pages, with pull-to-refresh and load-more on the same
 * pattern as the outgoing list, but here each row's limit is read from the reply. getData requests
 * one page with the stored credentials and appends the parsed rows. The network callbacks post to
 * handler: message 2 on error, followed by message 1 when the request ends. The refresh and
 * loadmore flags tell the handler which spinner to stop and which toast to show. page and
 * totalPage, shared between the listeners and the callbacks, decide when load-more stops asking.
 */
package com.example.administrator.xiangpaopassenger.fragment;

import android.content.Context;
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

@ContentView(R.layout.fragment_recharge)
public class RechargeFragment extends Fragment {

    @ViewInject(R.id.lv_rechargefragment)
    private ListView lv_rechargefragment;
    @ViewInject(R.id.refresh_rechargefragment)
    private SwipeRefreshAndMoreLoadLayout refresh_rechargefragment;
    @ViewInject(R.id.iv_recharge_noorder)
    private ImageView iv_recharge_noorder;

    private List<Map<String,Object>> list = new ArrayList<>();
    private MainGoodsListViewAdapter adapter;
    /**
     * page starts at 1 and names the last page requested. totalPage is 1 until a reply arrives, so
     * load-more only sends requests once the server has reported more than one page.
     */
    private int page = 1;
    private int totalPage = 1;
    private Handler handler;
    /**
     * Both flags hold 1 or 0: 1 while a refresh or a load-more is waiting for its handler message.
     */
    private int refresh = 0;
    private int loadmore = 0;
    private String token="";
    private String deviceid="";
    private String userid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this, inflater, container);

        // Missing keys come back as empty strings and are sent unchanged in the query and the
        // headers.
        SharedPreferences share = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        userid = share.getString("id", "");
        token = share.getString("token", "");
        deviceid = share.getString("deviceid", "");

        adapter = new MainGoodsListViewAdapter(getActivity(),R.layout.item_bdlist,list);
        lv_rechargefragment.setAdapter(adapter);

        // The opening load is flagged as a refresh, so message 1 stops the refresh spinner and a
        // failure shows the refresh toast.
        refresh = 1;
        page = 1;
        list.clear();
        getData("income");

        refresh_rechargefragment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh = 1;
                // The rows are emptied and redrawn before the new request. Resetting page to 1
                // makes onSuccess ignore a later page that was asked for before this refresh.
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getData("income");
            }
        });

        refresh_rechargefragment.setOnLoadMoreListener(new SwipeRefreshAndMoreLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // If the current page is the last one, the spinner is stopped and loadmore
                // cleared here, as no handler message will come.
                loadmore = 1;
                // Example: with totalPage 4, a load-more from page 3 asks for page 4; a load-more
                // from page 4 sends nothing and shows the end toast.
                if (page < totalPage) {
                    page +=1;

                    getData("income");
                } else {
                    refresh_rechargefragment.setLoading(false);
                    loadmore = 0;

                    Toast.makeText(getActivity(), "到底了", Toast.LENGTH_SHORT).show();
                }
            }
        });
        refresh_rechargefragment.scrollTo(0,0);
        // 1: request finished, 2: request failed
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        if(refresh == 1){
                            refresh = 0;
                            refresh_rechargefragment.setRefreshing(false);
                        }
                        if(loadmore == 1){
                            loadmore = 0;
                            refresh_rechargefragment.setLoading(false);
                        }
                        // This runs after every request, successful or not, so rows appended in
                        // onSuccess appear only after this redraw.
                        adapter.notifyDataSetChanged();
                        Util.closeLoadingDialog();
                        break;
                    case 2:
                        // A fragment no longer attached has no activity for a toast; the message 1
                        // that follows clears the flags.
                        if(getActivity() == null){
                            break;
                        }
                        if(refresh == 1){
                            refresh = 0;
                            Toast.makeText(getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
                            refresh_rechargefragment.setRefreshing(false);
                        }
                        if(loadmore == 1){
                            loadmore = 0;
                            Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                            refresh_rechargefragment.setLoading(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        };


        return view;
    }

    private void getData(String billType) {
        // The page this request asks for.
        final int p = page;
        RequestParams params = new RequestParams(MyApplication.url +"tradeRecord/getByQuery?"
                +"userId="+userid+"&billType="+billType+"&page="+page);
        params.addHeader("deviceId",deviceid);
        params.addHeader("token",token);

        org.xutils.x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A later page asked for before a refresh would land among the new rows.
                if (page < p) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only the string code "200" is accepted. On any other code no rows are added
                    // and totalPage is kept, though message 1 still redraws the list.
                    if (jsonObject.getString("msg").equals("200")) {
                        JSONObject obj = new JSONObject(jsonObject.getString("tradeRecords"));
                        // tradeRecords is re-parsed from its string form. totalPage is set before
                        // the row count is checked, so even an empty reply updates it.
                        totalPage = obj.getInt("totalPage");
                        if (obj.getInt("totalAmount") > 0) {
                            JSONArray arr = new JSONArray(obj.getString("data"));
                            // Each row is added as soon as it is parsed, so a JSONException
                            // partway keeps the rows read before it.
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject json = arr.getJSONObject(i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("id", json.get("id"));//订单id
                                map.put("out_trade_no", json.get("out_trade_no"));//订单号
                                map.put("orderPrice", json.get("orderPrice"));//交易额
                                map.put("dateTime", json.get("dateTime"));//订单时间
                                map.put("payType", json.get("payType"));//交易方式
                                // Unlike the outgoing list, the limit is copied from the reply.
                                map.put("limit", json.get("limit"));//限制金额
                                map.put("billType", json.get("billType"));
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
                // Message 2 only shows a toast and stops the spinners; the message 1 from
                // onFinished comes after it. A failed load-more gives its page back, so the next
                // load-more asks for it again.
                if (p > 1 && p == page) {
                    page = p - 1;
                }
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

}
