/*
 * Shows extra services from ExtraServiceTable entries as rows with a name, an icon loaded from
 * MyApplication.picurl plus the entry's icon path, and a select toggle. Tapping the toggle flips
 * its selected state. It writes the same flag into MyApplication.extraFreightList or
 * extraMoveList, whichever XiaDanFragment.type selects.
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
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.fragment.XiaDanFragment;
import com.example.administrator.xiangpaopassenger.table.ExtraServiceTable;

import java.util.List;

import org.xutils.x;

public class ExtraAdapter extends BaseAdapter {
    /**
     * Held by reference; rows are indexed one-to-one with this list, while the shared lists
     * written on tap are offset by one.
     */
    private List<ExtraServiceTable> list;
    private int resource;
    private LayoutInflater inflater;
    private Context context;
    private AlertDialog.Builder builder;

    public ExtraAdapter(Context context,int resource,List<ExtraServiceTable> list) {
        this.list = list;
        this.resource=resource;
        inflater = LayoutInflater.from(context);
        this.context=context;
    }

    public static String method="";
    public static int index=0;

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
        final ExtraServiceTable extraServiceTable=list.get(position);
        if (extraServiceTable!=null){
            Holder holder=new Holder();
            holder.item_extra_icon=(ImageView)convertView.findViewById(R.id.item_extra_icon);
            holder.item_extra_name=(TextView)convertView.findViewById(R.id.item_extra_name);
            holder.item_extra_select=(ImageView)convertView.findViewById(R.id.item_extra_select);

            holder.item_extra_name.setText(extraServiceTable.getName());
            // A reused row view shows this entry's own flag, not the state left by the row it showed before.
            holder.item_extra_select.setSelected(extraServiceTable.isSelect());
            // The picture URL is the plain concatenation of MyApplication.picurl and the entry's
            // icon value.
            x.image().bind(holder.item_extra_icon, MyApplication.picurl+extraServiceTable.getIcon());

            final Holder finalHolder = holder;
            holder.item_extra_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's current selected state, not any flag on the table entry, decides
                    // which way the flip goes.
                    if (finalHolder.item_extra_select.isSelected()){
                        finalHolder.item_extra_select.setSelected(false);
                        // Any type other than "freight" writes to the moving list.
                        if (XiaDanFragment.type.equals("freight")){
                            // Row position maps to index position+1 of the shared list, so row 0
                            // updates entry 1 and entry 0 is never touched here. The shared list
                            // needs at least position+2 entries, or get throws.
                            MyApplication.extraFreightList.get(position+1).setSelect(false);
                        }
                        else{
                            MyApplication.extraMoveList.get(position+1).setSelect(false);

                        }
                    }
                    else{
                        finalHolder.item_extra_select.setSelected(true);
                        if (XiaDanFragment.type.equals("freight")){
                            MyApplication.extraFreightList.get(position+1).setSelect(true);
                        }
                        else{
                            MyApplication.extraMoveList.get(position+1).setSelect(true);
                        }
                    }
                }
            });
        }
    }

    class Holder{
        ImageView item_extra_icon;
        TextView item_extra_name;
        ImageView item_extra_select;
    }
}
