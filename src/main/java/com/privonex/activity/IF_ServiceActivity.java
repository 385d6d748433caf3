/*
 * Shows the static "service scope" layout and sets the shared top-bar title to "服务范围". Tapping the
 * top bar's back area closes the screen.
 */
package com.privonex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privonex.BaseActivity;
import com.privonex.R;

public class IF_ServiceActivity extends BaseActivity {

	private TextView service_title;
	private RelativeLayout service_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infomation_fwfw);
		// ym_top_title and ym_top_back are the header ids shared with the about and settings
		// screens.
		service_title=(TextView) findViewById(R.id.ym_top_title);
		service_title.setText("服务范围");
		service_back=(RelativeLayout) findViewById(R.id.ym_top_back);
		service_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
