/*
 * Displays the cooking steps passed in the "cookStep" extra under a titled header, and closes when
 * the header's back area is tapped.
 */
package com.privonex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privonex.BaseActivity;
import com.privonex.R;

public class MakeActivity extends BaseActivity {
	private RelativeLayout findpwd_back;
	private TextView findpwd_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make);
		TextView textView = (TextView)findViewById(R.id.text_make);
		textView.setText(getIntent().getStringExtra("cookStep"));
		findpwd_back = (RelativeLayout)findViewById(R.id.ym_top_back);
		findpwd_title =  (TextView)findViewById(R.id.ym_top_title);
		findpwd_title.setText("做法");
		findpwd_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The superclass handling runs first, then the back area finishes this screen; other view
		// ids do nothing here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ym_top_back:
			MakeActivity.this.finish();
			break;
		}
	}
}
