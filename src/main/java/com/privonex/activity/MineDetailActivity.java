/*
 * Shows one worker's profile header and a paged list of that worker's comments, which can be
 * filtered as good, middle or bad. getMineDetail fills the header views once, while getMineComment
 * appends parsed rows to the shared list that MineDetailAdapter displays. The filter buttons
 * change oval, reset page and reload page 1. MyListView pull gestures reach onRefresh and
 * onLoadMore, which wait one second, request a page, and then call onLoad to stop the indicators.
 * page, totalPage, oval and before are shared between the click handlers and the request
 * callbacks.
 */
package com.privonex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.adapter.MineDetailAdapter;
import com.privonex.common.BitMap;
import com.privonex.common.MyListView;
import com.privonex.common.SetLevel;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;
import com.privonex.utils.SharedPreferenceUtil;
import com.privonex.utils.TimeFormateUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineDetailActivity extends BaseActivity implements
		MyListView.IXListViewListener {
	/**
	 * Request modes for getMineComment: REFRESH empties the list before asking, and LOAD appends
	 * and rolls page back if the request fails.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD = 2;

	private LinearLayout mine_btn;
	private RelativeLayout minedetail_back;
	private TextView minedetail_title;
	private TextView minedetail_name;

	private ImageView minedetail_icon;
	private TextView minedetail_xx;
	private TextView minedetail_fl;
	private TextView minedetail_ss;
	private TextView minedetail_ordernum;
	private ImageView minedetail_dj;
	private ImageView minedetail_btn;

	private LinearLayout good_comment;
	private LinearLayout mid_comment;
	private LinearLayout bad_comment;

	private TextView person_good_comment;
	private TextView person_comment;
	private TextView person_bad_comment;
	private MyListView minedetail_listview;

	private Button minedetail_choose;
	/**
	 * Set from the detail response and passed on to MineInfoActivity; it stays null if the profile
	 * button is tapped before that response arrives.
	 */
	private String techid;
	private MineDetailAdapter adapter;
	private SharedPreferences sp;
	/**
	 * Fixed eval value sent with the detail request; the comment filter uses oval instead.
	 */
	private String eval = "1";
	/**
	 * The same list instance is given to the adapter, so it must be cleared and filled in place,
	 * never replaced, for notifyDataSetChanged to show the change.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Current comment filter: "1" for good, "0" for middle and "-1" for bad, as set by the three
	 * filter buttons.
	 */
	private String oval = "1";
	/**
	 * Last page number requested, starting at 1 and compared with totalPage in onLoadMore.
	 */
	private int page = 1;
	/**
	 * Becomes true after a comment response with success true; on a later response with success
	 * false, the adapter is notified only when this is true.
	 */
	private boolean before = false;
	/**
	 * Page count from the last successful comment response's pager object; it stays 0 until one
	 * arrives.
	 */
	private int totalPage;
	private String mLastUpdateTime;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minedetail);

		sp = getSharedPreferences("loginFile", Context.MODE_PRIVATE);

		// Views must be bound before initEvent attaches listeners and before the requests'
		// callbacks write into them.
		initView();
		initEvent();
		getMineDetail();
		// getMineComment runs before the adapter exists, which is why its REFRESH branch checks
		// the adapter for null.
		getMineComment(REFRESH, 1);
		adapter = new MineDetailAdapter(list, MineDetailActivity.this);
		minedetail_listview.setAdapter(adapter);

		mHandler = new Handler();

	}

	private void initView() {
		mine_btn = (LinearLayout) findViewById(R.id.mine_btn);
		minedetail_back = (RelativeLayout) findViewById(R.id.ym_top_back);
		minedetail_title = (TextView) findViewById(R.id.ym_top_title);
		minedetail_title.setText("大妈详情");
		minedetail_listview = (MyListView) findViewById(R.id.minedetail_listview);

		minedetail_icon = (ImageView) findViewById(R.id.minedetail_icon);

		minedetail_dj = (ImageView) findViewById(R.id.minedetail_dj);
		minedetail_btn = (ImageView) findViewById(R.id.minedetail_btn);

		good_comment = (LinearLayout) findViewById(R.id.good_comment);
		mid_comment = (LinearLayout) findViewById(R.id.mid_comment);
		bad_comment = (LinearLayout) findViewById(R.id.bad_comment);
		minedetail_ordernum = (TextView) findViewById(R.id.minedetail_ordernum);
		person_good_comment = (TextView) findViewById(R.id.person_good_comment);
		person_comment = (TextView) findViewById(R.id.person_comment);
		person_bad_comment = (TextView) findViewById(R.id.person_bad_comment);
		minedetail_choose = (Button) findViewById(R.id.minedetail_choose);
		minedetail_name = (TextView) findViewById(R.id.minedetail_name);

		minedetail_xx = (TextView) findViewById(R.id.minedetail_xx);
		minedetail_fl = (TextView) findViewById(R.id.minedetail_fl);
		minedetail_ss = (TextView) findViewById(R.id.minedetail_ss);
		// A missing isCheck extra counts as true, so the choose button is disabled only when the
		// caller passes false.
		if (getIntent().getBooleanExtra("isCheck", true)) {
			minedetail_choose.setBackgroundResource(R.drawable.btn_fsnext);
			minedetail_choose.setText("选择");
			minedetail_choose.setEnabled(true);
		} else {
			minedetail_choose.setBackgroundResource(R.drawable.btn_b);
			minedetail_choose.setText("订单已满");
			minedetail_choose.setEnabled(false);

		}
	}

	private void initEvent() {
		minedetail_back.setOnClickListener(this);
		minedetail_btn.setOnClickListener(this);
		good_comment.setOnClickListener(this);
		mid_comment.setOnClickListener(this);
		bad_comment.setOnClickListener(this);
		minedetail_choose.setOnClickListener(this);
		minedetail_dj.setOnClickListener(this);
		mine_btn.setOnClickListener(this);
		// Registering this activity as the listener routes pull-down and pull-up gestures to
		// onRefresh and onLoadMore.
		minedetail_listview.setPullLoadEnable(true);
		minedetail_listview.setXListViewListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.minedetail_choose:
			// Writes "false" under isorder in orderFile before PayActivity opens, so that screen
			// can read the flag.
			SharedPreferences order = getSharedPreferences("orderFile",
					Context.MODE_PRIVATE);
			order.edit().putString("isorder", "false").commit();
			Intent intent = new Intent(this, PayActivity.class);
			startActivity(intent);

			break;
		case R.id.mine_btn:
			Intent in = new Intent(this, MineInfoActivity.class);
			// Forwards the techid taken from the detail response and this screen's own isCheck
			// extra, so the info screen shows the same choose state.
			in.putExtra("auntid", techid);
			in.putExtra("wei", "false");
			in.putExtra("isCheck", getIntent().getBooleanExtra("isCheck", true));
			startActivity(in);

			break;
		case R.id.minedetail_dj:
			Intent dj = new Intent(this, LevelActivity.class);
			startActivity(dj);
			break;
		case R.id.good_comment:
			// Each filter button highlights itself, sets oval and page back to 1, clears the list,
			// and reloads page 1 for the new filter.
			good_comment.setBackgroundResource(R.drawable.comment);
			mid_comment.setBackgroundResource(R.drawable.comment_no);
			bad_comment.setBackgroundResource(R.drawable.comment_no);
			oval = "1";
			page = 1;
			if (list.size() == 0) {
				before = false;
			}
			list.clear();
			getMineComment(REFRESH, 1);
			break;
		case R.id.mid_comment:
			good_comment.setBackgroundResource(R.drawable.comment_no);
			mid_comment.setBackgroundResource(R.drawable.comment);
			bad_comment.setBackgroundResource(R.drawable.comment_no);
			oval = "0";
			page = 1;
			if (list.size() == 0) {
				before = false;
			}
			list.clear();
			getMineComment(REFRESH, 1);
			break;
		case R.id.bad_comment:
			good_comment.setBackgroundResource(R.drawable.comment_no);
			mid_comment.setBackgroundResource(R.drawable.comment_no);
			bad_comment.setBackgroundResource(R.drawable.comment);
			oval = "-1";
			page = 1;
			if (list.size() == 0) {
				before = false;
			}
			list.clear();
			getMineComment(REFRESH, 1);

			break;
		case R.id.ym_top_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 网络请求获取评价数据
	 */
	private void getMineComment(final int what, final int pageNum) {
		// REFRESH empties the shown rows at once, so the old rows do not stay on screen while the
		// new page loads.
		if (what == REFRESH) {
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		// Captures the filter at send time; if the user switches filters before the reply arrives,
		// the stale reply is discarded in onSuccess.
		final String sentOval = oval;
		String url = "https://api.example/comment/userSearch";
		RequestParams params = new RequestParams();
		params.put("eval", oval);
		// offset carries the page number, not a row index; for example, the second page is sent as
		// "2".
		params.put("offset", pageNum + "");
		// techId comes from the auntid extra, so it does not depend on the detail response having
		// arrived.
		params.put("techId", getIntent().getStringExtra("auntid"));
		Log.d("ff", params + "");
		RequstClient.post(url, params,
				new LoadResponseLoginouthandler(MineDetailActivity.this,
						new LoadDatahandler(MineDetailActivity.this) {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								if (!sentOval.equals(oval)) {
									return;
								}

								try {
									JSONObject object = new JSONObject(data);
									boolean success = object
											.getBoolean("success");
									if (success) {
										String pager = object.getString("pager");
										JSONObject object1 = new JSONObject(
												pager);
										// totalPage is nested inside the pager object, and it is
										// parsed from a string there.
										totalPage = Integer
												.parseInt(object1
														.getString("totalPage"));
										String dataStr = object
												.getString("data");
										JSONObject object2 = new JSONObject(
												dataStr);
										JSONArray array = object2
												.getJSONArray("Comments");
										for (int j = 0; j < array.length(); j++) {
											// Each comment becomes one map. getString throws
											// JSONException if a key is missing, so rows parsed
											// before a bad item stay in the list and the rest are
											// skipped.
											Map<String, String> map = new Hashtable<String, String>();
											JSONObject object4 = array
													.getJSONObject(j);
											map.put("branchId",
													object4.getString("branchId"));
											map.put("commentText",
													object4.getString("commentText"));
											map.put("evaluaction",
													object4.getString("evaluaction"));
											map.put("imageId",
													object4.getString("imageId"));
											map.put("createDateTime",
													object4.getString("createDateTime"));
											map.put("imagePath",
													object4.getString("imagePath"));
											map.put("industryCode",
													object4.getString("industryCode"));
											map.put("nickName",
													object4.getString("nickName"));
											map.put("orderId",
													object4.getString("orderId"));
											map.put("techId",
													object4.getString("techId"));
											map.put("techName",
													object4.getString("techName"));
											map.put("userId",
													object4.getString("userId"));
											// Extra images are stored under numbered keys next to
											// the main imagePath; for example, two images become
											// imagePath0 and imagePath1.
											JSONArray array1 = object4
													.optJSONArray("images");
											if (array1 != null) {
												for (int k = 0; k < array1
														.length(); k++) {
													JSONObject object5 = array1
															.getJSONObject(k);
													map.put("imagePath" + k,
															object5.optString("imagePath"));
												}
											}

											list.add(map);
										}
										adapter.notifyDataSetChanged();
										before = true;
									} else {
										// A failed load-more undoes the page++ from onLoadMore;
										// for example, page 3 goes back to 2, so the next pull
										// asks for page 3 again.
										if (what == LOAD) {
											page--;
										}
										Log.d("ee", "before：" + list.size()
												+ before);
										if (before) {
											adapter.notifyDataSetChanged();
											before = true;
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// Same rollback as above, for transport failures.
								if (what == LOAD) {
									page--;
								}
								showShort(
										MineDetailActivity.this, message);
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

						}));
	}

	/**
	 * 网络请求获取详情--数据
	 */
	private void getMineDetail() {
		String url = "https://api.example/comment/VEGETABLE/tech";
		RequestParams params = new RequestParams();
		// Login values saved in loginFile; a missing entry is sent as null.
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		params.put("eval", eval);
		params.put("techId", getIntent().getStringExtra("auntid"));
		RequstClient.post(url, params,
				new LoadResponseLoginouthandler(MineDetailActivity.this,
						new LoadDatahandler(MineDetailActivity.this) {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								try {
									JSONObject object = new JSONObject(data);
									boolean success = object
											.getBoolean("success");
									if (success) {
										String dataStr = object
												.getString("data");
										JSONObject object2 = new JSONObject(
												dataStr);
										String commentTotal = object2
												.getString("commentTotal");
										JSONObject object3 = new JSONObject(
												commentTotal);
										// The three counts are shown in brackets; for example, a
										// goodEval of 12 is displayed as "(12)".
										person_good_comment
												.setText("("
														+ object3
																.getString("goodEval")
														+ ")");
										person_comment
												.setText("("
														+ object3
																.getString("middleEval")
														+ ")");
										person_bad_comment
												.setText("("
														+ object3
																.getString("badEval")
														+ ")");
										String tech = object2.getString("tech");
										JSONObject tObject = new JSONObject(
												tech);
										String iconPath = tObject
												.getString("iconPath");
										// Loads the worker's icon into minedetail_icon from the
										// given path.
										BitMap.LoadPic(iconPath,
												minedetail_icon);
										String skillScore = tObject
												.getString("skillScore");
										// Stores the worker id from the response for the mine_btn
										// handler.
										techid = tObject.getString("techId");
										String punctualityScore = tObject
												.getString("punctualityScore");
										String communicationScore = tObject
												.getString("communicationScore");
										// A ".0" suffix is appended to each score string; for
										// example, a skillScore of "4" shows as "4.0".
										minedetail_xx
												.setText(skillScore + ".0");
										minedetail_fl
												.setText(communicationScore + ".0");
										minedetail_ss
												.setText(punctualityScore + ".0");
										String successOrder = tObject
												.getString("successOrder");
										minedetail_ordernum.setText("完成订单数:"
												+ successOrder);
										// optInt gives 0 when techLevel is missing, and SetLevel
										// maps the level to a badge drawable.
										int techLevel = tObject
												.optInt("techLevel");
										minedetail_dj
												.setBackgroundResource(SetLevel
														.setBackground(techLevel));
										String techName = tObject
												.getString("techName");
										minedetail_name.setText(techName);

										JSONArray array = object2
												.getJSONArray("comments");
										for (int j = 0; j < array.length(); j++) {
											Map<String, String> map = new Hashtable<String, String>();
											JSONObject object4 = array
													.getJSONObject(j);
											map.put("branchId",
													object4.getString("branchId"));
											map.put("commentText",
													object4.getString("commentText"));
											map.put("evaluaction",
													object4.getString("evaluaction"));
											map.put("imageId",
													object4.getString("imageId"));
											map.put("imagePath",
													object4.getString("imagePath"));
											map.put("industryCode",
													object4.getString("industryCode"));
											map.put("nickName",
													object4.getString("nickName"));
											map.put("orderId",
													object4.getString("orderId"));
											map.put("techId",
													object4.getString("techId"));
											map.put("techName",
													object4.getString("techName"));
											map.put("userId",
													object4.getString("userId"));
											JSONArray array1 = object4
													.optJSONArray("images");
											if (array1 != null) {
												for (int k = 0; k < array1
														.length(); k++) {
													JSONObject object5 = array1
															.getJSONObject(k);
													map.put("imagePath" + k,
															object5.optString("imagePath"));
												}
											}
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								showShort(
										MineDetailActivity.this, message);
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

						}));
	}

	@Override
	public void onRefresh() {
		// Waits one second before reloading page 1 and resetting page, then closes the pull
		// indicators.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getMineComment(REFRESH, 1);
				page = 1;
				onLoad();
			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {

				// Stops once page has reached totalPage. For example, with page 3 and totalPage 3
				// it shows the last-page message and marks the footer loaded; with page 2 it
				// requests page 3.
				if (page >= totalPage) {
					showShort(MineDetailActivity.this, "已经是最后一页");
					onLoad();
					minedetail_listview.setmIsFooterLoaded(true);
				} else {
					page++;
					getMineComment(LOAD, page);
					// onLoad closes the indicator right after the request is sent, while the reply
					// arrives later through onSuccess.
					adapter.notifyDataSetChanged();
					onLoad();
				}
			}
		}, 1000);

	}

	/**
	 * Shows the previously saved refresh time, then saves the current time, so each pull displays
	 * when the one before it happened.
	 */
	private void onLoad() {
		minedetail_listview.stopRefresh();
		minedetail_listview.stopLoadMore();
		mLastUpdateTime = SharedPreferenceUtil
				.getLastUpdateTime2(MineDetailActivity.this);
		minedetail_listview.setRefreshTime(mLastUpdateTime);
		mLastUpdateTime = TimeFormateUtils.formateTime(System
				.currentTimeMillis());
		SharedPreferenceUtil
				.saveLastUpdateTime2(MineDetailActivity.this, mLastUpdateTime);
	}

}
