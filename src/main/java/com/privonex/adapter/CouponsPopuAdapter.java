/*
 * Adapter for the coupon picker. Positions after 0 are shifted by one into list, so a caller must
 * subtract 1 before indexing its own data.
 */
package com.privonex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privonex.R;

import java.util.List;
import java.util.Map;

/**
 * 支付时选择优惠券: 第0行是"不使用优惠券", 第i行是list中第i-1张券的"couponName".
 */
public class CouponsPopuAdapter extends BaseAdapter {
    private List<Map<String, String>> list;
    private Context context;

    public CouponsPopuAdapter(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // One extra row for the no-coupon choice, so an empty list still yields one row.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the no-coupon row, so callers must check before casting. Example:
        // position 2 gives list.get(1).
        return position == 0 ? null : list.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Built anew for each row, like the city adapter, with the same fixed styling.
        TextView couponName = new TextView(context);
        couponName.setBackgroundResource(R.drawable.bg_show);
        couponName.setGravity(Gravity.CENTER);
        couponName.setTextSize(20);
        couponName.setHeight(120);
        couponName.setText(position == 0 ? "不使用优惠券"
                : list.get(position - 1).get("couponName"));
        return couponName;
    }
}
