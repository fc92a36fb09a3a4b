package com.example.administrator.xiangpaopassenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class NoticeAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;
    private int resource;
    private LayoutInflater inflater;
    private Context context;

    public NoticeAdapter(Context context, int resource, List<Map<String, Object>> list) {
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
        Map<String, Object> map = list.get(position);
        ImageView iv_item_notice_pic = (ImageView) convertView.findViewById(R.id.iv_item_notice_pic);
        TextView tv_item_notice_title = (TextView) convertView.findViewById(R.id.tv_item_notice_title);
        TextView tv_item_notice_date = (TextView) convertView.findViewById(R.id.tv_item_notice_date);
        x.image().bind(iv_item_notice_pic, MyApplication.picurl + map.get("picture"));
        tv_item_notice_title.setText("" + map.get("title"));
        tv_item_notice_date.setText("" + map.get("date"));
    }
}
