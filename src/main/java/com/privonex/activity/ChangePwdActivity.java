/*
 * Lets a logged-in user change the password. onCreate binds the views and click handlers, and
 * onClick sends the confirm button to changePwd. changePwd checks the three fields locally, then
 * posts the encoded old and new passwords with the stored webName and token. The server's JSON
 * reply is shown as a toast. Only when that reply reports success is the saved password removed
 * and the screen closed.
 */
package com.privonex.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.privonex.BaseActivity;
import com.privonex.Constant;
import com.privonex.R;
import com.privonex.http.LoadDatahandler;
import com.privonex.http.LoadResponseLoginouthandler;
import com.privonex.http.RequstClient;
import com.privonex.utils.PasswordUtils;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity {
	private RelativeLayout changepwd_back;
	private TextView changepwd_title;
	private EditText changepwd_old, changepwd_new, changepwd_newtwo;
	private View changepwd_btnok;
	/**
	 * Preferences file "loginFile", which supplies webName and token for the request and holds the
	 * saved password removed on success.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		sp = getSharedPreferences("loginFile", Context.MODE_PRIVATE);
		initView();
		changepwd_back.setOnClickListener(this);
		changepwd_btnok.setOnClickListener(this);
	}

	private void initView() {
		changepwd_back = (RelativeLayout) findViewById(R.id.ym_top_back);
		changepwd_title = (TextView) findViewById(R.id.ym_top_title);
		changepwd_title.setText("修改密码");
		changepwd_old = (EditText) findViewById(R.id.changepwd_old);
		changepwd_new = (EditText) findViewById(R.id.changepwd_new);
		changepwd_newtwo = (EditText) findViewById(R.id.changepwd_newtwo);
		changepwd_btnok = findViewById(R.id.changepwd_btnok);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ym_top_back:
			finish();
			break;
		case R.id.changepwd_btnok:
			changePwd();
			break;
		}
	}

	private void changePwd() {
		String oldString = changepwd_old.getText().toString();
		final String pwdString = changepwd_new.getText().toString();
		String pwdtwoString = changepwd_newtwo.getText().toString();
		// The empty check comes first, so a blank field reports incomplete input even when the
		// other two fields differ.
		if (oldString.equals("") || pwdString.equals("") || pwdtwoString.equals("")) {
			showShort(this, "信息不完整,请再次输入");
		} else if (!pwdString.equals(pwdtwoString) || pwdString.length() < 6) {
			// Reached when the two new entries differ or the new one is shorter than 6 characters;
			// for example "abc12" typed twice fails on length alone and nothing is sent.
			showShort(this, "输入格式不正确,请重新输入");
		} else {
			RequestParams params = new RequestParams();
			// webName and token come from the login preferences; a missing key yields null.
			params.put("webName", sp.getString("webName", null));
			params.put("token", sp.getString("token", null));
			try {
				// Both passwords pass through PasswordUtils.encode with this context, and only the
				// encoded values are put into params.
				params.put("oldPassword", PasswordUtils.encode(this, oldString));
				params.put("password", PasswordUtils.encode(this, pwdString));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			RequstClient.post(Constant.CHANGEPWD_URL, params, new LoadResponseLoginouthandler(
					this, new LoadDatahandler(this) {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String json) {
							super.onSuccess(json);
							try {
								JSONObject jsonObject = new JSONObject(json);
								// getBoolean and getString throw when a key is absent; the catch
								// then ends the method, so no toast appears and the screen stays
								// open.
								boolean status = jsonObject.getBoolean("success");
								String msg = jsonObject.getString("msg");
								showShort(ChangePwdActivity.this, msg);
								if (status) {
									// The stored "pwdString" entry is removed, and commit writes
									// it synchronously before the screen finishes.
									sp.edit().remove("pwdString").commit();
									finish();
								}
							} catch (Exception e) {

							}
						}

						@Override
						public void onFailure(String code, String msg) {
							super.onFailure(code, msg);
							// Failure text is shown with LENGTH_LONG, unlike the short toasts
							// elsewhere on this screen.
							Toast.makeText(ChangePwdActivity.this, msg, Toast.LENGTH_LONG).show();
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					}));
		}
	}
}
