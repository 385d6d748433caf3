/*
 * Shows set meals fetched from a search endpoint, with a grid of meal-type tabs above the list,
 * and adds a chosen meal to the cart after a flying-icon animation. onCreate clears the static
 * lists and calls the untyped getOneday. Its response fills mList with one map per meal, each
 * holding nested per-day recipes, and fills mlisttype with the types. It then builds a DayAdapter
 * and a RegulardinnerAdapter, both given myHandler. Message 2 from the handler refetches with a
 * type number, and message 1 starts the animation. When the animation ends, addShopcart posts the
 * meal id and quantity held in RegulardinnerAdapter and raises the badge count, which is shared
 * through HomeActivity.carNum.
 */
package com.privonex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.adapter.DayAdapter;
import com.privonex.adapter.RegulardinnerAdapter;
import com.privonex.entity.SetMealType;
import com.privonex.entity.TypeObj;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;
import com.privonex.jpush.MyReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegulardinnerActivity extends BaseActivity {

	private TextView vg_title, gwc, gwc_sl;
	private RelativeLayout vg_back, vg_gwc;
	/**
	 * Static and public so they outlive this activity instance and can be reached from other
	 * classes; because every parse appends to mList and mlisttype, each fetch must be preceded by
	 * clearing them.
	 */
	public static ListView totallistview;
	public static RegulardinnerAdapter myadapter;
	public static List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> mlistrecipe = new ArrayList<Map<String, Object>>();
	public static Map<String, String> mlistre = new HashMap<String, String>();
	private GridView day_gridview;
	private DayAdapter adapter;
	private SharedPreferences sp;
	private boolean islogin;
	// 动画层
	public static ViewGroup anim_mask_layout;// 动画的最外层布局
	private ImageView buyImg;// 商品
	private View view;
	private String url;
	/**
	 * Id of the type last chosen through message 2, handed to DayAdapter when the tabs are rebuilt
	 * after a typed fetch; the first untyped load passes 0 instead.
	 */
	private int idd=0;
	private TypeObj typeObj;
	private static List<SetMealType> mlisttype = new ArrayList<SetMealType>();
	/**
	 * Both adapters get this handler; what 1 carries the tapped View to animate from, and what 2
	 * carries a TypeObj whose num selects the meal type to fetch.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// The cart button and the tapped view stay unclickable until onAnimationEnd turns
				// them back on, so a second tap cannot start an overlapping animation and cart
				// request.
				vg_gwc.setClickable(false);
				view = (View) msg.obj;
				view.setClickable(false);
				int[] start_location = new int[2];
				view.getLocationInWindow(start_location);
				buyImg = new ImageView(RegulardinnerActivity.this);
				buyImg.setImageResource(R.drawable.shopcartani);
				setAnim(buyImg, start_location, view);
			}
			if (msg.what == 2) {
               typeObj=(TypeObj) msg.obj;
               int num=typeObj.getNum();
               idd=typeObj.getId();
				// Cleared before the typed fetch because its response appends to these lists;
				// without this, meals of the old type would stay listed.
				if (mList.size() > 0) {
					mList.clear();
				}
				if (mlisttype.size() > 0) {
					mlisttype.clear();
				}
				getOneday(RegulardinnerActivity.this,num);
				// Refreshes the existing list adapter over the now-empty mList, so the list shows
				// nothing until the response installs a new adapter.
				myadapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regulardinner);
		sp = getSharedPreferences("loginFile", Context.MODE_PRIVATE);
		setView();
		// The static lists may still hold meals from an earlier instance of this screen, so they
		// are emptied before the first load appends to them.
		if (mList.size() > 0) {
			mList.clear();
		}
		if (mlisttype.size() > 0) {
			mlisttype.clear();
		}
		getOneday(RegulardinnerActivity.this);

	}

 @Override
	protected void onStart() {
		super.onStart();
		// Re-read on every start because the cart count can change on other screens while this one
		// is stopped.
		gwc_sl.setText(HomeActivity.carNum);
		// Only push messages of type 4 with text open the dialog; blanking MyReceiver.message
		// afterwards keeps the same message from showing again on the next onStart.
		if (MyReceiver.message.length() > 0 && MyReceiver.messageType == 4) {
			final AlertDialog dlg = new AlertDialog.Builder(
					RegulardinnerActivity.this).create();
			dlg.setCancelable(false);
			dlg.show();
			Window window = dlg.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setContentView(R.layout.dialog_known);
			TextView known_message = (TextView) window
					.findViewById(R.id.known_message);
			known_message.setText(MyReceiver.message);
			MyReceiver.message = "";
			Button known = (Button) window.findViewById(R.id.known);
			known.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		}
	}

	private void setView() {
		vg_title = (TextView) findViewById(R.id.ym_gwctop_title);

		vg_title.setText("套餐详情");
		vg_gwc = (RelativeLayout) findViewById(R.id.ym_gwctop_fuwu);
		vg_gwc.setVisibility(View.VISIBLE);
		gwc = (TextView) findViewById(R.id.ym_gwctop_name);
		gwc.setBackgroundResource(R.drawable.vg_gwc);
		gwc_sl = (TextView) findViewById(R.id.ym_gwctop_sl);
		totallistview = (ListView) findViewById(R.id.totallistview);
		day_gridview = (GridView) findViewById(R.id.day_gridview);
		vg_back = (RelativeLayout) findViewById(R.id.ym_gwctop_back);

		vg_back.setOnClickListener(this);
		vg_gwc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ym_gwctop_back:

			finish();
			break;
		case R.id.ym_gwctop_fuwu:
			// Login state is read from preferences at each click rather than cached, so a login
			// done on another screen takes effect here.
			islogin = sp.getBoolean("isLogin", false);
			if (islogin) {
				// The badge text is saved under "total" before the cart screen opens; when not
				// logged in, the login screen opens instead with type "3".
				sp.edit()
						.putString("total", gwc_sl.getText().toString())
						.commit();
				Intent gwc = new Intent(RegulardinnerActivity.this,
						ShopcartActivity.class);
				startActivity(gwc);
			} else {
				Intent log = new Intent(RegulardinnerActivity.this,
						LoginActivity.class);
				log.putExtra("type", "3");
				startActivity(log);
			}
			break;
		}
	}

	/**
	 * Sends the stored webName and token together with the meal id and quantity that
	 * RegulardinnerAdapter keeps in static fields, so it reflects the last meal chosen there.
	 */
	private void addShopcart() {
		String url = "https://www.mealapp.example/user/cart/vegetable/add/C";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		params.put("rsId", RegulardinnerAdapter.setmealId);
		params.put("quantity", String.valueOf(RegulardinnerAdapter.num));
		RequstClient.post(url, params, new LoadResponseLoginouthandler(
				RegulardinnerActivity.this, new LoadDatahandler(
						RegulardinnerActivity.this) {

					public void onStart() {
						super.onStart();
					}

					public void onSuccess(String data) {
						super.onSuccess(data);
						try {
							JSONObject obj = new JSONObject(data);
							boolean status = obj.getBoolean("success");
							if (status) {
								// Adds the ordered quantity to the badge; for example, a badge
								// showing "2" with num 3 becomes "5", and that text is copied to
								// HomeActivity.carNum for the other screens.
								gwc_sl.setText(String.valueOf(Integer
										.valueOf(gwc_sl.getText().toString())
										+ RegulardinnerAdapter.num));
								HomeActivity.carNum = gwc_sl.getText().toString();
								showShort(RegulardinnerActivity.this, "添加成功");
							} else {
								// Only an exact match of this server message is treated as an
								// expired session; it opens AlertDialogActivity and closes this
								// screen, while any other message is shown as a toast.
								if (obj.getString("msg").equals("请重新登陆")) {
									Intent intent = new Intent(
											RegulardinnerActivity.this,
											AlertDialogActivity.class);
									startActivity(intent);
									finish();
								} else {
									String msg = obj.getString("msg");
									showShort(RegulardinnerActivity.this, msg);
								}
							}

						} catch (Exception e) {
							e.getMessage();
						}
					}

					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShort(RegulardinnerActivity.this, message);
					}

					public void onFinish() {
						super.onFinish();
					}
				}));
	}
	/**
	 * 套餐
	 */
	public void getOneday(Context context, int s) {
		url = "https://www.mealapp.example/search/setmeal";
		RequestParams params = new RequestParams();
		params.put("setmealType", s+"");
		RequstClient.post(url, params, new LoadResponseLoginouthandler(
				context, new LoadDatahandler(context) {
					public void onStart() {
						super.onStart();

					}

					public void onSuccess(String data) {
						super.onSuccess(data);
						try {
							JSONObject object = new JSONObject(data);
							boolean status = object.getBoolean("success");
							if (status) {
								String result = object.getString("data");
								JSONObject jdata = new JSONObject(result);
								JSONArray arraytype = jdata
										.getJSONArray("setMealTypeList");
								for (int i = 0; i < arraytype.length(); i++) {
									JSONObject msg = arraytype.getJSONObject(i);
									SetMealType setMealType =new SetMealType();
									setMealType.setSetmealType(msg.getInt("setmealType"));
									setMealType.setSetmealTypeName(msg.getString("setmealTypeName"));
									
									
									mlisttype.add(setMealType);
								}
								JSONArray arraysetmeal = jdata
										.getJSONArray("setMealList");
								for (int i = 0; i < arraysetmeal.length(); i++) {
									JSONObject msg = arraysetmeal
											.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("setmealType",
											msg.getString("setmealType"));
									map.put("setmealId",
											msg.getString("setmealId"));
									map.put("setmealName",
											msg.getString("setmealName"));
									map.put("setmealPrice",
											msg.getString("setmealPrice"));
									map.put("setmealFreight",
											msg.getString("setmealFreight"));
									// Each meal starts with an order count of 1.
									map.put("num", 1);// 点套餐次数

									List<Map<String, Object>> Lists = new ArrayList<Map<String, Object>>();

									JSONArray setMealRecipes = msg
											.getJSONArray("setMealRecipes");
									for (int j = 0; j < setMealRecipes.length(); j++) {

										JSONObject msg1 = setMealRecipes
												.getJSONObject(j);
										// Each entry of setMealRecipes becomes one day map holding
										// the day number as a string, an image path and a list of
										// recipe maps with string values.
										JSONArray imgArray = setMealRecipes
												.getJSONObject(j)
												.getJSONArray(
														"prodSetmealImages");
										Map<String, Object> map2 = new HashMap<String, Object>();
										map2.put("day", msg1.getInt("day") + "");
										// Every pass overwrites imagePath, so only the last image
										// of a day is kept; a day with three images keeps the
										// third path, and a day with none has no imagePath key.
										for (int n = 0; n < imgArray.length(); n++) {
											JSONObject img = imgArray
													.getJSONObject(n);
											map2.put("imagePath",
													img.getString("imagePath"));
										}

										List<Map<String, String>> list = new ArrayList<Map<String, String>>();
										JSONArray recipes = msg1
												.getJSONArray("recipes");
										for (int k = 0; k < recipes.length(); k++) {

											JSONObject msg2 = recipes
													.getJSONObject(k);
											Map<String, String> map3 = new HashMap<String, String>();
											map3.put("prodNum", msg2
													.getInt("prodNum") + "");
											map3.put("recipeId", msg2
													.getInt("recipeId") + "");
											map3.put("recipeName",
													msg2.getString("recipeName"));

											list.add(map3);
										}

										map2.put("recipes", list);
										Lists.add(map2);
									}

									map.put("setMealRecipes", Lists);
									mList.add(map);

								}
							}

							// Both adapters are rebuilt even when success is false, in which case
							// they show the lists as they are, empty after the clearing in message
							// 2.
							adapter=new DayAdapter(mlisttype, RegulardinnerActivity.this, myHandler,idd);
							day_gridview.setAdapter(adapter);
						    // One column per meal type, so all type tabs sit in a single row.
						    day_gridview.setNumColumns(mlisttype.size());
							
							myadapter = new RegulardinnerAdapter(
									RegulardinnerActivity.this, mList, myHandler);
							totallistview.setAdapter(myadapter);
						} catch (Exception e) {
							e.getMessage();
						}
					}

					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShort(RegulardinnerActivity.this, message);
					}

					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	/**
	 * Untyped fetch used on first load: posts with no parameters and parses meals first, then the
	 * type list.
	 */
	public void getOneday(Context context) {
		url = "https://www.mealapp.example/search/setmeal";
		RequstClient.post(url, new LoadResponseLoginouthandler(context,
				new LoadDatahandler(context) {
					public void onStart() {
						super.onStart();

					}

					public void onSuccess(String data) {
						super.onSuccess(data);
						try {
							JSONObject object = new JSONObject(data);
							boolean status = object.getBoolean("success");
							if (status) {
								String result = object.getString("data");
								Log.d("ee", result + "");
								JSONObject jdata = new JSONObject(result);
								JSONArray arraysetmeal = jdata
										.getJSONArray("setMealList");
								JSONArray arraytype = jdata
										.getJSONArray("setMealTypeList");
								for (int i = 0; i < arraysetmeal.length(); i++) {
									JSONObject msg = arraysetmeal
											.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("setmealType",
											msg.getString("setmealType"));
									map.put("setmealId",
											msg.getString("setmealId"));
									map.put("setmealName",
											msg.getString("setmealName"));
									map.put("setmealPrice",
											msg.getString("setmealPrice"));
									map.put("setmealFreight",
											msg.getString("setmealFreight"));
									map.put("num", 1);// 点套餐次数

									List<Map<String, Object>> Lists = new ArrayList<Map<String, Object>>();

									JSONArray setMealRecipes = msg
											.getJSONArray("setMealRecipes");
									for (int j = 0; j < setMealRecipes.length(); j++) {

										JSONObject msg1 = setMealRecipes
												.getJSONObject(j);
										JSONArray imgArray = setMealRecipes
												.getJSONObject(j)
												.getJSONArray(
														"prodSetmealImages");
										Map<String, Object> map2 = new HashMap<String, Object>();
										map2.put("day", msg1.getInt("day") + "");
										for (int n = 0; n < imgArray.length(); n++) {
											JSONObject img = imgArray
													.getJSONObject(n);
											map2.put("imagePath",
													img.getString("imagePath"));
										}

										List<Map<String, String>> list = new ArrayList<Map<String, String>>();
										JSONArray recipes = msg1
												.getJSONArray("recipes");
										for (int k = 0; k < recipes.length(); k++) {

											JSONObject msg2 = recipes
													.getJSONObject(k);
											Map<String, String> map3 = new HashMap<String, String>();
											map3.put("prodNum", msg2
													.getInt("prodNum") + "");
											map3.put("recipeId", msg2
													.getInt("recipeId") + "");
											map3.put("recipeName",
													msg2.getString("recipeName"));

											list.add(map3);
										}

										map2.put("recipes", list);
										Lists.add(map2);
									}

									map.put("setMealRecipes", Lists);
									mList.add(map);

								}

								for (int i = 0; i < arraytype.length(); i++) {
									JSONObject msg = arraytype.getJSONObject(i);
									SetMealType setMealType =new SetMealType();
									setMealType.setSetmealType(msg.getInt("setmealType"));
									setMealType.setSetmealTypeName(msg.getString("setmealTypeName"));
									mlisttype.add(setMealType);
								}
								
							}

							// Passes 0 as the selected id because no type has been chosen yet on
							// first load.
							adapter=new DayAdapter(mlisttype, RegulardinnerActivity.this, myHandler,0);
							day_gridview.setAdapter(adapter);
						    day_gridview.setNumColumns(mlisttype.size());
							myadapter = new RegulardinnerAdapter(
									RegulardinnerActivity.this, mList, myHandler);
							totallistview.setAdapter(myadapter);
						} catch (Exception e) {
							e.getMessage();
						}
					}

					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShort(RegulardinnerActivity.this, message);
					}

					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	/**
	 * 实现商品添加到购物车动画效果
	 */
	private void setAnim(final View v, int[] start_location, final View views) {
		// Builds a new overlay on the window's decor view and puts the cart icon into it at the
		// tapped view's window position.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];// 存储动画结束位置的X、Y坐标
		// Window coordinates are used for both ends so the offsets match the overlay, which fills
		// the decor view.
		gwc.getLocationInWindow(end_location);// gwc是购物车图标

		// 计算位移
		int endX = end_location[0] - start_location[0];// 动画位移的X坐标
		// Half the icon height is added to aim at its vertical middle; for example, start (100,
		// 800), cart (650, 60) and height 40 give endX 550 and endY -740 + 20 = -720.
		int endY = end_location[1] - start_location[1] + gwc.getHeight() / 2;// 动画位移的y坐标

		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,
				endY);
		// Linear horizontal motion combined with accelerating vertical motion bends the path into
		// a falling curve.
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// false lets each child keep its own interpolator; the set's 800 ms duration applies to
		// both children.
		AnimationSet set = new AnimationSet(false);

		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// The icon is hidden and its overlay removed only after the animation ends, and
				// the cart request is sent from here, so an item is added only once its animation
				// has finished.
				v.setVisibility(View.GONE);
				vg_gwc.setClickable(true);
				views.setClickable(true);
				final View layer = (View) v.getParent();
				// Removal is posted so the layer leaves the decor view after the current animation
				// callback returns, not while it is still running.
				layer.post(new Runnable() {
					public void run() {
						((ViewGroup) getWindow().getDecorView()).removeView(layer);
					}
				});
				addShopcart();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

	}

	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// Adds a transparent full-window LinearLayout on top of the content; each call adds
		// another layer, which stays until onAnimationEnd removes it.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 将View添加到动画层
	 */
	private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
		// The margins equal the view's window coordinates, which places it at the tapped item
		// because the overlay starts at the window's top-left corner; the view was already added
		// to the overlay, so setting these params repositions it.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

}
