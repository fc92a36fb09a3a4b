/*
 * Lists a passenger's orders in an Android ListView, one row per map, and lets an unfinished order
 * be cancelled from its row. getView inflates or reuses a row view, and bindView fills it from the
 * map at that position and wires the cancel and repeat buttons. Cancelling opens a single-choice
 * dialog whose selection is kept in listwhich. Confirming calls cancelOrder, which sends the order
 * id, that reason, and the token and device id read in the constructor. On a 200 reply it removes
 * the row's map from the shared list and refreshes the view.
 */
package com.example.administrator.xiangpaopassenger.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.MainActivity;
import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.util.Util;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 订单的adapter
 */

public class OrderAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference. cancelOrder removes entries from it directly, so the
     * caller's list shrinks as well.
     */
    private List<Map<String, Object>> list;
    private LayoutInflater inflater;
    private Context context;
    private int resource;

    //索引的位置
    public static int index;
    public static String method = "";
    private AlertDialog.Builder builder;
    private String token, deviceid;
    /**
     * Index into cancelReason of the reason picked in the open dialog. The dialog's item listener
     * writes it and cancelOrder reads it when building the request, so the field holds only one
     * dialog's choice at a time.
     */
    private int listwhich = 0;

    //取消原因
    private String[] cancelReason = new String[]{
            "司机叫我取消订单", "订单信息有误",
            "另外找到车了", "不需要用车了",
            "车型不符", "司机离我太远",
            "以上都不是"};

    /**
     * Reads the token and device id from the "user" preferences once, so this adapter does not see
     * a later change to them until a new adapter is built.
     */
    public OrderAdapter(Context context, int resource, List<Map<String, Object>> list) {
        this.list = list;
        this.resource = resource;
        inflater = LayoutInflater.from(context);
        this.context = context;

        SharedPreferences sp;
        sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
        token = sp.getString("token","");
        deviceid = sp.getString("deviceid", "");
    }

    @Override
    public int getCount() { //获取列表中的条目数
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) { //以position作为id
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView keeps the previous row's texts, visibility and listeners, so
        // bindView must set every one of them again. Inflating with attachToRoot false leaves
        // attaching the row to the ListView.
        View itemView = convertView;
        if (itemView == null) {
            //1 加载布局文件 ---> view，该view就是一个条目
            itemView = inflater.inflate(resource, parent, false);
        }
        //2 绑定数据到条目view
        bindView(position, itemView);
        //3 返回条目
        return itemView;
    }

    //把position对应的数据，绑定到view上
    private void bindView(final int position, View itemView) {
        // A new Holder is built on every bind and is not stored on the view, so findViewById runs
        // for every field on each call.
        final Map<String, Object> map = list.get(position);
        if (map != null) {
            //1 在内部类中定义需要查找的控件变量
            Holder holder = new Holder();
            //2 查找控件
            holder.item_order_type = (TextView) itemView.findViewById(R.id.item_order_type);
            holder.item_order_time = (TextView) itemView.findViewById(R.id.item_order_time);
            holder.item_order_start = (TextView) itemView.findViewById(R.id.item_order_start);
            holder.item_order_middle = (TextView) itemView.findViewById(R.id.item_order_middle);
            holder.ll_item_order_middle = (LinearLayout) itemView.findViewById(R.id.ll_item_order_middle);
            holder.item_order_end = (TextView) itemView.findViewById(R.id.item_order_end);
            holder.item_order_price = (TextView) itemView.findViewById(R.id.item_order_price);
            holder.item_order_cancel = (TextView) itemView.findViewById(R.id.item_order_cancel);
            holder.item_order_onemoretime = (TextView) itemView.findViewById(R.id.item_order_onemoretime);

            //3 设置数据到控件上
            Object cate = map.get("manifestCategory");
            // Any manifestCategory other than "freight" shows as moving (搬家). The map must hold
            // this key, because equals is called on the value.
            if (cate.equals("freight")) {
                holder.item_order_type.setText("货运");
            } else {
                holder.item_order_type.setText("搬家");
            }
            holder.item_order_time.setText("" + map.get("dateTime"));
            holder.item_order_start.setText("" + map.get("startPoint"));
            holder.item_order_middle.setText(map.get("middle") + "个途经点");
            // middle must be a whole number in text form. For example, "2" shows "2个途经点" and keeps
            // the waypoint row visible, while "0" hides that whole row; a non-numeric value makes
            // parseInt throw.
            int mid = Integer.parseInt("" + map.get("middle"));
            if (mid == 0) {
                holder.ll_item_order_middle.setVisibility(View.GONE);
            } else {
                holder.ll_item_order_middle.setVisibility(View.VISIBLE);
            }
            holder.item_order_end.setText("" + map.get("stationName"));
            // budgetaryCharges is parsed from its text form, passed through
            // MyApplication.bigDouble and concatenated as a double, so the text always carries a
            // decimal part, such as "¥35.0".
            double price = Double.parseDouble("" + map.get("budgetaryCharges"));
            price = MyApplication.bigDouble(price);
            holder.item_order_price.setText("¥" + price);

            Object type = map.get("type");
            // Only orders whose type is "uncomplete" show the cancel button. Both branches set
            // visibility so that a recycled row never keeps the button from an earlier order.
            if (type.equals("uncomplete")) {
                holder.item_order_cancel.setVisibility(View.VISIBLE);
            } else {
                holder.item_order_cancel.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind, so a recycled view's button acts on the map
            // captured for its current position.
            holder.item_order_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle("取消订单");
                    //每次弹出时默认选中第一个原因，与列表的初始选中项保持一致
                    listwhich = 0;
                    //选取取消原因
                    builder.setSingleChoiceItems(cancelReason, 0, new DialogInterface.OnClickListener() { //取消原因的选项
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listwhich = which;
                        }
                    });

                    builder.setPositiveButton("确定取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The row's map, not its index, is kept, so the reply removes this
                            // order even if the list has changed meanwhile.
                            cancelOrder("" + map.get("id"),map);
                            // The loading dialog is shown right after the request is started.
                            // cancelOrder's onFinished closes it whether the reply succeeded,
                            // failed or errored.
                            Util.showLoadingDialog(context,"正在取消",false);
                        }
                    });
                    builder.setNegativeButton("不想取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Touching outside the dialog dismisses it without sending anything, the same
                    // as pressing 不想取消.
                    final AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });

            holder.item_order_onemoretime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到MainActivity
                    Intent intent = new Intent(context,MainActivity.class);
                    context.startActivity(intent);
                }
            });
            // The repeat button is wired above but hidden here for every row, whatever the order
            // type.
            holder.item_order_onemoretime.setVisibility(View.GONE);
        }

    }

    /**
     * Sends the cancel request through xUtils and handles the reply in its callbacks. row is the
     * exact map bound to the tapped row.
     */
    private void cancelOrder(String orderid, final Map<String, Object> row) {
        //取消订单
        String url = MyApplication.url + "user/manifest/delete";
        RequestParams params = new RequestParams(url);
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        params.addBodyParameter("manifestId", orderid);
        //取消原因
        params.addBodyParameter("cancleReason", ""+cancelReason[listwhich]);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String msg = jsonObject.getString("msg");
                    // Success is signalled by the reply's msg field equalling the string "200", as
                    // in {"msg":"200"}. Any other msg only shows 取消失败 and leaves the list
                    // unchanged.
                    if (msg.equals("200")) {
                        Toast.makeText(context,"取消成功",Toast.LENGTH_SHORT).show();
                        //移除view list中取消了的订单
                        list.remove(row);
                        notifyDataSetChanged();
                    }else{
                        Toast.makeText(context,"取消失败",Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                Util.closeLoadingDialog();
            }
        });

    }

    class Holder {
        TextView item_order_type;
        TextView item_order_time;
        TextView item_order_start;
        TextView item_order_middle;
        LinearLayout ll_item_order_middle;
        TextView item_order_end;
        TextView item_order_price;
        TextView item_order_cancel;
        TextView item_order_onemoretime;//再来一次
    }

}
