/*
 * Turns bill records, each a map of values, into rows that show the order number, time, payment
 * method and amount. The "billType" value picks the labels: "out" or "tip" for payments, "income"
 * for recharges, and anything else for refunds. Recharge rows also show a bonus and the credited
 * total, and "payType" maps to a display name for the method.
 */
package com.example.administrator.xiangpaopassenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.application.MyApplication;

import java.util.List;
import java.util.Map;

public class MainGoodsListViewAdapter extends BaseAdapter {
    /**
     * Stored by reference; every map must hold billType, payType and orderPrice, and income rows
     * also need limit.
     */
    private List<Map<String,Object>> list;
    private int resource;
    private LayoutInflater inflater;

    public MainGoodsListViewAdapter(Context context,int resource,List<Map<String,Object>> list) {
        this.resource=resource;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            convertView=inflater.inflate(resource,parent,false);
        }
        bindView(position,convertView);
        return convertView;
    }

    /**
     * A new Holder and fresh lookups on every bind; every branch sets both visibilities and all
     * three labels, so a recycled row keeps none of the previous row's layout.
     */
    private void bindView(int position, View convertView) {
        Map<String,Object> map=list.get(position);
        if (map!=null){
            Holder holder=new Holder();
            holder.tv_num=(TextView)convertView.findViewById(R.id.tv_num);
            holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
            holder.tv_type=(TextView)convertView.findViewById(R.id.tv_type);
            holder.tv_money=(TextView)convertView.findViewById(R.id.tv_money);
            holder.tv_give_money=(TextView)convertView.findViewById(R.id.tv_give_money);
            holder.tv_toaccount_money=(TextView)convertView.findViewById(R.id.tv_toaccount_money);
            holder.tv_time_text=(TextView)convertView.findViewById(R.id.tv_time_text);
            holder.tv_type_text=(TextView)convertView.findViewById(R.id.tv_type_text);
            holder.tv_money_text=(TextView)convertView.findViewById(R.id.tv_money_text);
            holder.ll_give_money=(RelativeLayout)convertView.findViewById(R.id.ll_give_money);
            holder.ll_toaccount_money=(RelativeLayout)convertView.findViewById(R.id.ll_toaccount_money);

            // Prefixing with "" turns any value into text, so a missing key shows "null" instead
            // of throwing.
            holder.tv_num.setText(""+map.get("out_trade_no"));
            holder.tv_time.setText(""+map.get("dateTime"));

            //判断是否是 支出或小费
            if (map.get("billType").equals("out")||map.get("billType").equals("tip")){
                holder.ll_give_money.setVisibility(View.GONE);
                holder.ll_toaccount_money.setVisibility(View.GONE);

                holder.tv_time_text.setText("支付时间：");
                holder.tv_type_text.setText("支付方式：");
                holder.tv_money_text.setText("支付金额：");
            }
            else{
                //判断是充值还是退款
                if (map.get("billType").equals("income")){
                    holder.ll_give_money.setVisibility(View.VISIBLE);
                    holder.ll_toaccount_money.setVisibility(View.VISIBLE);

                    holder.tv_time_text.setText("充值时间：");
                    holder.tv_type_text.setText("充值方式：");
                    holder.tv_money_text.setText("充值金额：");

                    holder.tv_give_money.setText("¥"+map.get("limit"));
                    // Both values are parsed from their string form, so a number or numeric string
                    // works and anything else throws NumberFormatException. For example,
                    // orderPrice 100 and limit 20 give a sum of 120.0 before
                    // MyApplication.bigDouble is applied.
                    double topup=Double.parseDouble(""+map.get("orderPrice"));//充值金额
                    double give=Double.parseDouble(""+map.get("limit"));//赠送金额
                    double sum=topup+give;
                    sum= MyApplication.bigDouble(sum);
                    holder.tv_toaccount_money.setText("¥"+sum);
                }
                else{
                    holder.ll_give_money.setVisibility(View.GONE);
                    holder.ll_toaccount_money.setVisibility(View.GONE);

                    holder.tv_time_text.setText("退款时间：");
                    holder.tv_type_text.setText("退款方式：");
                    holder.tv_money_text.setText("退款金额：");
                }
            }
            // These four codes name the method and any other value clears it, so a recycled view
            // keeps none of the previous row's text; both balance codes show the same name.
            if (map.get("payType").equals("ALI_PAY")){
                holder.tv_type.setText("支付宝");
            }
            else if (map.get("payType").equals("ALI_REFUND")){
                holder.tv_type.setText("支付宝(退款)");
            }
            else if (map.get("payType").equals("YU_E_PAY")){
                holder.tv_type.setText("余额");
            }
            else if (map.get("payType").equals("YU_E_REFUND")){
                holder.tv_type.setText("余额");
            }
            else {
                holder.tv_type.setText("");
            }
            // The amount is shown as the raw orderPrice value after a yen sign, with no parsing or
            // rounding.
            holder.tv_money.setText("¥"+map.get("orderPrice"));
        }
    }

    class Holder{
        TextView tv_num;
        TextView tv_time;
        TextView tv_type;
        TextView tv_money;
        TextView tv_give_money;
        RelativeLayout ll_give_money;
        TextView tv_toaccount_money;
        RelativeLayout ll_toaccount_money;
        TextView tv_time_text;
        TextView tv_type_text;
        TextView tv_money_text;

    }
}
