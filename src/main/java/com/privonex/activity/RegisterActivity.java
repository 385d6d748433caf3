/*
 * Registers a new account by phone number. One button asks the server to text a verification code
 * for an 11-character number and starts a 60-second countdown that locks the button; the submit
 * button checks the form, encodes the password with PasswordUtils and posts the registration. On
 * success it saves the phone number to "loginFile", removes any stored pwdString, and shows a
 * dialog that can only be left through its button, which opens LoginActivity with type "5" and
 * closes this screen. The header's right button also goes to login, and the service link opens the
 * agreement screen.
 */
package com.privonex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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

public class RegisterActivity extends BaseActivity {
	private Button register_btn_getyzm;
	private RelativeLayout registrer_back, register_login, lookservice;
	private TextView register_title, register_name;
	/**
	 * Created in onCreate, started by the code button and cancelled in onDestroy.
	 */
	private TimeCount time;
	private EditText register_number, register_paw, register_pawtwo,
			register_yzm, register_yqm;
	private LinearLayout register_cj_ok;
	private SharedPreferences sp;
	private String url,pwdString;
	private String msg,mobilephone;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		sp = getSharedPreferences("loginFile", MODE_PRIVATE);
		// Runs 60000 ms with a tick every 1000 ms, so the label counts down about once a second.
		time = new TimeCount(60000, 1000);
		initView();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from touching the button after the activity is gone.
		time.cancel();
	}

	class TimeCount extends CountDownTimer {

		// 实例化倒计时类

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// 倒计时结束的处理

		@Override
		public void onFinish() {
			// 倒计时结束的处理

			register_btn_getyzm.setText("点击再次发送");

			// Restoring the colour and clickability here is what re-enables the button; nothing
			// else does.
			register_btn_getyzm.setTextColor(Color.BLACK);
			// 同时恢复按钮

			register_btn_getyzm.setClickable(true);

		}

		// 倒计时显示的处理

		@Override
		public void onTick(long millisUntilFinished) {
			// 倒计时显示的处理

			register_btn_getyzm.setClickable(false);

			// Clickability is turned off on every tick; the label uses integer division, so 59400
			// ms left shows 59.
			register_btn_getyzm.setTextColor(Color.rgb(255, 0, 0));

			register_btn_getyzm.setText("已发送" + (millisUntilFinished / 1000)
					+ "秒");

		}

	}

	// 初始化控件
	private void initView() {
		registrer_back = (RelativeLayout) findViewById(R.id.ym_top_back);
		register_title = (TextView) findViewById(R.id.ym_top_title);
		register_title.setText("注册");
		register_login = (RelativeLayout) findViewById(R.id.ym_top_fuwu);
		register_login.setVisibility(View.VISIBLE);
		register_name = (TextView) findViewById(R.id.ym_top_name);
		register_name.setText("登 录");
		register_name.setTextSize(18);
		register_name.setGravity(Gravity.CENTER_VERTICAL);
		register_name.setGravity(Gravity.CENTER_HORIZONTAL);
		lookservice = (RelativeLayout) findViewById(R.id.lookservice);
		register_btn_getyzm = (Button) findViewById(R.id.register_btn_getyzm);

		register_cj_ok = (LinearLayout) findViewById(R.id.register_cj_ok);
		register_number = (EditText) findViewById(R.id.register_number);
		register_paw = (EditText) findViewById(R.id.register_paw);
		register_pawtwo = (EditText) findViewById(R.id.register_pawtwo);
		register_paw.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		register_pawtwo.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		register_yzm = (EditText) findViewById(R.id.register_yzm);
		register_yqm = (EditText) findViewById(R.id.register_yqm);
	}

	// 监听事件
	private void initEvent() {
		registrer_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		lookservice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(RegisterActivity.this,
						ServiceAgreementActivity.class);
				startActivity(in);

			}
		});
		register_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,
						LoginActivity.class);
				intent.putExtra("type", "5");
				startActivity(intent);
				RegisterActivity.this.finish();
			}
		});
		// 获取短信验证码
		register_btn_getyzm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the character count is checked: an 11-character entry starts the timer and
				// the request, anything else shows a toast and no timer.
				mobilephone = register_number.getText().toString();
				if (mobilephone.length() == 11) {
					// The timer starts before the reply arrives, so the button stays locked for
					// the full minute even if the request fails.
					time.start();
					// The number is put in the path itself; this request carries no parameters.
					url = "https://www.shop.example/sms/reg/UA/"
							+ mobilephone;
					RequstClient.post(
							url,
							new LoadResponseLoginouthandler(
									RegisterActivity.this,
									new LoadDatahandler(RegisterActivity.this) {
										@Override
										public void onStart() {
											super.onStart();
										}

										@Override
										public void onSuccess(String data) {
											super.onSuccess(data);
											try {
												JSONObject obj = new JSONObject(
														data);
												 // Both branches show the server's msg; a reply that
												 // fails to parse or lacks the keys shows nothing.
												 boolean status=obj.getBoolean("success");
												 msg=obj.getString("msg");
												 if(status){
													 showShort(RegisterActivity.this, msg);
												 }else{
													 showShort(RegisterActivity.this, msg);
												 }
											} catch (Exception e) {

											}
										}

										@Override
										public void onFailure(String error,
												String message) {
											super.onFailure(error, message);
											// A transport failure shows the handler's message
											// instead.
											showShort(RegisterActivity.this, message);

										}

										@Override
										public void onFinish() {
											super.onFinish();
										}
									}));
				} else {
					Toast.makeText(RegisterActivity.this, "您输入的手机号码不正确,请重新输入", Toast.LENGTH_LONG).show();
				}
			}
		});
		// 提交注册
		register_cj_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mobilephone = register_number.getText().toString();
				pwdString = register_paw.getText().toString();
				String pwdtwoString = register_pawtwo.getText().toString();
				String yzmString = register_yzm.getText().toString();
				String yqmString = register_yqm.getText().toString();
				// The invite code is optional: an empty yqm passes this check and is sent as an
				// empty marketCode.
				if (mobilephone.equals("") || pwdString.equals("")
						|| pwdtwoString.equals("") || yzmString.equals("")) {
					showShort(RegisterActivity.this, "信息不完整,请再次输入");
				} else {
					// Length is checked before the two entries are compared, so matching
					// five-character passwords fail with the format message.
					if (pwdString.length() >= 6) {
						if (pwdString.equals(pwdtwoString)) {
							url = "https://www.shop.example/user/reg";
							RequestParams params = new RequestParams();
							params.put("username", mobilephone);
							try {
								// If encoding throws, the password parameter is left out and the
								// request is still sent.
								params.put("password",PasswordUtils.encode(RegisterActivity.this, pwdString));
							} catch (Exception e) {
								e.printStackTrace();
							}
							params.put("verifyCode", yzmString);
							params.put("clientType", "UA");
							params.put("marketCode", yqmString);
							RequstClient
									.post(url,
											params,
											new LoadResponseLoginouthandler(
													RegisterActivity.this,
													new LoadDatahandler(
															RegisterActivity.this) {

														@Override
														public void onStart() {
															super.onStart();
														}

														@Override
														public void onSuccess(
																String data) {
															super.onSuccess(data);
															try {
																JSONObject jsonObject = new JSONObject(
																		data);
																boolean status = jsonObject
																		.getBoolean("success");
																msg = jsonObject
																		.getString("msg");
																if (status) {
																	// Stores the new phone number and drops any saved
																	// pwdString in one commit, so a later login screen
																	// cannot pick up an old password.
																	sp.edit() .putString("mobilephone", mobilephone).remove("pwdString").commit();
																	final AlertDialog dlg = new AlertDialog.Builder(
																			RegisterActivity.this)
																			.create();
																	// With cancel turned off, back and outside taps
																	// cannot close the dialog; only the known button
																	// leaves it.
																	dlg.setCancelable(false);
																	dlg.show();
																	Window window = dlg
																			.getWindow();
																	window.setGravity(Gravity.CENTER);

																	// The custom layout is set on the window after
																	// show(), and the message and button are then found
																	// in it.
																	window.setContentView(R.layout.dialog_known);
																	TextView known_message = (TextView) window
																			.findViewById(R.id.known_message);
																	known_message.setText(msg);
																	Button known = (Button) window
																			.findViewById(R.id.known);
																	known.setOnClickListener(new View.OnClickListener() {

																		@Override
																		public void onClick(
																				View v) {
																			Intent intent = new Intent(
																					RegisterActivity.this,
																					LoginActivity.class);
																			intent.putExtra(
																					"type",
																					"5");
																			startActivity(intent);
																			RegisterActivity.this.finish();

																			// The dialog is dismissed after the activity is told
																			// to finish, so both the login screen and the close
																			// happen from one tap.
																			dlg.dismiss();
																		}
																	});
																} else {
																	showShort(
																			RegisterActivity.this,
																			msg);
																}
															} catch (Exception e) {

															}
														}

														@Override
														public void onFailure(
																String error,
																String message) {
															super.onFailure(
																	error,
																	message);
															// A transport failure shows the handler's message;
															// the form keeps its contents so the user can submit
															// again.
															showShort(
																	RegisterActivity.this,
																	message);
														}

														@Override
														public void onFinish() {
															super.onFinish();
														}
													}));
						} else {
							showShort(RegisterActivity.this, "两次密码输入不一致,请重新输入");
						}
					} else {
						showShort(RegisterActivity.this, "您输入的密码格式不正确,请重新输入");
					}
				}
			}
			
		});

	}
}
