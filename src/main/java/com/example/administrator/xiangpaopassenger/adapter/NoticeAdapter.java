/*
 * Binds each announcement map to a picture, which xUtils loads asynchronously, and two text views.
 */
package com.example.administrator.xiangpaopassenger.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.application.MyApplication;

import org.xutils.x;

import java.util.List;
import java.util.Map;

/**
 * Announcements: picture (from MyApplication.picurl), title and date per row.
 */
public class NoticeAdapter extends RowAdapter<Map<String, Object>> {

    public NoticeAdapter(Context context, int resource, List<Map<String, Object>> list) {
        super(context, resource, list);
    }

    @Override
    protected void bindView(int position, View convertView) {
        Map<String, Object> map = list.get(position);
        ImageView iv_item_notice_pic = (ImageView) convertView.findViewById(R.id.iv_item_notice_pic);
        TextView tv_item_notice_title = (TextView) convertView.findViewById(R.id.tv_item_notice_title);
        TextView tv_item_notice_date = (TextView) convertView.findViewById(R.id.tv_item_notice_date);
        // Binding on every call makes a recycled row request the image for its current map; the
        // "picture" path is joined to the image base URL.
        x.image().bind(iv_item_notice_pic, MyApplication.picurl + map.get("picture"));
        tv_item_notice_title.setText("" + map.get("title"));
        // The empty-string prefix converts any value to text, so a missing title or date shows as
        // "null".
        tv_item_notice_date.setText("" + map.get("date"));
    }
}
