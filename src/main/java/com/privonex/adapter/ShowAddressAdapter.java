/*
 * Feeds a ListView with address rows, each a string map holding receiver, telPhone, userAddress
 * and userAddressDetail. The constructor flags the first map as the default before any row is
 * drawn. getView inflates item_addressshow only when no row is recycled, caches its views in a
 * ViewHolder and marks only the first row.
 */
package com.privonex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privonex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowAddressAdapter extends BaseAdapter {

	private List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
	private Context context;
	private LayoutInflater layout;

	/**
	 * A null list leaves the empty ArrayList in place; otherwise the caller's list and its maps
	 * are kept and changed in place, not copied.
	 */
	public ShowAddressAdapter(List<Map<String, String>> list, Context context) {
		if (list != null) {
			this.lists = list;
		}
		this.context = context;
		this.layout = LayoutInflater.from(context);
		init();
	}

	/**
	 * Writes "default" = "1" into the first map and "0" into every other map, overwriting any
	 * earlier value; three addresses get 1, 0, 0.
	 */
	private void init() {
		for (int i = 0; i < lists.size(); i++) {
			if (i == 0) {
				lists.get(i).put("default", "1");
			} else {
				lists.get(i).put("default", "0");
			}
		}
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layout.inflate(R.layout.item_addressshow, parent, false);
			holder = new ViewHolder();
			holder.addshow_mr = (TextView) convertView.findViewById(R.id.addshow_mr);
			holder.addshow_name = (TextView) convertView.findViewById(R.id.addshow_name);
			holder.addshow_phone = (TextView) convertView.findViewById(R.id.addshow_phone);
			holder.addshow_add = (TextView) convertView.findViewById(R.id.addshow_add);
			holder.addshow_iv = (ImageView) convertView.findViewById(R.id.addshow_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The first row is chosen by position, not by the default flag; both branches set
		// visibility because a recycled row may still carry the other state.
		if (position == 0) {
			holder.addshow_mr.setVisibility(View.VISIBLE);
			holder.addshow_iv.setVisibility(View.VISIBLE);
		} else {
			holder.addshow_mr.setVisibility(View.GONE);
			holder.addshow_iv.setVisibility(View.GONE);
		}
		// Each map needs all four keys: a missing key gives null, and toString on it throws
		// NullPointerException.
		holder.addshow_name.setText(lists.get(position).get("receiver").toString());
		holder.addshow_phone.setText(lists.get(position).get("telPhone").toString());
		// Address and detail are joined with no separator, so "Park Rd" and "No. 5" show as "Park
		// RdNo. 5".
		holder.addshow_add.setText((lists.get(position).get("userAddress").toString())+(lists.get(position).get("userAddressDetail").toString()));
		return convertView;
	}

	private static class ViewHolder {
		public TextView addshow_mr;
		public TextView addshow_name;
		public TextView addshow_phone;
		public TextView addshow_add;
		public ImageView addshow_iv;
	}

}
