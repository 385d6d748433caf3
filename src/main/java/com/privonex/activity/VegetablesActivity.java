/*
 * Shows a paged grid of recipes that can be narrowed by search text and three category filters, or
 * sorted by popularity, all fetched by POST from one search endpoint. Every filter change, search
 * or popularity tap resets paging to page 1, clears both product lists and calls getVegetables.
 * Each response appends parsed products to mlist, and onCompletedSucceed copies all of mlist into
 * the static adapter list. When more pages remain, that list ends with a null placeholder for the
 * footer. Scrolling to the end or tapping the footer advances page and fetches the next page into
 * the same accumulated mlist.
 */
package com.privonex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.Constant;
import com.privonex.R;
import com.privonex.adapter.VegeTableAdapter;
import com.privonex.common.FooterView;
import com.privonex.entity.Product;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;
import com.privonex.jpush.MyReceiver;
import com.privonex.utils.ActionItem;
import com.privonex.utils.TitlePopup;
import com.privonex.utils.TitlePopup.OnItemOnClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VegetablesActivity extends BaseActivity implements
		OnItemClickListener, Constant.OnCompletedListener ,TextWatcher{
	private RelativeLayout vg_back, vg_gwc,vege_2,vege_1;
	private TextView gwc, gwc_sl, vg_title;
	/**
	 * Backing list handed to the adapter; it is static, so it outlives one activity instance and
	 * is cleared in onCreate. While more pages remain, its last element is a null placeholder for
	 * the footer.
	 */
	public static List<Product> list = new ArrayList<Product>();
	private GridView vg_gridview;
	private VegeTableAdapter adapter;
	private Constant.OnCompletedListener completedListener;
	private Intent intent;
	private String url, recipeName, v1, v2, v3, sort;
	/**
	 * Accumulates every product parsed since the last reset, across pages; onCompletedSucceed
	 * receives the whole of it, not just the latest page.
	 */
	public static List<Product> mlist;
	private SharedPreferences sp;
	private TextView dishes, cooking_methods, foods, people_air;
	private EditText vege_et_ss1,vege_et_ss2;
	private Button buttonsure;
	/**
	 * Latest full text of the expanded search box, kept by onTextChanged and used as recipeName
	 * when the search button is pressed; null if nothing was typed.
	 */
	private String temp;
	private static final int REFRESH = 1;
	private static final int LOAD = 2;
	/**
	 * One-based page number sent as pageNum; filter, search and popularity actions set it back to
	 * 1, and loadMoreData advances it.
	 */
	private int page = 1;
	/**
	 * Total page count read from the server's pager object on each successful response; it stays 0
	 * until the first response is parsed.
	 */
	private int totalPage;
	private boolean flag = true;
	/**
	 * Set once the last page has been shown; the scroll listener then stops asking for more data.
	 */
	private boolean isLoadFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_vegetables);
		// A fresh mlist per instance, but list is static and may still hold the previous screen's
		// items, so it is emptied here.
		mlist = new ArrayList<Product>();
		if (list.size() > 0) {
			list.clear();
			mlist.clear();
		}
		// The same preferences supply webName and token for each request and isLogin for the cart
		// button.
		sp = this.getSharedPreferences("loginFile", MODE_PRIVATE);
		intent = getIntent();
		// Only v1, v3 and recipeName can be preset by the caller; v2 and sort start as null.
		v1 = intent.getStringExtra("v1");
		v3 = intent.getStringExtra("v3");
		recipeName = intent.getStringExtra("recipeName");
		initView();
		initEvent();
		// The response callbacks call completedListener and adapter, so both must be set before
		// any response is handled.
		completedListener = this;
		getVegetables(REFRESH, 1);
		adapter = new VegeTableAdapter(this, list);
		adapter.setOnFooterViewClickListener(this);
		vg_gridview.setAdapter(adapter);

		vg_gridview.setOnScrollListener(new OnScrollListener() {

			// Loads more only when the last item is visible, loading is not finished and the
			// footer is not already loading, so one scroll stop cannot start a second request for
			// the same page.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// status 2 is set on the footer while more data is loading
				if (adapter.getFooterView() != null
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !isLoadFinished
						&& adapter.getFooterView().getStatus() != FooterView.LOADING) {
					loadMoreData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Advances page before checking it: with totalPage 3 and page 2, page becomes 3 and page 3 is
	 * requested.
	 */
	protected void loadMoreData() {
		if (list != null) {
			page++;

			if (adapter != null) {
				adapter.setFooterViewStatus(FooterView.LOADING);
			}
			if (page <= totalPage) {
				getVegetables(LOAD, page);
			}

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The cart badge is refreshed from the shared count each time the screen becomes visible,
		// since another screen may have changed it.
		gwc_sl.setText(HomeActivity.carNum);
		// Shows a pending push message once, only when MyReceiver.messageType is 3. Clearing the message
		// afterwards stops the dialog from showing again on the next onStart.
		if (MyReceiver.message.length() > 0 && MyReceiver.messageType == 3) {
			final AlertDialog dlg = new AlertDialog.Builder(
					VegetablesActivity.this).create();
			dlg.setCancelable(false);
			dlg.show();
			Window window = dlg.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setContentView(R.layout.dialog_known);
			TextView known_message = (TextView) window
					.findViewById(R.id.known_message);
			known_message.setText(MyReceiver.message);
			Button known = (Button) window.findViewById(R.id.known);
			MyReceiver.message = "";
			known.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();

				}
			});
		}

	}

	/**
	 * Sends every current filter on each request, so filters left null or empty by earlier actions
	 * are sent as well. The response handler parses it and hands the accumulated products to
	 * onCompletedSucceed.
	 */
	private void getVegetables(int what, int pageNum) {
		url = "https://www.shop.example/search/prod/vegetable";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		params.put("areaCode", HomeActivity.areaCode);
		params.put("recipeName", recipeName);
		params.put("v1", v1);
		params.put("v2", v2);
		params.put("v3", v3);
		params.put("sort", sort);
		// The page number is sent as a string, e.g. page 2 becomes "2".
		params.put("pageNum", pageNum + "");
		// The login-aware handler wraps the data handler; onFailure below receives its error
		// message.
		RequstClient.post(url, params, new LoadResponseLoginouthandler(
				VegetablesActivity.this, new LoadDatahandler(
						VegetablesActivity.this) {
					@Override
					public void onStart() {

						super.onStart();
					}

					@Override
					public void onSuccess(String data) {

						super.onSuccess(data);
						try {
							JSONObject jsonObject = new JSONObject(data);
							boolean status = jsonObject.getBoolean("success");
							// Items, cart count and totalPage are read only when success is true.
							// Otherwise mlist is left as it was and still passed on at the end.
							if (status) {
								String result = jsonObject.getString("data");
								JSONObject object = new JSONObject(result);
								String cartNum = object.getString("cartNum");
								// The cart count from the response is stored in the shared
								// HomeActivity field as well as shown, so other screens see the
								// same number.
								HomeActivity.carNum = cartNum;
								gwc_sl.setText(cartNum);
								JSONArray array = object
										.getJSONArray("recipeList");
								// Each recipeList entry becomes one Product appended to mlist. A
								// missing key throws a JSONException that the catch below turns
								// into onCompletedFailed.
								for (int i = 0; i < array.length(); i++) {
									JSONObject msg = array.getJSONObject(i);
									Product mproduct = new Product();
									mproduct.setIconPath(msg
											.getString("iconPath"));
									mproduct.setImageId(msg
											.getString("imageId"));
									mproduct.setOrderNum(msg
											.getString("orderNum"));
									mproduct.setPrice(msg.getString("price"));
									mproduct
											.setRecipeId(msg
													.getString("recipeId"));
									mproduct.setRecipeName(msg
											.getString("recipeName"));
									mproduct.setStatus(msg.getString("status"));
									mlist.add(mproduct);
								}
								// pager sits at the top level of the response, next to data. A
								// totalPage value that is not a number also ends in the catch
								// block.
								String pager = jsonObject.getString("pager");
								JSONObject object2 = new JSONObject(pager);
								totalPage = Integer.valueOf(object2
										.getString("totalPage"));
								Log.d("rr",
										"=========================totalPage:"
												+ totalPage + "       page:"
												+ page);
							}

							// The adapter is notified after onCompletedSucceed has rebuilt list,
							// so the grid redraws from the new contents.
							completedListener.onCompletedSucceed(mlist);
							adapter.notifyDataSetChanged();

						} catch (Exception e) {
							String str = e.getMessage();
							completedListener.onCompletedFailed(str);
						}

					}

					@Override
					public void onFailure(String error, String message) {

						super.onFailure(error, message);
						// A failure whose message equals the re-login text opens
						// AlertDialogActivity and closes this screen. Any other message is shown
						// as a short toast.
						if (message.equals("请重新登陆")) {
							Intent intent = new Intent(VegetablesActivity.this,
									AlertDialogActivity.class);
							VegetablesActivity.this.startActivity(intent);
							VegetablesActivity.this.finish();
						} else {
							showShort(VegetablesActivity.this, message);
						}

					}

					@Override
					public void onFinish() {

						super.onFinish();

					}
				}));
	}

	private void initView() {
		vege_et_ss1 = (EditText) findViewById(R.id.vege_et_ss1);
		vege_et_ss2 = (EditText) findViewById(R.id.vege_et_ss2);
		buttonsure = (Button) findViewById(R.id.buttonsure);
		vege_1  =(RelativeLayout) findViewById(R.id.vege_1);
		vege_2  =(RelativeLayout) findViewById(R.id.vege_2);
		vg_back = (RelativeLayout) findViewById(R.id.ym_gwctop_back);
		vg_gwc = (RelativeLayout) findViewById(R.id.ym_gwctop_fuwu);
		// The header's right-hand button is made visible here and shows the cart background plus
		// the count in gwc_sl.
		vg_gwc.setVisibility(View.VISIBLE);
		gwc = (TextView) findViewById(R.id.ym_gwctop_name);
		gwc.setBackgroundResource(R.drawable.vg_gwc);
		gwc_sl = (TextView) findViewById(R.id.ym_gwctop_sl);
		vg_title = (TextView) findViewById(R.id.ym_gwctop_title);
		vg_title.setText("菜品列表");
		vg_gridview = (GridView) findViewById(R.id.vg_gridview);
		dishes = (TextView) findViewById(R.id.dishes);
		cooking_methods = (TextView) findViewById(R.id.cooking_methods);
		foods = (TextView) findViewById(R.id.foods);
		people_air = (TextView) findViewById(R.id.people_air);

	}

	/**
	 * Header buttons, the grid and the four tab labels all go to this activity's onClick or
	 * onItemClick.
	 */
	private void initEvent() {
		vg_back.setOnClickListener(this);
		vg_gwc.setOnClickListener(this);
		vg_gridview.setOnItemClickListener(this);
		dishes.setOnClickListener(this);
		cooking_methods.setOnClickListener(this);
		foods.setOnClickListener(this);
		people_air.setOnClickListener(this);
		// Only the expanded search box is watched; its text reaches the request only through temp
		// when the search button is pressed.
		vege_et_ss2.addTextChangedListener(this);
		// Tapping the collapsed box swaps in the expanded search bar, gives focus to vege_et_ss2
		// and then opens the keyboard for it. The field is made focusable and focused first so the
		// keyboard has a target.
		vege_et_ss1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				vege_1.setVisibility(View.GONE);
				vege_2.setVisibility(View.VISIBLE);
				buttonsure.setText("搜索");
				vege_et_ss2.setFocusable(true);
				vege_et_ss2.setFocusableInTouchMode(true);
				vege_et_ss2.requestFocus();
				InputMethodManager inputManager = 
		               (InputMethodManager)vege_et_ss2.getContext().
		               getSystemService( Context.INPUT_METHOD_SERVICE); 
						inputManager.showSoftInput(vege_et_ss2, 0);
				
			}
		});
		// Both branches show the expanded bar; only gaining focus also moves focus and the
		// keyboard to vege_et_ss2.
		vege_et_ss1.setOnFocusChangeListener(new OnFocusChangeListener() {
		
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
					if(vege_et_ss1.hasFocus())
					{
							vege_1.setVisibility(View.GONE);
							vege_2.setVisibility(View.VISIBLE);
							vege_et_ss2.setFocusable(true);
							vege_et_ss2.setFocusableInTouchMode(true);
							vege_et_ss2.requestFocus();
							InputMethodManager inputManager = 
					               (InputMethodManager)vege_et_ss2.getContext().
					               getSystemService( Context.INPUT_METHOD_SERVICE); 
									inputManager.showSoftInput(vege_et_ss2, 0);
					}else
					{
						vege_1.setVisibility(View.GONE);
						vege_2.setVisibility(View.VISIBLE);
					}
					
						
			}
		});
		// Searching keeps the current v1, v2, v3 and sort and only replaces recipeName with temp,
		// then reloads from page 1 and collapses the search bar.
		buttonsure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (list.size() > 0) {
					list.clear();
					mlist.clear();
				}
				vg_gridview.setSelection(0);
				page = 1;
				recipeName = temp;
				isLoadFinished = false;
				// The footer is disabled before the request because onCompletedSucceed removes
				// list's last element whenever the footer is enabled. On the list just cleared,
				// that would index -1.
				adapter.setFootreViewEnable(false);
				getVegetables(LOAD, page);
				vege_1.setVisibility(View.VISIBLE);
				vege_2.setVisibility(View.GONE);
			}
		});
		
	}

	/**
	 * The three filter tabs restyle themselves and open a popup; the popularity tab reloads
	 * directly. The footer, back and cart ids are handled here too.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The tapped tab gets the highlighted background and white text while the others go back
		// to orange text. people_air uses its own pair of backgrounds, vg_baise1 and vg_baise4.
		case R.id.dishes:
			dishes.setBackgroundResource(R.drawable.vg_baise3);
			dishes.setTextColor(getResources().getColor(R.color.white));
			cooking_methods.setBackgroundResource(R.drawable.vg_baise2);
			cooking_methods
					.setTextColor(getResources().getColor(R.color.orange1));
			foods.setBackgroundResource(R.drawable.vg_baise2);
			foods.setTextColor(getResources().getColor(R.color.orange1));
			people_air.setBackgroundResource(R.drawable.vg_baise1);
			people_air.setTextColor(getResources().getColor(R.color.orange1));
			showListPop(v);
			break;
		case R.id.cooking_methods: 
			dishes.setBackgroundResource(R.drawable.vg_baise2);
			dishes.setTextColor(getResources().getColor(R.color.orange1));
			cooking_methods.setBackgroundResource(R.drawable.vg_baise3);
			cooking_methods.setTextColor(getResources().getColor(R.color.white));
			foods.setBackgroundResource(R.drawable.vg_baise2);
			foods.setTextColor(getResources().getColor(R.color.orange1));
			people_air.setBackgroundResource(R.drawable.vg_baise1);
			people_air.setTextColor(getResources().getColor(R.color.orange1));
			showListPop1(v);
			break;
		case R.id.foods: 
			dishes.setBackgroundResource(R.drawable.vg_baise2);
			dishes.setTextColor(getResources().getColor(R.color.orange1));
			cooking_methods.setBackgroundResource(R.drawable.vg_baise2);
			cooking_methods
					.setTextColor(getResources().getColor(R.color.orange1));
			foods.setBackgroundResource(R.drawable.vg_baise3);
			foods.setTextColor(getResources().getColor(R.color.white));
			people_air.setBackgroundResource(R.drawable.vg_baise1);
			people_air.setTextColor(getResources().getColor(R.color.orange1));
			showListPop2(v);
			break;
		case R.id.people_air: 
			dishes.setBackgroundResource(R.drawable.vg_baise2);
			dishes.setTextColor(getResources().getColor(R.color.orange1));
			cooking_methods.setBackgroundResource(R.drawable.vg_baise2);
			cooking_methods
					.setTextColor(getResources().getColor(R.color.orange1));
			foods.setBackgroundResource(R.drawable.vg_baise2);
			foods.setTextColor(getResources().getColor(R.color.orange1));
			people_air.setBackgroundResource(R.drawable.vg_baise4);
			people_air.setTextColor(getResources().getColor(R.color.white));
			// Popularity clears every filter and the search text, then sorts by "HOTUP" while flag
			// is true, which holds in all code shown since nothing assigns it.
			if (list.size() > 0) {
				list.clear();
				mlist.clear();
			}
			initadddata();
			if (flag) {
				sort = "HOTUP";
			}
		
			vg_gridview.setSelection(0);
			page = 1;
			isLoadFinished = false;
			adapter.setFootreViewEnable(false);
			getVegetables(LOAD, page);
			inittextview();
			break;
			
		// A footer tap loads the next page only while the footer shows the MORE status, not while
		// it is loading.
		case R.id.foot_view_layout:
			if (adapter != null) {
				if (adapter.getFooterView().getStatus() == FooterView.MORE)
					loadMoreData();
			}
			break;

		case R.id.ym_gwctop_back:  
			finish();

			break;

		case R.id.ym_gwctop_fuwu:
			// The cart opens only for a logged-in user; otherwise the login screen opens with type
			// "3".
			boolean islogin = sp.getBoolean("isLogin", false);
			if (islogin) {
				Intent gwc = new Intent(this, ShopcartActivity.class);
				startActivity(gwc);
			} else {
				Intent log = new Intent(this, LoginActivity.class);
				log.putExtra("type", "3");
				startActivity(log);
			}

			break;
		}
	}

	/**
	 * position indexes list directly, the same list the adapter shows.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, VegeTableInfoActivity.class);
		intent.putExtra("recipeId", list.get(position).getRecipeId());
		intent.putExtra("type", "g");
		startActivity(intent);
	}

	/**
	 * Resets every filter and the search name to empty strings rather than null, so later requests
	 * send empty values for them.
	 */
	public void initadddata() {
		v2 = "";
		v3 = "";
		v1 = "";
		recipeName = "";
		sort = "";
	}

	@SuppressWarnings("deprecation")
	private void showListPop(View view) {
		TitlePopup titlePopup = new TitlePopup(getApplicationContext(),
				dishes.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, "全部"));

		titlePopup.addAction(new ActionItem(this, "大荤菜"));
		titlePopup.addAction(new ActionItem(this, "半荤菜"));
		titlePopup.addAction(new ActionItem(this, "素菜"));
		titlePopup.addAction(new ActionItem(this, "其它"));

		titlePopup.setItemOnClickListener(new OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				if (list.size() > 0) {
					list.clear();
					mlist.clear();
				}
				initadddata();
				// For example, position 2 clears all filters and sets v1 to "14", so the request
				// filters on that code alone.
				if (position == 1) {
					v1 = "13";
				}
				if (position == 2) {
					v1 = "14";
				}
				if (position == 3) {
					v1 = "15";
				}
				if (position == 4) {
					v1 = "99";
				}
				vg_gridview.setSelection(0);
				page = 1;
				isLoadFinished = false;
				adapter.setFootreViewEnable(false);
				getVegetables(LOAD, page);
				// inittextview restores every tab's default label first, so the tapped tab's label
				// must be set after it, as on the next line.
				inittextview();
				dishes.setText(item.getmTitle());
			}

		});
		titlePopup.show(view);
	}

	@SuppressWarnings("deprecation")
	private void showListPop1(View view) {
		TitlePopup titlePopup = new TitlePopup(getApplicationContext(),
				cooking_methods.getWidth(),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, "全部"));

		titlePopup.addAction(new ActionItem(this, "炒·红烧"));
		titlePopup.addAction(new ActionItem(this, "煎·炸"));
		titlePopup.addAction(new ActionItem(this, "蒸·煮"));
		titlePopup.addAction(new ActionItem(this, "煲汤·炖"));

		titlePopup.setItemOnClickListener(new OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				if (list.size() > 0) {
					list.clear();
					mlist.clear();
				}
				initadddata();
				if (position == 1) {
					v2 = "16";
				}
				if (position == 2) {
					v2 = "17";
				}
				if (position == 3) {
					v2 = "18";
				}
				if (position == 4) {
					v2 = "19";
				}

				vg_gridview.setSelection(0);
				page = 1;
				isLoadFinished = false;
				adapter.setFootreViewEnable(false);
				getVegetables(LOAD, page);
				inittextview();
				cooking_methods.setText(item.getmTitle());
			}

		});
		titlePopup.show(view);
	}

	@SuppressWarnings("deprecation")
	private void showListPop2(View view) {
		TitlePopup titlePopup = new TitlePopup(getApplicationContext(),
				foods.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, "全部"));

		titlePopup.addAction(new ActionItem(this, "肉"));
		titlePopup.addAction(new ActionItem(this, "水产"));
		titlePopup.addAction(new ActionItem(this, "蔬菜"));
		titlePopup.addAction(new ActionItem(this, "蛋.豆制品"));
		titlePopup.addAction(new ActionItem(this, "其它"));

		titlePopup.setItemOnClickListener(new OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				if (list.size() > 0) {
					list.clear();
					mlist.clear();
				}
				initadddata();
				if (position == 1) {
					v3 = "20";
				}
				if (position == 2) {
					v3 = "21";
				}
				if (position == 3) {
					v3 = "22";
				}
				if (position == 4) {
					v3 = "23";
				}
				if (position == 5) {
					v3 = "98";
				}
				vg_gridview.setSelection(0);
				page = 1;
				isLoadFinished = false;
				adapter.setFootreViewEnable(false);
				getVegetables(LOAD, page);
				inittextview();
				foods.setText(item.getmTitle());
			}

		});
		titlePopup.show(view);
	}

	/**
	 * Restores the four default tab labels and collapses the search bar back to vege_1.
	 */
	public void inittextview() {
		dishes.setText("菜式");
		cooking_methods.setText("方法");
		foods.setText("食材");
		people_air.setText("人气");
		vege_1.setVisibility(View.VISIBLE);
		vege_2.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds list from the whole accumulated product list each time. For example, with totalPage
	 * 3 and page 1, list gets the products plus one null and the footer is enabled; at page 3,
	 * page >= totalPage, so no placeholder is added and loading is marked finished.
	 */
	@Override
	public void onCompletedSucceed(List<Product> products) {

		Log.d("dd", products.size() + "    " + list.size());
		if (adapter.isFooterViewEnable()) {
			// Drops the previous response's null placeholder before the list is refilled.
			list.remove(list.get(list.size() - 1));
		}
		if (page >= totalPage) {
			list.clear();
			isLoadFinished = true;
			list.addAll(products);
			adapter.setFootreViewEnable(false);
			// 当再获取不到数据时，设置view隐藏
			adapter.notifyDataSetChanged();
		} else {
			list.clear();
			isLoadFinished = false;
			list.addAll(products);
			list.add(null);
			adapter.setFootreViewEnable(true);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCompletedFailed(String error) {
		Toast.makeText(this, "出错啦！", Toast.LENGTH_LONG).show();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		temp = s.toString();		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	/**
	 * Part of Constant.OnCompletedListener; nothing here uses the count.
	 */
	@Override
	public void getCount(int count) {
	}

}
