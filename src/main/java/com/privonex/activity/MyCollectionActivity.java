/*
 * Shows the favourites screen with a back control and two tab buttons, one for saved works and one
 * for saved technicians. onCreate inflates the layout, looks up the views, then registers this
 * activity as their click listener. onClick either closes the screen or moves the highlight
 * between the two tabs.
 */
package com.privonex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privonex.BaseActivity;
import com.privonex.R;

/*
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity{

	private TextView mycollection_tv_zp;
	private TextView mycollection_tv_js;
	private Button mycollection_btn_zp;
	private Button mycollection_btn_js;
	private RelativeLayout mycollection_btn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection);
		// initView must run before initEvent, because initEvent calls setOnClickListener on the
		// fields that initView fills; in the other order those fields would still be null.
		initView();
		initEvent();
	}

	private void initView(){
		mycollection_btn_back = (RelativeLayout) findViewById(R.id.mycollection_btn_back);
		mycollection_btn_zp = (Button) findViewById(R.id.mycollection_btn_zp);
		mycollection_btn_js = (Button) findViewById(R.id.mycollection_btn_js);
		mycollection_tv_zp = (TextView) findViewById(R.id.mycollection_tv_zp);
		mycollection_tv_js = (TextView) findViewById(R.id.mycollection_tv_js);
	}
	
	private void initEvent(){
		mycollection_btn_back.setOnClickListener(this);	
		mycollection_btn_zp.setOnClickListener(this);	
		mycollection_btn_js.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mycollection_btn_back://返回操作
			finish();
			break;
		case R.id.mycollection_btn_zp://我收藏的作品
			// The two tab cases mirror each other. The tapped tab gets the drawable background and
			// teal text, and the other tab gets a transparent background and white text; neither
			// case loads any list data.
			mycollection_btn_zp.setBackgroundResource(R.drawable.bg_byn_baise);
			mycollection_btn_js.setBackgroundColor(Color.TRANSPARENT);
			mycollection_tv_zp.setTextColor(Color.rgb(0x33, 0xCC, 0xCC));
			mycollection_tv_js.setTextColor(Color.WHITE);
			break;
		case R.id.mycollection_btn_js://我收藏的技师
			mycollection_btn_js.setBackgroundResource(R.drawable.bg_byn_baise);
			mycollection_btn_zp.setBackgroundColor(Color.TRANSPARENT);
			mycollection_tv_js.setTextColor(Color.rgb(0x33, 0xCC, 0xCC));
			mycollection_tv_zp.setTextColor(Color.WHITE);
			break;
		default:
			break;
		}
	}

}
