/*
 * Backs a list of shipping addresses, each a string map holding receiver, telPhone, userAddress,
 * userAddressDetail and addrId, and at construction marks the first entry as the default. Each row
 * shows one entry plus two buttons whose tags carry the row position. The default button rewrites
 * every entry's default flag locally, redraws the list and then posts the chosen addrId to the
 * server. The delete button posts first and removes the entry only after the server reports
 * success. Both requests send the webName and token from the loginFile preferences, which getView
 * loads into the shared sp field before any button can be pressed.
 */
package com.privonex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.privonex.R;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShopAddressAdapter extends BaseAdapter {

	/**
	 * The caller's own list object is kept, so the default flags written here and rows removed on
	 * delete show up in the caller's list too.
	 */
	private List<Map<String, String>> lists;
	private LayoutInflater layout;
	private Context context;
	/**
	 * Assigned in getView, not in the constructor; the click handlers read it when pressed, after
	 * at least one row has been bound.
	 */
	private SharedPreferences sp;

	public ShopAddressAdapter(List<Map<String, String>> lists, Context context) {
		if (lists != null)
			this.lists = lists;
		this.context = context;
		layout = LayoutInflater.from(this.context);
		init();
	}

	// 判断第一个默认地址
	private void init() {
		// Overwrites any default value the caller supplied: with three addresses the flags become
		// 1, 0, 0. An empty list gets no flags.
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Reloaded on every bind so that the handlers below see the current login values.
		sp = context.getSharedPreferences("loginFile", Context.MODE_PRIVATE);

		if (convertView == null) {

			convertView = layout.inflate(R.layout.item_shopaddressshow, parent,
					false);
			holder = new ViewHolder();
			holder.shopadd_name = (TextView) convertView
					.findViewById(R.id.shopadd_name);
			holder.shopadd_phone = (TextView) convertView
					.findViewById(R.id.shopadd_phone);
			holder.shopadd_add = (TextView) convertView
					.findViewById(R.id.shopadd_add);
			holder.shop_default = (Button) convertView
					.findViewById(R.id.shop_default);
			holder.shop_delete = (Button) convertView
					.findViewById(R.id.shop_delete);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		// 复用的视图也要更新位置标记
		holder.shop_default.setTag(position + "");
		holder.shop_delete.setTag(position + "");
		// Every entry must hold these keys, because toString is called on each value; the address
		// line joins userAddress and userAddressDetail with no separator.
		holder.shopadd_name.setText(lists.get(position).get("receiver")
				.toString());
		holder.shopadd_phone.setText(lists.get(position).get("telPhone")
				.toString());
		holder.shopadd_add.setText(lists.get(position).get("userAddress")
				.toString()
				+ lists.get(position).get("userAddressDetail").toString());

		// Two separate checks rather than if/else: a flag other than 1 or 0 leaves the text and
		// colour this recycled button last showed.
		if (lists.get(position).get("default").equals("1")) {
			holder.shop_default.setText("[默认]");
			holder.shop_default.setTextColor(Color.rgb(255, 102, 0));
		}
		if (lists.get(position).get("default").equals("0")) {
			holder.shop_default.setText("[设为默认]");
			holder.shop_default.setTextColor(Color.rgb(51, 204, 204));
		}
		holder.shop_default.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row index is parsed back from the tag string set during binding.
				int index = Integer.parseInt(v.getTag().toString());
				// Only the clicked index becomes 1. For example, clicking row 2 of four gives 0,
				// 0, 1, 0. The list is redrawn before the server answers, so the local choice
				// stays even if the request fails.
				for (int i = 0; i < lists.size(); i++) {
					if (i == index) {
						lists.get(i).put("default", "1");
					} else {
						lists.get(i).put("default", "0");
					}
					notifyDataSetChanged();
				}

				String url = "https://www.shop.example/user/addr/setDefault";
				RequestParams params = new RequestParams();
				params.put("webName", sp.getString("webName", null));
				params.put("token", sp.getString("token", null));
				params.put("addrId", lists.get(index).get("addrId"));

				RequstClient.post(url, params,
						new LoadResponseLoginouthandler(context,
								new LoadDatahandler(context) {

									@Override
									public void onStart() {
										super.onStart();
									}

									@Override
									public void onSuccess(String result) {
										super.onSuccess(result);
										try {
											// A response whose success is false shows nothing, and
											// parse errors are swallowed.
											if (new JSONObject(result)
													.getBoolean("success")) {
												Toast.makeText(
														context,
														"设置默认地址成功",
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (Exception e) {
											e.getMessage();
										}
									}

									@Override
									public void onFailure(String error,
											String message) {
										super.onFailure(error, message);
										// The failure message comes from the handler chain and is
										// shown as it is.
										Toast.makeText(context, message,
												Toast.LENGTH_LONG).show();
									}

									@Override
									public void onFinish() {
										super.onFinish();
									}

								}));

			}

		});

		holder.shop_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Held final so the asynchronous success callback removes the row at the position
				// it had when clicked.
				final int index = Integer.parseInt(v.getTag().toString());
				String url = "https://www.shop.example/user/addr/del";
				RequestParams params = new RequestParams();
				params.put("webName", sp.getString("webName", null));
				params.put("token", sp.getString("token", null));
				params.put("addrId", lists.get(index).get("addrId"));

				RequstClient.post(url, params,
						new LoadResponseLoginouthandler(context,
								new LoadDatahandler(context) {

									@Override
									public void onStart() {
										super.onStart();
									}

									@Override
									public void onSuccess(String result) {
										super.onSuccess(result);
										try {

											if (new JSONObject(result)
													.getBoolean("success")) {

												Toast.makeText(context, "删除成功",
														Toast.LENGTH_SHORT)
														.show();
												// Flags are not reassigned after a removal, so
												// deleting the default row leaves no entry marked 1
												// until the user picks one.
												lists.remove(index);
												notifyDataSetChanged();
											}

										} catch (Exception e) {
											e.getMessage();
										}

									}

									@Override
									public void onFailure(String error,
											String message) {
										super.onFailure(error, message);

										Toast.makeText(context, message,
												Toast.LENGTH_LONG).show();

									}

									@Override
									public void onFinish() {
										super.onFinish();
									}

								}));

			}
		});

		return convertView;
	}

	/**
	 * Stores the row's views in the inflated view's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView shopadd_name;
		public TextView shopadd_phone;
		public TextView shopadd_add;
		public Button shop_default;
		public Button shop_delete;

	}

}
