/*
 * Shows set meals, one row each, with name, price, a quantity, a nested list of the meal's recipes
 * built by MealRecipeAdapter, and up, down and OK buttons. Up and down change the quantity shown
 * and store it in the meal's "num", and down stops at 1. OK copies the meal's id, recipe list and
 * quantity into static fields, then sends what = 1 to the handler, which reads them from those
 * fields. The meal list is itself static and shared by every instance.
 */
package com.privonex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.privonex.R;
import com.privonex.activity.RegulardinnerActivity;
import com.privonex.common.ListViewTimeRun;

import java.util.List;
import java.util.Map;

public class RegulardinnerAdapter extends BaseAdapter{
	private Context mcontext;
	/**
	 * Static, so it outlives any one adapter and every instance reads the same list.
	 */
	public static List<Map<String, Object>> mmlist;
	public static List<Map<String, Object>> mlistrecipe;
	private MealRecipeAdapter adapter;
	private Handler mHandler;
	/**
	 * Together with num and mlistrecipe, holds the choice from the last OK tap for the handler to
	 * read.
	 */
	public static String setmealId;
	public static int num;
    public  RegulardinnerAdapter(Context context,List<Map<String, Object>> mlist,Handler handler) {
		// mmlist is set only while it is still null, so each later instance keeps the first list
		// and ignores the mlist it is given.
		if (mmlist == null) {
			mmlist = mlist;
		}
			mcontext = context;
			mHandler = handler;
    }
    @Override
    public int getCount() {
    	return mmlist.size();
    }
    @Override
    public Object getItem(int position) {
    	return mmlist.get(position);
    }
    @Override
    public long getItemId(int position) {
    	return position;
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
    	if (convertView==null) {
    		holder=new ViewHolder();
    		convertView=LayoutInflater.from(mcontext).inflate(R.layout.item_dinnerdate, null);
    		holder.mealName=(TextView) convertView.findViewById(R.id.mealName1);
    		holder.mealPrice=(TextView) convertView.findViewById(R.id.mealPrice1);
    		holder.data_expandlist=(ListViewTimeRun) convertView.findViewById(R.id.data_expandlist);
    		holder.vginfo_btn_down=(Button) convertView.findViewById(R.id.vginfo_btn_down1);
    		holder.vginfo_btn_up=(Button) convertView.findViewById(R.id.vginfo_btn_up1);
    		holder.vginfo_btn_ok=(Button) convertView.findViewById(R.id.vginfo_btn_ok1);
    		holder.vginfo_total=(TextView) convertView.findViewById(R.id.vginfo_total1);
    		convertView.setTag(holder);
    	}else{
    		holder=(ViewHolder) convertView.getTag();
    	}
    	// Runs on every bind, recycled or not, so each row's nested list gets the activity's
    	// totallistview and the same max height.
    	holder.data_expandlist.setParentListView(RegulardinnerActivity.totallistview);
    	holder.data_expandlist.setMaxHeight(100000);
    	holder.mealName.setText(mmlist.get(position).get("setmealName")+"");
    	holder.mealPrice.setText("￥"+mmlist.get(position).get("setmealPrice"));
    	// Shows the stored "num", so a count set by up or down survives scrolling and recycling.
    	// The meal must carry "num", because a missing one shows as "null" and the buttons can't
    	// parse it.
    	holder.vginfo_total.setText(mmlist.get(position).get("num")+"");
    	// A new nested adapter is built on each bind from the meal's "setMealRecipes", and the
    	// adapter field keeps only the latest one.
    	adapter= new MealRecipeAdapter(mcontext,(List<Map<String, Object>>) mmlist.get(position).get("setMealRecipes"),holder.data_expandlist);
    	holder.data_expandlist.setAdapter(adapter);
    	
    	// A final copy lets the click listeners reach this row's views.
    	final ViewHolder finalHolder = holder;
		holder.vginfo_btn_up.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View arg0) {
		    // The count is kept in the meal's "num" too, and getView shows it in vginfo_total.
		    quantity = Integer.valueOf(finalHolder.vginfo_total.getText().toString()) + 1;
		    mmlist.get(position).put("num", quantity);
			finalHolder.vginfo_total.setText(String.valueOf(quantity));
			notifyDataSetChanged();
		    }
		});
		holder.vginfo_btn_down.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View arg0) {
			// Takes the shown count minus one, floored at 1: 3 becomes 2, while 1 becomes 0 and is
			// then set back to 1.
			quantity = Integer.valueOf(finalHolder.vginfo_total.getText().toString()) - 1;
			if (quantity > 1) {
				Log.e("s", String.valueOf(quantity));
			} else {
				quantity = 1;
				Log.e("s", String.valueOf(quantity));
			}
			mmlist.get(position).put("num", quantity);
			finalHolder.vginfo_total.setText(String.valueOf(quantity));
			notifyDataSetChanged();
		    }
		});
		
		holder.vginfo_btn_ok.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View arg0) {
				// getItemId returns the position, so i equals position.
				int i = Integer.valueOf(getItemId(position)+"");
				// setmealId, num and mlistrecipe are written before sendMessage, so the handler can read them.
				// The message carries what = 1 and the OK button.
				setmealId = String.valueOf(mmlist.get(i).get("setmealId"));
				mlistrecipe = (List<Map<String, Object>>) mmlist.get(i).get("setMealRecipes");
				// Read from the label, which up and down keep equal to the stored "num".
				num = Integer.parseInt(finalHolder.vginfo_total.getText()+"") ;
				Log.e("num", num+"");
		    	Message msg = new Message();
		    	msg.obj=finalHolder.vginfo_btn_ok;
		    	msg.what =1;
		    	mHandler.sendMessage(msg);
		    }
		});
    	return convertView;
	}
	public static class ViewHolder{
		private TextView mealName;
		private TextView mealPrice;
		private ListViewTimeRun data_expandlist;
		private Button vginfo_btn_down;
		private TextView vginfo_total;
		private Button vginfo_btn_up;
		private Button vginfo_btn_ok;
	}
	/**
	 * Scratch value for up and down. Each click sets it from the label before using it, so sharing
	 * it across rows carries nothing from one click to the next.
	 */
	private int quantity = 0;
}
