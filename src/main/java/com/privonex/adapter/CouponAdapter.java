/*
 * Binds coupon maps to item_coupon rows, sizing each row's background from the screen size and
 * filling name, description and begin and end dates from the map keys. The bString flag chosen at
 * construction picks the mode for the whole adapter. "true" shows past coupons with grey text and
 * a background chosen by each entry's "status". Any other value shows every row with the available
 * background. The adapter keeps no selection state and sends no events.
 */
package com.privonex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privonex.R;

import java.util.List;
import java.util.Map;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layout;
    private List<Map<String, String>> list1;
    private String bString;
    /**
     * With a null list the field stays unset, so the count and lookups need a non-null list;
     * bString is compared by calling equals on it, so it must be non-null as well.
     */
    public CouponAdapter(List<Map<String, String>> list1,Context ct,String bString){
        this.context=ct;
        this.layout= LayoutInflater.from(ct);
        if (list1!=null) {
            this.list1=list1;
            
        }
        this.bString=bString;
    }
    @Override
    public int getCount() {

        return this.list1.size();
    }

    @Override
    public Object getItem(int arg0) {

        return this.list1.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {

        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if (convertView==null) {
            // Inflating with the parent and attachToRoot false gives the row layout params from
            // the parent, while the adapter still returns the row view itself.
            convertView=this.layout.inflate(R.layout.item_coupon,parent,false);
            viewHolder=new ViewHolder();
            WindowManager wm=(WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            int widths=wm.getDefaultDisplay().getWidth();
            int heights=wm.getDefaultDisplay().getHeight();
            viewHolder.coupon_bg=(LinearLayout)convertView.findViewById(R.id.coupon_bg);
            // Sizes scale from a 640 by 960 reference screen with integer division truncating: a
            // 1080 by 1920 display gives 1080*564/640 = 951 px wide and 1920*144/960 = 288 px
            // tall. They are applied only when a row is inflated, so recycled rows keep their
            // first size.
            viewHolder.coupon_bg.getLayoutParams().width=(widths*564)/640;
            viewHolder.coupon_bg.getLayoutParams().height=(heights*144)/960;
            viewHolder.couponName=(TextView)convertView.findViewById(R.id.couponName);
            viewHolder.context=(TextView)convertView.findViewById(R.id.context);
            viewHolder.coupontime=(TextView)convertView.findViewById(R.id.coupontime);
            viewHolder.beginDate=(TextView)convertView.findViewById(R.id.beginDate);
            viewHolder.endDate=(TextView)convertView.findViewById(R.id.endDate);

            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder) convertView.getTag();
        }
        // Only the exact string "true" selects the past-coupon branch; "TRUE" or any other text
        // falls to the available branch.
        if (this.bString.equals("true")) {
            // The "status" value must be present, since equals is called on it; "1" picks
            // coupon_unvalied and any other value picks coupon_used, with the same grey
            // (153,153,153) text in both.
            if (this.list1.get(position).get("status").equals("1")) {
                viewHolder.coupon_bg.setBackgroundResource(R.drawable.coupon_unvalied);
                viewHolder.couponName.setTextColor(Color.rgb(153, 153, 153));
                viewHolder.context.setTextColor(Color.rgb(153, 153, 153));
                viewHolder.couponName.setText(this.list1.get(position).get("couponName"));
                viewHolder.context.setText(this.list1.get(position).get("context"));
                viewHolder.coupontime.setText("使用期限");
                viewHolder.beginDate.setText(this.list1.get(position).get("beginDate"));
                viewHolder.endDate.setText(this.list1.get(position).get("endDate"));
            }else {
                viewHolder.coupon_bg.setBackgroundResource(R.drawable.coupon_used);
                viewHolder.couponName.setTextColor(Color.rgb(153, 153, 153));
                viewHolder.context.setTextColor(Color.rgb(153, 153, 153));
                viewHolder.couponName.setText(this.list1.get(position).get("couponName"));
                viewHolder.context.setText(this.list1.get(position).get("context"));
                viewHolder.coupontime.setText("使用期限");
                viewHolder.beginDate.setText(this.list1.get(position).get("beginDate"));
                viewHolder.endDate.setText(this.list1.get(position).get("endDate"));
            }
        }else {
            // Because bString is fixed per adapter, every row of such an adapter takes this
            // branch, so the text colors from the layout are never overridden here.
            viewHolder.coupon_bg.setBackgroundResource(R.drawable.coupon_available);
            viewHolder.couponName.setText(this.list1.get(position).get("couponName"));
            viewHolder.context.setText(this.list1.get(position).get("context"));
            viewHolder.coupontime.setText("使用期限");
            viewHolder.beginDate.setText(this.list1.get(position).get("beginDate"));
            viewHolder.endDate.setText(this.list1.get(position).get("endDate"));
            
        }
        return convertView;
    }


    
    /**
     * Holds the row's views, found once at inflate time and reused through the view tag.
     */
    private static class ViewHolder{
        //优惠券背景图
        public LinearLayout coupon_bg;
        //优惠券名称
        public TextView couponName;
        //优惠券信息
        public TextView context;
        //优惠券时间
        public TextView coupontime;
        //开始时间
        public TextView beginDate;
        //结束时间
        public TextView endDate;
        
    }
}
