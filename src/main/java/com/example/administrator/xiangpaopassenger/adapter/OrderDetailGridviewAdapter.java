/*
 * Loads one image per path string into each grid cell through xUtils.
 */
package com.example.administrator.xiangpaopassenger.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.application.MyApplication;

import org.xutils.x;

import java.util.List;

/**
 * A driver's delivery photos: each path is shown from MyApplication.picurl.
 */
public class OrderDetailGridviewAdapter extends RowAdapter<String> {

    public OrderDetailGridviewAdapter(Context context, int resource, List<String> list) {
        super(context, resource, list);
    }

    @Override
    protected void bindView(int position, View convertView) {
        ImageView iv_item_gv_orderdetail = (ImageView) convertView.findViewById(R.id.iv_item_gv_orderdetail);
        // The relative path is joined to MyApplication.picurl. A recycled cell is bound again with
        // its current path, so it requests the new picture rather than keeping the old one.
        x.image().bind(iv_item_gv_orderdetail, MyApplication.picurl + list.get(position));
    }
}
