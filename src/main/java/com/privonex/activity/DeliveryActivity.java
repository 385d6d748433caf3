/*
 * Lets the user pick a delivery address from the server's list and returns the chosen id to the
 * caller. getshowAddress posts the webName and token kept in loginFile. On a successful reply it
 * builds the list field and the adapter from the same data, so a row's position indexes straight
 * into list. Tapping a row stores its addrId in the static field and in the result Intent, then
 * finishes. The add button opens NewAddressActivity instead and finishes without setting a result.
 */
package com.privonex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.adapter.ShowAddressAdapter;
import com.privonex.common.ListViewRun;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择配送地址
 *
 */
public class DeliveryActivity extends BaseActivity {
	private SharedPreferences sp;
	private ShowAddressAdapter adapter;
	private LinearLayout deli_add;
	private ListViewRun deli_listview;
	private RelativeLayout deli_back;
	private TextView deli_title;
	private List<Map<String, String>> list;
	private ScrollView deli_scrollview;
	/**
	 * Because the field is static, the last chosen id stays readable from other classes after this
	 * screen has finished.
	 */
	public static String addrId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deliveryaddress);
		sp = getSharedPreferences("loginFile", MODE_PRIVATE); 
		initView();
		initEvent();
		// The list view gets its enclosing ScrollView and a very large maximum height before any
		// adapter is attached.
		deli_listview.setParentScrollView(deli_scrollview);  
		deli_listview.setMaxHeight(100000);
		getshowAddress();
		deli_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// list is assigned only inside the success handler, so any row that can be
					// tapped has a matching entry at the same position.
					addrId = list.get(position).get("addrId");
					Intent intent = new Intent();
					intent.putExtra("addrId", addrId);
					// Result code 0 equals RESULT_CANCELED. A caller therefore tells a selection
					// apart from a back press by the addrId extra, which is absent when the screen
					// closes any other way.
					DeliveryActivity.this.setResult(0, intent);
					finish();
			}
		});
	}
	
	private void initView(){
		deli_back =  (RelativeLayout) findViewById(R.id.ym_top_back);
		deli_add = (LinearLayout) findViewById(R.id.addaddress);
		deli_title = (TextView) findViewById(R.id.ym_top_title);
		deli_title.setText("配送地址");		
		deli_listview = (ListViewRun) findViewById(R.id.deliverylistview);
		deli_scrollview = (ScrollView) findViewById(R.id.deliveryscrollview);
		
		
	}
	
	//控件事件
	private void initEvent(){
		deli_back.setOnClickListener(this);
		deli_add.setOnClickListener(this);
		
	}
	
	//获取地址数据
	private void getshowAddress(){
		String url = "https://shop.example/user/addr/show";  
		RequestParams params = new RequestParams();
		
		// Both values default to null when loginFile holds no such entry.
		params.put("webName", sp.getString("webName", null));
		params.put("token", sp.getString("token", null));
		RequstClient.post(url, params, new LoadResponseLoginouthandler(this,new LoadDatahandler(DeliveryActivity.this){
			@Override
			public void onStart() {
				super.onStart();
				
			}
			
			@Override
			public void onSuccess(String content) {
				
				super.onSuccess(content);
				try{
					JSONObject jsonObject = new JSONObject(content);
					boolean status = jsonObject.getBoolean("success");//是否成功请求到数据
					// When success is false nothing changes, and the list keeps whatever it showed
					// before.
					if(status == true){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Each successful load replaces the previous list. optString stores an
						// empty string for any key missing from an entry.
						list = new ArrayList<Map<String, String>>();
						for(int i = 0;i < jsonArray.length();i++){							
							Map<String, String> map = new HashMap<String, String>();
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							map.put("addrId",jsonObject2.optString("addrId")); 
							map.put("userId", jsonObject2.optString("userId")); 
							map.put("userName", jsonObject2.optString("userName")); 
							map.put("userAddress", jsonObject2.optString("userAddress")); 
							map.put("userAddressDetail", jsonObject2.optString("userAddressDetail")); 
							map.put("areaCode", jsonObject2.optString("areaCode")); 
							map.put("receiver", jsonObject2.optString("receiver")); 
							map.put("cantonId", jsonObject2.optString("cantonId")); 
							map.put("lng", jsonObject2.optString("lng")); 
							map.put("lat", jsonObject2.optString("lat")); 
							map.put("status", jsonObject2.optString("status")); 
							map.put("createDateTime", jsonObject2.optString("createDateTime")); 
							map.put("telPhone", jsonObject2.optString("telPhone")); 
							map.put("orderNum", jsonObject2.optString("orderNum")); 
							list.add(map);
						}
						adapter = new ShowAddressAdapter(list, DeliveryActivity.this);
						deli_listview.setAdapter(adapter);
						
						
					}
					
				}catch(Exception o){
					o.getMessage();
					
				}
				
			}
			
			@Override
			public void onFailure(String error, String mesg) {
				
				super.onFailure(error, mesg);
				// The failure message from the handler is shown to the user through showShort.
				showShort(DeliveryActivity.this, mesg);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				
			}
		}));	
	} 
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ym_top_back:
			finish();
			break;
		case R.id.addaddress:
			Intent add = new Intent(DeliveryActivity.this, NewAddressActivity.class);
			startActivity(add);
			// The screen finishes right after opening the new-address form, so this path returns
			// no addrId to the caller.
			finish();
			break;

		default:
			break;
		}
	}

}
