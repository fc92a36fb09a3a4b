/*
 * Shows a list of route stops as rows with an icon, the address or a grey hint, and an add or
 * delete button; each stop is a map with at least an "address" key. Row 0 is always the start, the
 * last row is the end, and any rows between are waypoints. Only row 1 carries the add button,
 * which appends an empty stop to MyApplication.listAddress and refreshes
 * XiaDanFragment.addressAdapter. Every later row carries a delete button that hands its position
 * to the Callback supplied by the owner.
 */
package com.example.administrator.xiangpaopassenger.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.fragment.XiaDanFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the adapter shows whatever this list holds when
     * notifyDataSetChanged is called.
     */
    private List<Map<String,Object>> list;
    private int resource;
    private LayoutInflater inflater;
    private Context context;
    private AlertDialog.Builder builder;
    /**
     * The owner's handler for delete taps on row 2 and above.
     */
    private Callback mCallback;

    public AddressAdapter(Context context,int resource,List<Map<String,Object>> list,Callback callback) {
        this.list = list;
        this.resource=resource;
        inflater = LayoutInflater.from(context);
        this.context=context;
        this.mCallback=callback;
    }

    public static String method="";
    public static int index;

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
        if (convertView==null){
            convertView=inflater.inflate(resource,parent,false);
        }
        bindView(position,convertView);
        return convertView;
    }

    private void bindView(final int position, View convertView) {
        Map<String,Object> map=list.get(position);
        if (map!=null){
            // A fresh Holder and fresh findViewById lookups on every bind; the holder is never
            // stored on the view.
            Holder holder=new Holder();
            holder.item_address_icon=(ImageView)convertView.findViewById(R.id.item_address_icon);
            holder.tv_addressinfo_address=(TextView)convertView.findViewById(R.id.tv_addressinfo_address);
            holder.item_address_add=(ImageView)convertView.findViewById(R.id.item_address_add);
            if (position==0){
                holder.item_address_icon.setImageResource(R.mipmap.start_icon);
                holder.item_address_add.setVisibility(View.GONE);
                // An empty address shows a grey hint instead of text; the map must hold an
                // "address" value, or equals throws a NullPointerException.
                if (map.get("address").equals("")){
                    holder.tv_addressinfo_address.setText("请输入起点");
                    holder.tv_addressinfo_address.setTextColor(Color.parseColor("#e6dddd"));
                }
                else{
                    holder.tv_addressinfo_address.setText(map.get("address").toString());
                    holder.tv_addressinfo_address.setTextColor(Color.parseColor("#0D0D0D"));
                }
            }
            else if (position==1){
                if (list.size()==2){
                    holder.item_address_icon.setImageResource(R.mipmap.end_icon);
                    if (map.get("address").equals("")){
                        holder.tv_addressinfo_address.setText("请输入终点");
                        holder.tv_addressinfo_address.setTextColor(Color.parseColor("#e6dddd"));
                    }
                    else{
                        holder.tv_addressinfo_address.setText(map.get("address").toString());
                        holder.tv_addressinfo_address.setTextColor(Color.parseColor("#0D0D0D"));
                    }
                }
                else{
                    holder.item_address_icon.setImageResource(R.mipmap.middle_icon);
                    if (map.get("address").equals("")){
                        holder.tv_addressinfo_address.setText("请输入途经点");
                        holder.tv_addressinfo_address.setTextColor(Color.parseColor("#e6dddd"));
                    }
                    else{
                        holder.tv_addressinfo_address.setText(map.get("address").toString());
                        holder.tv_addressinfo_address.setTextColor(Color.parseColor("#0D0D0D"));
                    }
                }
                holder.item_address_add.setVisibility(View.VISIBLE);
                holder.item_address_add.setImageResource(R.mipmap.info_add);
                holder.item_address_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ten stops is the ceiling: one start, one end and eight waypoints, which
                        // is the number given in the toast.
                        if (MyApplication.listAddress.size()==10){
                            Toast.makeText(context, "最多选择8个途经点", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            // Every field of the new stop is an empty string, so its row shows the
                            // hint text.
                            Map<String, Object> mapadd = new HashMap<>();
                            mapadd.put("address", "");
                            mapadd.put("addressdetail", "");
                            mapadd.put("city", "");
                            mapadd.put("lat", "");
                            mapadd.put("lon", "");
                            mapadd.put("name", "");
                            mapadd.put("phone", "");
                            // Inserted into listAddress at this adapter's row count. When the
                            // adapter shows listAddress itself, the new empty stop lands after the
                            // current end and takes the end icon, and the old end becomes a
                            // waypoint.
                            MyApplication.listAddress.add(list.size(),mapadd);
                            // Refreshes through the static XiaDanFragment.addressAdapter rather
                            // than through this instance.
                            XiaDanFragment.addressAdapter.notifyDataSetChanged();
                        }

                    }
                });
            }
            else{
                // From row 2 on, only the last row is the end; for example, with 4 rows, rows 1
                // and 2 are waypoints and row 3 the end.
                if (position==list.size()-1){
                    holder.item_address_icon.setImageResource(R.mipmap.end_icon);
                    if (map.get("address").equals("")){
                        holder.tv_addressinfo_address.setText("请输入终点");
                        holder.tv_addressinfo_address.setTextColor(Color.parseColor("#e6dddd"));
                    }
                    else{
                        holder.tv_addressinfo_address.setText(map.get("address").toString());
                        holder.tv_addressinfo_address.setTextColor(Color.parseColor("#0D0D0D"));
                    }
                }
                else{
                    holder.item_address_icon.setImageResource(R.mipmap.middle_icon);
                    if (map.get("address").equals("")){
                        holder.tv_addressinfo_address.setText("请输入途经点");
                        holder.tv_addressinfo_address.setTextColor(Color.parseColor("#e6dddd"));
                    }
                    else{
                        holder.tv_addressinfo_address.setText(map.get("address").toString());
                        holder.tv_addressinfo_address.setTextColor(Color.parseColor("#0D0D0D"));
                    }
                }

                holder.item_address_add.setVisibility(View.VISIBLE);
                holder.item_address_add.setImageResource(R.mipmap.info_delete);
                holder.item_address_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // position is the final copy captured in bindView, so the callback gets the
                       // index this row was bound with, and the owner decides what the tap does.
                       mCallback.click(v,position);
                    }
                });
            }
        }
    }
    class Holder{
        ImageView item_address_icon;
        ImageView item_address_add;
        TextView tv_addressinfo_address;
    }

    /**
     * Implemented by the owner to act on delete taps; v is the tapped button.
     */
    public interface Callback{
        void click(View v,int position);
    }
}
