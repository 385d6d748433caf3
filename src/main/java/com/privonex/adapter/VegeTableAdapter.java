/*
 * Lists products in item_vegetable rows showing an icon and the name with its price, with an
 * optional FooterView that takes over the last position. Callers switch the footer on with
 * setFootreViewEnable, register its click handler and drive its state through setFooterViewStatus.
 * getView builds the footer lazily and then reuses that one instance.
 */
package com.privonex.adapter;

import android.app.Activity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privonex.R;
import com.privonex.common.BitMap;
import com.privonex.common.FooterView;
import com.privonex.entity.Product;

import java.util.ArrayList;
import java.util.List;

public class VegeTableAdapter extends BaseAdapter {

	/**
	 * Replaced by the caller's list when one is given, so items the caller adds later are read
	 * directly by getCount and getView.
	 */
	private List<Product> List = new ArrayList<Product>();
	private boolean footerViewEnable = false;
	private FooterView footerView;
	private View.OnClickListener ml;
	private Activity mContext;

	public VegeTableAdapter(Activity mActivity, List<Product> mlist) {
		if (mlist != null) {
			this.List = mlist;
		}
		mContext = mActivity;
	}

	public boolean isFooterViewEnable() {
		return footerViewEnable;
	}

	public void setFootreViewEnable(boolean enable) {
		footerViewEnable = enable;
	}

	public void setOnFooterViewClickListener(View.OnClickListener l) {
		ml = l;
	}
	
	private int getDisplayWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // 屏幕的宽度
		return width;
	}

	public FooterView getFooterView() {
		return footerView;
	}

	public void setFooterViewStatus(int status) {
		if (footerView != null) {
			footerView.setStatus(status);
		}
	}

	@Override
	public int getCount() {
		return List == null ? 0 : List.size();
	}

	/**
	 * Returns the position itself, not the Product.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		Product product = List.get(i);

		// With the footer on, the last index shows the footer instead of its product: five
		// products give four product rows and the footer at index 4.
		if (footerViewEnable && i == (List.size() - 1)) {
			if (footerView == null) {
				footerView = new FooterView(parent.getContext());

				AbsListView.LayoutParams pl = new AbsListView.LayoutParams(
						getDisplayWidth(mContext), AbsListView.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(pl);

				// ml is read at click time, so a handler set after the footer exists is still
				// used.
				footerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ml != null) {
							ml.onClick(v);
						}
					}
				});
			}

			// Every draw of the footer resets it to MORE, replacing any LOADING or BADNETWORK set
			// earlier.
			setFooterViewStatus(FooterView.MORE);
			return footerView;
		}
		ViewHolder holder = null;
		// A recycled footer carries no ViewHolder tag, so it is not reused as a product row and a
		// fresh row is inflated instead.
		if (convertView == null || (convertView != null && convertView == footerView)) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vegetable, parent, false);
			holder = new ViewHolder();
			holder.vg_imageview = (ImageView) convertView.findViewById(R.id.vg_imageview);
			holder.vg_price = (TextView) convertView.findViewById(R.id.vg_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Name and price are joined around the yuan sign, e.g. Tomato and 12 give "Tomato￥12".
		holder.vg_price.setText(product.getRecipeName()+"￥"+product.getPrice());
		// An icon loads only for a non-empty path; otherwise the image view keeps whatever it
		// already showed.
		if (product.getIconPath() != null && !product.getIconPath().equals("")) {
			BitMap.LoadPic(product.getIconPath(), holder.vg_imageview);
		}
		return convertView;
	}

	private static class ViewHolder {
		public ImageView vg_imageview;
		public TextView vg_price;
	}

}
