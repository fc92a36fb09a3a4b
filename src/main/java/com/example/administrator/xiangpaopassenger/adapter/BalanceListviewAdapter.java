/*
 * Fills each row from a map list; the number shown comes from the row's position, not from the
 * data.
 */
package com.example.administrator.xiangpaopassenger.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;

import java.util.List;
import java.util.Map;

/**
 * Recharge tiers as numbered rule lines ("1、" + description) in tv_item_lv_number.
 */
public class BalanceListviewAdapter extends RowAdapter<Map<String, Object>> {

    public BalanceListviewAdapter(Context context, int resource, List<Map<String, Object>> list) {
        super(context, resource, list);
    }

    @Override
    protected void bindView(int position, View convertView) {
        TextView tv_item_lv_number = (TextView) convertView.findViewById(R.id.tv_item_lv_number);
        // Position 0 shows as "1、", so the numbering follows list order; a missing "description"
        // shows as "null".
        tv_item_lv_number.setText((position + 1) + "、" + list.get(position).get("description"));
    }
}
