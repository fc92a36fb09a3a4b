/*
 * Shows the addresses of one order's route as a list and picks each row's icon from its position:
 * the first row is the start, the last row is the end, and any rows between are waypoints. getView
 * reuses or inflates the row, and bindView sets the address text and icon from the map at that
 * position and from the current list size.
 */
package com.example.administrator.xiangpaopassenger.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;

import java.util.List;
import java.util.Map;

public class OrderDetailAddressAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;
    private LayoutInflater inflater;
    private Context context;
    private int resource;

    //索引的位置
    public static int index;
    public static String method = "";
    private AlertDialog.Builder builder;

    public OrderDetailAddressAdapter(Context context, int resource, List<Map<String, Object>> list) {
        this.list = list;
        this.resource = resource;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() { //获取列表中的条目数
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) { //以position作为id
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A recycled row keeps its old icon, so bindView sets the icon in every branch.
        if (itemView == null) {
            //1 加载布局文件 ---> view，该view就是一个条目
            itemView = inflater.inflate(resource, parent, false);
        }
        //2 绑定数据到条目view
        bindView(position, itemView);
        //3 返回条目
        return itemView;
    }

    //把position对应的数据，绑定到view上
    private void bindView(final int position, View itemView) {
        final Map<String, Object> map = list.get(position);
        if (map != null) {
            //1 在内部类中定义需要查找的控件变量
            Holder holder = new Holder();
            //2 查找控件
            holder.item_orderdetail_address_icon = (ImageView) itemView.findViewById(R.id.item_orderdetail_address_icon);
            holder.tv_orderdetail_address = (TextView) itemView.findViewById(R.id.tv_orderdetail_address);
            //绑定数据
            holder.tv_orderdetail_address.setText(map.get("address").toString());
            // With four addresses, position 0 gets start_icon, positions 1 and 2 get middle_icon,
            // and position 3 gets end_icon. With two addresses, 0 is the start and 1 is the end. A
            // one-address list shows only the start icon.
            if (position == 0) {
                holder.item_orderdetail_address_icon.setImageResource(R.mipmap.start_icon);
            }else if(position == 1){
                //等于1的时候有两种可能，一种是途经点，一种是终点
                if (list.size() == 2){//没有途经点，所以是终点
                    holder.item_orderdetail_address_icon.setImageResource(R.mipmap.end_icon);
                }else{//有途经点时，position为1的是途经点
                    holder.item_orderdetail_address_icon.setImageResource(R.mipmap.middle_icon);
                }
            }else {
                //list的最后一位是终点，其余是途经点
                if (position == list.size()-1){//终点
                    holder.item_orderdetail_address_icon.setImageResource(R.mipmap.end_icon);
                }else{//途经点
                    holder.item_orderdetail_address_icon.setImageResource(R.mipmap.middle_icon);
                }
            }
        }
    }

    class Holder {
        ImageView item_orderdetail_address_icon;
        TextView tv_orderdetail_address;
    }
}
