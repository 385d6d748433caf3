/*
 * Full-screen notice opened when the server asks for a new login. It reuses the dialog_known
 * layout with a message that the account is logged in on another device and a button relabelled
 * for logging in again.
 */
package com.privonex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privonex.BaseActivity;
import com.privonex.R;

public class AlertDialogActivity extends BaseActivity{

	private Button mButton;
	private TextView mTextView;
	private LinearLayout rel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_known);
		mTextView=(TextView) this.findViewById(R.id.known_message);
		mTextView.setText("同一账号已在其他设备登陆");
		mButton=(Button) this.findViewById(R.id.known);
		mButton.setText("重新登陆");
		rel=(LinearLayout) findViewById(R.id.linearLayoout03);
		Log.d("ee", "mTextView.setText");
	}

	/**
	 * Opens LoginActivity with type "6", then closes the notice.
	 */
	public void ok(View view){
	    Log.d("ee", "同一账号已在其他设备登陆");
	    
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("type", "6");
		startActivity(intent);
		finish();
	}
	
	/**
	 * Any touch the views leave unhandled closes the notice without going to login.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
