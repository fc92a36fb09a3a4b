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
 * Recharge tiers as numbered rule lines ("1、" + description) in tv_item_lv_number.
 */
public class BalanceListviewAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;
    private int resource;
    private LayoutInflater inflater;
    private Context context;

    public BalanceListviewAdapter(Context context, int resource, List<Map<String, Object>> list) {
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
        TextView tv_item_lv_number = (TextView) convertView.findViewById(R.id.tv_item_lv_number);
        tv_item_lv_number.setText((position + 1) + "、" + list.get(position).get("description"));
    }
}
