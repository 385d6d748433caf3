/*
 * Shows one group of canton names from a list of lists, with the group picked by the index passed
 * at construction; each row is a centered TextView showing the entry's "cantonName" value.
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

public class CantonNameAdapter extends BaseAdapter{
	private Context context;
	private int posit;
	/**
	 * 数据源几种项,根据区域ID
	 */
	private List<List<Map<String,String>>> lists;
	
	public CantonNameAdapter(List<List<Map<String,String>>> lists,
			Context context,int posit) {
		this.lists = lists;
		this.context=context;
		this.posit=posit;
		
	}

	@Override
	public int getCount() {
		
		// posit must be a valid index into lists; every count and lookup goes through that one
		// inner list.
		return lists.get(posit).size();
	}

	@Override
	public Object getItem(int arg0) {
		
		return lists.get(posit).get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		
		return arg0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		// A fresh TextView is created on every call and the recycled view is ignored;
		// setHeight(120) is in pixels and setTextSize(20) in scaled pixels.
		TextView cantonName=new TextView(context);
		cantonName.setBackgroundResource(R.drawable.bg_show);
		cantonName.setGravity(Gravity.CENTER);
		cantonName.setTextSize(20);
		cantonName.setHeight(120);
		cantonName.setText(lists.get(posit).get(position).get("cantonName"));
		return cantonName;
	}
}
