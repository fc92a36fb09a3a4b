/*
 * Lists the user's outgoing trade records in pages, with pull-to-refresh and load-more. getData
 * sends a GET for one page with the stored user id, token and device id, and its callback appends
 * the parsed rows to the list the adapter shows. The callbacks report back through handler, and
 * the handler uses the refresh and loadmore flags to decide which spinner to stop and which
 * failure toast to show. page and totalPage are shared by the listeners and the callbacks, and
 * they decide whether a load-more sends a request at all.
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

@ContentView(R.layout.fragment_pay)
public class PayFragment extends Fragment {

    @ViewInject(R.id.lv_payfragment)
    private ListView lv_payfragment;
    @ViewInject(R.id.refresh_payfragment)
    private SwipeRefreshAndMoreLoadLayout refresh_payfragment;

    private List<Map<String,Object>> list = new ArrayList<>();
    private MainGoodsListViewAdapter adapter;
    /**
     * page is 1-based and holds the page most recently asked for. totalPage comes from the last
     * successful reply and starts at 1, so a load-more before the first reply shows the end toast
     * instead of sending a request.
     */
    private int page = 1;
    private int totalPage = 1;
    private Handler handler;
    /**
     * Both flags act as booleans: 1 while a refresh or a load-more is waiting for its handler
     * message, 0 otherwise.
     */
    private int refresh = 0;
    private int loadmore = 0;
    private String token="";
    private String deviceid="";
    private String userid;
    @ViewInject(R.id.iv_pay_noorder)
    private ImageView iv_pay_noorder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this, inflater, container);

        // Missing keys read as empty strings, and those strings go into the query and the headers
        // as they are.
        SharedPreferences share = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        userid = share.getString("id", "");
        token = share.getString("token", "");
        deviceid = share.getString("deviceid", "");

        adapter = new MainGoodsListViewAdapter(getActivity(),R.layout.item_bdlist,list);
        lv_payfragment.setAdapter(adapter);

        // The first load counts as a refresh, so its message 1 stops the refresh spinner and a
        // failure shows the refresh toast.
        refresh = 1;
        page = 1;
        list.clear();
        getData("out");

        refresh_payfragment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh = 1;
                // The rows are cleared and redrawn before the request, so the list stays empty
                // while page 1 reloads. Setting page back to 1 lets the check in onSuccess drop
                // any later page that is still on its way.
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getData("out");
            }
        });

        refresh_payfragment.setOnLoadMoreListener(new SwipeRefreshAndMoreLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // The flag is set before the page check; on the last page the spinner is stopped
                // right here and the flag cleared, as no message will come.
                loadmore = 1;
                // Example: with totalPage 3, a load-more from page 2 asks for page 3; a load-more
                // from page 3 sends nothing and shows the end toast.
                if (page < totalPage) {
                    page +=1;

                    getData("out");
                } else {
                    refresh_payfragment.setLoading(false);
                    loadmore = 0;

                    Toast.makeText(getActivity(), "到底了", Toast.LENGTH_SHORT).show();
                }
            }
        });
        refresh_payfragment.scrollTo(0,0);
        // 1: request finished, 2: request failed
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        if(refresh == 1){
                            refresh = 0;
                            refresh_payfragment.setRefreshing(false);
                        }
                        if(loadmore == 1){
                            loadmore = 0;
                            refresh_payfragment.setLoading(false);
                        }
                        // Message 1 is sent at the end of every request, so the rows appended in
                        // onSuccess only appear on screen from this redraw.
                        adapter.notifyDataSetChanged();

                        Util.closeLoadingDialog();
                        break;
                    case 2:
                        // Failure toasts depend on which flag is set; the message 1 that follows
                        // finds both flags cleared and only redraws. A fragment no longer attached
                        // has no activity for a toast, and its message 1 clears the flags.
                        if(getActivity() == null){
                            break;
                        }
                        if(refresh == 1){
                            refresh = 0;
                            Toast.makeText(getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
                            refresh_payfragment.setRefreshing(false);
                        }
                        if(loadmore == 1){
                            loadmore = 0;
                            Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                            refresh_payfragment.setLoading(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        return view;
    }

    private void getData(String out) {
        // The page this request asks for.
        final int p = page;
        // The query uses page as it stands at the moment of the call; billType is the argument,
        // which is "out" at each call in this class.
        RequestParams params = new RequestParams(MyApplication.url +"tradeRecord/getByQuery?"
        +"userId="+userid+"&billType="+out+"&page="+page);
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
                    // msg holds a string code. On any other code no rows are added and totalPage
                    // keeps its old value, yet onFinished still triggers a redraw.
                    if (jsonObject.getString("msg").equals("200")) {
                        JSONObject obj = new JSONObject(jsonObject.getString("tradeRecords"));
                        // tradeRecords is parsed again from its string form. totalPage is updated
                        // before the row count is checked, so a reply with no rows can still
                        // change it.
                        totalPage = obj.getInt("totalPage");
                        if (obj.getInt("totalAmount") > 0) {
                            JSONArray arr = new JSONArray(obj.getString("data"));
                            // Rows are appended one at a time, so a JSONException partway through
                            // keeps the rows read before it.
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject json = arr.getJSONObject(i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("id", json.get("id"));//订单id
                                map.put("out_trade_no", json.get("out_trade_no"));//订单号
                                map.put("orderPrice", json.get("orderPrice"));//交易额
                                map.put("dateTime", json.get("dateTime"));//订单时间
                                map.put("payType", json.get("payType"));//交易方式
                                // Outgoing records get a fixed limit of 0.00 instead of a value
                                // read from the reply.
                                map.put("limit", 0.00);//限制金额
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
                // Only sent for errors; cancellation sends nothing here, and onFinished sends
                // message 1 in every case. A failed load-more gives its page back, so the next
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
