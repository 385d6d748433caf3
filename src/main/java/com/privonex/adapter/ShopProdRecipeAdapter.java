/*
 * Turns a meal's schedule, the list of day maps that ShopCartAdapter.getCart builds, into rows
 * that each show the day and an inner ListViewTimeRun. The inner list shows that day's recipes
 * through RecipeAdapter. The outer ListView is passed to each inner list as its parent.
 */
package com.privonex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privonex.R;
import com.privonex.common.ListViewTimeRun;

import java.util.List;
import java.util.Map;

public class ShopProdRecipeAdapter extends BaseAdapter {

	private List<Map<String, Object>> mealRecipes;
	private List<Map<String, String>> recipes;
	private ListView mlListView;
	private Context mcontext;

	public ShopProdRecipeAdapter(List<Map<String, Object>> map, Context context,
			ListView listitem) {
		// The field is always null in a new object, so the given list is always kept.
		if (mealRecipes == null) {
			mealRecipes = map;
		}
		mlListView = listitem;
		mcontext = context;

	}

	@Override
	public int getCount() {
		return mealRecipes.size();
	}

	@Override
	public Object getItem(int position) {
		return mealRecipes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.item_distri_time, null);

			holder.list_item = ((ListViewTimeRun) convertView
					.findViewById(R.id.list_item));
			holder.item_text = (TextView) convertView
					.findViewById(R.id.item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each bind builds a new RecipeAdapter from that day's mlistprod; the recipes field only
		// holds the list from the latest bind.
		recipes = (List<Map<String, String>>) mealRecipes.get(position).get(
				"mlistprod");
		try {
			holder.list_item.setParentListView(mlListView);
		} catch (Exception e) {
			e.getMessage();
		}
		holder.list_item.setMaxHeight(10000);
		holder.list_item.setAdapter(new RecipeAdapter(mcontext, recipes,
				false));

		// The day value is placed between the two characters as the server sent it.
		holder.item_text.setText("第"
				+ (String) mealRecipes.get(position).get("day") + "天");

		return convertView;
	}

	private static class ViewHolder {
		private ListViewTimeRun list_item;
		private TextView item_text;

	}
}
