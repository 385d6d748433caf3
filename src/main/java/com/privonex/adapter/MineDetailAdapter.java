/*
 * Binds comment maps to item_minedetail rows, showing avatar, nickname, text and time, plus up to
 * three attached images read from the keys "imagePath0" to "imagePath2". Each image slot is shown
 * only when its key has a non-null value. A counter of missing slots hides the whole image strip
 * when all three are absent. Every field, visibility included, is set on each call, so recycled
 * rows never keep another comment's images.
 */
package com.privonex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privonex.R;
import com.privonex.common.BitMap;

import java.util.List;
import java.util.Map;

public class MineDetailAdapter extends BaseAdapter {


	private List<Map<String, String>> list;
	private Context context;

	/**
	 * The list is stored as given; getCount calls size on it, so it must be non-null.
	 */
	public MineDetailAdapter(List<Map<String, String>> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are found once per inflated row and kept in the holder tag.
		if(convertView ==null){
			holder = new ViewHolder();
		    //已跟布局文件（XML文件）的描述，来生成一个的对应View的Java对象。
			convertView = LayoutInflater.from(context).inflate(R.layout.item_minedetail, null);
			
			holder.headImage= (ImageView) convertView.findViewById(R.id.comment_headimg);
			holder.nickText= (TextView) convertView.findViewById(R.id.comment_nickname);
			holder.contentText= (TextView) convertView.findViewById(R.id.comment_content);
			holder.time= (TextView) convertView.findViewById(R.id.time);	
			holder.imageView1= (ImageView) convertView.findViewById(R.id.comment_img1);
			holder.imageView2= (ImageView) convertView.findViewById(R.id.comment_img2);
			holder.imageView3= (ImageView) convertView.findViewById(R.id.comment_img3);
			holder.line =(LinearLayout)convertView.findViewById(R.id.imgs);
			convertView.setTag(holder);
		}else{
			 holder = (ViewHolder)convertView.getTag();
		}
        
        	
		    // The avatar uses the "imagePath" key, which is separate from the three numbered keys
		    // for attached images.
		    BitMap.LoadPic(list.get(position).get("imagePath"), holder.headImage);
		    holder.nickText.setText(list.get(position).get("nickName"));
		    holder.contentText.setText(list.get(position).get("commentText"));
		    holder.time.setText(list.get(position).get("createDateTime"));
		    
			// count tallies absent image slots and ends between 0 and 3.
			int count=0;
			// Only null counts as absent; an empty string still makes the slot visible and is
			// passed to LoadPic.
			if (list.get(position).get("imagePath0")!=null) {
				holder.imageView1.setVisibility(View.VISIBLE);
				BitMap.LoadPic(list.get(position).get("imagePath0"), holder.imageView1);
				
			}else {
				count++;
				holder.imageView1.setVisibility(View.GONE);
			}
			
			if (list.get(position).get("imagePath1")!=null) {
				holder.imageView2.setVisibility(View.VISIBLE);
				BitMap.LoadPic(list.get(position).get("imagePath1"), holder.imageView2);
			}else {
				count++;
				holder.imageView2.setVisibility(View.GONE);
			}	
			
			if (list.get(position).get("imagePath2")!=null) {
				holder.imageView3.setVisibility(View.VISIBLE);
				BitMap.LoadPic(list.get(position).get("imagePath2"), holder.imageView3);
			}else {
				count++;
				holder.imageView3.setVisibility(View.GONE);
			}

		      
			   // With imagePath0 present and the other two null, count is 2 and the strip stays
			   // visible with one image; only a count of 3 hides it.
			   if(count==3){
				   holder.line.setVisibility(View.GONE);
			   }else{
				   holder.line.setVisibility(View.VISIBLE);
			   }

		return convertView;
	}

	
	
	/**
	 * Non-static inner class holding the row's views, reused through the view tag.
	 */
	class ViewHolder{
		private ImageView  headImage;
		private TextView  nickText,contentText,time;
		private ImageView imageView1;
		private ImageView imageView2;
		private ImageView imageView3;
		private LinearLayout line;
	}

}
