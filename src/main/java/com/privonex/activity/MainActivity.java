/*
 * Hosts the app's home, orders and account screens as tabs under a custom bottom bar, switching
 * tabs and swapping bar backgrounds to mark the selected button. The tab host and bar buttons are
 * kept in static fields so other screens, such as LoginActivity, can change the current tab
 * directly. Orders and account require the "isLogin" preference; without it, LoginActivity is
 * started with a type code that brings the user to the right tab after logging in. Each time the
 * screen becomes visible, static flags from other screens pick a tab or show a pending push
 * message.
 */
package com.privonex.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.privonex.R;
import com.privonex.common.MyApplication;
import com.privonex.jpush.MyReceiver;

public class MainActivity extends TabActivity implements OnClickListener {
	public static final String TAB_HOME = "tabHome";
	public static final String TAB_MY = "tabMy";
	public static final String TAB_ORDER = "tabOrder";
	/**
	 * Set in onStart, so it is null until this activity has started at least once.
	 */
	public static TabHost tabHost;
	private Boolean islogin;
	private SharedPreferences sp;
	public static RelativeLayout buttom_home;
	public static RelativeLayout buttom_order;
	public static RelativeLayout buttom_my;
	public static RelativeLayout buttom_phone;
	/**
	 * When true, onStart opens the orders tab and skips the push message dialog.
	 */
	public static boolean statuss=false;
	public static boolean isreceive=false;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must come before setContentView, because window features cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_main);
		// Hands this screen to MyApplication, whose exit() is what the back key calls.
		MyApplication.getInstance().addActivity(this);
		sp=getSharedPreferences("loginFile", Context.MODE_PRIVATE);
		initView();
		initEvent();
	}
	@Override
	protected void onStart()  {
		super.onStart(); 

		tabHost = getTabHost();
		// 添加tab页
		if (tabHost.getTabWidget().getTabCount() == 0) {
		tabHost.addTab(tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME).setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_ORDER).setIndicator(TAB_ORDER).setContent(new Intent(this, OrderActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_MY).setIndicator(TAB_MY).setContent(new Intent(this, PersionInfoActivity.class)));
		}
		// A coupon flag from MyCouponsActivity selects the account tab; if statuss is also set,
		// the orders branch below runs afterwards and its tab wins.
		if(MyCouponsActivity.coupon){
			tabHost.setCurrentTabByTag(TAB_MY);
			buttom_home.setBackgroundResource(R.drawable.home_home_unclick);
			buttom_order.setBackgroundResource(R.drawable.home_order_unclick);
			buttom_my.setBackgroundResource(R.drawable.home_my_onclick);
			buttom_phone.setBackgroundResource(R.drawable.home_phone_unclick);
		}
		if (statuss) {
			tabHost.setCurrentTabByTag(TAB_ORDER);
			buttom_home.setBackgroundResource(R.drawable.home_home_unclick);
						buttom_order.setBackgroundResource(R.drawable.home_order_onclick);
						buttom_my.setBackgroundResource(R.drawable.home_my_unclick);
						buttom_phone.setBackgroundResource(R.drawable.home_phone_unclick);
		}else if (!MainActivity.statuss) {
			// A pending push message of type 1 is shown in a dialog that only its button can
			// close; the message is cleared right away so that returning to the screen does not
			// show it again.
			if (MyReceiver.message.length()>0&&MyReceiver.messageType==1) {
				final AlertDialog dlg = new AlertDialog.Builder(MainActivity.this).create();
				dlg.setCancelable(false);
				dlg.show();
				Window window = dlg.getWindow();
				window.setGravity(Gravity.CENTER);
				window.setContentView(R.layout.dialog_known);
				TextView known_message=(TextView)window.findViewById(R.id.known_message);
				known_message.setText(MyReceiver.message);
				MyReceiver.message="";
				Button known=(Button)window.findViewById(R.id.known);
				known.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
			}
		}
	}
	/**
	 * 初始化view
	 */
	private void initView() {

		buttom_home=(RelativeLayout)findViewById(R.id.buttom_home);
		buttom_order=(RelativeLayout)findViewById(R.id.buttom_order);
		buttom_my=(RelativeLayout)findViewById(R.id.buttom_my);
		buttom_phone=(RelativeLayout)findViewById(R.id.buttom_phone);
	}

	private void initEvent() {
		buttom_home.setOnClickListener(this);
		buttom_order.setOnClickListener(this);
		buttom_my.setOnClickListener(this);
		buttom_phone.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttom_home:
			buttom_home.setBackgroundResource(R.drawable.home_home_onclick);
			buttom_order.setBackgroundResource(R.drawable.home_order_unclick);
			buttom_my.setBackgroundResource(R.drawable.home_my_unclick);
			buttom_phone.setBackgroundResource(R.drawable.home_phone_unclick);
			tabHost.setCurrentTabByTag(TAB_HOME);
			break;
		case R.id.buttom_order:
			// Clears the static isreceive flag whenever the orders button is pressed.
			isreceive=false;
			buttom_home.setBackgroundResource(R.drawable.home_home_unclick);
			buttom_order.setBackgroundResource(R.drawable.home_order_onclick);
			buttom_my.setBackgroundResource(R.drawable.home_my_unclick);
			buttom_phone.setBackgroundResource(R.drawable.home_phone_unclick);
			// Login state is read fresh on every click, so a login completed in LoginActivity
			// takes effect without restarting this screen.
			islogin=sp.getBoolean("isLogin", false);
			if (islogin) {
				tabHost.setCurrentTabByTag(TAB_ORDER);
			}else {
				Intent intent=new Intent(MainActivity.this,LoginActivity.class);
				// Type "1" tells LoginActivity to switch to the orders tab after a successful
				// login; the account button below uses "2" for the account tab.
				intent.putExtra("type", "1");
				startActivity(intent);
			}
			break;
		case R.id.buttom_my:
			buttom_home.setBackgroundResource(R.drawable.home_home_unclick);
			buttom_order.setBackgroundResource(R.drawable.home_order_unclick);
			buttom_my.setBackgroundResource(R.drawable.home_my_onclick);
			buttom_phone.setBackgroundResource(R.drawable.home_phone_unclick);
			islogin=sp.getBoolean("isLogin", false);
			if (islogin) {
				tabHost.setCurrentTabByTag(TAB_MY);
			}else {
				Intent intent=new Intent(MainActivity.this,LoginActivity.class);
				intent.putExtra("type", "2");
				startActivity(intent);
			}
			break;
		case R.id.buttom_phone:
			final AlertDialog dlg = new AlertDialog.Builder(
					MainActivity.this).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setContentView(R.layout.dialog_showdialog);
			
			TextView dialog_title = (TextView) window.findViewById(R.id.dialog_title);
			dialog_title.setText("确定联系客服:4001234567");
			Button dialog_btnno = (Button) window.findViewById(R.id.dialog_btnno);
			dialog_btnno.setText("否");
			Button dialog_btnok = (Button)window.findViewById(R.id.dialog_btnok);
			dialog_btnok.setText("是");
			
			dialog_btnno.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
			dialog_btnok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly rather than opening the dialer, and it
					// needs the call-phone permission.
					Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel://4001234567"));
					startActivity(intent);
					dlg.cancel();
				}
			});
			break;
			default:
				break;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret = false;  
		// Only the key-down of back is handled; it calls MyApplication's exit() and returns true
		// so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			MyApplication.getInstance().exit();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
}
