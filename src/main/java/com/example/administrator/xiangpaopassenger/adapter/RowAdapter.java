package com.example.administrator.xiangpaopassenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters that show one row per item of the caller's list, in the item layout
 * the caller passes; each subclass fills a row in bindView.
 */
public abstract class RowAdapter<T> extends BaseAdapter {
    protected List<T> list;
    private int resource;
    private LayoutInflater inflater;

    public RowAdapter(Context context, int resource, List<T> list) {
        this.list = list;
        this.resource = resource;
        inflater = LayoutInflater.from(context);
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

    protected abstract void bindView(int position, View convertView);
}
