/*
 * Shows meal set types as selectable tabs from item_date, drawing the entry whose istouch flag is
 * set as white text on orange and the rest as orange text on white. The constructor stores the
 * list in a static field and marks only the entry at the given index. Tapping a tab moves the mark
 * to that entry, refreshes the list and posts message what=2 to the handler. The message carries a
 * TypeObj holding the position and that entry's setmeal type.
 */
package com.privonex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.privonex.R;
import com.privonex.entity.SetMealType;
import com.privonex.entity.TypeObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DayAdapter extends BaseAdapter implements ListAdapter{

	private TypeObj typeObj;

	/**
	 * mlisttype is static. Each new DayAdapter replaces it for every instance and for any code
	 * reading DayAdapter.mlisttype.
	 */
	public static List<SetMealType> mlisttype;
	public static List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();
	private Context context;
	private Handler mHandler;
	private int selected;
	public static  RegulardinnerAdapter myadapter;
	
	public DayAdapter(List<SetMealType> mlisttype,
			Context context,Handler mHandler,int selected) {
		super();
		DayAdapter.mlisttype = mlisttype;
		this.context = context;
		this.mHandler = mHandler;
		this.selected = selected;
		this.init();

	}
	
	/**
	 * Exactly one entry is marked when selected is in range; a negative or out-of-range index
	 * leaves none marked, so every tab draws unhighlighted.
	 */
	private void init(){
		for(int i=0;i<mlisttype.size();i++){
			if(i==selected){
				mlisttype.get(i).setIstouch(true);
			}else{
				mlisttype.get(i).setIstouch(false);
			}
		}
	}
	@Override
	public int getCount() {
		return mlisttype.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mlisttype.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int postion, View arg1, ViewGroup arg2) {
		ViewHolder holder = null;
		if(arg1 ==null){
		    //已跟布局文件（XML文件）的描述，来生成一个的对应View的Java对象。
			holder = new ViewHolder();
			arg1 = LayoutInflater.from(context).inflate(R.layout.item_date, null);
			holder.ontouch = (TextView)arg1.findViewById(R.id.ontouch);
			arg1.setTag(holder);
		}else{
			 holder = (ViewHolder)arg1.getTag();
		}
		holder.ontouch.setText(mlisttype.get(postion).getSetmealTypeName());
		
		// The listener captures this call's position and flips the flags on the shared entries
		// themselves, so the change is seen by anything else holding that list.
		holder.ontouch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				for(int i=0;i<mlisttype.size();i++){
					if(i==postion){
						mlisttype.get(i).setIstouch(true);
					}else{
						mlisttype.get(i).setIstouch(false);
					}
					notifyDataSetChanged();
						
				}
				// TypeObj id is the tab position and num is that entry's getSetmealType, so
				// tapping the third tab sends id 2.
				typeObj = new TypeObj();
				typeObj.setId(postion);
				typeObj.setNum(mlisttype.get(postion).getSetmealType());
				Message msg = new Message();
				msg.what=2;
				msg.obj=typeObj;
				mHandler.sendMessage(msg);
			}
		});
		
		// Colors are set on every bind, so recycled tabs always reflect the current flag.
		if(mlisttype.get(postion).getIstouch()){

			holder.ontouch.setTextColor(Color.rgb(255,255,255));
			holder.ontouch.setBackgroundColor(Color.rgb(255, 153, 0));
		}else{
			holder.ontouch.setTextColor(Color.rgb(255,153,0));
			holder.ontouch.setBackgroundColor(Color.rgb(255, 255, 255));
		}
		return arg1;
	}
	
	
	
  public static class ViewHolder {
		public  TextView ontouch;
  }



}
