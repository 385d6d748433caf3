/*
 * Binds a list of Aunt entries to item_aunt rows, showing an icon, a level badge, a name, three
 * scores and a completed-order count. Rows are striped by position, and each row's button is
 * enabled only when its entry's isCheck() is true. A tap on an enabled button posts message what=1
 * carrying the row position to the handler given at construction, so the receiving code must map
 * that position back into the same list.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privonex.R;
import com.privonex.common.BitMap;
import com.privonex.common.SetLevel;
import com.privonex.entity.Aunt;

import java.util.List;

public class AuntAdapter extends BaseAdapter{

	private List<Aunt> list;
	private Context context;
	private Handler mHandler;
	public static int index;
	/**
	 * The list is stored only when non-null; with null the field stays unset, and getCount,
	 * getItem and getView all dereference it.
	 */
	public AuntAdapter(List<Aunt> list, Context context, Handler mHandler) {
		super();
		if(list != null){
			this.list = list;
	
		}
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		return  list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		 ViewHolder holder = null;
			// Views are looked up once per inflated row and cached in a ViewHolder tag; later
			// calls reuse the holder and rebind every field below.
			if(arg1 ==null){
			    //已跟布局文件（XML文件）的描述，来生成一个的对应View的Java对象。
				holder = new ViewHolder();
				arg1 = LayoutInflater.from(context).inflate(R.layout.item_aunt, null);
				holder.mine_item_img = (ImageView)arg1.findViewById(R.id.mine_item_img);
				holder.levels = (ImageView)arg1.findViewById(R.id.levels);
				holder.names = (TextView)arg1.findViewById(R.id.names);
				holder.freash_level = (TextView)arg1.findViewById(R.id.freash_level);
				holder.component_level = (TextView)arg1.findViewById(R.id.component_level);
				holder.keeping_level = (TextView)arg1.findViewById(R.id.keeping_level);
				holder.total = (TextView)arg1.findViewById(R.id.total);
				holder.choose = (TextView)arg1.findViewById(R.id.choose);
				holder.bg = (LinearLayout)arg1.findViewById(R.id.bg);
				holder.choose.setTag(position+"");
				arg1.setTag(holder);
			}else{
				 holder = (ViewHolder)arg1.getTag();
			}
			// Even positions get white and odd ones light grey (240,240,240), so rows 0 and 2 are
			// white and row 1 is grey.
			if(position%2==0){
				holder.bg.setBackgroundColor(Color.rgb(255,255,255));
			}else{
				holder.bg.setBackgroundColor(Color.rgb(240,240,240));
			}
		
			// Unchecked entries get a disabled button with the "orders full" label, so taps on
			// them never reach the handler.
			if(list.get(position).isCheck()){
				holder.choose.setBackgroundResource(R.drawable.btn_orange);
				holder.choose.setText("选择");
				holder.choose.setEnabled(true);
			}else{
				holder.choose.setBackgroundResource(R.drawable.btn_s);
				holder.choose.setText("订单已满");
				holder.choose.setEnabled(false);
			}

			BitMap.LoadPic(list.get(position).getIconPath(),holder.mine_item_img);
			// getTechLevel must hold a decimal integer string; anything else makes
			// Integer.parseInt throw NumberFormatException.
			holder.levels.setBackgroundResource(
			SetLevel.setBackground(
			(Integer.parseInt(list.get(position).getTechLevel()))));
			holder.names.setText(list.get(position).getTechName());
			// Scores are concatenated with ".0", so a score of 4 shows as "4.0".
			holder.freash_level.setText(list.get(position).getSkillScore()+".0");
			holder.component_level.setText(list.get(position).getCommunicationScore()+".0");
			holder.keeping_level.setText(list.get(position).getPunctualityScore()+".0");
			holder.total.setText("完成订单:"+list.get(position).getSuccessOrder());
		
			// A new listener is attached on every bind, so a recycled button reports the position
			// it is currently bound to.
			holder.choose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what=1;
					msg.obj = position;
					mHandler.sendMessage(msg);
				}
			});
		return arg1;
	}

	private static class ViewHolder {
		public ImageView mine_item_img,levels;
		public TextView names,freash_level,component_level,keeping_level,total,choose ;
		public LinearLayout  bg;
	}
	
}
