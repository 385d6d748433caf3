/*
 * Turns a list of row maps into the first level of a delivery-time list. Each row shows its
 * "showTime" text above a nested ListViewTimeRun, whose DistriTimeItemAdapter is built from the
 * row's "details". Tapping a detail records its "key" in keyString, writes a label into the
 * TextView passed in, sends message 1 to the supplied handler and dismisses DistributionActivity's
 * static popupWindow.
 */
package com.privonex.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privonex.R;
import com.privonex.activity.DistributionActivity;
import com.privonex.common.ListViewTimeRun;

import java.util.List;
import java.util.Map;

/*
 * 配送时长第一级列表适配器
 */
public class DistriTimeAdapter extends BaseAdapter{
	
	/**
	 * Holds the key of the detail tapped most recently. It is static, so it is shared by every
	 * instance and can be read without a reference to the adapter.
	 */
	public static String keyString;
	private Context context;
	private List<Map<String, Object>> lists;
	private TextView textView;
	private Handler mHandler;
	
	public DistriTimeAdapter(List<Map<String, Object>> lists,
			Context context,TextView dis_time_text,Handler mHandler) {
		super();
		this.lists = lists;
		this.context = context;
		this.textView = dis_time_text;
		this.mHandler = mHandler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_distri_time, null);
			holder.list_item = (ListViewTimeRun) convertView.findViewById(R.id.list_item);
			holder.item_text = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The nested list gets a new adapter and click listener on every call, so a recycled row
		// never keeps the previous position's details.
		holder.list_item.setParentListView(DistributionActivity.listView);
		holder.list_item.setMaxHeight(10000);
		holder.list_item.setAdapter(new DistriTimeItemAdapter(
				lists.get(position).get("details"), context));
		holder.item_text.setText((String)lists.get(position).get("showTime"));
		holder.list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position1, long id) {
				keyString = ((List<Map<String, String>>) lists.get(position).get("details")).get(position1).get("key");
				// The label keeps only the first two characters of showTime before the detail's
				// value, so a showTime shorter than two characters makes substring throw.
				textView.setText(lists.get(position).get("showTime").toString().substring(0, 2)+
						((List<Map<String, String>>) lists.get(position).get("details")).get(position1).get("value"));
				mHandler.sendEmptyMessage(1);
				DistributionActivity.popupWindow.dismiss();
			}
		});
		return convertView;
	}
	
	private static class ViewHolder {
		public ListViewTimeRun list_item;
		public TextView item_text;
	}

}
