package com.example.administrator.xiangpaopassenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.table.CityTable;

import java.util.List;

/**
 * Rows of names (item_city): cities, and the feedback categories FeedbackActivity puts in
 * CityTable objects.
 */
public class CityAdapter extends BaseAdapter {
    private List<CityTable> list;
    private int resource;
    private LayoutInflater inflater;
    private Context context;

    public CityAdapter(Context context, int resource, List<CityTable> list) {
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
        TextView tv_item_city = (TextView) convertView.findViewById(R.id.tv_item_city);
        tv_item_city.setText(list.get(position).getName());
    }
}
