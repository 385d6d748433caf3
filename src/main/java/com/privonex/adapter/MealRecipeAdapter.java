/*
 * Binds per-day meal maps to item_mealrecipe rows. Each row shows a day label, an image sized to
 * the screen width and a nested ListViewTimeRun whose RecipeAdapter is built from the map's
 * "recipes" list. Every getView call creates a new RecipeAdapter, and the static mlistres and the
 * public adapter field are overwritten on each bind. The outer ListViewTimeRun given to the
 * three-argument constructor is passed to each nested list as its parent.
 */
package com.privonex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privonex.R;
import com.privonex.common.BitMap;
import com.privonex.common.ListViewTimeRun;

import java.util.List;
import java.util.Map;

public class MealRecipeAdapter extends BaseAdapter{

	private Context mcontext;
	private List<Map<String,Object>> listrecipe ;
	public static List<Map<String,String>> mlistres;
	public RecipeAdapter adapter;
	private ListViewTimeRun listViewTimeRun;

	/**
	 * listrecipe is still null when a constructor runs, so the given list is always stored; the
	 * check never skips the assignment.
	 */
	public MealRecipeAdapter( Context context, List<Map<String,Object>> mlistrecipe , ListViewTimeRun data_expandlist) {
		super();
		if(listrecipe == null){
			this.listrecipe = mlistrecipe;
		}
		mcontext = context ;
		this.listViewTimeRun = data_expandlist;
	}
	/**
	 * This constructor leaves listViewTimeRun null, and getView passes that null unchanged to
	 * setParentListView.
	 */
	public MealRecipeAdapter( Context context, List<Map<String,Object>> mlistrecipe) {
		super();
		if(listrecipe == null){
			this.listrecipe = mlistrecipe;
		}
		mcontext = context ;
	}
	
	@Override
	public int getCount() {
		return listrecipe.size();
	}

	@Override
	public Object getItem(int position) {
		return listrecipe.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are found only when a row is inflated; the day, image and recipes are bound on
		// every call, so a recycled view shows its new position.
		if(convertView == null){
			holder = new ViewHolder();
			WindowManager wm=(WindowManager)mcontext.getSystemService(Context.WINDOW_SERVICE);
			int widths=wm.getDefaultDisplay().getWidth();
			
			convertView=LayoutInflater.from(mcontext).inflate(R.layout.item_mealrecipe, null);
			holder.img_meal = (ImageView) convertView.findViewById(R.id.img_meal);
			// The image takes the full screen width with a 320:178 aspect, so a 1080 px wide
			// screen gives 1080*178/320 = 600 px tall after integer truncation; sizing happens
			// only at inflate.
			holder.img_meal.getLayoutParams().width=widths;
			
			
			holder.img_meal.getLayoutParams().height=(widths*178)/320;
			
			holder.days = (TextView) convertView.findViewById(R.id.days);
			holder.recipes = (ListViewTimeRun) convertView.findViewById(R.id.recipes);
			convertView.setTag(holder);
		}else{
			 holder = (ViewHolder)convertView.getTag();
		}
			
			// The map's "day" value is concatenated into the label, so day 3 reads 第3天.
			holder.days.setText("第"+this.listrecipe.get(position).get("day")+"天");
			BitMap.LoadPic((String)this.listrecipe.get(position).get("imagePath"), holder.img_meal);
			
			// "recipes" must hold a List<Map<String,String>>. The unchecked cast only fails later,
			// when the list is used. mlistres and adapter refer only to the most recently bound
			// row.
			mlistres = (List<Map<String, String>>) this.listrecipe.get(position).get("recipes");
			holder.recipes.setParentListView(listViewTimeRun);
			holder.recipes.setMaxHeight(100000);//强制设置listview的高度
			
			// A new RecipeAdapter is built on each bind, so a recycled row never keeps the
			// previous day's recipes.
			adapter = new RecipeAdapter(mcontext,mlistres,true);
			holder.recipes.setAdapter(adapter);
		
		return convertView;
	}
	
	public static class ViewHolder {
		private TextView days;
		private ImageView img_meal;
		private ListViewTimeRun recipes;
	}
	

	
}
