package com.example.administrator.xiangpaopassenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;

import java.util.List;
import java.util.Map;

/**
 * Recharge tiers as grid cells: the amount to pay ("doorsill", which a tap copies into the amount
 * box) and the bonus credited with it ("limit").
 */
public class BalanceGridviewAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;
    private int resource;
    private LayoutInflater inflater;
    private Context context;

    public BalanceGridviewAdapter(Context context, int resource, List<Map<String, Object>> list) {
        this.list = list;
        this.resource = resource;
        inflater = LayoutInflater.from(context);
        this.context = context;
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
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }
        bindView(position, convertView);
        return convertView;
    }

    private void bindView(int position, View convertView) {
        Map<String, Object> map = list.get(position);
        TextView tv_item_gv_money = (TextView) convertView.findViewById(R.id.tv_item_gv_money);
        TextView tv_item_gv_give = (TextView) convertView.findViewById(R.id.tv_item_gv_give);
        tv_item_gv_money.setText("充" + map.get("doorsill") + "元");
        tv_item_gv_give.setText("送" + map.get("limit") + "元");
    }
}
