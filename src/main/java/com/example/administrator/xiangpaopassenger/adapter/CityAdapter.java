/*
 * Binds the name of each CityTable, in list order, to the single text view of the item layout.
 */
package com.example.administrator.xiangpaopassenger.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.table.CityTable;

import java.util.List;

/**
 * Rows of names (item_city): cities, and the feedback categories FeedbackActivity puts in
 * CityTable objects.
 */
public class CityAdapter extends RowAdapter<CityTable> {

    public CityAdapter(Context context, int resource, List<CityTable> list) {
        super(context, resource, list);
    }

    @Override
    protected void bindView(int position, View convertView) {
        TextView tv_item_city = (TextView) convertView.findViewById(R.id.tv_item_city);
        // Only the name is read, so any CityTable that has just a name set displays correctly.
        tv_item_city.setText(list.get(position).getName());
    }
}
