/*
 * Shows one row per product in an order, with its name, its count prefixed by ×, and its line
 * total. The list given at construction is kept and read directly, not copied.
 */
package com.privonex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privonex.R;

import java.util.List;
import java.util.Map;

public class OrderDetilsAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, String>> list;
	public OrderDetilsAdapter(List<Map<String, String>> list,Context context) {
		this.list=list;
		this.context=context;
	}
	@Override
	public int getCount() {
		// The list must be non-null. Its size is read on each call, so changes to the caller's
		// list show up the next time the list view asks for rows.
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
		ViewHolder holder;
		// Row views are inflated once and then reused through the holder kept in the tag.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_details, null);
			holder.order_item_name = (TextView) convertView.findViewById(R.id.order_item_name);
			holder.order_item_number = (TextView) convertView.findViewById(R.id.order_item_number);
			holder.order_item_price = (TextView) convertView.findViewById(R.id.order_item_price);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.order_item_name.setText(list.get(position).get("prodName"));
		holder.order_item_number.setText("×"+list.get(position).get("prodNum"));
		// Line total is price × quantity, to two decimals. For example, "12.5" × "2" is shown as
		// "25.00". Both values must parse as floats.
		holder.order_item_price.setText(String.format("%.2f", Float.valueOf(list.get(position).get("price")) * Float.valueOf(list.get(position).get("prodNum"))));
		return convertView;
	}
	private static class ViewHolder
	{
		private TextView order_item_name,order_item_number,order_item_price;
	}
}
