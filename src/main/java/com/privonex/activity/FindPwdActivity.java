/*
 * Lets a user reset the login password by phone number. One button asks the server to send an SMS
 * verification code and starts a 60-second countdown that locks that button. The confirm area
 * checks the phone, code and both password entries, then posts them to the server. After a
 * successful reset it stores the phone number in the "loginFile" preferences, removes the saved
 * "pwdString" entry and opens LoginActivity. The countdown timer is created in onCreate and
 * cancelled in onDestroy, and its callbacks only change the get-code button.
 */
package com.privonex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;
import com.privonex.utils.PasswordUtils;

import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity{

	private RelativeLayout findpwd_back;
	private Button findpwd_btn_getyzm; 
	private EditText findpwd_phone;
	private EditText findpwd_newpwd;
	private EditText findpwd_newpwdtwo;
	private EditText findpwd_yzm;
	/**
	 * Opened in onCreate on the "loginFile" preferences; written only after the server confirms a
	 * reset.
	 */
	private SharedPreferences sp;
	/**
	 * Started by the get-code click; its ticks and finish change findpwd_btn_getyzm.
	 */
	private TimeCount time;
	private TextView findpwd_title;
	private LinearLayout findpwd_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		sp = getSharedPreferences("loginFile", Context.MODE_PRIVATE);
		// 60000 ms total with 1000 ms ticks, so the button counts down from about 60 to 1 seconds
		// before it unlocks.
		time=new TimeCount(60000, 1000);
		initView();
		initEvent();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops onTick and onFinish from running on the button after the screen is
		// gone.
		time.cancel();
	}
	private void initView() {
		findpwd_back=(RelativeLayout) findViewById(R.id.ym_top_back);
		findpwd_btn_getyzm=(Button) findViewById(R.id.findpwd_btn_getyzm);
		findpwd_title=(TextView) findViewById(R.id.ym_top_title);
		findpwd_title.setText("找回登录密码");
		findpwd_phone=(EditText) findViewById(R.id.findpwd_phone);
		findpwd_yzm=(EditText) findViewById(R.id.findpwd_yzm);
		findpwd_newpwd=(EditText) findViewById(R.id.findpwd_newpwd);
		findpwd_newpwdtwo=(EditText) findViewById(R.id.findpwd_newpwdtwo);
		// Both new-password fields mask their input; the typed text is still read in plain form
		// for the checks below.
		findpwd_newpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		findpwd_newpwdtwo.setTransformationMethod(PasswordTransformationMethod.getInstance());
		findpwd_ok=(LinearLayout) findViewById(R.id.findpwd_ok);
	}
	private void initEvent() {
		findpwd_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findpwd_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in=new Intent(FindPwdActivity.this, LoginActivity.class);
				startActivity(in);
				FindPwdActivity.this.finish();
			}
		});
		/**
		 * 获取验证码
		 */
		findpwd_btn_getyzm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String mobilephone=findpwd_phone.getText().toString();
				// Only the length is checked, so any 11-character input, such as "abcdefghijk",
				// passes and is sent.
				if (mobilephone.length()!=11) {
					showShort(FindPwdActivity.this, "您输入的手机号码不正确,请重新输入");
				}else {
				// The countdown starts before the request, so the button stays locked for the full
				// minute even if the request fails.
				time.start();
				// The phone number goes into the URL path; the request has no body parameters.
				String url="https://www.app.example/sms/upPwd/UA/"+mobilephone;
				RequstClient.post(url, new LoadResponseLoginouthandler(FindPwdActivity.this, new LoadDatahandler(FindPwdActivity.this) {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(String json) {
						super.onSuccess(json);
						JSONObject obj;
						try {
							obj = new JSONObject(json);
							boolean status = obj.getBoolean("success");
							String msg = obj.getString("msg");
							if (status) {
								showShort(FindPwdActivity.this, msg);
							} else {
								showShort(FindPwdActivity.this, msg);
							}
						} catch (Exception e) {

						}

					}
					@Override	
					public void onFailure(String code, String msg) {
						super.onFailure(code, msg);
						Toast.makeText(FindPwdActivity.this, msg, Toast.LENGTH_LONG).show();

					}
					@Override
					public void onFinish() {
						super.onFinish();
					}

				}));
				}
			}
		});
		findpwd_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order. Any empty field gives the "incomplete" message first. Then
				// a mismatch, a password under 6 characters, or a phone number that is not 11
				// characters gives the "format" message. For example, "abc12" typed twice fails on
				// length, and "abc123" with "abc124" fails on the mismatch.
				final String mobilephone=findpwd_phone.getText().toString();
				String pwdString=findpwd_newpwd.getText().toString();
				String pwdtwoString=findpwd_newpwdtwo.getText().toString();
				String yzmString=findpwd_yzm.getText().toString();
				if (mobilephone.equals("")||pwdString.equals("")||pwdtwoString.equals("")||yzmString.equals("")) {
					showShort(FindPwdActivity.this, "信息不完整,请再次输入");
				}else if (!pwdString.equals(pwdtwoString)||pwdString.length()<6||mobilephone.length()!=11) {
					showShort(FindPwdActivity.this, "输入格式不正确,请重新输入");
				}else {
					String url="https://www.app.example/user/findPwd";
					RequestParams params = new RequestParams();
					params.put("userName", mobilephone);
					try {
						// The password is sent only after PasswordUtils.encode. If encode throws,
						// the trace is printed and the request goes out without a "password"
						// entry.
						params.put("password",PasswordUtils.encode(FindPwdActivity.this, pwdString));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					params.put("verifyCode", yzmString);
					// "UA" is the same client segment used in the SMS URL above.
					params.put("clientType", "UA");
					RequstClient.post(url,params, new LoadResponseLoginouthandler(FindPwdActivity.this, new LoadDatahandler(FindPwdActivity.this) {
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onSuccess(String json) {
							super.onSuccess(json);
							try {
								JSONObject jsonObject = new JSONObject(json);
								boolean status=jsonObject.getBoolean("success");
								String msg = jsonObject.getString("msg");
								if (status) {
									// commit writes synchronously, so the phone number is stored
									// and the old "pwdString" entry is gone before LoginActivity
									// starts.
									sp.edit().putString("mobilephone", mobilephone)
									.remove("pwdString")
									.commit();
									showShort(FindPwdActivity.this, msg);
									Intent in=new Intent(FindPwdActivity.this, LoginActivity.class);
									// "5" is the same "type" extra IF_InstallActivity sends when
									// logging out.
									in.putExtra("type", "5");
									startActivity(in);
									FindPwdActivity.this.finish();
								} else {
									showShort(FindPwdActivity.this, msg);
								}
							} catch (Exception e) {

							}

						}
						@Override
						public void onFailure(String code, String msg) {
							super.onFailure(code, msg);
							Toast.makeText(FindPwdActivity.this, msg, Toast.LENGTH_LONG).show();

						}
						@Override
						public void onFinish() {
							super.onFinish();
						}

					}));
				
				}
			}
		});
	}
	/**
	 * Drives the get-code button. Each tick keeps it disabled and shows the seconds left, and the
	 * finish re-enables it for another request.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			// Restores the black label and makes the button clickable again so a new code can be
			// requested.
			findpwd_btn_getyzm.setText("重新验证");
			findpwd_btn_getyzm.setTextColor(Color.BLACK);
			findpwd_btn_getyzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Runs on every tick. The remaining seconds use integer division, so 42500 ms shows
			// "已发送42秒".
			findpwd_btn_getyzm.setClickable(false);
			findpwd_btn_getyzm.setTextColor(Color.rgb(255, 0, 0));
			findpwd_btn_getyzm.setText("已发送"+millisUntilFinished / 1000+"秒");
		}
	}
}
