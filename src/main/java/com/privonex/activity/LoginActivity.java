/*
 * Collects a phone number and password, posts them to a login endpoint, and on success stores the
 * returned session fields in the "loginFile" preferences before closing. The "type" extra from the
 * launching intent decides where the user lands afterwards, either by switching the shared
 * MainActivity tab host or by opening the cart. The header buttons lead to registration or
 * password recovery, and each finishes this screen so it is not left on the back stack.
 */
package com.privonex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;
import com.privonex.utils.PasswordUtils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private RelativeLayout login_back;
	private RelativeLayout login_zc;
	private TextView login_zcname; 
	private TextView login_title;
	private LinearLayout login_findpaw;
	private EditText login_name;
	private EditText login_password;
	private Button login_btnlogin;
	private String userName;
	private String passWord;
	/**
	 * Caller-supplied code read from the intent; "1", "2", "3", "5" and "6" each select a
	 * destination after login, and "5" also changes what back does.
	 */
	private String type;
	/**
	 * Same "loginFile" preferences that MainActivity reads "isLogin" from, so a successful login
	 * here unlocks its order and account tabs.
	 */
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sp= getSharedPreferences("loginFile", Context.MODE_PRIVATE);
		type = getIntent().getStringExtra("type");
		initView();
		initEvent();
	}

	private void initView() {
		login_back = (RelativeLayout)findViewById(R.id.ym_top_back);
		login_btnlogin = (Button)findViewById(R.id.login_btnlogin);
		login_title = (TextView)findViewById(R.id.ym_top_title);
		login_title.setText("用户登录");
		login_zc = (RelativeLayout)findViewById(R.id.ym_top_fuwu);
		login_zc.setVisibility(View.VISIBLE);
		login_zcname = (TextView)findViewById(R.id.ym_top_name);
		login_zcname.setText("注 册");
		login_findpaw = (LinearLayout)findViewById(R.id.find_pwd);
		login_name = (EditText)findViewById(R.id.login_name);
		// Prefills both fields from previously saved "mobilephone" and "pwdString" entries; a
		// missing key gives an empty field.
		login_name.setText(sp.getString("mobilephone",""));
		login_password = (EditText)findViewById(R.id.login_password);
		login_password.setText(sp.getString("pwdString",""));
		login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	private void initEvent() {
		login_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When opened with type "5", leaving first returns the main screen to its home tab
				// before this screen closes.
				if (type.equals("5")) {
					MainActivity.tabHost.setCurrentTabByTag(MainActivity.TAB_HOME);
				}
				LoginActivity.this.finish();
			}
		});
		login_zc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
			}
		});
		login_findpaw.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this,FindPwdActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
			}
		});
		login_btnlogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url="https://shop.example/user/login";
				userName = login_name.getText().toString();
				passWord = login_password.getText().toString();
				// Both fields must be non-empty; whitespace-only input still passes this check and
				// is sent.
				if((!userName.equalsIgnoreCase(""))&&(!passWord.equalsIgnoreCase(""))){
					RequestParams params = new RequestParams();
					params.put("phoneno", userName);
					try {
						// The password is sent encoded by PasswordUtils rather than as typed.
						params.put("password", PasswordUtils.encode(LoginActivity.this, passWord));
					} catch (Exception e) {
						e.printStackTrace();
					}
					params.put("clientType", "UA");
					// The push registration ID for this install goes along with the credentials.
					params.put("sId", JPushInterface.getRegistrationID(getApplicationContext()));
					RequstClient.post(url, params, new LoadResponseLoginouthandler(LoginActivity.this, new LoadDatahandler(LoginActivity.this) {
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onSuccess(String data) {
							super.onSuccess(data);
							try{
								JSONObject obj = new JSONObject(data);
								// The reply is expected to be a JSON object with a boolean
								// "success" and a "msg"; only on success is the nested "data"
								// string parsed again as its own JSON object.
								boolean status=obj.getBoolean("success");
								String msg=obj.getString("msg");
								if(status){
									boolean islogin=true;
									String result=obj.getString("data");
									JSONObject object=new JSONObject(result);
									String webname=object.getString("webName");
									String token=object.getString("token");
									String icon=object.getString("iconPath");
									String nickName=object.getString("nickName");
									// commit() writes synchronously, so these values are stored
									// before this screen finishes and the calling screen reads
									// them.
									sp.edit().putBoolean("isLogin", islogin).putString("webName", webname).putString("token",token).putString("iconPath", icon).putString("nickName", nickName).commit();
									// Example: MainActivity's order button launches with type "1",
									// so after login the order tab is shown; type "3" starts
									// ShopcartActivity instead, and an unlisted type just closes
									// this screen.
									if (type.equals("1")) {
										MainActivity.tabHost.setCurrentTabByTag(MainActivity.TAB_ORDER);
									}else if (type.equals("2")) {
										MainActivity.tabHost.setCurrentTabByTag(MainActivity.TAB_MY);
									}else if (type.equals("3")) {
										Intent intent = new Intent(LoginActivity.this,ShopcartActivity.class);
										startActivity(intent);
									}else if (type.equals("5")) {
										 MainActivity.tabHost.setCurrentTabByTag(MainActivity.TAB_HOME);
									}else if (type.equals("6")) {
										 MainActivity.tabHost.setCurrentTabByTag(MainActivity.TAB_HOME);
									}
									LoginActivity.this.finish();
								}else{
									showShort(LoginActivity.this,msg);
								}
							}catch(Exception e){
								
							}
						}
						
						@Override
						public void onFailure(String error, String message) {
							super.onFailure(error, message);
							// Network or server failures show the handler's message through
							// showShort.
							showShort(LoginActivity.this,message);
						}
						@Override
						public void onFinish() {
							super.onFinish();
						}
						
					}));
				}else{
					showShort(getApplication(),"用户名或密码为空,请输入");
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the header back button: with type "5" it first returns the main screen to
		// its home tab.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {        
			if (type.equals("5")) {
				MainActivity.tabHost.setCurrentTabByTag(MainActivity.TAB_HOME);
			}
			LoginActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
