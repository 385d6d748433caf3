/*
 * Shows the signed-in user's vegetable orders in a pull-to-refresh list, filtered by a status code
 * chosen with four buttons, and lets the user confirm receipt of an order. getMine posts the login
 * values from the loginFile preferences plus the status and page number, turns each returned order
 * into a map with its product and gift rows, and appends it to mList, which OrderAdapter displays.
 * The adapter reports the chosen order's branchId and techLevel through callBack, and handler,
 * which is passed to the adapter, opens a confirm dialog whose OK button runs confirmReceipt. The
 * refreshes counter lets replies from an older refresh be dropped, and onResume reloads page 1
 * each time the screen comes back.
 */
package com.privonex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.adapter.OrderAdapter;
import com.privonex.common.MyApplication;
import com.privonex.common.MyListView;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;
import com.privonex.utils.SharedPreferenceUtil;
import com.privonex.utils.TimeFormateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 外卖订单
 */

public class OrderActivity extends BaseActivity implements AdapterView.OnItemClickListener,MyListView.IXListViewListener{

	/**
	 * Status filter buttons; the selected one is drawn orange (255, 103, 0) and the other three
	 * black.
	 */
	private Button order_qbzt,order_dfk,order_cpz,order_ywc;
	private MyListView order_list;
	private SharedPreferences	sp;	
	/**
	 * Product rows of the order being parsed; rebuilt for each order in getMine and stored in that
	 * order's map under prodInOrders.
	 */
	private List<Map<String, String>> lists;
	/**
	 * Filled by the adapter through callBack; confirmReceipt sends branchId and passes both values
	 * to CommentActivity, so they stay null until the adapter reports them.
	 */
	private String branchId,techLevel;
	/**
	 * Time of the last back press, used by onKeyDown for the three-second double-press exit.
	 */
	private long exitTime = 0;
	/**
	 * REFRESH empties mList and invalidates replies still in flight; LOAD appends a further page
	 * to the current list.
	 */
	private static final int REFRESH = 1;  
    private static final int LOAD = 2;  
    private Handler mHandler;
    private String mLastUpdateTime;
    /**
     * Page count from the last successful reply; while it is still 0, onLoadMore treats page 1 as
     * the last page because 1 >= 0.
     */
    private int totalPage;
    private ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    private OrderAdapter adapter;
    private int page =1;
    /**
     * Status code sent with every request; the empty string is used for the first button.
     */
    private String statu ="";
    /**
     * Example: a refresh captures 3, then a tab click raises the counter to 4, so the first reply
     * sees 3 != 4 and is ignored.
     */
    private int refreshes;	//每次刷新加一, 之前的请求返回时不再加入列表
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// Supplies the webName and token sent with every request in this class.
		sp = getSharedPreferences("loginFile", MODE_PRIVATE);
		initView();
		initEvent();		
		mHandler = new Handler();		
	}
	@Override
	protected void onStart() {
		super.onStart();
		// When MainActivity.isreceive is set, the third button and status 2000 are selected here;
		// onStart runs before onResume, so the load in onResume already uses this filter.
		if(MainActivity.isreceive){
			statu ="2000";
			order_qbzt.setTextColor(Color.BLACK);
			order_cpz.setTextColor(Color.rgb(255, 103, 0));
			order_dfk.setTextColor(Color.BLACK);
			order_ywc.setTextColor(Color.BLACK);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the list is emptied, paging restarts at 1 and the
		// first page is fetched again.
		if(mList.size()>0){
			mList.clear();
		}			
		page =1;
		getMine(REFRESH, 1, statu);
		// A new adapter is built around the current mList each time the screen resumes.
		adapter=new OrderAdapter(mList, OrderActivity.this, handler);
		order_list.setAdapter(adapter);
		
	}
	
	
	/**
	 * Passed to the adapter; message 0 opens the confirm-receipt dialog and any other code is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sureButtonAction();
				break;
			default:
				break;
			}
		}
	};
	private void sureButtonAction() {
		final AlertDialog dlg = new AlertDialog.Builder(OrderActivity.this)
				.create();
		// The dialog is shown before its window gets the custom layout, so dialog_confirm replaces
		// the default AlertDialog content.
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_confirm);
		Button no = (Button) window.findViewById(R.id.dialog_btnno);
		Button ok = (Button) window.findViewById(R.id.dialog_btnok);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is asynchronous, so the dialog closes at once rather than after the
				// reply arrives.
				confirmReceipt();
				dlg.dismiss();
			}
		});
	}
	/**
	 * Confirms receipt for the order whose branchId the adapter reported last. On success it opens
	 * CommentActivity, on the re-login message it opens AlertDialogActivity and finishes this
	 * screen, and any other failure shows a toast. Parse errors are caught and dropped without a
	 * message.
	 */
	protected void confirmReceipt() {
		String url = "https://www.vegorders.example/user/order/vegetable/complete";
		RequestParams params = new RequestParams();
		params.put ("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		params.put("branchId", branchId);	
		RequstClient.post(url, params, new LoadResponseLoginouthandler(OrderActivity.this,new LoadDatahandler(OrderActivity.this) {
			@Override
			public void onStart() {
				super.onStart();			
			}
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				try {
					JSONObject object = new JSONObject(data);
					boolean success = object.getBoolean("success");
					if(success){
						showShort(OrderActivity.this, "确认收货成功");
						Intent intent = new Intent(OrderActivity.this,CommentActivity.class);
						intent.putExtra("branchId", branchId);
						intent.putExtra("techLevel", techLevel);
						startActivity(intent);						
					}else{
						if(object.getString("msg").equals("请重新登陆")){
							Intent intent = new Intent(OrderActivity.this, AlertDialogActivity.class);								
							startActivity(intent);
							finish();
						}else{
							showShort(OrderActivity.this, "操作失败！");
						}										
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
	/**
	 * Handed to the adapter after each successful load, so the stored branchId and techLevel
	 * follow the last order the adapter reported.
	 */
	private OrderAdapter.BranchIdCallBack callBack=new OrderAdapter.BranchIdCallBack() {
		
		@Override
		public void getBranchId(String str) {
			branchId = str;
		}

		@Override
		public void getTechLevel(String level) {
			techLevel = level;
		}
	};

	//获取订单
	private void getMine(final int what,int pageNum,String statu) {
		MainActivity.statuss = false;
		// A refresh empties the list and starts a new generation; LOAD keeps both, so appended
		// pages still pass the generation check.
		if(what==REFRESH){
			mList.clear();
			refreshes++;
		}
		// Captured now so the reply can tell whether another refresh started while it was pending.
		final int refresh = refreshes;
		String url = "https://www.vegorders.example/user/order/mine";
		RequestParams params = new RequestParams();
		params.put ("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		params.put ("industryCode", "VEGETABLE");
		params.put("status", statu);		//状态码
		params.put("pageNum", Integer.toString(pageNum));   //页码
		RequstClient.post(url, params, new LoadResponseLoginouthandler(OrderActivity.this,new LoadDatahandler(OrderActivity.this) {
			@Override
			public void onStart() {
				super.onStart();			
			}
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				// A stale reply from an earlier refresh must not add its orders to the current
				// list.
				if(refresh != refreshes){
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(data);
					boolean success = jsonObject.getBoolean("success");
					if(success){
						String result = jsonObject.getString("pager");
						JSONObject jsonObject2 = new JSONObject(result);
						// totalPage arrives as a string; if it is not numeric, the exception skips
						// the whole reply through the catch below.
						totalPage =  Integer.valueOf(jsonObject2.getString("totalPage"));
						JSONArray dataArray  = jsonObject.getJSONArray("data");	
						for(int i=0;i<dataArray.length();i++){
							Map<String, Object> map1 = new HashMap<String, Object>();
							JSONObject job = dataArray.getJSONObject(i);
							// button and createTime use optString and become empty when absent;
							// every other field uses getString, so a missing one throws and the
							// catch abandons the rest of the reply.
							map1.put("branchId", job.getString("branchId"));  //门店id
							map1.put("branchStatus", job.getString("branchStatus"));//门店状态 
							map1.put("branchStatusName", job.getString("branchStatusName"));//门店状态 中文描述							
							map1.put("button", job.optString("button"));//按钮
							map1.put("createTime", job.optString("createTime"));//下单时间							
							map1.put("imageId", job.getString("imageId"));//预约门店头像id
							map1.put("industryCode", job.getString("industryCode"));//行业编码
							map1.put("orderAmount", job.getString("orderAmount"));//订单金额
							map1.put("orderId", job.getString("orderId"));//订单id
							map1.put("serverDate", job.getString("serverDate"));//预约服务日期
							map1.put("serverTime", job.getString("serverTime"));//预约服务时间
							map1.put("status", job.getString("status"));//状态码 
							map1.put("techIcon", job.getString("techIcon"));//商品icon
							map1.put("techId", job.getString("techId"));//预约技师id
							map1.put("techName", job.getString("techName"));//预约技师名称
							map1.put("techLevel", job.getString("techLevel"));//技师level
							//分享
							String shareView = job.optString("shareView");
							// Share fields are added only when shareView is present; otherwise
							// onItemClick passes null for imgPath, linkUrl and title.
							if(!shareView.equals("")){
								JSONObject shareObject = new JSONObject(shareView);
								map1.put("imgPath", shareObject.getString("imgPath"));
								map1.put("linkUrl", shareObject.getString("linkUrl"));
								map1.put("title", shareObject.getString("title"));
							}							
							// 获取订单的商品信息
							lists = new ArrayList<Map<String, String>>();
							JSONArray array = job.getJSONArray("prodInOrders");
							for(int k = 0; k < array.length(); k++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject object = array.getJSONObject(k);
								map.put("id", object.getString("id"));
								map.put("prodName", object.getString("prodName"));
								map.put("prodNum", object.getString("prodNum"));
								lists.add(map);
							}
							//获取礼品卡商品
							JSONArray array1 = job.getJSONArray("gifts");
							for(int k = 0; k < array1.length(); k++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject object = array1.getJSONObject(k);
								map.put("id", object.getString("giftId"));
								map.put("prodName", object.getString("giftName")+"(赠)");
								map.put("prodNum", object.getString("giftNum"));
								lists.add(map);
							}						
							map1.put("prodInOrders", lists);
							mList.add(map1);
						}							
						
						// The adapter always receives the whole accumulated mList, including
						// earlier pages loaded with LOAD.
						adapter.setDeviceList(mList);  //刷新全部订单
						adapter.setBranchIdCallBack(callBack);						
					}else{	
						// Unlike confirmReceipt, this path opens AlertDialogActivity without
						// finishing this screen.
						if(jsonObject.getString("msg").equals("请重新登陆")){		
							showShort(OrderActivity.this, jsonObject.getString("msg"));	
							Intent intent = new Intent(OrderActivity.this, AlertDialogActivity.class);								
							startActivity(intent);
						}else{
							showShort(OrderActivity.this, jsonObject.getString("msg"));
						}						
					}
				} catch (Exception e) {
					e.getMessage();
				}
			}
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				Toast.makeText(OrderActivity.this, message, Toast.LENGTH_LONG).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		}));
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("rr", position+"  ");
		final SharedPreferences	sharedPreferences;	
		sharedPreferences = getSharedPreferences("orderFile", MODE_PRIVATE);	
		sharedPreferences.edit().putString("isorder", "false").commit();
		
		Intent intent = new Intent(OrderActivity.this,OrderDetileActivity.class);
		// Positions run one ahead of mList, so position 1 maps to mList index 0.
		intent.putExtra("button", (String) mList.get(position-1).get("button"));
		intent.putExtra("branchId", (String) mList.get(position-1).get("branchId"));
		intent.putExtra("orderId", (String) mList.get(position-1).get("orderId"));
		intent.putExtra("imgPath", (String) mList.get(position-1).get("imgPath"));
		intent.putExtra("linkUrl", (String) mList.get(position-1).get("linkUrl"));
		intent.putExtra("title", (String) mList.get(position-1).get("title"));
		intent.putExtra("orderAmount", (String) mList.get(position-1).get("orderAmount"));//订单金额
		startActivity(intent);
	}
	private void initView() {
		order_qbzt =(Button)findViewById(R.id.order_qbzt);		
		order_dfk =(Button)findViewById(R.id.order_dfk);		
		order_cpz =(Button)findViewById(R.id.order_cpz);
		order_ywc =(Button)findViewById(R.id.order_ywc);
		order_list =(MyListView)findViewById(R.id.order_listed);
	}

	private void initEvent() {
		order_qbzt.setOnClickListener(this);
		order_dfk.setOnClickListener(this);
		order_cpz.setOnClickListener(this);
		order_ywc.setOnClickListener(this);
		order_list.setOnItemClickListener(this);
		// Enables the pull-up load; this activity receives onRefresh and onLoadMore.
		order_list.setPullLoadEnable(true);
		order_list.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case sets the status code, recolors the buttons, resets paging to 1 and reloads
		// with REFRESH.
		switch(v.getId()){
		case R.id.order_qbzt:
			mList.clear();			
			// The new list reaches the adapter through setDeviceList when the reply arrives.
			mList = new ArrayList<Map<String, Object>>();				
			statu = "";
			order_qbzt.setTextColor(Color.rgb(255, 103, 0));			
			order_cpz.setTextColor(Color.BLACK);
			order_dfk.setTextColor(Color.BLACK);
			order_ywc.setTextColor(Color.BLACK);
			page =1;
			getMine(REFRESH,1,statu);
			break;
		case R.id.order_dfk:
			mList.clear();			
			adapter.clearDeviceList();
			mList = new ArrayList<Map<String, Object>>();
			statu = "0000";
			order_qbzt.setTextColor(Color.BLACK);			
			order_cpz.setTextColor(Color.BLACK);
			order_dfk.setTextColor(Color.rgb(255, 103, 0));
			order_ywc.setTextColor(Color.BLACK);
			page =1;
			getMine(REFRESH,1,statu);
			break;
		case R.id.order_cpz:
			mList.clear();			
			adapter.clearDeviceList();
			mList = new ArrayList<Map<String, Object>>();
			statu ="2000";
			order_qbzt.setTextColor(Color.BLACK);			
			order_cpz.setTextColor(Color.rgb(255, 103, 0));
			order_dfk.setTextColor(Color.BLACK);
			order_ywc.setTextColor(Color.BLACK);
			page =1;
			getMine(REFRESH,1,statu);
			break;
		case R.id.order_ywc:
			mList.clear();			
			adapter.clearDeviceList();
			mList = new ArrayList<Map<String, Object>>();
			statu = "6000";
			order_qbzt.setTextColor(Color.BLACK);			
			order_cpz.setTextColor(Color.BLACK);
			order_dfk.setTextColor(Color.BLACK);
			order_ywc.setTextColor(Color.rgb(255, 103, 0));
			page =1;
			getMine(REFRESH,1,statu);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {  
            // Example: presses at 0 ms and 2500 ms exit the app; presses at 0 ms and 3500 ms show
            // the toast again.
            if ((System.currentTimeMillis() - exitTime) > 3000) {  
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
                exitTime = System.currentTimeMillis();  
            } else { 
                MyApplication.getInstance().exit();  
            }  
            flag=true;
        }else{
        	flag = super.onKeyDown(keyCode, event);
        }
		return flag;
	}
	/**
	 * Stops both list spinners and shows the previously saved time before storing the current one,
	 * so the label always shows the time of the update before this one.
	 */
	private void onLoad() {  
		order_list.stopRefresh();  
		order_list.stopLoadMore();  
		mLastUpdateTime = SharedPreferenceUtil.getLastUpdateTime2(this);  
		order_list.setRefreshTime(mLastUpdateTime);  
		mLastUpdateTime = TimeFormateUtils.formateTime(System  
	                .currentTimeMillis());  
		SharedPreferenceUtil.saveLastUpdateTime2(this, mLastUpdateTime);  
	}  
	@Override
	public void onRefresh() {
		// Refresh runs after a one-second delay and reloads page 1 with the current status.
		mHandler.postDelayed(new Runnable() {  
	            @Override  
	            public void run() {  
	                	mList.clear();
	                	getMine(REFRESH,1,statu);
					   page = 1;
					   onLoad(); 
	            }  
	  
	        }, 1000);  
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
                // Example with totalPage 3: at page 3 the user is told this is the last page and
                // the footer is marked loaded; at page 2 page becomes 3 and that page is
                // requested.
                if (page >= totalPage) {  
                	showShort(OrderActivity.this, "已经是最后一页");
                	onLoad();
					order_list.setmIsFooterLoaded(true);   
                } else {  
	                page = page+1; 
					getMine(LOAD,page,statu);
					// The request is asynchronous, so the new rows appear when the reply calls
					// setDeviceList, not through this call.
					adapter.notifyDataSetChanged();
					onLoad(); 
                }  
            }  
  
        }, 1000);
		
	}
}
