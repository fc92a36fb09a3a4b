/*
 * Formats each coupon map into five text views. The value text depends on the "code" entry, and
 * the threshold text depends on whether "doorsill" is above zero.
 */
package com.example.administrator.xiangpaopassenger.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Coupons: the amount ("privilege": ¥limit; otherwise limit is the share paid, shown as a
 * discount, 0.8 → 8折), the threshold, title, validity and description.
 */
public class CouponsAdapter extends RowAdapter<Map<String, Object>> {

    public CouponsAdapter(Context context, int resource, List<Map<String, Object>> list) {
        super(context, resource, list);
    }

    @Override
    protected void bindView(int position, View convertView) {
        Map<String, Object> map = list.get(position);
        TextView tv_item_coupons_amount = (TextView) convertView.findViewById(R.id.tv_item_coupons_amount);
        TextView tv_item_coupons_doorsill = (TextView) convertView.findViewById(R.id.tv_item_coupons_doorsill);
        TextView tv_item_coupons_title = (TextView) convertView.findViewById(R.id.tv_item_coupons_title);
        TextView tv_item_coupons_validtime = (TextView) convertView.findViewById(R.id.tv_item_coupons_validtime);
        TextView tv_item_coupons_description = (TextView) convertView.findViewById(R.id.tv_item_coupons_description);
        // Any code other than "privilege", including a missing one, takes the discount branch.
        if (("" + map.get("code")).equals("privilege")) {
            tv_item_coupons_amount.setText("¥" + map.get("limit"));
        } else {
            // BigDecimal avoids binary rounding. A limit of 0.85 times ten gives 8.50, which
            // strips to "8.5折"; 0.8 gives 8.0, which strips to "8折". The limit must be numeric
            // text.
            BigDecimal rate = new BigDecimal("" + map.get("limit")).multiply(BigDecimal.TEN);
            tv_item_coupons_amount.setText(rate.stripTrailingZeros().toPlainString() + "折");
        }
        // doorsill must be numeric text. A value of 0 or below shows the no-threshold text; a
        // value of 50 shows "满50元可用".
        if (Double.parseDouble("" + map.get("doorsill")) > 0) {
            tv_item_coupons_doorsill.setText("满" + map.get("doorsill") + "元可用");
        } else {
            tv_item_coupons_doorsill.setText("无门槛");
        }
        tv_item_coupons_title.setText("" + map.get("title"));
        tv_item_coupons_validtime.setText("有效期：" + map.get("validtime"));
        tv_item_coupons_description.setText("" + map.get("description"));
    }
}
