/*
 * Drives the shopping cart list, whose rows are maps with price, quantity, recipeName, cartType
 * and rsId, plus nested mealRecipes for cart type C. The up and down buttons change the quantity
 * both on screen and in the row map. getCartss then posts the change for the row chosen by the
 * shared index field. On success it stores the returned totals in static fields and calls getCart,
 * which reloads the whole cart into the static mlCart list. Results reach the hosting screen
 * through the Handler: message 1 after each reload response, and message 2, carrying the updated
 * list, after a row is deleted. Tapping a type C row opens a popup that lists its meal recipes
 * through ShopProdRecipeAdapter.
 */
package com.privonex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.privonex.R;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopCartAdapter extends BaseAdapter {

	/**
	 * Static, so one list is shared by every instance and replaced by each constructor call;
	 * getView draws from it and the button handlers edit it.
	 */
	public static List<Map<String, Object>> mlCarts = new ArrayList<Map<String, Object>>();
	/**
	 * Filled by getCart with a freshly built copy of the server cart; null until the first
	 * successful reload.
	 */
	public static List<Map<String, Object>> mlCart;
	private LayoutInflater layout;
	private Context mContext;
	private Handler mhandler;
	private List<Map<String, Object>> mealList;
	private List<Map<String, String>> mlistprod;
	/**
	 * These three totals come from the last successful quantity change and are held in static
	 * fields for other code to read; a failed request leaves the old values.
	 */
	public static String deliverExpends;
	public static String totalExpends;
	public static String totalQuantity;
	/**
	 * i, index and isadd are set by the up and down handlers and read by getCartss, so that call
	 * must come after the handler has set them. All rows share this one set.
	 */
	private int i;
	private int index;
	private String isadd;
	/**
	 * Set to true after the first successful getCart and never reset here; once true, deletion
	 * works on mlCart instead of mlCarts.
	 */
	private boolean qq;
	private SharedPreferences sp;

	public ShopCartAdapter(Context mActivity, List<Map<String, Object>> mlist,
			Handler handler) {
		this.mlCarts = mlist;
		this.mhandler = handler;
		this.mContext = mActivity;
		layout = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {

		return mlCarts.size();
	}

	@Override
	public Object getItem(int position) {
		return mlCarts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Also read by getCartss, which uses this field rather than loading its own.
		sp = mContext.getSharedPreferences("loginFile", Context.MODE_PRIVATE);

		if (convertView == null) {

			convertView = layout.inflate(R.layout.item_shopcart, parent, false);
			holder = new ViewHolder();
			holder.shopcaritem = (LinearLayout) convertView
					.findViewById(R.id.shopcaritem);
			holder.shopcart_name = ((TextView) convertView
					.findViewById(R.id.shopcart_name));
			holder.shopcart_total = ((TextView) convertView
					.findViewById(R.id.shopcart_total));
			holder.shopcart_price = ((TextView) convertView
					.findViewById(R.id.shopcart_price));
			holder.shopcart_down = ((Button) convertView
					.findViewById(R.id.shopcart_down));
			holder.showcart_image = (ImageView) convertView
					.findViewById(R.id.showcart_image);
			holder.shopcart_up = ((Button) convertView
					.findViewById(R.id.shopcart_up));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.shopcaritem.setTag(position + "");
		holder.shopcart_down.setTag(position + "");
			holder.shopcart_up.setTag(position + "");
			// Values are parsed through string concatenation, so both string and number values
			// work. For example, price 12.5 and quantity 3 show 37.50.
			float prices = Float.valueOf("" + mlCarts.get(position).get("price"));
			float quantitys = Float.valueOf(""
							+ mlCarts.get(position).get("quantity"));
			float price = prices * quantitys;
			holder.shopcart_price.setText(String.format("%.2f", price));

			// Names longer than five characters are cut to their first four plus two dots; a name
			// of exactly five characters is shown whole.
			if (mlCarts.get(position).get("recipeName").toString().length() > 5) {
				holder.shopcart_name.setText(mlCarts.get(position)
						.get("recipeName").toString().substring(0, 4)
						+ "..");
			} else {
				holder.shopcart_name.setText(""
						+ mlCarts.get(position).get("recipeName"));
			}

			holder.shopcart_total.setText(""
					+ mlCarts.get(position).get("quantity"));

			if (mlCarts.get(position).get("cartType").equals("C")) {
				holder.showcart_image.setVisibility(View.VISIBLE);
			} else {
				holder.showcart_image.setVisibility(View.GONE);
			}

		// A final copy so the listeners can reach this row's views. The listeners are replaced on
		// every bind, so they hold the holder of the row currently shown.
		final ViewHolder viewHolder = holder;

		holder.shopcaritem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View model) {
				// A local index, unlike the up and down handlers, which write the shared field.
				int index = Integer.parseInt(model.getTag().toString());

				if (mlCarts.get(index).get("cartType").equals("C")) {

					ListView lv_item = new ListView(mContext);
					lv_item.setBackgroundColor(Color.WHITE);
					lv_item.setCacheColorHint(Color.WHITE);
					lv_item.setFastScrollEnabled(true);
					lv_item.setFocusable(true);
					lv_item.setDivider(null);
					// The cast expects the getCart row shape: a list of maps, each holding day and
					// mlistprod.
					lv_item.setAdapter(new ShopProdRecipeAdapter(
							(List<Map<String, Object>>) mlCarts.get(index).get(
									"mealRecipes"), mContext, lv_item));

					WindowManager wm = (WindowManager) mContext
							.getSystemService(Context.WINDOW_SERVICE);
					// The popup spans the display width with a fixed height of 600 pixels; the
					// background drawable together with outside touch lets a tap outside close it.
					PopupWindow pop = new PopupWindow(lv_item, wm
							.getDefaultDisplay().getWidth(), 600);
					pop.setBackgroundDrawable(new BitmapDrawable());
					pop.setOutsideTouchable(true);
					pop.setFocusable(true);
					pop.showAsDropDown(viewHolder.shopcaritem);
				}
			}
		});

		holder.shopcart_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count is read from the row's TextView, not the map, then written back to
				// both. For example, 2 becomes 3. The redraw that follows replaces the
				// currency-sign price text with the two-decimal product.
				index = Integer.parseInt(v.getTag().toString());
				isadd = "true";
				i = Integer
						.valueOf(viewHolder.shopcart_total.getText().toString()) + 1;
				viewHolder.shopcart_total.setText(String.valueOf(i));
				mlCarts.get(index).put("quantity", String.valueOf(i));
				float prices = Float.valueOf((String) mlCarts.get(index).get("price"));
				viewHolder.shopcart_price.setText("￥" + String.valueOf(prices * i));
				notifyDataSetChanged();
				// Sends isAdd true for the row in index.
				getCartss();
			}
		});

		holder.shopcart_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				isadd = "false";
				index = Integer.parseInt(v.getTag().toString());
				i = Integer.valueOf(viewHolder.shopcart_total.getText()
						.toString());
				// At a count of 1 or less, the down button asks for confirmation and deletes the
				// row instead of decreasing it.
				if (i <= 1) {

					final AlertDialog dlg = new AlertDialog.Builder(mContext)
							.create();
					dlg.show();
					Window window = dlg.getWindow();
					window.setGravity(Gravity.CENTER);
					window.setContentView(R.layout.dialog_showdialog);
					TextView dialog_title = (TextView) window
							.findViewById(R.id.dialog_title);
					dialog_title
							.setText("确定删除"
									+ mlCarts.get(index).get("recipeName"));
					Button dialog_btnno = (Button) window
							.findViewById(R.id.dialog_btnno);
					Button dialog_btnok = (Button) window
							.findViewById(R.id.dialog_btnok);
					dialog_btnno.setText("否");
					dialog_btnok.setText("是");

					dialog_btnno.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dlg.cancel();
						}
					});

					dialog_btnok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The decrease is posted first, but qq is read at once, before that
							// request answers, so it reflects only earlier reloads.
							getCartss();
							if (qq) {
								// The row is removed from mlCart by the position counted in
								// mlCarts, and mlCart is then handed over as message 2.
								mlCart.remove(index);
								Message msg = new Message();
								msg.what = 2;
								msg.obj = mlCart;
								mhandler.sendMessage(msg);
							} else {
								mlCarts.remove(index);
								Message msg = new Message();
								msg.what = 2;
								msg.obj = mlCarts;
								mhandler.sendMessage(msg);
							}
							 notifyDataSetChanged();
							dlg.cancel();
						}
					});
				} else {
					// Decrease path: for example, 3 becomes 2, stored in the row as a string, and
					// the server is told isAdd false.
					i = Integer.valueOf(viewHolder.shopcart_total.getText()
							.toString()) - 1;
					viewHolder.shopcart_total.setText(String.valueOf(i));
					mlCarts.get(index).put("quantity", String.valueOf(i));
					viewHolder.shopcart_price
							.setText("￥"
									+ String.valueOf(Float.valueOf(""+ mlCarts
													.get(position).get("price"))
											* i));
					notifyDataSetChanged();
					getCartss();
				}
			}
		});

		return convertView;
	}

	// 修改数量保存购物车
	private void getCartss() {

		// The path ends with the row's cartType, so one method serves both cart types.
		String url = "https://www.shop.example/user/cart/vegetable/mod/"
				+ mlCarts.get(index).get("cartType");
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		// rsId identifies the cart row on the server.
		params.put("rsId", ""+mlCarts.get(index).get("rsId"));
		params.put("isAdd", isadd);

		RequstClient.post(url, params, new LoadResponseLoginouthandler(
				mContext, new LoadDatahandler(mContext) {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						try {
							JSONObject obj = new JSONObject(result);
							boolean success = obj.getBoolean("success");
							if (success) {
								String data = obj.getString("data");
								// 转json格式
								JSONObject object = new JSONObject(data);
								// Totals are stored as the strings the server sent; getString
								// throws if any of the three is missing, which also skips the
								// reload.
								deliverExpends = object
										.getString("deliverExpends");
								totalExpends = object.getString("totalExpends");
								totalQuantity = object
										.getString("totalQuantity");
								notifyDataSetChanged();
								// A successful change triggers a full reload so that mlCart
								// matches the server.
								getCart();
							}
						} catch (Exception e) {
							 e.getMessage();
						}

					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);

					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				}));
	}

	// 获取购物车
	private void getCart() {
		// Loads the preferences into a local variable instead of using the field set in getView.
		SharedPreferences sp;
		sp = mContext.getSharedPreferences("loginFile", Context.MODE_PRIVATE);
		String url = "https://www.shop.example/user/cart/vegetable/query";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));

		RequstClient.post(url, params, new LoadResponseLoginouthandler(
				mContext, new LoadDatahandler(mContext) {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						JSONArray array1;
						try {
							JSONObject objt = new JSONObject(result);
							boolean success = objt.getBoolean("success");
							if (success) {
								String data = objt.getString("data");
								// 转json格式
								JSONObject object = new JSONObject(data);
								JSONArray array = object.getJSONArray("carts");
								// A new list on each reload, so anything still holding the
								// previous mlCart keeps the old snapshot.
								mlCart = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject msg = array.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									// optString turns a missing field into an empty string, so
									// every key is present and non-null.
									map.put("cartType", msg.optString("cartType"));
									map.put("limitDay", msg.optString("limitDay"));
									map.put("orderNum", msg.optString("orderNum"));
									map.put("price", msg.optString("price"));
									map.put("quantity", msg.optString("quantity"));
									map.put("recipeName",msg.optString("recipeName"));
									map.put("rsId", msg.optString("rsId"));
									map.put("userId", msg.optString("userId"));
									String prodNum;
									// Only type C rows get mealRecipes: a list of day maps, each
									// holding the day and an mlistprod list of prodNum and
									// recipeName maps. ShopProdRecipeAdapter reads this shape.
									if (map.get("cartType").equals("C")) {
										array1 = msg.optJSONArray("mealRecipes");
										mealList = new ArrayList<Map<String, Object>>();
										// If mealRecipes is absent, optJSONArray gives null and
										// length throws. The reload then ends in the catch with
										// mlCart partly filled and qq unchanged.
										for (int j = 0; j < array1.length(); j++) {
											Map<String, Object> m = new HashMap<String, Object>();
											JSONObject obj = array1.optJSONObject(j);
											prodNum = obj.optString("day");
											m.put("day", prodNum);
											JSONArray prodnum = obj.optJSONArray("recipes");
											mlistprod = new ArrayList<Map<String, String>>();
											for (int k = 0; k < prodnum.length(); k++) {
												JSONObject jj = prodnum.optJSONObject(k);
												Map<String, String> mm = new HashMap<String, String>();
												String qq = jj.optString("prodNum");
												mm.put("prodNum", qq);
												mm.put("recipeName", jj.optString("recipeName"));
												mlistprod.add(mm);
											}
											m.put("mlistprod", mlistprod);
											mealList.add(m);
										}
										map.put("mealRecipes", mealList);
									}

									mlCart.add(map);
								}
								// Reached only when success is true and every row has parsed.
								qq = true;
							}
						} catch (Exception e) {
							e.getMessage();
						}
						// Sent whether or not the reload worked, including after a parse error.
						mhandler.sendEmptyMessage(1);
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);

					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));

	}

	/**
	 * Stores the row's views in the inflated view's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {

		public LinearLayout shopcaritem;
		public TextView shopcart_name;
		public TextView shopcart_total;
		public Button shopcart_up;
		public TextView shopcart_price;
		public Button shopcart_down;
		public ImageView showcart_image;
	}
}
