/*
 * Shows one technician's profile summary above a paged list of comments that can be filtered by
 * rating. onCreate starts getMineDetail for the header and getMineComment for the first comment
 * page. The three filter tabs in onClick, and the list's pull-to-refresh and load-more callbacks,
 * all reload through getMineComment, steered by the shared oval and page fields. Only
 * getMineComment's success callback adds entries to list, which is the same list instance handed
 * to the adapter, so each change to it is followed by notifyDataSetChanged. Both requests send the
 * id taken from the "auntid" extra. The techid that the detail response returns is passed on when
 * MineInfoActivity is opened.
 */
package com.privonex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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

public class MineDetailBActivity extends BaseActivity implements MyListView.IXListViewListener{
     /**
      * Sent only by getMineDetail, and never changed from "1".
      */
     private String eval = "1";
     private LinearLayout mine_btn,good_comment,mid_comment,bad_comment;
     private TextView person_good_comment,person_comment,person_bad_comment,minedetail_name,minedetail_xx,minedetail_fl,minedetail_ss,minedetail_ordernum,minedetail_title;
     private RelativeLayout minedetail_back;
     private ImageView minedetail_dj,minedetail_icon,minedetail_btn;
     private MyListView minedetail_listview;
     private MineDetailAdapter adapter;
     private List<Map<String, String>> list = new ArrayList<Map<String,String>>();
     private SharedPreferences sp;
     /**
      * Filter sent as "eval" by getMineComment; the tabs set it to "1", "0" or "-1", and responses
      * are checked against it to drop ones for a filter no longer selected.
      */
     private String oval = "1";
     /**
      * Total page count from the latest successful comment response; it stays 0 until the first
      * success.
      */
     private int totalPage;
     /**
      * One-based page number, sent as the "offset" parameter; reset to 1 by the tabs and by
      * refresh, raised by load-more.
      */
     private int page = 1;
     private Handler mHandler;
     private String mLastUpdateTime;
     private static final int REFRESH = 1;
	 private static final int LOAD = 2;
	 private String techid;
	 /**
	  * Set true by each successful comment response; when the server answers success=false, it
	  * decides whether the adapter is notified. The tabs reset it to false only if the list is
	  * already empty when tapped.
	  */
	 private boolean before  =false;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minedetailb);
		sp =getSharedPreferences("loginFile", MODE_PRIVATE);
		initView();
		initEvent();
		// Both requests start before the adapter exists, which is why getMineComment's immediate
		// notify checks adapter for null; its success callback uses adapter without a check, so it
		// relies on the response arriving after onCreate returns.
		getMineDetail();
		getMineComment(REFRESH);
		// Must be set before onRefresh or onLoadMore posts to it.
		mHandler = new Handler();
		adapter = new MineDetailAdapter(list,this);
		minedetail_listview.setAdapter(adapter);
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
		minedetail_name = (TextView) findViewById(R.id.minedetail_name);
		minedetail_xx = (TextView) findViewById(R.id.minedetail_xx);
		minedetail_fl = (TextView) findViewById(R.id.minedetail_fl);
		minedetail_ss = (TextView) findViewById(R.id.minedetail_ss);
	}

	private void initEvent() {
		// Each registered view is dispatched by id in this activity's onClick.
		mine_btn.setOnClickListener(this);
		minedetail_back.setOnClickListener(this);
		minedetail_btn.setOnClickListener(this);
		good_comment.setOnClickListener(this);
		mid_comment.setOnClickListener(this);
		bad_comment.setOnClickListener(this);
		minedetail_dj.setOnClickListener(this);
		// Turns on the footer load-more; the listener routes pull gestures to onRefresh and
		// onLoadMore.
		minedetail_listview.setPullLoadEnable(true);
		minedetail_listview.setXListViewListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_btn:
			// techid comes from the detail response and is null until getMineDetail succeeds;
			// "wei"="true" makes MineInfoActivity hide its bottom bar.
			Intent in = new Intent(MineDetailBActivity.this,MineInfoActivity.class);
			in.putExtra("auntid", techid);
			in.putExtra("wei", "true");
			startActivity(in);
			break;
		case R.id.minedetail_dj:
			Intent dj = new Intent(MineDetailBActivity.this,LevelActivity.class);
			startActivity(dj);
			break;
		// Each tab highlights itself, dims the other two, sets oval, restarts at page 1 and
		// reloads.
		case R.id.good_comment:
			good_comment.setBackgroundResource(R.drawable.comment);
			mid_comment.setBackgroundResource(R.drawable.comment_no);
			bad_comment.setBackgroundResource(R.drawable.comment_no);
			oval = "1";
			page = 1;
			// before is cleared only when the list was empty at the time of the tap; otherwise it
			// keeps the value from the last success.
			if(list.size() == 0){
				before = false;
			}
			list.clear();
			getMineComment(REFRESH);
			break;
		case R.id.mid_comment:
			good_comment.setBackgroundResource(R.drawable.comment_no);
			mid_comment.setBackgroundResource(R.drawable.comment);
			bad_comment.setBackgroundResource(R.drawable.comment_no);
			oval = "0";
			page = 1;
			if(list.size() == 0){
				before = false;
			}
			list.clear();
			getMineComment(REFRESH);
			break;
		case R.id.bad_comment:
			good_comment.setBackgroundResource(R.drawable.comment_no);
			mid_comment.setBackgroundResource(R.drawable.comment_no);
			bad_comment.setBackgroundResource(R.drawable.comment);
			oval = "-1";
			page = 1;
			if(list.size() == 0){
				before = false;
			}
			list.clear();
			getMineComment(REFRESH);
			break;
		case R.id.ym_top_back:
			finish();
			break;
		}
	}
	
	/**
	 * what is REFRESH or LOAD: REFRESH clears list so the response replaces it, while LOAD keeps
	 * the current rows and appends the new page.
	 */
	private void getMineComment(final int what){
		Log.d("ff", list.size()+"  <<");
		if (what == REFRESH) 
		{
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		// Captures the filter at send time. For example, a request sent with "1", after which the
		// user taps the bad tab (oval "-1"), has its late response dropped instead of mixed into
		// the "-1" list.
		final String sentOval = oval;
		String url = "https://www.service.example/comment/userSearch";
		RequestParams params = new RequestParams();
		params.put("eval", oval);
		params.put("offset", page+"");
		params.put("techId", getIntent().getStringExtra("auntid"));
		Log.d("ff", params+"");
		RequstClient.post(url, params, new LoadResponseLoginouthandler(this, new LoadDatahandler(this) {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
			@Override
			public void onFailure(String errorNo, String strMsg) {
				super.onFailure(errorNo,strMsg);
				// Undoes the increment made by onLoadMore, e.g. page 3 goes back to 2, so the next
				// load-more asks for page 3 again.
				if (what == LOAD) {
					page--;
				}
				showShort(MineDetailBActivity.this, strMsg);
			};
			
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				if (!sentOval.equals(oval)) {
					return;
				}
				try {
					JSONObject root = new JSONObject(data);
					boolean success = root.getBoolean("success");
					String msg = root.optString("msg");
					if (success) {
						String pager = root.getString("pager");
						JSONObject pagerObject = new JSONObject(pager);
						// totalPage is replaced on every successful page, so onLoadMore always
						// compares against the latest count.
						totalPage = Integer.parseInt(pagerObject.getString("totalPage"));
						String dataStr = root.getString("data");
						JSONObject dataObject = new JSONObject(dataStr);
						JSONArray array = dataObject.getJSONArray("Comments");
						// Each comment becomes a Hashtable of string fields. getString throws if a
						// key is missing; the catch then stops parsing, rows added before that
						// point stay in list, and the adapter is not notified.
						for(int j =0;j<array.length();j++)
						{
							Map<String, String> map =new Hashtable<String, String>();
							JSONObject comment = array.getJSONObject(j);
							map.put("branchId", comment.getString("branchId"));
							map.put("commentText", comment.getString("commentText"));
							map.put("evaluaction", comment.getString("evaluaction"));
							map.put("imageId", comment.getString("imageId"));
							map.put("createDateTime", comment.getString("createDateTime"));
							map.put("imagePath", comment.getString("imagePath"));
							map.put("industryCode", comment.getString("industryCode"));
							map.put("nickName", comment.getString("nickName"));
							map.put("orderId", comment.getString("orderId"));
							map.put("techId", comment.getString("techId"));
							map.put("techName", comment.getString("techName"));
							map.put("userId", comment.getString("userId"));
							// images is optional; each image path is stored under "imagePath0",
							// "imagePath1", … next to the comment's own "imagePath".
							JSONArray images = comment.optJSONArray("images");
							if (images != null) {
								for (int k = 0; k < images.length(); k++) {
									JSONObject image = images.getJSONObject(k);
									map.put("imagePath" + k, image.optString("imagePath"));
								}
							}
							list.add(map);
							Log.d("ff", list.size()+"  <<");
						}
						adapter.notifyDataSetChanged();
						before = true;
					} else {
						Log.d("ee", "before："+list.size()+before);
						if(before){
							adapter.notifyDataSetChanged();
							before = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	/**
	 * Sends the webName and token stored in "loginFile" together with eval and the technician id,
	 * then fills the header from data.commentTotal and data.tech.
	 */
	private void getMineDetail()
	{
		String url = "https://www.service.example/comment/VEGETABLE/tech";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		params.put("eval", eval);
		params.put("techId", getIntent().getStringExtra("auntid"));
		RequstClient.post(url, params, new LoadResponseLoginouthandler(this, new LoadDatahandler(this) {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
			@Override
			public void onFailure(String errorNo, String strMsg) {
				super.onFailure(errorNo,strMsg);
				showShort(MineDetailBActivity.this, strMsg);
			};
			
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				try {
					JSONObject root = new JSONObject(data);
					boolean success = root.getBoolean("success");
					if (success) {
						String dataStr = root.getString("data");
						JSONObject dataObject = new JSONObject(dataStr);
						String commentTotal = dataObject.getString("commentTotal");
						JSONObject commentTotalObject = new JSONObject(commentTotal);
						// The three rating counts are shown in parentheses, e.g. "12" becomes
						// "(12)".
						person_good_comment.setText("("+commentTotalObject.getString("goodEval")+")");
						person_comment.setText("("+commentTotalObject.getString("middleEval")+")");
						person_bad_comment.setText("("+commentTotalObject.getString("badEval")+")");
						String tech = dataObject.getString("tech");
						JSONObject techObject = new JSONObject(tech);
						String iconPath = techObject.getString("iconPath");
						BitMap.LoadPic(iconPath, minedetail_icon);
						String skillScore = techObject.getString("skillScore");
						// Kept for the mine_btn click that opens MineInfoActivity.
						techid = techObject.getString("techId");
						String punctualityScore = techObject.getString("punctualityScore");
						String communicationScore = techObject.getString("communicationScore");
						// Each score gets ".0" appended, so a score of "4" is shown as "4.0".
						minedetail_xx.setText(skillScore+".0");
						minedetail_fl.setText(communicationScore+".0");
						minedetail_ss.setText(punctualityScore+".0");
						String successOrder = techObject.getString("successOrder");
						minedetail_ordernum.setText("完成订单数:"+successOrder);
						// optInt gives 0 when techLevel is absent, and SetLevel maps the level to
						// a badge drawable.
						int techLevel = techObject.optInt("techLevel");
						minedetail_dj.setBackgroundResource(SetLevel.setBackground(techLevel));
						String techName = techObject.getString("techName");
						minedetail_name.setText(techName);
						JSONArray array = dataObject.getJSONArray("comments");
						for(int j  = 0;j<array.length();j++)
						{
							Map<String, String> map =new Hashtable<String, String>();
							JSONObject comment = array.getJSONObject(j);
							map.put("branchId", comment.getString("branchId"));
							map.put("commentText", comment.getString("commentText"));
							map.put("evaluaction", comment.getString("evaluaction"));
							map.put("imageId", comment.getString("imageId"));
							map.put("imagePath", comment.getString("imagePath"));
							map.put("industryCode", comment.getString("industryCode"));
							map.put("nickName", comment.getString("nickName"));
							map.put("orderId", comment.getString("orderId"));
							map.put("techId", comment.getString("techId"));
							map.put("techName", comment.getString("techName"));
							map.put("userId", comment.getString("userId"));
							JSONArray images = comment.optJSONArray("images");
							if (images != null) {
								for (int k = 0; k < images.length(); k++) {
									JSONObject image = images.getJSONObject(k);
									map.put("imagePath" + k, image.optString("imagePath"));
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	/**
	 * Stops both indicators and shows the time saved by the previous call, then saves the current
	 * time, so the label always shows the time of the refresh before this one.
	 */
	private void onLoad(){
        minedetail_listview.stopRefresh();
        minedetail_listview.stopLoadMore();
        mLastUpdateTime = SharedPreferenceUtil.getLastUpdateTime2(this);
        minedetail_listview.setRefreshTime(mLastUpdateTime);
        mLastUpdateTime = TimeFormateUtils.formateTime(System.currentTimeMillis());
        SharedPreferenceUtil.saveLastUpdateTime2(this, mLastUpdateTime);
    }

	/**
	 * After a 1 s delay, restarts at page 1. onLoad runs right after the request is sent, not when
	 * the response arrives.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				getMineComment(REFRESH);
				onLoad(); 
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, with totalPage 3 and page 3, no request is sent and the footer is
				// marked loaded; before any success, totalPage is 0, so page 1 also stops here.
				if (page >= totalPage) {
					showShort(MineDetailBActivity.this, "已经是最后一页");
					onLoad();
					minedetail_listview.setmIsFooterLoaded(true);
				} else{
					// page is raised before the request; the LOAD failure path lowers it again.
					page++;
					getMineComment(LOAD);
					adapter.notifyDataSetChanged();
					onLoad();
				}
			}
		}, 1000);
	}
}
