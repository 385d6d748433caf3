/*
 * Shows the static "about us" layout and sets the shared top-bar title to "关于我们". Tapping the top
 * bar's back area closes the screen.
 */
package com.privonex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privonex.BaseActivity;
import com.privonex.R;

public class IF_AboutActivity extends BaseActivity {

	private TextView about_title;
	private RelativeLayout about_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infomation_gywm);
		// ym_top_title and ym_top_back are the shared header ids that the other screens here also
		// use.
		about_title=(TextView) findViewById(R.id.ym_top_title);
		about_title.setText("关于我们");
		about_back=(RelativeLayout) findViewById(R.id.ym_top_back);
		about_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
