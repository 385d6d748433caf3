/*
 * Shows a paged, pull-to-refresh list of Aunt entries fetched by POST, filtered by the address id
 * and send time held in DistributionActivity's static fields. onCreate clears the static list,
 * wires the views and requests page 1, then attaches an AuntAdapter over that same list. The
 * response callback appends parsed entries to the list and notifies the adapter. onRefresh and
 * onLoadMore post delayed requests through mHandler and compare page with the totalPage the server
 * last reported. Item clicks and adapter messages store the chosen index in the static item before
 * opening MineDetailActivity or PayActivity.
 */
package com.privonex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.adapter.AuntAdapter;
import com.privonex.common.MyListView;
import com.privonex.entity.Aunt;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;
import com.privonex.utils.SharedPreferenceUtil;
import com.privonex.utils.TimeFormateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MinemanningActivity extends BaseActivity implements MyListView.IXListViewListener{
	private RelativeLayout mm_back;
	private ImageView no_aunt;
	private MyListView mm_listview;
	private TextView mm_title;
	private TextView txt_txt;
	private int totalPage;
	private String url;
	private SharedPreferences sp;
	private static final int REFRESH = 1;
    private static final int LOAD = 2;
    private int page = 1;
    /**
     * Static and shared with the adapter, so it outlives the activity; onCreate clears it so
     * entries from an earlier visit are not shown again.
     */
    public static List<Aunt> list = new ArrayList<Aunt>();
    private AuntAdapter adapter;
    private String addrId;
    private Handler mHandler;
    private String mLastUpdateTime;
    /**
     * Index into list of the entry last tapped or sent for payment, kept static so other screens
     * can read it.
     */
    public static int item;
    private LinearLayout mine_full;
    private LinearLayout mine_empty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minemanning);
		if(list.size()>0){
			list.clear();
		}
		sp=getSharedPreferences("loginFile", MODE_PRIVATE);
		addrId=DistributionActivity.addrId;
		initView();
		initEvent();
		// The request is sent before the adapter exists, which is why getAunt checks adapter for
		// null before notifying.
		getAunt(REFRESH, 1);
		adapter=new AuntAdapter(list,MinemanningActivity.this,myHandler);
		mm_listview.setAdapter(adapter);
		mHandler = new Handler();
		mm_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Shifts the row position down by one, so position 1 maps to list index 0.
				item=arg2-1;
			Intent intent=new Intent(MinemanningActivity.this, MineDetailActivity.class);
			intent.putExtra("auntid", list.get(item).getTechId());
			intent.putExtra("isCheck", list.get(item).isCheck());
			startActivity(intent);
			}
		});
	}
	
	private void initView(){
		mm_back=(RelativeLayout) findViewById(R.id.ym_top_back);
		mine_full=(LinearLayout) findViewById(R.id.mine_full);
		mine_empty=(LinearLayout) findViewById(R.id.mine_empty);
		mm_listview=(MyListView) findViewById(R.id.mm_listview);
		mm_title=(TextView) findViewById(R.id.ym_top_title);
		txt_txt=(TextView) findViewById(R.id.txt_txt);
		mm_title.setText("附近的大妈");
		no_aunt=(ImageView) findViewById(R.id.no_aunt);
		WindowManager wm=(WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
		int widths=wm.getDefaultDisplay().getWidth();
		int heights=wm.getDefaultDisplay().getHeight();
		// Scales the empty-state image against a 640x960 reference screen; on a 1080-wide display
		// the width becomes 1080*193/640 = 325 after integer division.
		no_aunt.getLayoutParams().width=widths*193/640;
		no_aunt.getLayoutParams().height=heights*286/960;
	}
	
	private void initEvent(){
		mm_back.setOnClickListener(this);
		mm_listview.setPullLoadEnable(true);
		mm_listview.setXListViewListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ym_top_back:
			this.finish();
			break;
		}
		
	}
	/**
	 * REFRESH empties the list before fetching so the response replaces it, while LOAD keeps
	 * existing entries and appends; index is the page number, sent as offset.
	 */
	private void getAunt(int what,int index){
		if (what==REFRESH) {
			list.clear();
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
		}
		url="https://api.service.example/user/VEGETABLE/showTechList";
		RequestParams params=new RequestParams();
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		params.put("addrid", addrId);
		params.put("sendTime", DistributionActivity.key);
		params.put("offset", index+"");
		
		RequstClient.post(url,params,
				new LoadResponseLoginouthandler(MinemanningActivity.this,
				new LoadDatahandler(this){
			@Override
			public void onStart() {	
				super.onStart();
			}
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				try{
					JSONObject jsonObject=new JSONObject(data);
					boolean status=jsonObject.getBoolean("success");
					if(status){
						String pager=jsonObject.getString("pager");
						JSONObject json=new JSONObject(pager);
						// Stores the page count that onLoadMore compares page against.
						totalPage=Integer.parseInt(json.getString("totalPage"));
						JSONArray jsonArray=jsonObject.optJSONArray("data");
						// getString throws when a field is missing; the catch below then skips the
						// remaining entries and the adapter notify.
						for (int i = 0; i < jsonArray.length(); i++) {
							Aunt aunt=new Aunt();
							JSONObject jsonObject2=jsonArray.getJSONObject(i);
							aunt.setAvgAmount(jsonObject2.getString("avgAmount"));
							aunt.setCheckStatus(jsonObject2.getString("checkStatus"));
							aunt.setCommunicationScore(jsonObject2.getString("communicationScore"));
							aunt.setIconPath(jsonObject2.getString("iconPath"));
							aunt.setImageId(jsonObject2.getString("imageId"));
							aunt.setPunctualityScore(jsonObject2.getString("punctualityScore"));
							aunt.setSkillScore(jsonObject2.getString("skillScore"));
							aunt.setSuccessOrder(jsonObject2.getString("successOrder"));
							aunt.setTechId(jsonObject2.getString("techId"));
							// optInt yields 0 when techLevel is absent, so this field alone never
							// throws.
							aunt.setTechLevel(jsonObject2.optInt("techLevel")+"");
							aunt.setTechName(jsonObject2.getString("techName"));
							aunt.setCheck(jsonObject2.getBoolean("isCheck"));
							list.add(aunt);
						}
						mine_full.setVisibility(View.VISIBLE);
						mine_empty.setVisibility(View.GONE);
					}else{
						mine_empty.setVisibility(View.VISIBLE);
						mine_full.setVisibility(View.GONE);
						txt_txt.setText(jsonObject.getString("msg"));
					}
					adapter.notifyDataSetChanged();
				}catch (Exception e) {
					e.getMessage();
				}
			}
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showShort(MinemanningActivity.this, message);
			}
			@Override
			public void onFinish() {	
				super.onFinish();
			}
		}));
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// page is reset after the request is queued, and onLoad stops the spinner at once
            	// rather than waiting for the response.
            	getAunt(REFRESH,1);
                page=1;
                onLoad();
            }
        }, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    // With totalPage 3 and page 3 the fetch stops and the footer is marked loaded;
                    // before any response arrives totalPage is 0, so page 1 also takes this
                    // branch.
                    if (page >= totalPage) {
                            showShort(MinemanningActivity.this, "已经是最后一页");
                            onLoad();
                            mm_listview.setmIsFooterLoaded(true);
                    } else {
                            page++;
                            getAunt(LOAD, page);
                            onLoad();
                    }

            }
    }, 1000);
	}
	
	/**
	 * Shows the previously saved time as the refresh label, then saves the current time so the
	 * next pull displays it.
	 */
	private void onLoad() {
		mm_listview.stopRefresh();
		mm_listview.stopLoadMore();
		mLastUpdateTime = SharedPreferenceUtil.getLastUpdateTime2(this);
		mm_listview.setRefreshTime(mLastUpdateTime);
		mLastUpdateTime = TimeFormateUtils.formateTime(System.currentTimeMillis());
		SharedPreferenceUtil.saveLastUpdateTime2(this, mLastUpdateTime);
	}
	/**
	 * Built as a field initializer, so it already exists when onCreate passes it to the adapter;
	 * what 1 marks the order flag false, stores the index from msg.obj in item and opens
	 * PayActivity.
	 */
	private Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				SharedPreferences sp=getSharedPreferences("orderFile", MODE_PRIVATE);
				sp.edit().putString("isorder", "false").commit();
				item=(Integer)msg.obj;
				Intent intent=new Intent(MinemanningActivity.this, PayActivity.class);
				startActivity(intent);
			}
		};
	};

}
