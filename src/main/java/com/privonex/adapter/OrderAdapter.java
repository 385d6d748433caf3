/*
 * Binds a list of order maps to list rows, one row per order, showing status, service time,
 * technician icon, level and name, a shortened product summary, the amount and one action button.
 * The order's "button" value sets that button's label, whether it shows, and what a tap does. A
 * tap on TOCOMMENT opens CommentActivity. A tap on CONFIRM goes out through the optional
 * BranchIdCallBack and then the Handler given at construction. Any other value opens
 * OrderDetileActivity. The data can be swapped with setDeviceList or emptied with clearDeviceList,
 * and each refreshes the view.
 */
package com.privonex.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privonex.R;
import com.privonex.activity.CommentActivity;
import com.privonex.activity.OrderDetileActivity;
import com.privonex.common.BitMap;
import com.privonex.common.SetLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Map<String,Object>> lists;
	private Handler handler;
	/**
	 * Receives the branch id and then the tech level of an order whose CONFIRM button was tapped,
	 * before the handler message goes out.
	 */
	public interface BranchIdCallBack{
		public void getBranchId(String branchId);
		public void getTechLevel(String techLevel);
	}
	private BranchIdCallBack branchIdCallBack;
	/**
	 * Keeps the caller's list itself, not a copy, so clearDeviceList also empties the caller's
	 * list until setDeviceList swaps in a clone.
	 */
	public OrderAdapter(ArrayList<Map<String,Object>> lists,Context context,Handler handler) {
		this.lists=lists;
		this.context=context;
		this.handler = handler;
	}
	/**
	 * A null argument is ignored and leaves both the data and the view as they were. Otherwise the
	 * shallow clone means later adds or removes on the caller's list don't reach the adapter,
	 * though the maps inside are still shared.
	 */
	public void setDeviceList(ArrayList<Map<String,Object>> infos){
		if (infos!=null) {
			lists = (ArrayList<Map<String,Object>>) infos.clone();
		this.notifyDataSetChanged();
		}
	}
	public void clearDeviceList(){
		if (lists!=null) {
			this.lists.clear();	
		}
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Returns 0 when no list is set, so the list view can ask for a count before any data
		// arrives.
		return lists == null ? 0 : lists.size();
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
		ViewHolder viewholder;
		// A recycled row already holds its views in its tag, so findViewById runs only once per
		// inflated row.
		if (convertView==null) {
			viewholder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_order, null);
			viewholder.order_item_fk=(TextView) convertView.findViewById(R.id.order_item_fk);
			viewholder.order_item_sj=(TextView) convertView.findViewById(R.id.order_item_sj);
			viewholder.head_img = (ImageView)convertView.findViewById(R.id.head_img);
			viewholder.order_item_dj = (ImageView)convertView.findViewById(R.id.order_item_dj);
			viewholder.order_item_name = (TextView)convertView.findViewById(R.id.order_name);
			viewholder.order_item_cp = (TextView)convertView.findViewById(R.id.order_item_cp);
			viewholder.order_item_price = (TextView)convertView.findViewById(R.id.order_price);
			viewholder.order_item_zt=(Button) convertView.findViewById(R.id.order_item_zt);
			convertView.setTag(viewholder);
		}else {
			viewholder=(ViewHolder) convertView.getTag();
		}
		viewholder.order_item_fk.setText((String)lists.get(position).get("branchStatusName"));
		// The "button" value picks the label, the visibility and the time prefix. TOPAY and
		// CONFIRM show the button with a delivery-time prefix, and TOCOMMENT shows it with a
		// confirm-time prefix. SHAREORDER, SHARECOMMENT and the empty value hide it. The value
		// must be non-null, since equals is called on it.
		if(lists.get(position).get("button").equals("TOPAY")){
			viewholder.order_item_zt.setText("去支付");
			viewholder.order_item_zt.setVisibility(View.VISIBLE);
			viewholder.order_item_sj.setText("配送时间:"+(String)lists.get(position).get("serverDate")+"  "+(String)lists.get(position).get("serverTime"));
		}
		if(lists.get(position).get("button").equals("CONFIRM")){
			viewholder.order_item_zt.setText("确认收货");
			viewholder.order_item_zt.setVisibility(View.VISIBLE);
			viewholder.order_item_sj.setText("配送时间:"+(String)lists.get(position).get("serverDate")+"  "+(String)lists.get(position).get("serverTime"));
		}
		if(lists.get(position).get("button").equals("TOCOMMENT")){
			viewholder.order_item_zt.setText("去评价");
			viewholder.order_item_zt.setVisibility(View.VISIBLE);
			viewholder.order_item_sj.setText("订单确认时间:"+(String)lists.get(position).get("serverDate")+"  "+(String)lists.get(position).get("serverTime"));
		}
		if(lists.get(position).get("button").equals("SHAREORDER")){
			viewholder.order_item_zt.setText("分享订单");
			viewholder.order_item_zt.setVisibility(View.GONE);
			viewholder.order_item_sj.setText("订单确认时间:"+(String)lists.get(position).get("serverDate")+"  "+(String)lists.get(position).get("serverTime"));
		}
		if(lists.get(position).get("button").equals("SHARECOMMENT")){
			viewholder.order_item_zt.setText("分享评价");
			viewholder.order_item_zt.setVisibility(View.GONE);
			viewholder.order_item_sj.setText("订单确认时间:"+(String)lists.get(position).get("serverDate")+"  "+(String)lists.get(position).get("serverTime"));
		}
		if(lists.get(position).get("button").equals("")){
			viewholder.order_item_zt.setVisibility(View.GONE);
			viewholder.order_item_sj.setText("订单确认时间:"+(String)lists.get(position).get("serverDate")+"  "+(String)lists.get(position).get("serverTime"));
		}
		BitMap.LoadPic((String)lists.get(position).get("techIcon"), viewholder.head_img);
		// techLevel must be a decimal string such as "3" for Integer.valueOf to parse. SetLevel
		// turns that number into the background resource set on order_item_dj.
		viewholder.order_item_dj.setBackgroundResource(SetLevel.setBackground(Integer.valueOf((String)lists.get(position).get("techLevel"))));
		viewholder.order_item_name.setText((String)lists.get(position).get("techName"));
		// prodInOrders holds one map per product, joined as name×count with "、" after each, e.g.
		// A×2、B×1、.
		List<Map<String, String>> list = (List<Map<String, String>>) lists.get(position).get("prodInOrders");
		String  x = "";
		for (int i = 0; i <list.size(); i++) {
			 x=x+list.get(i).get("prodName")+"×"+list.get(i).get("prodNum");
			 x=x+"、";
		}
		// Drops the trailing separator, giving A×2、B×1. This expects at least one product, because
		// an empty list would give an end index of -1.
		x=x.substring(0, x.length()-1);
		// A summary longer than 35 characters is cut to its first 35 plus "...", so a 40-character
		// summary is shown as 38.
		if(x.length()>35){
			viewholder.order_item_cp.setText(x.substring(0, 35)+"...");
		}else{
			viewholder.order_item_cp.setText(x);
		}
		viewholder.order_item_price.setText("￥"+(String)lists.get(position).get("orderAmount"));
		// A new listener is set on each bind, so a recycled button acts for the row's current
		// position, and the data is reread from lists at click time.
		viewholder.order_item_zt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lists.get(position).get("button").equals("TOCOMMENT")){
				Intent intent = new Intent();
				intent.setClass(context, CommentActivity.class);
				intent.putExtra("branchId", (String)lists.get(position).get("branchId"));
				intent.putExtra("techLevel", (String)lists.get(position).get("techLevel"));
				Log.d("rr", (String)lists.get(position).get("techLevel")+"");
				context.startActivity(intent);
				}else if (lists.get(position).get("button").equals("CONFIRM")){
					// The callback is optional, and when it is unset only the handler is told.
					if(branchIdCallBack!=null){
				       branchIdCallBack.getBranchId((String)lists.get(position).get("branchId"));
				       branchIdCallBack.getTechLevel((String)lists.get(position).get("techLevel"));
					}
					Message message = new Message();
				    message.obj=(String)lists.get(position).get("orderAmount");
					// Sends what = 0 with no payload; what a confirm then does is left to the
					// handler passed to the constructor.
					handler.sendEmptyMessage(0);
				}else{
					// Any other value first stores "isorder" as "false" in the private "orderFile"
					// preferences. It then opens the order details with the button value and the
					// branch and order ids.
					SharedPreferences sp = context.getSharedPreferences("orderFile", Context.MODE_PRIVATE);
					sp.edit().putString("isorder", "false").commit();
					Intent intent1 = new Intent();
					intent1.setClass(context, OrderDetileActivity.class);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
					// Activity; the CommentActivity branch above sets no such flag.
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					intent1.putExtra("button", (String)lists.get(position).get("button"));
					intent1.putExtra("branchId", (String)lists.get(position).get("branchId"));
					intent1.putExtra("orderId", (String)lists.get(position).get("orderId"));
					context.startActivity(intent1);
				}
			}
			
		});
		return convertView;
	}
	/**
	 * Holds one row's child views, so getView can reuse them from the tag instead of looking them
	 * up again.
	 */
	private static class ViewHolder{
		private TextView order_item_fk,order_item_sj,order_item_cp,order_item_name,order_item_price;
		private ImageView head_img,order_item_dj;
		private Button order_item_zt;
	}
	public BranchIdCallBack getBranchIdCallBack() {
		return branchIdCallBack;
	}
	public void setBranchIdCallBack(BranchIdCallBack branchIdCallBack) {
		this.branchIdCallBack = branchIdCallBack;
	}
	
}
