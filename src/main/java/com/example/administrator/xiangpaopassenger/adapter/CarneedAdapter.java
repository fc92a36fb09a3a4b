/*
 * Binds one text per row from the "name" entry of each map, in list order.
 */
package com.example.administrator.xiangpaopassenger.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;

import java.util.List;
import java.util.Map;

/**
 * The vehicles an order needs, one "name" text per row (e.g. "小面包车(1/2辆)").
 */
public class CarneedAdapter extends RowAdapter<Map<String, Object>> {

    public CarneedAdapter(Context context, int resource, List<Map<String, Object>> list) {
        super(context, resource, list);
    }

    @Override
    protected void bindView(int position, View convertView) {
        TextView tv_item_carneed = (TextView) convertView.findViewById(R.id.tv_item_carneed);
        // The empty-string prefix turns any stored object into text; a missing "name" key shows as
        // "null".
        tv_item_carneed.setText("" + list.get(position).get("name"));
    }
}
