/*
 * Computes and shows a fare breakdown for each vehicle-category map, one row per category. Each
 * row adds the start price, a charge for distance beyond the start mileage and a night fee. In
 * freight mode it then adds an empty-return fee proportional to that sum; in moving mode it adds
 * upstairs and downstairs carrying fees from the floor counts held in MyApplication. The total is
 * multiplied by the number of vehicles. The mode is read from the static XiaDanFragment.type at
 * bind time, not from the row.
 */
package com.example.administrator.xiangpaopassenger.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.fragment.XiaDanFragment;

import java.util.List;
import java.util.Map;

/**
 * 货运or搬家价格明细的adapter
 */

public class PriceDetailAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;
    private LayoutInflater inflater;
    private Context context;
    private int resource;

    //索引的位置
    public static int index;
    public static String method = "";
    private AlertDialog.Builder builder;


    public PriceDetailAdapter(Context context, int resource, List<Map<String, Object>> list) {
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
    private void bindView(int position, View itemView) {
        // Each value is read as text and parsed with Double.parseDouble. So startprice, distance,
        // startMileage, nightfee, beyondfee, carnumber and backfee, or upfloor and downfloor in
        // moving mode, must all be present and numeric, or parsing throws.
        Map<String, Object> map = list.get(position);
        if (map != null) {
            //1 在内部类中定义需要查找的控件变量
            Holder holder = new Holder();
            //2 查找控件
            holder.tv_minivan_type = (TextView) itemView.findViewById(R.id.tv_minivan_type);
            holder.minivan_start_price = (TextView) itemView.findViewById(R.id.minivan_start_price);
            holder.minivan_over = (TextView) itemView.findViewById(R.id.minivan_over);
            holder.minivan_over_price = (TextView) itemView.findViewById(R.id.minivan_over_price);
            holder.minivan_night_price = (TextView) itemView.findViewById(R.id.minivan_night_price);
            holder.minivan_number_price = (TextView) itemView.findViewById(R.id.minivan_number_price);
            holder.minivan_total_price = (TextView) itemView.findViewById(R.id.minivan_total_price);
            holder.minivan_backhome_price = (TextView) itemView.findViewById(R.id.minivan_backhome_price);
            holder.tv_backhome_text = (TextView) itemView.findViewById(R.id.tv_backhome_text);
            holder.ll_downfloor_text = (LinearLayout) itemView.findViewById(R.id.ll_downfloor_text);
            holder.minivan_downfloor_price = (TextView) itemView.findViewById(R.id.minivan_downfloor_price);

            //3 设置数据到控件上
            //显示起步价
            holder.minivan_start_price.setText("¥" + map.get("startprice").toString());
            //超出里程 = distance - startMileage
            double over_distance = Double.parseDouble(""+map.get("distance")) - Double.parseDouble(""+map.get("startMileage"));
            // For example, distance 12 and startMileage 5 give an overage of 7. A distance below
            // the start mileage gives a negative value, which the branch below treats as no
            // overage.
            over_distance = MyApplication.bigDouble(over_distance);
            // carnumber is shown as given and later multiplies the total.
            holder.minivan_number_price.setText(map.get("carnumber").toString());
            //夜间费
            holder.minivan_night_price.setText("¥" + map.get("nightfee").toString());

            double allPrice = 0.0;
            // Worked example: startprice 50, beyondfee 3, overage 7 and nightfee 10 show an
            // overage charge of 21 and give an allPrice of 50 + 21 + 10 = 81.
            if (over_distance > 0) {
                holder.minivan_over.setText("超出里程（" + over_distance + "公里）");
                allPrice = Double.parseDouble(""+(Double.parseDouble("" + map.get("beyondfee")) * over_distance));
                allPrice = MyApplication.bigDouble(allPrice);
                holder.minivan_over_price.setText("¥" + allPrice);
                // allPrice is rebuilt from the raw product beyondfee × over_distance, not from the
                // displayed value that went through bigDouble.
                allPrice = Double.parseDouble(""+map.get("startprice")) + Double.parseDouble(""+(Double.parseDouble("" + map.get("beyondfee")) * over_distance)) + Double.parseDouble(""+map.get("nightfee"));
            }else{
                // With no overage, the charge shows as ¥0.0 and allPrice reduces to startprice +
                // nightfee, for example 50 + 10 = 60.
                holder.minivan_over.setText("超出里程（0公里）");
                allPrice = 0.0;
                holder.minivan_over_price.setText("¥" + allPrice);
            allPrice = Double.parseDouble(""+map.get("startprice")) + Double.parseDouble(""+(Double.parseDouble("" + map.get("beyondfee")) * allPrice)) + Double.parseDouble(""+map.get("nightfee"));
            }
            // Any type other than "freight" takes the moving branch.
            if (XiaDanFragment.type.equals("freight")) {//货运下单
                holder.tv_minivan_type.setText("货运(" + map.get("category").toString() + ")");
                //空驶费
                allPrice = MyApplication.bigDouble(allPrice);
                // The empty-return fee is backfee times the base fare. For example, backfee 0.5 on
                // 81 gives 40.5 before bigDouble, and with carnumber 2 the total is (81 + 40.5) ×
                // 2 = 243 before bigDouble.
                double backPrice =  Double.parseDouble(""+(Double.parseDouble("" + map.get("backfee")) * allPrice));
                backPrice = MyApplication.bigDouble(backPrice);
                holder.minivan_backhome_price.setText("¥" + backPrice);
                double totalprice = (allPrice + backPrice) * Double.parseDouble(""+map.get("carnumber"));
                totalprice = MyApplication.bigDouble(totalprice);
                holder.minivan_total_price.setText("¥" + totalprice);
                // Freight has no downstairs fee, so that line is hidden.
                holder.ll_downfloor_text.setVisibility(View.GONE);
            } else {//搬家下单，加上上楼费和下楼费
                holder.tv_minivan_type.setText("搬家(" + map.get("category").toString() + ")");
                // upfloornum and downfloornum are strings in MyApplication that are parsed here.
                // For example, upfloor 20 per floor × "3" floors gives 60. Both floor sums are
                // displayed without going through bigDouble.
                double upfloortotal =  Double.parseDouble(""+(Double.parseDouble("" + map.get("upfloor")) * Double.parseDouble(MyApplication.upfloornum)));
                holder.minivan_backhome_price.setText("¥" + upfloortotal);
                // The view that holds the empty-return fee in freight mode is relabelled here as
                // the upstairs fee.
                holder.tv_backhome_text.setText("搬运上楼费");
                double downfloortotal =  Double.parseDouble(""+(Double.parseDouble("" + map.get("downfloor")) * Double.parseDouble(MyApplication.downfloornum)));
                holder.minivan_downfloor_price.setText("¥" + downfloortotal);
                holder.ll_downfloor_text.setVisibility(View.VISIBLE);
                // Example: a base of 60, plus 60 upstairs and 40 downstairs, gives 160; with 2
                // cars the total is 320 before bigDouble.
                double totalprice = (allPrice + upfloortotal + downfloortotal) * Double.parseDouble(""+map.get("carnumber"));
                totalprice  = MyApplication.bigDouble(totalprice);
                holder.minivan_total_price.setText("¥" + totalprice);
            }
        }
    }

    /**
     * One reference per view in the price row layout, filled anew by each bindView call.
     */
    class Holder {
        TextView tv_minivan_type;
        TextView minivan_start_price;
        TextView minivan_over;
        TextView minivan_over_price;
        TextView minivan_night_price;
        TextView minivan_number_price;
        TextView minivan_backhome_price;
        TextView minivan_total_price;
        LinearLayout ll_downfloor_text;
        TextView minivan_downfloor_price;
        TextView tv_backhome_text;
    }

}
