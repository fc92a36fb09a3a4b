/*
 * Binds each AddressTable to four TextViews, looking them up again in the row view on every call.
 */
package com.example.administrator.xiangpaopassenger.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.table.AddressTable;

import java.util.List;

/**
 * The saved address history: station, details, contact name and phone per row.
 */
public class BehaviorsAdapter extends RowAdapter<AddressTable> {

    public BehaviorsAdapter(Context context, int resource, List<AddressTable> list) {
        super(context, resource, list);
    }

    @Override
    protected void bindView(int position, View convertView) {
        // The row view may be recycled from another position, so all four fields are set on every
        // call to overwrite the old text.
        AddressTable addressTable = list.get(position);
        TextView tv_poi_station = (TextView) convertView.findViewById(R.id.tv_poi_station);
        TextView tv_poi_details = (TextView) convertView.findViewById(R.id.tv_poi_details);
        TextView tv_poi_name = (TextView) convertView.findViewById(R.id.tv_poi_name);
        TextView tv_poi_phone = (TextView) convertView.findViewById(R.id.tv_poi_phone);
        // A null value from a getter shows as an empty field, because TextView treats null text as
        // empty.
        tv_poi_station.setText(addressTable.getStation());
        tv_poi_details.setText(addressTable.getDetails());
        tv_poi_name.setText(addressTable.getName());
        tv_poi_phone.setText(addressTable.getPhone());
    }
}
