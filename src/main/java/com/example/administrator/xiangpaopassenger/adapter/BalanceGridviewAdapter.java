package com.example.administrator.xiangpaopassenger.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;

import java.util.List;
import java.util.Map;

/**
 * Recharge tiers as grid cells: the amount to pay ("doorsill", which a tap copies into the amount
 * box) and the bonus credited with it ("limit").
 */
public class BalanceGridviewAdapter extends RowAdapter<Map<String, Object>> {

    public BalanceGridviewAdapter(Context context, int resource, List<Map<String, Object>> list) {
        super(context, resource, list);
    }

    @Override
    protected void bindView(int position, View convertView) {
        Map<String, Object> map = list.get(position);
        TextView tv_item_gv_money = (TextView) convertView.findViewById(R.id.tv_item_gv_money);
        TextView tv_item_gv_give = (TextView) convertView.findViewById(R.id.tv_item_gv_give);
        tv_item_gv_money.setText("充" + map.get("doorsill") + "元");
        tv_item_gv_give.setText("送" + map.get("limit") + "元");
    }
}
