/*
 * Binds each GoodsTypeTable name into the item_city row layout, reusing that layout's tv_item_city
 * view.
 */
package com.example.administrator.xiangpaopassenger.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.table.GoodsTypeTable;

import java.util.List;

/**
 * Rows of goods type names (item_city) for the order form.
 */
public class GoodsTypeAdapter extends RowAdapter<GoodsTypeTable> {

    public GoodsTypeAdapter(Context context, int resource, List<GoodsTypeTable> list) {
        super(context, resource, list);
    }

    @Override
    protected void bindView(int position, View convertView) {
        TextView tv_item_city = (TextView) convertView.findViewById(R.id.tv_item_city);
        // Only the name is shown; the order of rows is the order of the list passed in.
        tv_item_city.setText(list.get(position).getName());
    }
}
