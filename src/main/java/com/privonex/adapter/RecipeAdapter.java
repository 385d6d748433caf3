/*
 * Lists recipes with their name and an "X"-prefixed count. When clicks are enabled, tapping a
 * row's itemfoods layout opens VegeTableInfoActivity for that recipe's id with type "c". The list
 * passed in is kept and read directly.
 */
package com.privonex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privonex.R;
import com.privonex.activity.VegeTableInfoActivity;

import java.util.List;
import java.util.Map;

public class RecipeAdapter extends BaseAdapter {

	private Context mcontext;
	private List<Map<String, String>> listres;
	/**
	 * Fixed at construction; when it is false no row gets a click listener.
	 */
	private boolean clickEnabled;

	public RecipeAdapter(Context context, List<Map<String, String>> mlistres,Boolean clickEnabled) {
		// listres is always null in a new instance, so the list passed in is always the one kept.
		if (listres == null) {
			listres = mlistres;
		}
		this.mcontext = context;
		// The Boolean argument is unboxed here, so passing null would throw.
		this.clickEnabled = clickEnabled;
	}

	@Override
	public int getCount() {
		return listres.size();
	}

	@Override
	public Object getItem(int position) {
		return listres.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.item_recipe, null);
			holder.recipeName = (TextView) convertView
					.findViewById(R.id.recipeName);
			holder.itemfoods = (LinearLayout) convertView
					.findViewById(R.id.itemfoods);
			holder.orderNum = (TextView) convertView
					.findViewById(R.id.orderNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.orderNum.setText("X"+listres.get(position).get("prodNum"));
		// Appending "" turns a missing recipeName into the text "null" rather than passing null to
		// setText.
		holder.recipeName.setText(listres.get(position).get("recipeName")+"");
		// The listener goes on the itemfoods layout, not the whole row, and reads recipeId from
		// the bound position only when tapped.
		if (clickEnabled) {
			holder.itemfoods.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String ss = listres.get(position).get("recipeId");
					Intent intent = new Intent(mcontext, VegeTableInfoActivity.class);
					intent.putExtra("recipeId", ss);
					intent.putExtra("type", "c");
					mcontext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private static class ViewHolder {
		public TextView recipeName, orderNum;
		public LinearLayout itemfoods;
	}
}
