package com.example.administrator.xiangpaopassenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.application.MyApplication;

import org.xutils.x;

import java.util.List;

/**
 * A driver's delivery photos: each path is shown from MyApplication.picurl.
 */
public class OrderDetailGridviewAdapter extends BaseAdapter {
    private List<String> list;
    private int resource;
    private LayoutInflater inflater;
    private Context context;

    public OrderDetailGridviewAdapter(Context context, int resource, List<String> list) {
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
        ImageView iv_item_gv_orderdetail = (ImageView) convertView.findViewById(R.id.iv_item_gv_orderdetail);
        x.image().bind(iv_item_gv_orderdetail, MyApplication.picurl + list.get(position));
    }
}
